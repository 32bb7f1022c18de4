package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;

import java.io.UnsupportedEncodingException;

/**
 * read() fills a fixed-size buffer, then the unpack methods read it in order from one cursor.
 * Unlike WireRequest, no alignment is applied here.
 */
public class WireResponse {
    HdiServer server;

    byte[] bytes;
    int offset;

    public WireResponse(HdiServer of_server, int numbytes)
    {
        server = of_server;

        bytes = new byte[numbytes];
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public int unpackInt()
    {
        int val = 0;
        //byte 0 is least significant. So, byte 0 gets shifted by zero to the left. 1 gets shifted by 8 to the left...

        int shiftdistance = 0;
        for(int i = 0; i < 4; i++)
        {
            // & 0xff stops a negative byte from sign-extending into the higher bytes. Bytes 0x01
            // 0x02 0x00 0x00 give 0x0201 (513).
            int shiftedVal = (bytes[offset++] & 0xff) << shiftdistance;
            val = val | shiftedVal;
            shiftdistance += 8;
        }

        return val;
    }

    public long unpackLong()
    {
        long val = 0;
        //byte 0 is least sig. So, byte 0 gets shifted by zero to the left. 1 gets shifted by 8 to the left...
        int shiftdistance = 0;
        for(int i = 0; i < 8; i++)
        {
            // The cast must come before the shift. An int shift uses only 5 bits of the distance,
            // so shifts of 32 to 56 would fold back into the low word.
            long shiftedVal = (long)(bytes[offset++] & 0xff) << shiftdistance;
            val = val | shiftedVal;
            shiftdistance += 8;
        }

        return val;
    }

    public byte unpackByte()
    {
        return bytes[offset++];
    }

    public String unpackZeroTerminatedString()
    {
        int endoffset = offset;
        int end = bytes.length;
        // Stops at the first zero or at the end of the buffer. The zero is not part of the string.
        while(endoffset < end && bytes[endoffset] != 0)
            endoffset++;

        String str = ""; //default to empty in case of exception

        try {
            str = new String(bytes, offset, endoffset - offset, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        offset = endoffset + 1;
        return str;
    }

    public void unpackBytes(int numBytes, byte destBuffer [], int destOffset)
    {
        System.arraycopy(bytes, offset, destBuffer, destOffset, numBytes);
        offset += numBytes;
    }

    /**
     * Always advances by len, however early the zero comes, so the next field starts right after
     * the fixed area.
     */
    public String unpackFixedLengthString(int len)
    {
        int endoffset = offset+len;
        int pos = offset;
        while(pos < endoffset && bytes[pos] != 0)
            pos++;

        String str = ""; //default to empty in case of exception

        try {
            str = new String(bytes, offset, pos - offset, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        offset = endoffset;
        return str;
    }

    public void read() throws HdiException {
        server.read(bytes, 0, bytes.length);
    }
    /**
     * True once the cursor reaches or passes the buffer size.
     */
    public boolean eof() {
        return offset >= bytes.length;
    }


}
