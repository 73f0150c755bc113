package app.session;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Gson.GetDefaultJSON;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.core.AppSession;
import app.core.LogTags;
import app.core.ServerUrl;
import app.util.VolleyRequest;

/**
 * Sends the app's log files (the "yyyy-MM-dd_*.log" files of the files folder) to the server, so
 * the school's support can read them: after login when the user's sendLogs is 1, and from the
 * hidden option of the settings screen. The listener gets the server's return id (1 = received),
 * or onSendLogsError when the request fails.
 */
public class SessionLauncher {

    private final Activity activity;
    private Listener listener;

    public SessionLauncher(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void sendLogs() {
        StringBuilder logs = new StringBuilder();
        File dir = activity.getFilesDir();
        // Every name ending in ".log" is read whole into memory, under a "==> name" header line.
        // The files come in the order list() gives, which is not sorted.
        for (String name : dir.list()) {
            if (name.endsWith(".log")) {
                try {
                    logs.append("==> ").append(name).append('\n')
                            .append(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8)).append('\n');
                } catch (IOException e) {
                    // An unreadable file is only logged and left out. The other files are still
                    // sent.
                    Log.v(LogTags.getTag(), "Error reading " + name);
                }
            }
        }

        VolleyRequest request = new VolleyRequest(activity);
        request.setToken(AppSession.getInstance().getOrLoadUser(activity).getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                GetDefaultJSON answer = new Gson().fromJson(response, GetDefaultJSON.class);
                // Without a listener, the server's answer is parsed and then dropped.
                if (listener != null) {
                    // The return id is passed on unchanged. SettingsView.showStatus treats 1 as
                    // received.
                    listener.onLogsSent(answer.getInfoReturn().getReturnID());
                }
            }

            @Override
            public void onError(int status, VolleyError error) {
                if (listener != null) {
                    listener.onSendLogsError();
                }
            }

            @Override
            public void onStart() {
            }
        });
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        // The whole text goes as one form value. Values and keys pair up by index, so add each to
        // both lists in the same order.
        values.add(logs.toString());
        keys.add("logs");
        request.request(ServerUrl.getBaseUrl(activity) + "v1/user/sendLogs", values, keys);
    }

    public interface Listener {
        void onLogsSent(int status);

        void onSendLogsError();
    }
}
