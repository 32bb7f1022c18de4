package com.selnerel.trace.dq.util.binutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Captures the results from the disassembly thread and creates disassembly strings
 *
 *
 */
public class GNUDasmReceiverGen implements Runnable{

	long destAddr = -1;
	private HashMap<Long,String> dasmResults = new HashMap<Long,String>();
	private boolean formatForTest = false;
	

	    private final InputStream is ;
	    private int addrCount = 0;
	    private int cpuMode = 0;  //  if != 0, then MIPS 32
	    private ArrayList<Long> knownBadMemAddrs = null; // will be empty list or null normally, only need to load up if there are bad instructions

	    /**
	     * An addrCount of zero or less reads to the end of the stream; a null or empty
	     * knownBadMemAddrNumbers disables the bad-address check.
	     */
	    GNUDasmReceiverGen (final InputStream is, String ref_addr, int AddrCount, int CpuMode, boolean bFormatForTest, ArrayList<Long> knownBadMemAddrNumbers )
	    {
	    	this.is = is;
	    	this.addrCount = AddrCount;
	    	this.cpuMode    = CpuMode;	    	
	    	formatForTest = bFormatForTest;
	    	this.knownBadMemAddrs = knownBadMemAddrNumbers;
	    }
	    
	    
        /**
         * Only lines that start with optional whitespace, lowercase hex digits and then a colon
         * are parsed; headers and other lines are skipped.
         */
        private final String DASM_PATTERN = "^\\s*[0-9a-f]+:";
	    private Pattern dasmPattern = Pattern.compile(DASM_PATTERN);
		@Override
		public void run() {
			BufferedReader br = null;
	        try {
	            br = new BufferedReader( new InputStreamReader( this.is ), 1000 );

	            String line;
	            while( ( line = br.readLine() ) != null ) {
	            	
	            	Matcher m = dasmPattern.matcher( line );
	            	if (!m.find()) continue; 
	            	
	                // Splitting on colons and whitespace turns "  400000:\t3c1c0042
	                // \tlui\tgp,0x42" into ["400000", "3c1c0042", "lui", "gp,0x42"], so parts[0]
	                // is the address and parts[1] the first opcode field.
	                String[] parts = line.trim().split("[:\\s]+");
	                if (parts.length <= 0) continue;
	            			                
	                try
	                {
		                String addr = parts[0];
		                long laddr = Long.parseUnsignedLong(addr, 16);
		                
		                // create instruction without any spaces
		                String opCode = "";
		                int baseIndex = 1;
		                String prefixChar = formatForTest ? "" : "0x";  // prefer 0x prefix for opcodes, but not for testing
		                
		                // A second field of exactly four hex digits after a four-digit first one is
		                // taken as the second half of a split encoding, so the mnemonic starts at
		                // index 3 instead of 2.
		                if (parts.length >= 3 && parts[1].length() == 4 && parts[2].length() == 4 && isHexString(parts[2]))
		                {
		                	// looks like a compressed instruction, so construct a 4-byte field to maintain column alignment
		                	opCode = prefixChar + parts[1].toUpperCase() + " " + prefixChar + parts[2].toUpperCase() + "   " ;
 		                	baseIndex = 3;
		                }
		                else
		                {
		                	// In MIPS32 mode an 8-digit word is split into halves, e.g. "3c1c0042"
		                	// becomes "0x3C1C 0x0042   ".
		                	if (cpuMode != 0 && parts[1].length()  == 8)
		                	{  
		                		// 32-bit commands in MIPS32 mode
		                		opCode = prefixChar + parts[1].substring(0, 4).toUpperCase() + " " + prefixChar + parts[1].substring(4).toUpperCase() + "   ";
		                	}
		                	else
		                		opCode  = prefixChar + parts[1].toUpperCase() + " ";    	 // 64 bit instructions and compressed instructions (unless in 32-bit mode)
		                	baseIndex = 2;
		                }
		                	
		                String asmInst  = "";
		                
		        		// Each remaining field is padded to at least 10 columns.
		        		for (int i = baseIndex; i < parts.length; i++) 		
		        			asmInst += padRight( parts[i], 10);

		        		
		                String opCodeFixed = "";
	        			opCodeFixed = opCode.trim();
		        		
		        		
		        		// Opcode column is 12 wide for test output and 14 otherwise.
		        		int paddout = formatForTest ? 12 : 14;		//  want extra " " spacing for printouts
		        		if (cpuMode != 0 && !formatForTest)
		        			paddout += 0;

		        		
		        		String dasm_str = padRight(opCodeFixed, paddout) + asmInst;
		        		
		        		// check for bad memory addresses and fix
		        		if (knownBadMemAddrs != null && !knownBadMemAddrs.isEmpty())
		        		{
		        			// The address stays in the results, but its text is replaced.
		        			if (knownBadMemAddrs.contains(laddr)) dasm_str = "memory read failure";
		     			}
		        		
			        	// A later line with the same address overwrites the earlier entry.
			        	dasmResults.put(laddr, dasm_str);
			        	// Reading stops once addrCount distinct addresses are held, and the rest
			        	// of the stream is left unread.
			        	if (addrCount > 0 && dasmResults.size() >= addrCount)
			        		break;
	                }
	                catch(NumberFormatException ex)
	                {
	                	// A malformed address skips only this line; parsing continues.
	                	ex.printStackTrace();
	                	System.out.println("error on line : " + line );
	                }
	            }
	            br.close();
	        } catch( IOException e ) {
	        	try {
					if(br != null) br.close();
				} catch (IOException ce) {
					ce.printStackTrace();
				}
	            // The I/O failure leaves run() as an unchecked exception, so the thread ends and
	            // the results stay partial.
	            throw new IllegalArgumentException( "IOException receiving data from child process." );
	        }
	        catch( NumberFormatException ne ) {
	        	ne.printStackTrace();
	        	try {
					if(br != null) br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	    }
	    
		
	    private static String padRight(String s, int n) {
	        // Pads with spaces up to n characters; longer strings are not truncated.
	        return String.format("%1$-" + n + "s", s);  
	    }

	    
		public long getDestAddr()
		{
			return destAddr;
		}
		
		/**
		 * Returns the map the thread fills, not a copy, so read it only after run() has finished.
		 */
		public HashMap<Long,String> getDasmStrings()
		{
			return dasmResults;
		}

		
	    /**
	     * True only for a non-empty string of hex digits, in either case.
	     */
	    private static boolean isHexString(String test)
	    {
	    	Pattern pat = Pattern.compile("^[0-9A-Fa-f]+$");
	    	   
	    	Matcher matcher = pat.matcher(test);
	    	   
	    	if(!matcher.find()) return false;

	    	else return true;
	    }

}
