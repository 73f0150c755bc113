package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Beans.UserBeans;
import com.galraria.fsf_library.Beans.Gson.GetLoginJson;
import com.galraria.fsf_library.Beans.PostProcessingEnabler;
import com.galraria.fsf_library.Geofence.GeofenceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Locale;

import app.core.AppLogger;
import app.core.AppSession;
import app.core.LogTags;
import app.core.ServerUrl;
import app.util.VolleyRequest;
import util.SessionManager;

/**
 * The pick-up library's own login. A session is bound to the school it was opened for; a new
 * school first opens the login (onLoginRequested), then the guardian is logged in by document and
 * device through v1/user/login, and the user it returns becomes the library session's user.
 */
public class AccountManager {
    public static final int LOGIN_REQUEST = 1;
    private static final String PREFS = "fsfLibraryAccount";
    private static final String KEY_SCHOOL = "school";

    private final Activity activity;
    private AccountCallbacks callbacks;

    public interface AccountCallbacks {
        void onLoginRequested();

        void onLoginSucceeded();

        void onLoginResult(int requestCode, int resultCode, String data);
    }

    public AccountManager(Activity activity) {
        this.activity = activity;
    }

    public void setCallbacks(AccountCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** True when the library session was opened for this school. */
    public boolean isSessionValid(String school) {
        // school must not be null. A session stored for a different school is not valid.
        return school.equals(prefs().getString(KEY_SCHOOL, ""));
    }

    /** Opens the session for the school and asks the host for the login. */
    public void openLogin(Activity act, String school) {
        // The school is stored before the login runs, so it counts as the session's school even if
        // the login then fails.
        prefs().edit().putString(KEY_SCHOOL, school).apply();
        if (callbacks != null) callbacks.onLoginRequested();
    }

    public void requestLogin(String document, String schoolId, String deviceId) {
        // keys and values are parallel lists: each value sits at the same index as its key.
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        values.add(document);
        keys.add("document");
        values.add(schoolId);
        keys.add("schoolId");
        values.add(deviceId);
        // The device id is sent under the key "gcm".
        keys.add("gcm");
        values.add(Locale.getDefault().toString());
        keys.add("locale");
        values.add("0");
        keys.add("deviceType");

        VolleyRequest request = new VolleyRequest(activity);
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
                GetLoginJson login = gson.fromJson(response, GetLoginJson.class);
                // Only return id 0 together with a user is a success. Any other id, or 0 without a
                // user, goes to onLoginResult with the server's description.
                int returnId = login.getInfoReturn().getReturnID();
                if (returnId == 0 && login.getUserBeans() != null) {
                    AppSession.getInstance().setUser(activity, login.getUserBeans());
                    // The geofence side keeps its own copy of the logged-in user.
                    new GeofenceManager(activity.getApplicationContext()).saveUserData(login.getUserBeans());
                    if (callbacks != null) callbacks.onLoginSucceeded();
                } else if (callbacks != null) {
                    callbacks.onLoginResult(LOGIN_REQUEST, returnId, login.getInfoReturn().getReturnDescr());
                }
            }

            @Override
            public void onError(int status, VolleyError error) {
                AppLogger.log(LogTags.getTag(), "Library login error " + status);
                // A request error reports the status as the result code, with an empty
                // description.
                if (callbacks != null) callbacks.onLoginResult(LOGIN_REQUEST, status, "");
            }

            @Override
            public void onStart() {
            }
        });
        request.request(ServerUrl.getBaseUrl(activity) + "v1/user/login", values, keys);
    }

    /** Ends the library session: the school binding and the session user are cleared, and the screen closes on an expired session. */
    public void logout() {
        prefs().edit().remove(KEY_SCHOOL).apply();
        // The user is replaced with an empty UserBeans rather than null.
        AppSession.getInstance().setUser(activity, new UserBeans());
        SessionManager.getInstance().setSessionExpired(true);
        // Finishing the activity comes last, after the session state is cleared.
        activity.finish();
    }
}
