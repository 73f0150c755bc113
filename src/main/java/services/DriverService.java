/*
 * Sends the guardian's school-bus driver requests: loading the drivers available for a
 * comma-joined list of students, and saving that students go without transport. Calling or mailing
 * a driver is handed to DriverCallHelper. Both requests go through post, which adds the session
 * token and puts the server URL in front of the path. Here a returnID of 1 is success. The
 * invalid-session code marks the session expired and finishes the activity instead of reaching the
 * listener. With no listener, results are dropped, but an expired session still finishes the
 * activity.
 */
package services;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solranor.fsfbase.beans.GetDefaultJSON;
import com.solranor.fsfbase.beans.SchoolBus.DriverBeans;
import com.solranor.fsfbase.beans.SchoolBus.GetAvailableDrivers;

import java.util.ArrayList;

import app.core.ServerUrl;
import app.util.VolleyRequest;
import control.DriverCallHelper;
import util.AppUtils;
import util.SessionManager;

/**
 * The drivers the guardian can choose for the selected students, and saving "no transport".
 */
public class DriverService {

    /**
     * handleResponseCode receives the save request's raw returnID, success included. onLoadError
     * and onSaveError receive either a returnID or a status code.
     */
    public interface Listener {
        void handleResponseCode(int responseCode);

        void onLoadError(String error, int errorCode);

        void onDriversLoaded(ArrayList<DriverBeans> drivers);

        void onSaveError(String error, int errorCode);
    }

    private final Activity activity;
    private Listener listener;

    public DriverService(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** studentIds: the students' idFSF joined with commas, e.g. "12,15". */
    public void loadDrivers(String studentIds) {
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        values.add(studentIds);
        keys.add("students");
        post("v1/guardianSB/getDrivers", values, keys, new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                GetAvailableDrivers json = new Gson().fromJson(response, GetAvailableDrivers.class);
                int returnId = json.getInfoReturn().getReturnID();
                // 1 is success here. A null driver list is replaced by an empty one.
                if (returnId == 1) {
                    ArrayList<DriverBeans> drivers = json.getInfo().getDrivers();
                    if (listener != null) listener.onDriversLoaded(drivers == null ? new ArrayList<DriverBeans>() : drivers);
                } else if (!expired(returnId) && listener != null) {
                    listener.onLoadError(json.getInfoReturn().getReturnDescr(), returnId);
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // A null error gives an empty message. statusCode is passed on as the error code.
                if (listener != null) listener.onLoadError(error == null ? "" : error.getMessage(), statusCode);
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getLogTag(), "Loading drivers");
            }
        });
    }

    /** Saves that the students (rows with idFSF at [3]) go without school transport. */
    public void saveNoTransport(ArrayList<String[]> students) {
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        values.add(joinIds(students));
        keys.add("students");
        post("v1/guardianSB/setNoTransport", values, keys, new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                int returnId = new Gson().fromJson(response, GetDefaultJSON.class).getInfoReturn().getReturnID();
                // Every code except the invalid-session one goes to handleResponseCode, so the
                // listener decides what success and failure mean.
                if (!expired(returnId) && listener != null) listener.handleResponseCode(returnId);
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                if (listener != null) listener.onSaveError(error == null ? "" : error.getMessage(), statusCode);
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getLogTag(), "Saving no transport");
            }
        });
    }

    /**
     * Uses the activity passed in, not the stored one, and returns the helper's result unchanged.
     * This is the same call that StudentStopsModel.requestCall makes.
     */
    public boolean callDriver(Activity activity, int requestCode, String phone) {
        return new DriverCallHelper().callDriver(activity, requestCode, phone);
    }

    public void mailDriver(Activity activity, String mail) {
        new DriverCallHelper().mailDriver(activity, mail);
    }

    /** The students' idFSF (row [3]) joined with commas. */
    public static String joinIds(ArrayList<String[]> students) {
        StringBuilder ids = new StringBuilder();
        for (String[] row : students) {
            if (ids.length() > 0) ids.append(",");
            ids.append(row[3]);
        }
        return ids.toString();
    }

    /**
     * On the invalid-session code, this sets the expired flag and finishes the activity given to
     * the constructor. It returns true so the caller skips the listener.
     */
    private boolean expired(int returnId) {
        if (returnId != AppUtils.getInvalidSessionCode()) return false;
        SessionManager.getInstance().setSessionExpired(true);
        activity.finish();
        return true;
    }

    private void post(String path, ArrayList<String> values, ArrayList<String> keys, VolleyRequest.ResultCallback callback) {
        VolleyRequest request = new VolleyRequest(activity);
        request.setToken(SessionManager.getInstance().getUserSession().getToken());
        request.setListener(callback);
        // The address is built with ServerUrl.getServerUrl from the activity's base context,
        // followed by the path.
        request.request(ServerUrl.getServerUrl(activity.getBaseContext()) + path, values, keys);
    }
}
