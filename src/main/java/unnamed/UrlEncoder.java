/*
 * Percent-encodes a string for URLs. writeUTF produces its modified UTF-8 bytes and the two-byte
 * length prefix is skipped. Each remaining byte is kept, turned into '+' for a space, or written
 * as %XX.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class UrlEncoder {
    public static String encode(String source) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        // writeUTF throws UTFDataFormatException when the encoded form exceeds 65535 bytes.
        dos.writeUTF(source);
        ByteArrayInputStream bin = new ByteArrayInputStream(bos.toByteArray());
        int d;
        // skip the two-byte length prefix written by writeUTF
        bin.read();
        bin.read();

        StringBuffer sb = new StringBuffer();

        while ((d = bin.read()) >= 0) {
            // Letters, digits and the characters . - * _ are copied unchanged.
            if (((d >= 97) && (d <= 122)) || ((d >= 65) && (d <= 90)) || ((d >= 48) && (d <= 57)) || (d == 46) || (d == 45) || (d == 42) || (d == 95)) {
                sb.append((char) d);
            } else if (d == 32) {
                sb.append('+');
            } else {
                // The lead byte decides how many bytes are escaped together: fewer than 224 means
                // two, fewer than 240 means three. writeUTF emits at most three bytes per char, so
                // a lead byte of 240 or more does not occur.
                if (d < 128) {
                    appendHex(d, sb);
                } else if (d < 224) {
                    appendHex(d, sb);
                    appendHex(bin.read(), sb);
                } else if (d < 240) {
                    appendHex(d, sb);
                    appendHex(bin.read(), sb);
                    appendHex(bin.read(), sb);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Hex digits are lowercase and padded to two places; 10 becomes %0a and '/' (47) becomes %2f.
     */
    private static void appendHex(int c, StringBuffer sb) {
        sb.append('%');
        if (c < 16) sb.append('0');
        sb.append(Integer.toHexString(c));
    }
}
