package util;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import app.util.VolleyRequest;

/**
 * A request whose answer nobody waits for (logout, unregistering the device): posts the data to
 * the URL with the session user's token and only logs the outcome.
 */
public class ServerRequest {

    public void send(String data, String url, Context context) {
        VolleyRequest request = new VolleyRequest(context);
        // getUser(context) falls back to the stored user or an empty one, so it does not return
        // null.
        request.setToken(SessionManager.getInstance().getUser(context).getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // The reply is only logged; callers get no result.
                Log.v(AppUtils.getLogTag(), url + " " + response);
            }

            @Override
            public void onError(int status, VolleyError error) {
                // Only the status is logged, not the error body.
                Log.v(AppUtils.getLogTag(), url + " error " + status);
            }

            @Override
            public void onStart() {
            }
        });
        // The request takes parallel lists matched by index: value 0 goes under key 0. Here that
        // is the one field "data".
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        values.add(data);
        keys.add("data");
        request.request(url, values, keys);
    }
}
