package unnamed;

/**
 * The key bytes handed to Rc4Cipher.init.
 */
public final class CipherKey {
    public final byte[] data;

    public CipherKey(byte[] data) {
        this.data = data;
    }
}
