package unnamed;

/**
 * Thrown when a draft can't be read from or written to its stored bytes.
 */
public final class StorageException extends Exception {
}
