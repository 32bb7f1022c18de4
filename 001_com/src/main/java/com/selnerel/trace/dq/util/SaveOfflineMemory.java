/*
 * Copies target memory ranges into files on a background thread, one file per range, named from a
 * base path plus the range and ".mem". Each file starts with the range's begin address as four
 * big-endian bytes, followed by 32-bit-aligned memory read from the device in blocks of at most
 * 508 bytes. Progress and abort go through the supplied ISaveOfflineProgress handler, which is
 * polled between blocks; an abort or any exception ends the whole save, so later ranges are not
 * written.
 */
package com.selnerel.trace.dq.util;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.trace.dq.model.ISaveOfflineProgress;
import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IAddress;
import com.melradex.ics.hdi.model.IMipsDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;

public class SaveOfflineMemory extends Thread{
   private IMipsDevice dev = null;
   private String saveToPathBaseName = "";
   private ISaveOfflineProgress sopHandler = null;

   ArrayList<AddressRange> memRanges = new ArrayList<AddressRange>();

   public SaveOfflineMemory(IMipsDevice dev, String saveToPathName,
                            ISaveOfflineProgress sofp,ArrayList<AddressRange> rangeList) {
      sopHandler = sofp;
      this.dev = dev;
      // A directory argument gets the fixed prefix "memory" inside it; any other path is used as
      // the file name prefix itself.
      if (Files.isDirectory(Paths.get(saveToPathName))) {
         this.saveToPathBaseName = saveToPathName + File.separator + "memory";
      } else {
         this.saveToPathBaseName = saveToPathName;
      }
      this.memRanges = rangeList;
   }

   /**
    * Synchronized on this thread object, so progress messages sent through this object reach the
    * handler one at a time.
    */
   public synchronized  void setProgressMsg(String msg) {
      sopHandler.setProgressMsg(msg);
   }

   public void run()
   {
      if (!memRanges.isEmpty()) {
         saveMemory();
      }

   }

   private void saveMemory() {
      Iterator<AddressRange> rangeIterator = memRanges.iterator();

      while (rangeIterator.hasNext()) {
         AddressRange addrRange = rangeIterator.next();

         String fileName = saveToPathBaseName +
                           "_" + addrRange.toFileNameString() +
                           ".mem";
         setProgressMsg("Saving memory file " + fileName);
         int blockCount = 0;
         try (FileOutputStream fileOutputStream = new FileOutputStream(fileName)) {
            byte[] saveBytes = toU32bitArray(addrRange.getBegin(), false);
            fileOutputStream.write(saveBytes);
            long addrBase = addrRange.getBegin();
            while (true) {
               if (sopHandler.abortRequested()) {
                  setProgressMsg("Abort Requested >>>>>>>>>>>>>>>>>>>>>");
                  return;
               }
               // Bytes left up to and including the word at the range end, before the 508-byte
               // cap; e.g. begin 0x1002 and end 0x100A give 0x100E - 0x1002 = 12.
               int byteCount = (int)(addrRange.getEnd()+4 - addrBase);

               if (byteCount > 508) {
                  byteCount = 508;
               }

               // Both edges are aligned to 4: begin rounds down and the exclusive limit rounds
               // down, so for the example above end is 0x100C, 12 bytes are read from 0x1000 and
               // the loop stops at 0x100C.
               long begin = addrBase - addrBase%4;
               long end = addrRange.getEnd()+4;
               long remainder = end%4;
               end -= remainder;
               byteCount = (int)Math.min(byteCount, end - begin);
               byteCount -= byteCount % 4;

               byte[] vals = getbytesfromDev(dev, begin , -1, byteCount);

               fileOutputStream.write(vals);
               // For a range 0x000 to 0x3FF the limit is 0x400 and the blocks are 508, 508 and
               // then 8 bytes, 1024 in all.
               addrBase = begin + vals.length;
               if (addrBase >= end) {
                  break;
               }
               // Emits a progress tick every 26 blocks.
               if (++blockCount > 25) {
                  blockCount = 0;
                  setProgressMsg("......................");
               }
               if (sopHandler.abortRequested()) {
                  setProgressMsg("Aborted");
                  return;
               }
            }

            setProgressMsg("Done");

         } catch (Exception e) {
            e.printStackTrace();
            setProgressMsg("Save failed: " + e.getMessage());
            return;
         }
      }
   }

   /**
    * Returns the low 32 bits of val, most significant byte first unless isLittleEndian; e.g.
    * 0x80001000 gives 80 00 10 00, or 00 10 00 80 when reversed.
    */
   private static byte[] toU32bitArray(final long val, final boolean isLittleEndian) {
      byte[] eBytes =
            ByteBuffer.allocate(Long.SIZE/Byte.SIZE).putLong(val).array();
      byte[] ret = new byte[Integer.SIZE/Byte.SIZE];
      ret[0] = eBytes[4];
      ret[1] = eBytes[5];
      ret[2] = eBytes[6];
      ret[3] = eBytes[7];
      if (isLittleEndian) {
         reverseByteArray(ret);
      }
      return ret;
   }

   private static void reverseByteArray(byte[] array) {
      for (int i = 0, j = array.length - 1; i < j; i++, j--) {
         byte temp = array[i];
         array[i] = array[j];
         array[j] = temp;
      }
   }

   /**
    * Reads length bytes at a virtual address with 32-bit accesses in target byte order; a negative
    * asid clears the ASID override and uses ASID 0, and the only caller here passes -1.
    */
   private byte[] getbytesfromDev(IMipsDevice dev,
         long longAddr, int asid, int length) throws HdiException {
         IAddress addr = dev.newAddress();
         if (asid >= 0) {
            addr.setOverrideAsid(true);
         } else {
            addr.setOverrideAsid(false);
         }
         if (asid > -1) {
            addr.setAsid(asid);
         } else {
            addr.setAsid(0);
         }
            addr.setOffset(longAddr);
            addr.setSpace(IAddress.Space.HDI_SPACE_ANY);
            addr.setType(IAddress.Type.HDI_VIRTUAL_ADDR );

         byte[] readbuff2 = new byte[length];
         dev.readMemory(addr, length, IMipsDevice.AccessSize.HDI_SIZE_32,
                        IMipsDevice.DataSize.HDI_DATA_SIZE_8,
                        IMipsDevice.MemEndianOverride.HDI_USE_TARGET_ENDIAN, readbuff2,0);
         return readbuff2;
      }

}
