package unnamed;

/**
 * MD5 (RFC 1321) on Digest's buffering: processBlock takes one little-endian 4-byte word, sixteen
 * words make a block. finish(out, off) writes the 16-byte checksum at off and resets.
 */
public final class Checksum extends Digest {
    private static final int[] SHIFTS = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};
    private static final int[] SINES = new int[64];

    static {
        // The integer part of abs(sin(i + 1)) * 2^32, as RFC 1321 defines the table.
        for (int i = 0; i < 64; i++) {
            SINES[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    private int h1, h2, h3, h4;
    private final int[] words = new int[16];
    private int wordCount;

    public Checksum() {
        reset();
    }

    public final void finish(byte[] out, int off) {
        finish();
        int[] state = {h1, h2, h3, h4};
        for (int i = 0; i < 16; i++) {
            out[off + i] = (byte) (state[i >> 2] >>> ((i & 3) * 8));
        }
        reset();
    }

    public final void reset() {
        super.reset();
        h1 = 0x67452301;
        h2 = 0xefcdab89;
        h3 = 0x98badcfe;
        h4 = 0x10325476;
        wordCount = 0;
        for (int i = 0; i < words.length; i++) {
            words[i] = 0;
        }
    }

    public final void processBlock(byte[] buf, int offset) {
        words[wordCount++] = (buf[offset] & 0xff) | ((buf[offset + 1] & 0xff) << 8)
                | ((buf[offset + 2] & 0xff) << 16) | ((buf[offset + 3] & 0xff) << 24);
        if (wordCount == 16) {
            processOutput();
        }
    }

    /**
     * The bit length goes into the last two words of a block, after a block of its own when the
     * padding left no room.
     */
    public final void processLength(long bitLength) {
        if (wordCount > 14) {
            processOutput();
        }
        words[14] = (int) bitLength;
        words[15] = (int) (bitLength >>> 32);
    }

    public final void processOutput() {
        int a = h1, b = h2, c = h3, d = h4;

        for (int i = 0; i < 64; i++) {
            int f, g;
            if (i < 16) {
                f = (b & c) | (~b & d);
                g = i;
            } else if (i < 32) {
                f = (b & d) | (c & ~d);
                g = (5 * i + 1) & 15;
            } else if (i < 48) {
                f = b ^ c ^ d;
                g = (3 * i + 5) & 15;
            } else {
                f = c ^ (b | ~d);
                g = (7 * i) & 15;
            }
            int sum = a + f + SINES[i] + words[g];
            int shift = SHIFTS[((i >> 4) << 2) | (i & 3)];
            a = d;
            d = c;
            c = b;
            b = b + ((sum << shift) | (sum >>> (32 - shift)));
        }

        h1 += a;
        h2 += b;
        h3 += c;
        h4 += d;
        wordCount = 0;
        for (int i = 0; i < words.length; i++) {
            words[i] = 0;
        }
    }
}
