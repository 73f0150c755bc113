/*
 * Keeps a single lazily created socket. The first send builds it, registers every event handler
 * with that call's listener and connects; the message is emitted from the connect handler. Later
 * sends emit straight away on the existing socket, and close tears it down so the next send starts
 * over.
 */
package app.travel;

import android.app.Activity;
import android.util.Log;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.solranor.fsfpasb.R;

import java.net.URISyntaxException;

import util.AppUtils;

/**
 * The bus-tracking socket (Socket.IO). send() connects if needed and sends a JSON message on the
 * "message" event; the server answers on "message" and pushes bus positions on "update". Every
 * callback reaches the listener on the main thread. Status: 1 connected, 0 disconnected.
 */
public class SocketClient {

    public interface SocketListener {
        void onSocketResponse(String message);

        void onSocketUpdate(String message);

        void onSocketError(int errorCode);

        void onSocketStatusChanged(int status);
    }

    private final Activity activity;
    private Socket socket;

    public SocketClient(Activity activity) {
        this.activity = activity;
    }

    public void send(final String message, final SocketListener listener) {
        // Handlers are registered only here, so the listener passed to the first send receives all
        // later events; the listeners of later calls are not used.
        if (socket == null) {
            try {
                socket = IO.socket(activity.getString(R.string.schoolbus_socket_url));
            } catch (URISyntaxException e) {
                Log.v(AppUtils.getLogTag(), "Socket URL: " + e);
                // The socket stays null after a bad URL, so the next send tries again.
                listener.onSocketError(-1);
                return;
            }
            final Socket s = socket;
            s.on(Socket.EVENT_CONNECT, args -> {
                post(() -> listener.onSocketStatusChanged(1));
                s.emit("message", message);
            });
            s.on(Socket.EVENT_DISCONNECT, args -> post(() -> listener.onSocketStatusChanged(0)));
            s.on(Socket.EVENT_CONNECT_ERROR, args -> post(() -> listener.onSocketError(1)));
            s.on("message", args -> post(() -> listener.onSocketResponse(text(args))));
            s.on("update", args -> post(() -> listener.onSocketUpdate(text(args))));
            s.connect();
        } else {
            socket.emit("message", message);
        }
    }

    public void close() {
        if (socket != null) {
            // off removes every handler before disconnecting, so the disconnect produces no status
            // callback.
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }

    private static String text(Object[] args) {
        // Empty string when the event carried no argument or a null one.
        return args.length > 0 && args[0] != null ? args[0].toString() : "";
    }

    private void post(Runnable r) {
        // runOnUiThread runs the callback at once when already on the UI thread, and otherwise
        // queues it.
        activity.runOnUiThread(r);
    }
}
