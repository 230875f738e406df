/*
 * Encodes bytes as base64-style text, writing the symbols straight to an OutputStream. Each 3
 * input bytes become four 6-bit indices into ALPHABET, and a final group of 1 or 2 bytes is padded
 * with PAD to four symbols. decodeTable is filled from ALPHABET at construction as the reverse
 * mapping.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64Encoder {
    public final byte[] ALPHABET = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
            81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106,
            107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49,
            50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
    public byte PAD = 61;
    /**
     * Indexed by symbol byte, holding its position in ALPHABET; bytes not in ALPHABET map to 0.
     * Size 128 fits because every ALPHABET entry is below 128.
     */
    public final byte[] decodeTable = new byte[128];

    private void buildDecodeTable() {
        for (int i = 0; i < ALPHABET.length; i++) {
            this.decodeTable[this.ALPHABET[i]] = (byte) i;
        }
    }

    public Base64Encoder() {
        buildDecodeTable();
    }

    public final int encode(byte[] data, int off, int length, OutputStream out)
            throws IOException {
        // Only whole groups of three go through the loop; the leftover 0, 1 or 2 bytes go to the
        // switch.
        int modulus = length % 3;
        int dataLength = length - modulus;
        for (int i = off; i < off + dataLength; i += 3) {
            // Masking with 255 turns the signed byte into 0..255 so the unsigned shifts bring in
            // no sign bits.
            int a1 = data[i] & 255;
            int a2 = data[i + 1] & 255;
            int a3 = data[i + 2] & 255;
            out.write(this.ALPHABET[(a1 >>> 2) & 63]);
            out.write(this.ALPHABET[((a1 << 4) | (a2 >>> 4)) & 63]);
            out.write(this.ALPHABET[((a2 << 2) | (a3 >>> 6)) & 63]);
            out.write(this.ALPHABET[a3 & 63]);
        }
        switch (modulus) {
            case 1:
                int d = data[off + dataLength] & 255;
                int d2 = (d >>> 2) & 63;
                int d3 = (d << 4) & 63;
                out.write(this.ALPHABET[d2]);
                out.write(this.ALPHABET[d3]);
                out.write(this.PAD);
                out.write(this.PAD);
                break;
            case 2:
                int d4 = data[off + dataLength] & 255;
                int d5 = data[off + dataLength + 1] & 255;
                int d22 = (d4 >>> 2) & 63;
                int d32 = ((d4 << 4) | (d5 >>> 4)) & 63;
                int d42 = (d5 << 2) & 63;
                out.write(this.ALPHABET[d22]);
                out.write(this.ALPHABET[d32]);
                out.write(this.ALPHABET[d42]);
                out.write(this.PAD);
                break;
        }
        // Returns the count of symbols written: length 5 gives one full group (4) plus a padded
        // tail (4) = 8; length 0 writes nothing and returns 0.
        return ((dataLength / 3) * 4) + (modulus == 0 ? 0 : 4);
    }
}
