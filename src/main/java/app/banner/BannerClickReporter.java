/*
 * Sends one request to the banner click endpoint so the server can count a click; BannerController
 * creates it each time the banner image is tapped. The request carries only the session user's
 * token and no parameters. A reply is only logged, and errors are ignored.
 */
package app.banner;

import android.content.Context;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import app.core.AppLogger;
import app.core.LogTags;
import app.core.ServerUrl;
import app.core.AppSession;

import app.util.VolleyRequest;

class BannerClickReporter {

    private final Context context;

    public BannerClickReporter(Context context) {
        this.context = context;
    }

    public void reportClick() {
        String url = ServerUrl.getBaseUrl(context) + "v1/banner/addClicks";
        ArrayList<String> key = new ArrayList<>();
        ArrayList<String> value = new ArrayList<>();

        VolleyRequest vr = new VolleyRequest(context);
        vr.setToken(AppSession.getInstance().getUser().getToken());
        vr.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                AppLogger.log(LogTags.getTag(), result);
            }

            @Override
            public void onError(int error, VolleyError volleyError) {
                // Sem tratamento.
            }

            @Override
            public void onStart() {
                AppLogger.log(LogTags.getTag(), "Start Connection!");
            }
        });
        // Both lists stay empty, so the call sends no parameters; the argument order, value list
        // before key list, matches the other banner requests.
        vr.request(url, value, key);
    }
}
