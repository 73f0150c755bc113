package app.bridge;

import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge exposed to the WebView.
 */
public interface StudentJsBridge {
    /**
     * Receives a message from the JavaScript side.
     * @param message raw message sent from JavaScript.
     * @return response string returned back to JavaScript.
     */
    @JavascriptInterface
    String postMessage(String message);
}
