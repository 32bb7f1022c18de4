/*
 * Supplies the opcode-indexed tables and MSA data-size decoding that MIPS32/64 parsers such as
 * InstructionInfoMips32R2 use from computeInfo. A parser indexes OpcodeParams, RegimmParams,
 * COP1Params, CP1Params or COP2Params by an instruction field and scans the resulting string's
 * letters: b or B marks a PC-relative branch and g marks a jump. For major opcode 0x1e, DecodeMSA
 * picks a minor-opcode group from bits 5..0. It then hands the word to that group's helper, which
 * returns a data cycle size in bytes that is written into the given InstructionInfo. Every
 * instruction is reported as 4 bytes long.
 */
package com.selnerel.trace.dq.instinfo;

/**
 * MIPS32/64 Instruction Info Parser
 *
 */
public class InstructionInfoMips3264 extends InstructionInfo {

  /**
   * Major opcode and funct values: JR and JALR are compared with bits 5..0 under major opcode
   * SPL0, ERET and DERET with bits 5..0 of COP0 words, and COP0, COP1, COP2 and RGIM with the
   * major opcode in bits 31..26.
   */
  protected static int ERET = 0x18;
  protected static int DERET = 0x1f;
  protected static int JR = 0x8;
  protected static int JALR = 0x9;
  protected static int COP0 = 0x10;
  protected static int COP1 = 0x11;
  protected static int COP2 = 0x12;
  protected static int SPL0 = 0;
  protected static int RGIM = 0x1;

  /**
   * The R2 parser compares these with the rs field (MFMC0, MF, MFH, MT, MTH, RDPBPR, WRPGPR) or
   * the funct field (the TLB entries and WAIT) of COP0 words; MF and MT share the value 0, so both
   * tests match the same encodings.
   */
  public static int MFMC0 = 0x0b;
  public static int MF = 0x00;
  public static int MFH = 0x02;
  public static int MT = 0x00;
  public static int MTH = 0x06;
  public static int RDPBPR = 0x0a;
  public static int TLBINV = 0x03;
  public static int TLBINVF = 0x04;
  public static int TLBP = 0x08;
  public static int TLBR = 0x01;
  public static int TLBWI = 0x02;
  public static int TLBWR = 0x06;
  public static int WAIT = 0x20;
  public static int WRPGPR = 0x0e;
  
  /**
   * Values of the rs field of a COP1 word that the R2 parser treats as PC-relative branches.
   */
  public static int BC1EQZ = 0x0009;
  public static int BC1NEZ = 0x000d;
  
  /**
   * Byte counts returned by the MSA helpers and stored as dataCycleSize.
   */
  private static int Byte = 0x1;
  private static int Halfword = 0x2;
  private static int Word = 0x4;
  private static int Double = 0x8;
  
  /**
   * RESERVED_FOR_FUTURE_USE is 0, the same value DecodeMSA stores for instructions with no memory
   * access, so dataCycleSize alone cannot tell the two apart.
   */
  public static int RESERVED_FOR_FUTURE_USE = 0;
  public static int DATA_FORMAT_UNDEFINED = -1;


  /**
   * Indexed by rs when rs bit 4 is clear. Only entry 8, "Eb", holds a b, so rs 8 is the one value
   * here that makes computeInfo compute a PC-relative branch target.
   */
  protected static String COP1Params[] = {
    "tx", "tx", "tx", "tx", "tx", "tx", "tx", "tx",
    "Eb", "w", "w", "w", "w", "w", "w", "w"
  };


  /**
   * Indexed by the funct field when rs bit 4 is set; no entry holds b, B or g, so these strings
   * never mark a branch.
   */
  protected static String CP1Params[] = {
    "Fxe", "Fxe", "Fxe", "Fxe",
    "Fx", "Fx", "Fx", "Fx",
    "Fx", "Fx", "Fx", "Fx",
    "Fx", "Fx", "Fx", "Fx",
    "w", "FxC", "Fxt", "Fxe",
    "w", "Fx", "Fx", "w",
    "w", "w", "w", "w",
    "w", "w", "w", "w",
    "Fx", "Fx", "w", "w",
    "Fx", "Fx", "Fxe", "w",
    "Fx", "w", "w", "w",
    "Fxe", "Fxe", "Fxe", "Fxe",
    "Jxe", "Jxe", "Jxe", "Jxe",
    "Jxe", "Jxe", "Jxe", "Jxe",
    "Jxe", "Jxe", "Jxe", "Jxe",
    "Jxe", "Jxe", "Jxe", "Jxe"
  };

  // Param defs:
  //      	b, B		branch offset/target address
  //      	g 		jump target address

  protected static String OpcodeParams[] = {
    "", "w", "g", "g", "stb", "stb", "sb", "sb",
    "tsi", "tsi", "tsi", "tsi", "tsi", "tsi", "tsi", "ti",
    "", "", "", "w", "stb", "stb", "sb", "sb",
    "tsi", "tsi", "to", "to", "w", "g", "w", "w",
    "to", "to", "to", "to", "to", "to", "to", "to",
    "to", "to", "to", "to", "to", "to", "to", "ho",
    "to", "eo", "to", "ho", "to", "eo", "to", "to",
    "to", "eo", "to", "w", "to", "eo", "to", "to"
  };

  // data cycle size for each major opcode
  protected static int OpcodeDsize[] = {
    // bytes
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 8, 8, 0, 0, 0, 0,
      1, 2, 4, 4, 1, 2, 4, 4,
      1, 2, 4, 4, 8, 8, 4, 0,
      4, 4, 4, 0, 8, 8, 8, 8,
      4, 4, 4, 0, 8, 8, 8, 8
  };

  /**
   * Indexed by the rt field of REGIMM words. The "sb" entries at rt 0..3 and 16..19 carry b and so
   * become PC-relative branches, while "si", "w" and "o" do not.
   */
  protected static String RegimmParams[] = {
    "sb", "sb", "sb", "sb", "w", "w", "w", "w",
    "si", "si", "si", "si", "si", "w", "si", "w",
    "sb", "sb", "sb", "sb", "w", "w", "w", "w",
    "w", "w", "w", "w", "w", "w", "w", "o"
  };

  /**
   * Indexed by rs of COP2 words; entry 8, "B", is the only one carrying a branch letter.
   */
  protected static String COP2Params[] = {
    "tYK", "tYK", "tY", "tYK", "tYK", "tYK", "tY", "tYK",
    "B", "w", "w", "w", "w", "w", "w", "w",
    "I", "I", "I", "I", "I", "I", "I", "I",
    "I", "I", "I", "I", "I", "I", "I", "I"
  };

  /**
   * Indexed by bits 5..0 of an MSA word, read as row bits 5..3 and column bits 2..0; every name
   * here also appears in MSAOpcodes, and "*" maps to the MSAAST group.
   */
  static String[] MSAMinorOpcode ={
      "I8","I8","I8","*","*","*","I5","I5",
      "*","BIT","BIT","*","*","3R","3R","3R",
      "3R","3R","3R","3R","3R","3R","*","*",
      "*","ELM","3RF","3RF","3RF","*","VEC/2R/2RF","*",
      "M10","M10","M10","M10","M10","M10","M10","M10",
      "*","*","*","*","*","*","*","*",
      "*","*","*","*","*","*","*","*",
      "*","*","*","*","*","*","*","*"
  };
  /**
   * Indexed by r*2+c, with r taken from bits 25..23 and c equal to the minor opcode minus 9 (minor
   * 9 or 10); e.g. r 3 with minor 10 gives index 7, "SRLRI".
   */
  static String[] MSABITOpcode = {"SLLI","SAT_S","SRAI","SAT_U","SRLI","SRARI","BCLRI","SRLRI","BSETI","*","BNEGI","*","BINSLI","*","BINISRI","*"};
  /*
   * MSA minor opcode groups
   */
  static private String[] MSAOpcodes = {"I8","I5","BIT","3R","ELM","3RF","VEC/2R/2RF","2R","2RF","M10","*"};
  /**
   * Each constant's v equals its ordinal and its position in MSAOpcodes, which lets DecodeMSA turn
   * the index it finds by name into a constant with values()[i].
   */
  private enum msaOpcodes { MSAI8(0),
    MSAI5(1), MSABIT(2),MSA3R(3),MSAELM(4),MSA3RF(5),MSAVEC_2R_2RF(6),MSA2R(7),MSA2RF(8),MSAM10(9),MSAAST(10);
    int v;
    int getv() { return v;}
    private msaOpcodes(int value) {
        v  = value;
    }
  }
  /**
   * Indexed by r*2+c, with r taken from bits 25..23 and c equal to 1 only when the minor opcode is
   * 7 (the two I5 minors are 6 and 7).
   */
  private static String[] MSAI5Opcodes = {
      "ADDVI","CEQI","SUBVI","*","MAXI_S","CLTI_S","MAXI_U","CLTI_U",
      "MINI_S","CLEI_S","MINI_U","CLEI_U","*","LDI","*","*"
  };
  /**
   * Indexed by row*3+col, with row taken from bits 25..24 and col the I8 minor opcode 0..2, giving
   * 0..11; the .B, .H or .W suffix is what getDataCycleSize reads.
   */
  private static String[] MSAI8Opcodes = { "ANDL.B", "BMNZI.B", "SHF.B", "ORI.B", "BMZI.B", "SHF.H", "NORI.B",
      "BSELI.B", "SHF.W", "XORI.B", "*", "*" };

  /**
   * Indexed by bits 25..23 times 4 plus bits 22..21. Entries 24 and 25 are redirected to the 2R
   * and 2RF helpers; the rest carry no .B, .H or .W suffix, so getDataCycleSize returns Double for
   * them.
   */
  private static String[] MSAVEC2R2RFOpcode = {
      "AND.V","OR.V","NOR.V","XOR.V","BMNZ.V","BMZ.V","BSEL.V","*",
      "*","*","*","*","*","*","*","*",
      "*","*","*","*","*","*","*","*",
      "*","FRINT","*","*","*","*","*","*"
  };
  /**
   * Indexed by r*9+c, with r taken from bits 25..23 and c equal to the minor opcode minus 13, the
   * 3R minors being 13..20; e.g. r 1 with minor 14 gives index 10, "SUBV".
   */
  private static String[] MSA3ROpcode = {
            "SLL","ADDV","CEQ","ADD_A","SUBS_S","MULV","DOTP_S","SLD",
            "VSHF","SRA","SUBV","*","ADDS_A","SUBS_U","MADDV","DOTP_U",
            "SPLAT","SRAR","SRL","MAX_S","CLT_S","ADDS_S","SUBSUS_U","MSUBV",
            "DPADD_S","PCKEV","SRLR","BCLR","MAX_U","CLT_U","ADDS_U","SUBSUS_S",
            "*","DPADD_U","PCKOD","*","BSET","MIN_S","CLE_S","AVE_S",
            "ASUB_S","DIV_S","DPSUB_S","ILVL","HADD_S","BNEG","MIN_U","CLE_U",
            "AVE_U","ASUB_U","DIV_U","DPSUB_U","ILVR","HADD_U","BINSL","MAX_A",
            "*","AVER_S","*","MOD_S","*","ILVEV","HSUB_S","BINSR",
            "MIN_A","*","AVER_U","*","MOD_U","*","ILVOD","HSUB_U"
  };
  /**
   * Indexed by r*3+c, with r taken from bits 25..22 and c equal to the minor opcode minus 26
   * (minors 26..28), which covers all 48 entries.
   */
  private static String [] MSA3RFOpcode= {
          "FCAF","FADD","*","FCUN","FSUB","FCOR","FCEQ","FMUL",
          "FCUNE","FCUEQ","FDIV","FCNE","FCLT","FMADD","MUL_Q","FUCLT",
          "FMSUB","MADD_Q","FCLE","*","MSUB_Q","FCULE","FEXP2","*",
          "FSAF","FEXDO","*","FSUN","*","FSOR","FSEQ","FTQ",
          "FSUNE","FSUEQ","*","FSNE","FSLT","FMIN","MULR_Q","FUSLT",
          "FMIN_A","MADDR_Q","FSLE","FMAX","MSUBR_Q","FSULE","FMAX_A","*" 

  };
  /*
   * Helper methods for  MSA instructions
   */

  private static int getDataCycleSize(String inst) {
    // Picks the size from the name's suffix by substring search, testing .B first; any name
    // without .B, .H or .W, including "*" and the .V entries, falls through to Double.
    if(inst.contains(".B")) return Byte;
    if(inst.contains(".H")) return Halfword;
    if(inst.contains(".W")) return Word;
    else return Double; // .D
  }
  /**
   * Splits bits 25..22 into operation and bits 21..16 into df. Operations above 5, and the df
   * values listed below for operations 0..5, give RESERVED_FOR_FUTURE_USE. Otherwise the two
   * blocks together map df prefix 00 to Byte, 100 to Halfword, 1100 to Word and 11100 to Double,
   * and any other df gives -1. E.g. operation 2 with df 0b110001 skips the first byte test, and
   * 0b110001 >> 2 is 0b1100, so the result is Word.
   */
  private static int MSAELMDataCycleSize(long inst) {
      long operation = inst>>22 & 0x0f;
      long dataFormat = (inst>>16) & 0x3f;
      if(((operation == 0b0000) || (operation == 0b0001) || (operation == 0b0010 )) &&
               ((dataFormat == 0b111100) || (dataFormat == 0b111101) || (dataFormat == 0b111111)))
                   return RESERVED_FOR_FUTURE_USE;
      else if (((operation == 0b0011) || (operation == 0b0100) || (operation == 0b0101)) &&
              ((dataFormat == 0b111100) || (dataFormat == 0b111101) || (dataFormat == 0b111110) || (dataFormat == 0b111111)))
          return RESERVED_FOR_FUTURE_USE;
      else if (operation > 0b101){
          return RESERVED_FOR_FUTURE_USE;
      }else {
         if(operation == 0b0000 || operation == 0b0001 || operation == 0b0101) {
             if((dataFormat >> 4) == 0b000) {
                 return Byte;
             }
         } else {
             if((dataFormat >> 3) == 0b100) return Halfword;
             if((dataFormat >> 2) == 0b1100) return Word;
             if((dataFormat >> 1) == 0b11100) {
                 return  Double;
             }
         }
          if((operation == 0b0010) || (operation == 0b0011) || (operation == 0b0100)){
               if((dataFormat >> 4) == 0b000) {
                     return Byte;
                }
          } else {
              if((dataFormat >> 3) == 0b100) return Halfword;
              if((dataFormat >> 2) == 0b1100) return Word;
              if((dataFormat >> 1) == 0b11100) {
                  return  Double;
              }
          }
      }
      return  -1;
  }
  private static int MSAVEC2R2RFDataCycleSize(int instr) {
      // row is bits 25..23 and col bits 22..21, so i ranges 0..31, matching the 32-entry table.
      int row = instr >> 23 & 0x7;
      int col = instr >> 21 & 0x3;
      int i = row*4+col;
      // Positions 24 and 25 hold the 2R and 2RF sub-encodings, whose size comes from their own df
      // fields; e.g. row 6, column 1 gives 25 and goes to MSA2RFDataCycleSize.
      if(i == 24){
          return MSA2RDataCycleSize(instr);
      } else if (i == 25) {
          return MSA2RFDataCycleSize(instr);
      }
      return getDataCycleSize(MSAVEC2R2RFOpcode[i]);
  }
  /**
   * E.g. bits 25..24 equal to 2 with minor 1 give index 7, "BSELI.B", so the size is Byte; the "*"
   * entries at 10 and 11 give 0.
   */
  private static int MSAI8DataCycleSize(int instr) {
      int row = (instr >> 24) & 0b11; // bits 25 24
      int col = instr & 0b111;        // bits 2 1 0 ( 0 == 0b000; 1 == 0b001; etc.)
      int i = row * 3 + col;
      if(MSAI8Opcodes[i].contains("*")) return RESERVED_FOR_FUTURE_USE;
      return getDataCycleSize(MSAI8Opcodes[i]);
  }
  /**
   * The I5 name only decides whether the encoding is reserved. The size comes straight from df in
   * bits 22..21, with 0..3 mapping to Byte, Halfword, Word and Double; e.g. r 0, minor 6 and df 2
   * is ADDVI with Word.
   */
  private static int MSAI5DataCycleSize(int instruction){
      int r = (instruction >> 23) & 0b111;
      int c = (instruction & 0x3f) == 0b111 ? 1 : 0;// only 2 cols in this table
      int df = (instruction >> 21) & 0b11; // bits 22 21
      int i = r * 2 + c;
      if(MSAI5Opcodes[i].contains("*")) return RESERVED_FOR_FUTURE_USE;

      if(df == 0b00) return Byte;
      else if(df == 0b01) return Halfword;
      else if (df == 0b10) return Word;
      else return  Double;
  }

  /**
   * Only rows 0..3 of bits 20..18 are defined. For those rows, bits 17..16 equal to 0..3 give
   * Byte, Halfword, Word or Double; the octal literals 00..03 have the same values as 0..3.
   */
  private static int MSA2RDataCycleSize(int instruction) {
      int r = (instruction >> 18) & 0b111; // bits 20 19 and 18
      int c = (instruction >> 16) & 0x3; // bits 17 and 16
      // rows and cols are all reserved except these 4
      if(r == 0b000 || r == 0b001 || r == 0b010 || r == 0b011) {
          if (c == 00) return Byte;
          if (c == 01) return Halfword;
          if (c == 02) return Word;
          if (c == 03) return Double;
      }
      return  RESERVED_FOR_FUTURE_USE;
  }
  /**
   * Bit 16 alone selects Word (0) or Double (1), so no encoding is treated as reserved.
   */
  private static int MSA2RFDataCycleSize( int instr ) {
      int c = instr >> 16 & 0x1;
      return c == 0 ? Word : Double;
  }
  private static int MSA3RDataCycleSize(int instruction){
      int r = instruction >> 23 & 0x7;
      int c = (instruction & 0x3f) - 13;
      int df = instruction >> 21 & 0x3;//bits 22 21
      int i = 0;

      i = r*9+c;
      // With the byte format, positions whose column i%9 is 6 or 8 count as reserved before the
      // name is consulted; otherwise df 0..3 maps to Byte through Double.
      if(df == 0) {
          if((i%9 == 6) || (i%9 == 8))
              return RESERVED_FOR_FUTURE_USE; // these formats are reserved in the table
      }
      if(MSA3ROpcode[i].contains("*")) return RESERVED_FOR_FUTURE_USE;// this table entry is not implemented in the architecture so just return
      if(df == 0) return Byte;
      if(df == 1) return Halfword;
      if(df == 2) return Word;
      return Double;
  }
  /**
   * The fixed-point _Q entries, FEXDO and FTQ use df bit 21 to choose Halfword or Word. The other
   * named entries use it to choose Word or Double, and "*" entries give 0. E.g. r 0 with minor 27
   * is FADD, and df 1 gives Double.
   */
  private static int MSA3RFDataCycleSize(int instruction){
      int r = instruction >>22 & 0x0f; // bits 25-22
      int c = (instruction & 0x3f) - 26; // bits 5-0  subtracted 26 to normalize
      int df = instruction >> 21 & 0x1;
      int i = r*3 + c;
      if(MSA3RFOpcode[i] == "MUL_Q")   return df == 0 ? Halfword : Word;
      if(MSA3RFOpcode[i] == "MADD_Q")   return df == 0 ? Halfword : Word;
      if(MSA3RFOpcode[i] == "FEXDO")   return df == 0 ? Halfword : Word;
      if(MSA3RFOpcode[i] == "FTQ")   return df == 0 ? Halfword : Word;
      if(MSA3RFOpcode[i] == "MULR_Q")   return df == 0 ? Halfword : Word;
      if(MSA3RFOpcode[i] == "MADDR_Q")   return df == 0 ? Halfword : Word;
      if(MSA3RFOpcode[i]== "MSUB_Q")   return df == 0 ? Halfword : Word;
      if(MSA3RFOpcode[i]== "MSUBR_Q")   return df == 0 ? Halfword : Word;
      if(MSA3RFOpcode[i].contains("*")) return RESERVED_FOR_FUTURE_USE;
      return df == 0 ? Word : Double;
  }
 /**
  * Bits 22..16 hold df and the element index together, decoded by prefix: 1110 gives Byte, 110
  * Halfword, 10 Word, and anything else Double. E.g. 0b1100011 fails the first test, and its top
  * three bits, 110, give Halfword.
  */
 private static int MSABITDataCycleSize(int instruction){
      int r = instruction >> 23 & 0x7;
      int c = (instruction & 0x3f) - 9;
      int df = instruction >> 16 & 0x7f;//bits 22-16
      int i = 0;

      i = r*2+c;
      if(MSABITOpcode[i].contains("*")) return RESERVED_FOR_FUTURE_USE;
      if((df>>3) == 0b1110) return Byte;
      if((df>>4) == 0b0110) return Halfword;
      if((df>>5) == 0b010) return Word;
      else return Double;
  }

  /**
   * In M10 words the format sits in bits 1..0.
   */
  private static  int MSAM10DataCycleSize(int instruction){
      int df  = instruction & 3;
      if(df == 0) return Byte;
      if(df == 1) return Halfword;
      if(df == 2) return Word;
      else return  Double;
  }
  /**
   * Sets isMsa and dataCycleSize on the given info. The minor opcode's group name is looked up in
   * MSAOpcodes, and its position selects the msaOpcodes constant whose helper decodes the size.
   */
  protected static void DecodeMSA(int inst, InstructionInfo info){
      String opcode = null;
      info.isMsa = true;

      // major opcode 30 is the MSA instruction encoding

      int r = (inst&0x38) >> 3;
      int c = inst & 0x7;
      // E.g. minor bits 0b011010 give row 3, column 2, index 26, "3RF", which is found at position
      // 5, selecting MSA3RF.
      int index = r*8 + c;
      opcode = MSAMinorOpcode[index];
      // MSA minor opcodes refer to subtables; decode the relevant field
      int j = 0;
      // The search always finds a match, because every entry of MSAMinorOpcode appears in
      // MSAOpcodes; j therefore stays in 0..10, and values()[i] below stays in range.
      for(j = 0; j < MSAOpcodes.length; j++){
        if(MSAOpcodes[j].equals(opcode)) break;
      }
      int i = java.lang.Integer.valueOf(j);
      for ( msaOpcodes msa : msaOpcodes.values() ) {
          if (i == msa.getv()) {
              break;
          }
      }
      msaOpcodes mop = msaOpcodes.values()[i];
      switch(mop) {
          case MSAI5:
            info.dataCycleSize = MSAI5DataCycleSize(inst);
            break;
          case MSAI8:
            info.dataCycleSize = MSAI8DataCycleSize(inst);
            break;
          case MSABIT:
            info.dataCycleSize = MSABITDataCycleSize(inst);
            break;
          case MSA3R:
            info.dataCycleSize= MSA3RDataCycleSize(inst);
            break;
          case MSAELM:
            info.dataCycleSize = MSAELMDataCycleSize(inst);
            break;
          case MSA3RF:
            info.dataCycleSize =MSA3RFDataCycleSize(inst);
            break;
          case MSAVEC_2R_2RF:
            info.dataCycleSize = MSAVEC2R2RFDataCycleSize(inst);
            break;
          case MSA2R:
            info.dataCycleSize = MSA2RDataCycleSize(inst);
            break;
          case MSA2RF:
            info.dataCycleSize =MSA2RFDataCycleSize(inst);
            break;
          case MSAM10:
              info.dataCycleSize = MSAM10DataCycleSize(inst);
              break;
          // Reached for every "*" minor opcode.
          case MSAAST:
        /*
         *   dataCycleSize == 0 so that cache counter isn't incremented for
             instructions with no memory access.
                                     */
            info.dataCycleSize = 0;
            break;
          default:
            info.dataCycleSize = -1;
      }
  }


  /** Instantiates a new instruction info mips32 and parses it.
    * @param instruction the instruction int value
    * @param addr        the instruction's address
    * @param compute     true to compute the instruction info
    *
    */
   public InstructionInfoMips3264(long instruction, long addr, boolean compute)
   {
     super (instruction, addr, compute);
   }

  @Override
  public int getInstructionLength() {
      return getInstructionLength(instruction);
  }

  /**
   * Every MIPS32/64 word handled here is reported as 4 bytes, whatever its content.
   */
  public static int getInstructionLength(long instruction)
  {
      return 4;
  }
}
