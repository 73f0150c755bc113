package app.bridge;

import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge exposed to the WebView.
 */
public interface VaccineJsBridge {
    /**
     * Receives a command from JavaScript.
     * @param command first value sent from JavaScript.
     * @param payload second value sent from JavaScript.
     * @return response string returned to JavaScript.
     */
    @JavascriptInterface
    String postMessage(String command, String payload);
}
