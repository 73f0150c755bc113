package app.bridge;

/**
 * Implemented by fragments that report their availability through isAvailable().
 */
public interface BackHandlingFragment {
    boolean isAvailable();
}
