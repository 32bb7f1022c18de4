package com.selnerel.trace.dq.util.mem;

import com.selnerel.elf.elfmanager.ElfMemoryBlock;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Memory source that asks the program streaming the trace (the peer of socket mode) for target
 * memory over the memory port (trace port + 1).
 *
 * The peer connects once; the connection is accepted at the first fetch and the listener is then
 * closed, as on the trace port. Each fetch is one request and one reply, numbers big-endian as on
 * the trace port:
 * <pre>
 *   request: u64 address, u32 byte count, u32 ASID (-1 when ASIDs are not respected)
 *   reply:   u32 length n, then n bytes of memory from that address in target byte order (as in a
 *            .mem file); n may be less than asked, and 0 means the peer holds no memory there.
 * </pre>
 */
public class MemorySourceSocket extends MemorySource {

    private static final int BLOCK_SIZE = 256;

    private ServerSocket server;
    private Socket socket = null;
    private DataInputStream in;
    private DataOutputStream out;
    private boolean respectAsid;

    public MemorySourceSocket(ServerSocket server, boolean isBigEndian, boolean respectAsid) {
        this.server = server;
        this.isBigEndian = isBigEndian;
        this.respectAsid = respectAsid;
    }

    @Override
    public String getMemoryRange() {
        return "    Range: whatever the peer on port " + server.getLocalPort() + " holds\n";
    }

    /**
     * Only the peer knows what it holds, so every address is offered to it; one it does not hold
     * gets an empty reply.
     */
    @Override
    public boolean addressIsWithinRange(long tag, long address) {
        return true;
    }

    @Override
    protected ElfMemoryBlock fetchMemory(long tag, long address) throws Exception {
        if (socket == null) {
            try {
                socket = server.accept();
            } finally {
                server.close();
            }
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }

        // Word aligned, so a halfword at 2 mod 4 lies inside the block.
        long blockStart = address & ~3L;
        out.writeLong(blockStart);
        out.writeInt(BLOCK_SIZE);
        out.writeInt(respectAsid ? (int) (tag & 0xffff) : -1);
        out.flush();

        ElfMemoryBlock block = new ElfMemoryBlock();
        block.blockStart = blockStart;
        block.data = new byte[in.readInt()];
        in.readFully(block.data);
        return block;
    }
}
