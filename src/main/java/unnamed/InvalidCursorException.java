package unnamed;

/**
 * Thrown by AppState.login when the password opens no company data.
 */
public final class InvalidCursorException extends Exception {
}
