/*
 * Base for a digest with a four-byte block. update buffers bytes and hands each full block to
 * processBlock. finish pads the input, passes the bit length to processLength and calls
 * processOutput. Subclasses supply those three steps, and reset returns the buffer and byte count
 * to the start.
 */
package unnamed;

public abstract class Digest {
    private byte[] buffer = new byte[4];
    private int bufferLen = 0;
    private long byteCount;

    public final void update(byte b) {
        buffer[bufferLen++] = b;

        if (bufferLen == buffer.length) {
            processBlock(buffer, 0);
            bufferLen = 0;
        }

        byteCount++;
    }

    public final void update(byte[] buf, int offset, int len) {
        // First the partly filled buffer is topped up byte by byte, then whole blocks go straight
        // from the caller's array, then the tail is buffered.
        while ((bufferLen != 0) && (len > 0)) {
            update(buf[offset]);
            offset++;
            len--;
        }
        // Strict > sends an exact last block through the byte path. For example, len 8 with an
        // empty buffer gives one direct block, then four single updates that flush the second
        // block.
        while (len > buffer.length) {
            processBlock(buf, offset);
            offset += buffer.length;
            len -= buffer.length;
            byteCount += buffer.length;
        }
        while (len > 0) {
            update(buf[offset]);
            offset++;
            len--;
        }
    }

    public final void finish() {
        // The length in bits is taken before padding. Byte 128 and then zeros fill up to a block
        // boundary; after 5 bytes, for example, 128 plus two zeros complete the second block.
        long lowBitLength = byteCount << 3;

        update((byte) 128);
        while (bufferLen != 0) {
            update((byte) 0);
        }

        processLength(lowBitLength);
        processOutput();
    }

    public abstract void processOutput();

    public abstract void processBlock(byte[] buf, int offset);

    public abstract void processLength(long bitLength);

    public void reset() {
        byteCount = 0;
        bufferLen = 0;
        for (int i = 0; i < buffer.length; i++) buffer[i] = 0;
    }
}
