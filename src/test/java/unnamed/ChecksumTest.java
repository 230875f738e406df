/*
 * Compares Checksum with the JDK's MD5 for every length from 0 to 130, feeding each input in two
 * update calls and letting finish write the 16-byte digest right after the data. The fixed seed
 * gives each run the same bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class ChecksumTest {
    @Test
    public void checksumIsTheMd5OfTheDataAroundWordAndBlockEdges() throws Exception {
        Random random = new Random(7);
        for (int length = 0; length <= 130; length++) {
            // The 16 spare bytes are where finish writes the digest, at offset length.
            byte[] data = new byte[length + 16];
            random.nextBytes(data);
            byte[] expected = MessageDigest.getInstance("MD5").digest(Arrays.copyOf(data, length));

            // In two parts, as the buffered word may be left part-filled between updates
            Checksum checksum = new Checksum();
            checksum.update(data, 0, length / 3);
            checksum.update(data, length / 3, length - length / 3);
            checksum.finish(data, length);
            assertArrayEquals("length " + length, expected, Arrays.copyOfRange(data, length, length + 16));
        }
    }
}
