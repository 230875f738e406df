package unnamed;

/**
 * Thrown when a favourite or an outbox message asked for does not exist.
 */
public final class NotFoundException extends Exception {
}
