/*
 * Serves memory reads from a raw binary image file placed at a start address read from its header.
 * The constructor reads the first big-endian word: if it is not the marker value it is the start
 * address and the tag is all-wildcard; otherwise a 16-byte header follows with core, guest, pom
 * and ASID fields and a 64-bit start address. addressIsWithinRange checks the tag and the range.
 * fetchMemory picks an aligned block, and readBlock returns its bytes for the base class to cache
 * and extract words from.
 */
package com.selnerel.trace.dq.util.mem;

import com.selnerel.elf.core.AddressRange;
import com.selnerel.elf.core.ByteUtils;
import com.selnerel.elf.elfmanager.ElfMemoryBlock;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MemorySourceBinaryImage extends MemorySource {

	public String filePath = "";
	private long fileStartAddress = -1;
	private AddressRange addrRange = null;
	/**
	 * Must stay a power of two, because fetchMemory rounds addresses down by masking with
	 * CACHE_BUFFER_SIZE - 1.
	 */
	private static final int CACHE_BUFFER_SIZE = 0x00002000;
	private RandomAccessFile randomAccessFile;
	private FileInputStream fileinputstream;
	private BufferedInputStream bufferedInputStream;
	private long fileDataLength;
	
	private long tag = 0;
	private long header_size = 0;
	private static final int ADDRESS_BYTES = 4;
	private static final int HEADER_BYTES = 16;
	private boolean ignoreASID = true;

	public MemorySourceBinaryImage(String path, boolean isBigEndian, boolean prependAsid) {
		super();
		filePath = path;
        this.isBigEndian = isBigEndian;
        this.ignoreASID = !prependAsid;
		try {
			randomAccessFile = new RandomAccessFile(filePath,"r");
			fileinputstream = new FileInputStream(randomAccessFile.getFD());
			bufferedInputStream = new BufferedInputStream(fileinputstream);
			byte[] bytearray = new byte[ADDRESS_BYTES];
			fileinputstream.read(bytearray);
			long address = ByteUtils.toU32LongBE(bytearray);
			// a first word equal to the magic value means a tagged header follows; otherwise the first word is the start address
			if (address != 0x010000FFL) {
				tag = MemorySource.makeMemoryTag(0xFFFF, 0xFFFF, 0xFFFF,0xFFFF);
				header_size= ADDRESS_BYTES;
				// The plain form always ignores the ASID, so lookups with any ASID match the
				// all-wildcard tag.
				ignoreASID = true;
			}
			else {
				byte[] hdr_array = new byte[HEADER_BYTES];
				fileinputstream.read(hdr_array);
				int core_id = ByteUtils.toU16intBE(hdr_array,0);
				int guest_id = ByteUtils.toU16intBE(hdr_array,2);
				int pom = ByteUtils.toU16intBE(hdr_array,4);
				int asid = ignoreASID ? 0xFFFF : ByteUtils.toU16intBE(hdr_array, 6);
				address = ByteUtils.toLongBE(hdr_array,8);
				tag = MemorySource.makeMemoryTag(core_id, guest_id, pom,asid);
				header_size= ADDRESS_BYTES+HEADER_BYTES;
			}

			fileStartAddress = address;
			// The range end is exclusive: a 0x1004-byte file with a 4-byte header at 0x80000000
			// covers 0x80000000 up to 0x80001000.
			fileDataLength = randomAccessFile.length() - header_size;		
			addrRange = new AddressRange(fileStartAddress, fileStartAddress+fileDataLength);
		}
		catch (IOException ioexception) {
			// Errors are only printed; construction still completes with an empty range.
			ioexception.printStackTrace();
			addrRange = new AddressRange(0, 0);
		}

	}

	@Override	
	public String getMemoryRange()
	{
		return String.format("     Range: 0x%1$016X to 0x%2$016X (%3$,d bytes)", addrRange.begin, addrRange.end, addrRange.end - addrRange.begin);
	}

	
	@Override
	public ElfMemoryBlock fetchMemory(long tag, long address) throws Exception {    
		// For example, 0x80003456 gives blockStart 0x80002000.
		long blockStart = address & ~(CACHE_BUFFER_SIZE - 1);
		
		// silly trick to make sure we read from the start of the file if we've been asked to get bytes before the start of the file
		if (blockStart < this.fileStartAddress) 
			blockStart = this.fileStartAddress;
		
		byte[] memBlock = readBlock(blockStart);
		if (memBlock == null)
			throw new IOException("error getting addr : " + Long.toHexString(blockStart));
		ElfMemoryBlock result = new ElfMemoryBlock();
		result.blockStart = blockStart;
		result.data = memBlock;
		return result;
	}
	
	private byte[] readBlock(long addr){
		try {
     		   long maxBytes  = fileDataLength - (addr - this.fileStartAddress);
			   // The last block is cut short at the end of the file: with 0x1000 data bytes
			   // starting at 0x80000000, a read at 0x80000000 gets min(0x2000, 0x1000) bytes.
			   long numberBytes = Math.min(CACHE_BUFFER_SIZE, maxBytes);
			   long offset = (addr - fileStartAddress)+ header_size;
			   byte[] bytearray = new byte[(int) numberBytes];
			   randomAccessFile.seek(offset);
			   // The input stream shares the file descriptor, so the seek sets where it reads. A
			   // fresh buffer is made so that no bytes buffered from an earlier position are
			   // returned.
			   bufferedInputStream = new BufferedInputStream(fileinputstream);
			   bufferedInputStream.read(bytearray);
			   return bytearray;
				}
				catch(FileNotFoundException filenotfoundexception) {
					filenotfoundexception.printStackTrace();
					System.out.println("error getting addr : " + Long.toHexString(addr));
				}
				catch(IOException ioexception) {
					ioexception.printStackTrace();
					System.out.println("error getting addr : " + Long.toHexString(addr));

				}
			   catch( Exception e){
				e.printStackTrace();
				System.out.println("error getting addr : " + Long.toHexString(addr));

			}
				return null;					
	}

	@Override
	public boolean addressIsWithinRange(long tag, long address) {
		// Setting the low 16 bits makes the ASID field a wildcard on this side. The other three
		// fields must still be exactly equal.
		if (ignoreASID) tag |= 0xffffl;
		return tag == this.tag && addrRange.begin <= address && address < addrRange.end;
	}
}
