package com.selnerel.trace.dq.offline;

import com.selnerel.elf.core.ByteUtils;
import com.selnerel.trace.dq.core.CmdLineArgs;
import com.selnerel.trace.dq.core.DQException;
import com.selnerel.trace.dq.core.DeviceConfiguration;
import com.selnerel.trace.dq.core.FrameRange;
import com.selnerel.trace.dq.core.MipsDequeEngine;
import com.selnerel.trace.dq.core.RawTraceWord;
import com.selnerel.trace.dq.core.TraceSource;
import com.selnerel.trace.dq.util.Profiler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;

/**
 * This class provides access to a trace source that is stored in a raw trace
 * data file, with an optional time stamp file.
 * 
 */
public class TraceSourceFile extends TraceSource {
    File file = null;
    FrameRange fileFrameRange = null;
    long lastIteratorStartFrame = 0;
    RandomAccessFile rawTraceRandomAccessFile = null;
    File timeStampFile = null;
    FrameRange timeStampFrameRange = null;
    RandomAccessFile timeStampRandomAccessFile = null;

    /**
     * Start offset of the last whole record; e.g. a 120-byte file with 12-byte records gives 108.
     */
    private long rawTraceRandomAccessFileLength;
    private long rawTraceRandomAccessFilePointer;
    private long timeStampRandomAccessFileLength;
    private long timeStampRandomAccessFilePointer;
    private FileInputStream timeStampRandomAccessFileFIS;
    private BufferedInputStream timeStampRandomAccessFileBIS;

    private int dataArraySize;
    private long rawFrameCount = -1;
    private byte[] dataArray;
    private FileInputStream rawTraceFIS;
    private BufferedInputStream rawTraceBIS;

    public TraceSourceFile(File traceDataInputFile, File timeStampFile, DeviceConfiguration sc) {
        this.file = traceDataInputFile;

        sc.calculateSrcFieldItems(this);
        // Each record is a 4-byte frame address followed by srcDataWidth/8 data bytes; e.g. a
        // width of 64 gives 12 bytes. srcDataWidth must be set by calculateSrcFieldItems first.
        dataArraySize = 4 + (srcDataWidth / 8);
        dataArray = new byte[dataArraySize];

        this.timeStampFile = MipsDequeEngine.filterTimeStamps ? null : timeStampFile;

        FileInputStream fileinputstream;
        try {

            fileFrameRange = new FrameRange();
            fileinputstream = new FileInputStream(file);

            long numberBytes = file.length();

            byte[] bytearray = new byte[4];

            // get the buffer range of the traceDataInputFile.
            // each record is a 4 byte frame addr followed by the raw data;
            // the start frame is the addr of the first record and the end
            // frame is the addr of the last record

            // set the start frame
            fileinputstream.read(bytearray);
            fileFrameRange.startFrame = ByteUtils.toU32Long(bytearray, 0, false);

            // skip to the addr of the last record
            fileinputstream.skip(numberBytes - (4 + dataArraySize));

            // get frame
            fileinputstream.read(bytearray);
            // After the 4 bytes already read, the skip lands on the last record: for a 120-byte
            // file with 12-byte records, 4 + 104 = 108.
            fileFrameRange.endFrame = ByteUtils.toU32Long(bytearray, 0, false);

            fileinputstream.close();

            // A partial trailing record is not counted: 125 bytes / 12 = 10.
            rawFrameCount = numberBytes / dataArraySize;

            rawTraceRandomAccessFile = new RandomAccessFile(file, "r"); // open the RandomAccessFile

            // Get position of last frame.
            rawTraceRandomAccessFileLength = rawTraceRandomAccessFile.length() - (dataArraySize);

            // set position to beginning of file
            rawTraceRandomAccessFilePointer = 0;

            // Add the ability to read buffers

            rawTraceFIS = new FileInputStream(rawTraceRandomAccessFile.getFD());
            // This stream shares the RandomAccessFile's descriptor, so a seek moves where it reads
            // next. setStartFrame replaces the buffered stream after seeking to drop bytes
            // buffered from the old position.
            rawTraceBIS = new BufferedInputStream(rawTraceFIS);

            // get data from timeStampFile

            if (this.timeStampFile != null) {
                timeStampFrameRange = new FrameRange();
                FileInputStream TSfileinputstream = new FileInputStream(this.timeStampFile);

                int TSnumberBytes = TSfileinputstream.available();

                byte[] TSbytearray = new byte[4];

                TSfileinputstream.read(TSbytearray);

                timeStampFrameRange.startFrame = ByteUtils.toU32Long(TSbytearray, 0, false);

                // Records are 8 bytes, one per frame; e.g. 800 bytes starting at frame 100 gives
                // endFrame 200.
                timeStampFrameRange.endFrame = (TSnumberBytes / 8) + timeStampFrameRange.startFrame;

                TSfileinputstream.close();

                timeStampRandomAccessFile = new RandomAccessFile(this.timeStampFile, "r"); // open the rttFile
                timeStampRandomAccessFileLength = timeStampRandomAccessFile.length() - 8L;
                timeStampRandomAccessFilePointer = 0;

                // Add the ability to read buffers

                timeStampRandomAccessFileFIS = new FileInputStream(timeStampRandomAccessFile.getFD());
                timeStampRandomAccessFileBIS = new BufferedInputStream(timeStampRandomAccessFileFIS);
            }
        } catch (FileNotFoundException e) {

            // Errors are only printed. If the open failed, rawTraceRandomAccessFile stays null and
            // hasNext returns false.
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        if (timeStampRandomAccessFileBIS == null) {
            this.timeStampFile = null;
        }
    }

    @Override
    public FrameRange getFrameRange() {
        return fileFrameRange;
    }

    @Override
    public boolean hasNext() throws DQException {
        if (rawTraceRandomAccessFile != null) {
            return rawTraceRandomAccessFilePointer <= rawTraceRandomAccessFileLength;
        } else {
            return false;
        }
    }

    @Override
    public RawTraceWord getNextTraceWord() throws DQException {
        Profiler.incWords();

        byte[] ldata = new byte[dataArraySize - 4];

        if (rawTraceRandomAccessFilePointer <= rawTraceRandomAccessFileLength) {

            try {
                // read the bytesArray
                int read = rawTraceBIS.read(dataArray, 0, dataArraySize);
                // no more data
                if (read == -1) {
                    // Returns null both at end of stream and once the pointer passes the last
                    // record.
                    return null;
                }
                // calculate new pointer
                rawTraceRandomAccessFilePointer = rawTraceRandomAccessFilePointer + read;

                // the first four bytes is for addr
                long addr = ByteUtils.toU32Long(dataArray, 0, false);

                // fill the ldata array with data from dataArray bytes,
                // 8 bytes at a time

                for (int i = 0; i < dataArraySize - 4; i = i + 8) {
                    // Reading big-endian and writing with ByteBuffer's default big-endian order
                    // leaves the bytes in file order. The data width must be a multiple of 64 bits
                    // for the chunks to fit.
                    long tmp = toBigEndianU64(dataArray, i + 4, 8);
                    ByteBuffer b = ByteBuffer.wrap(ldata, i, 8);
                    b.putLong(i, tmp);
                }

                // for 64-bit wide data, optionally swap the
                // upper and lower 32-bit halves
                if (ldata.length == 8) {
                    final int half = ldata.length / 2;
                    // Example: 0xAABBCCDD11223344 becomes 0x11223344AABBCCDD.
                    if (CmdLineArgs.isSwapRaw32) {
                        // swap each half of the ldata array 
                        for (int i = 0; i < half; i++) {
                            byte t = ldata[i];
                            ldata[i] = ldata[i + half];
                            ldata[i + half] = t;
                        }
                    }
                }

                // Signum 1 keeps a value with its top bit set positive.
                BigInteger data = new BigInteger(1, ldata);
                return new RawTraceWord(addr, data, this);
            } catch (IOException e) {

                throw new DQException(2, null);
            }
        } else {
            return null;
        }

    }

    /*
     * Reads l bytes from data at offset as a big-endian value.
     */
    private static long toBigEndianU64(byte[] data, int offset, int l) {
        // l must be at most 8, since extra bytes shift the earlier ones out of the long.
        long val = 0;

        for (int i = offset; i < offset + l; i++) {
            int j = data[i] & 0xff;
            val = val << 8;
            val += j;
        }

        long full_mask = ~0L;
        val = val & full_mask;
        return val;
    }

    private static long toBigEndianU64(byte[] data, int offset) {
        long val = 0;

        for (int i = offset; i < offset + 8; i++) {
            val = (val << 8) + (data[i] & 0xff);
        }

        long full_mask = ~0L;
        val = val & full_mask;
        return val;
    }

    @Override
    public FrameRange getRawBufferRange() {
        return fileFrameRange;
    }

    @Override
    public long getRawFrameCount() {
        return rawFrameCount;
    }

    @Override
    public void setStartFrame(long StartFrame) {
        // Negative start frames map to 0, frames at or past endFrame map to endFrame, and anything
        // else is used as is. Example: startFrame 1000, 12-byte records, frame 1010 gives offset
        // 120.
        try {

            FrameRange fr = getRawBufferRange();
            long setFrame = 0;
            if (fr == null) {
                return;
            }
            // set the last frame
            setFrame = fr.endFrame;

            if (StartFrame < 0) {
                setFrame = 0;
            } else if (StartFrame < fr.endFrame) {
                setFrame = StartFrame;
            }

            lastIteratorStartFrame = setFrame;

            // Calculate the raw trace coordinates
            // note the bytes per frame is the data array size...
            long offset = (setFrame - fileFrameRange.startFrame) * (4 + (srcDataWidth / 8));

            if (offset < 0) {
                offset = 0;
            }

            rawTraceRandomAccessFile.seek(offset);
            rawTraceRandomAccessFilePointer = rawTraceRandomAccessFile.getFilePointer();

            // Add the ability to read buffers

            rawTraceBIS = new BufferedInputStream(rawTraceFIS);

            if (timeStampRandomAccessFile != null && timeStampFrameRange != null) {


                // Example: frame 1100 with timestamp start 1000 gives 100*8 = 800; subtracting
                // 800 gives 0.
                long tsOffset = (setFrame - timeStampFrameRange.startFrame) * 8;
                // start a little earlier in the time stamp file
                tsOffset = tsOffset - (200 * 4);
                if (tsOffset < 0) {
                    tsOffset = 0;
                }
                timeStampRandomAccessFile.seek(tsOffset);
                timeStampRandomAccessFilePointer = timeStampRandomAccessFile.getFilePointer();

                timeStampRandomAccessFileBIS = new BufferedInputStream(timeStampRandomAccessFileFIS);
            }


        } catch (Exception e) {
            // Errors are only printed, and the positions may be left partly updated.
            e.printStackTrace();
        }
    }

    @Override
    public boolean fullBufferProcessed() throws DQException {
        // True only if iteration started at the first frame of the file and has reached the end.
        return lastIteratorStartFrame == fileFrameRange.startFrame && hasNext() == false;
    }

    @Override
    public boolean hasNextTimeStamp() {
        if (timeStampRandomAccessFile != null) {
            return timeStampRandomAccessFilePointer <= timeStampRandomAccessFileLength;
        } else {
            return false;
        }
    }

    @Override
    public RawTraceWord getNextTimeStamp() {

        if (timeStampRandomAccessFilePointer <= timeStampRandomAccessFileLength) {

            byte[] dataArray = new byte[8];
            try {
                int read = timeStampRandomAccessFileBIS.read(dataArray, 0, 8);

                if (read != -1) {
                    timeStampRandomAccessFilePointer += read;
                }
                // the first four bytes is for addr
                long addr = ByteUtils.toU32Long(dataArray, 0, false) * MipsDequeEngine.frameMultiplier;
                // the next four bytes is for data
                long data = ByteUtils.toU32Long(dataArray, 4, false);

                return new RawTraceWord(addr, BigInteger.valueOf(data), this);

            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        // Also returns null after an IOException.
        return null;
    }

    public void close() {
        if (rawTraceRandomAccessFile != null) {
            try {
                rawTraceRandomAccessFile.close();
                rawTraceFIS.close();
                rawTraceBIS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (timeStampRandomAccessFile != null) {
            try {
                timeStampRandomAccessFile.close();
                timeStampRandomAccessFileBIS.close();
                timeStampRandomAccessFileFIS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isValidTraceSrc() {
        return true;
    }

    @Override
    public boolean hasTimeStampData() {
        // Reported only when an .rtt file was kept and the configuration is off-chip, non-iflow
        // trace.
        return timeStampFile != null && MipsDequeEngine.targetConfiguration.isOffChipTrace && !MipsDequeEngine.targetConfiguration.isIflowTrace;
    }
}
