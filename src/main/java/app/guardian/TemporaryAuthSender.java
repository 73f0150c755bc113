/*
 * Posts a student ID, a title and a text as form fields to the guardian temporary-authorization
 * endpoint, using the session user's token. It reduces the reply to a success or failure call on
 * an optional listener. A reply counts as success only when its parsed return ID is 1. Any other
 * ID, any exception while reading the reply, and any request error count as failure, and an error
 * status of -3 also logs the account out first.
 */
package app.guardian;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Gson.GetDefaultJSON;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.account.AccountManager;
import app.core.AppLogger;
import app.core.AppSession;
import app.core.LogTags;
import app.core.ServerUrl;
import app.util.VolleyRequest;

public class TemporaryAuthSender {

    public interface AuthCallback {
        void onSuccess();
        void onFailure();
    }

    private final Activity activity;
    private AuthCallback callback;

    public TemporaryAuthSender(Activity activity) {
        this.activity = activity;
    }

    public void sendTemporaryAuthorization(String studentID, String title, String text) {
        // The two lists are parallel: each value pairs with the key at the same index, so they
        // must be added in matching order.
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        values.add(studentID);
        keys.add("studentID");
        values.add(title);
        keys.add("title");
        values.add(text);
        keys.add("text");
        String url = ServerUrl.getBaseUrl(activity.getBaseContext()) + "v1/guardian/newTemporaryAuthorizarion";

        VolleyRequest request = new VolleyRequest(activity);
        // The token is read once, here, when the request is built.
        request.setToken(AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                AppLogger.log(LogTags.getTag(), result);

                try {
                    Gson gson = new Gson();
                    GetDefaultJSON responseJSON = gson.fromJson(result, GetDefaultJSON.class);
                    AppLogger.log(LogTags.getTag(), responseJSON.getInfoReturn().getReturnID() + " " + responseJSON.getInfoReturn().getReturnDescr());

                    // Only a return ID of exactly 1 is success; for example, 0 or 2 both go to
                    // onFailure.
                    if (responseJSON.getInfoReturn().getReturnID() == 1) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null)
                            callback.onFailure();
                    }

                } catch (Exception ex) {
                    // Any exception from parsing or reading the reply above ends here and is
                    // reported as failure.
                    ex.printStackTrace();
                    if (callback != null)
                        callback.onFailure();
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // A -3 status ends the session through AccountManager before failure is reported;
                // other codes only report failure.
                if (statusCode == -3) {
                    AccountManager accountManager = new AccountManager(activity);
                    accountManager.logout();
                }
                if (callback != null)
                    callback.onFailure();
            }

            @Override
            public void onStart() {
                AppLogger.log(LogTags.getTag(), "Start Connection!");
            }
        });

        request.request(url, values, keys);

    }

    /**
     * The field is read when the response arrives, so if none is set, the outcome is dropped.
     */
    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }
}
