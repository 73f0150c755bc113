package app.bridge;

/**
 * Implemented by fragments that handle the back press: isBackAllowed() returns false when the
 * fragment consumed it.
 */
public interface BackHandlingFragment {
    boolean isBackAllowed();
}
