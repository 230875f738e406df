/*
 * RC4 stream cipher. init takes the key bytes from a CipherKey, setKey runs the key schedule over
 * the 256-byte state, and process XORs each input byte with the next keystream byte. The state and
 * both indices persist across process calls, so consecutive calls continue one keystream, and
 * calling init again restarts it. Encryption and decryption are the same operation.
 */
package unnamed;

public final class Rc4Cipher {
    private byte[] sbox = null;
    private int i = 0, j = 0;
    private byte[] key = null;

    public final void init(Object obj) {
        if (obj instanceof CipherKey) {
            key = ((CipherKey) obj).data;
            setKey(key);
            return;
        }
        // Any other type is rejected; a null argument fails earlier, on getClass, with a
        // NullPointerException.
        throw new IllegalArgumentException("invalid parameter passed to RC4 init - " + obj.getClass().getName());
    }

    /**
     * Both bounds are checked before any state changes, so a short buffer leaves the keystream
     * position untouched. in and out may be the same array at the same offset, since each byte is
     * read before it is written.
     */
    public final void process(byte[] in, int inOff, int len, byte[] out, int outOff) {
        if ((inOff + len) > in.length) {
            throw new RuntimeException("input buffer too short");
        }
        if ((outOff + len) > out.length) {
            throw new RuntimeException("output buffer too short");
        }

        for (int n = 0; n < len; n++) {
            i = (i + 1) & 0xff;
            // Java bytes are signed, but masking with 0xff still gives the index mod 256; for
            // example, sbox[i] = -1 (255) with j = 2 gives 1.
            j = (sbox[i] + j) & 0xff;

            byte temp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = temp;

            out[n + outOff] = (byte) (in[n + inOff] ^ sbox[(sbox[i] + sbox[j]) & 0xff]);
        }
    }

    private void setKey(byte[] key) {
        this.key = key;

        this.i = 0;
        this.j = 0;
        if (this.sbox == null) {
            this.sbox = new byte[256];
        }
        for (int n = 0; n < 256; n++) {
            sbox[n] = (byte) n;
        }

        for (int k = 0, u = 0, v = 0; u < 256; u++) {
            // The key bytes are reused cyclically through k, and v accumulates key and state bytes
            // mod 256 to choose each swap.
            v = (v + (key[k] & 0xff) + sbox[u]) & 0xff;

            byte temp = sbox[u];
            sbox[u] = sbox[v];
            sbox[v] = temp;

            k = (k + 1) % key.length;
        }
    }


}
