/*
 * Fetches the guardian's students with their stops from the server and passes them to the
 * listener; call and mail requests to a driver are forwarded to DriverCallHelper. loadStudents
 * takes the activity on each call and uses it both to build the request and to finish it when the
 * server reports an invalid session. A returnID of 1 is success; the invalid-session code marks
 * the session expired and closes the activity. Any other code, or a transport error, goes to
 * onLoadError with that code.
 */
package stopsmodel;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solranor.fsfbase.beans.SchoolBus.GetStudentStopsJson;
import com.solranor.fsfbase.beans.SchoolBus.StudentStopsBeans;

import java.util.ArrayList;

import app.core.ServerUrl;
import app.util.VolleyRequest;
import control.DriverCallHelper;
import util.AppUtils;
import util.SessionManager;

/**
 * Loads the guardian's students with their bus stops and driver, and reaches the driver.
 */
public class StudentStopsModel {

    /**
     * onLoadError's second argument receives the server's returnID or the request's status code.
     */
    public interface StudentStopsListener {
        void onLoadError(String message, int requestType);

        void onStudentsLoaded(ArrayList<StudentStopsBeans> students);
    }

    private StudentStopsListener listener;

    public void setListener(StudentStopsListener listener) {
        this.listener = listener;
    }

    /**
     * activity is final so the callback can finish it on an expired session.
     */
    public void loadStudents(final Activity activity) {
        String url = ServerUrl.getServerUrl(activity.getBaseContext()) + "v1/guardianSB/getStudentStops";

        VolleyRequest request = new VolleyRequest(activity);
        request.setToken(SessionManager.getInstance().getUserSession().getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                GetStudentStopsJson json = new Gson().fromJson(response, GetStudentStopsJson.class);
                int returnId = json.getInfoReturn().getReturnID();
                if (returnId == 1) {
                    ArrayList<StudentStopsBeans> students = json.getInfo().getStudents();
                    // A null student list is replaced by an empty one, so the listener never gets
                    // null.
                    if (listener != null) listener.onStudentsLoaded(students == null ? new ArrayList<StudentStopsBeans>() : students);
                } else if (returnId == AppUtils.getInvalidSessionCode()) {
                    // An expired session reaches no listener callback; closing the activity is the
                    // only response.
                    SessionManager.getInstance().setSessionExpired(true);
                    activity.finish();
                } else if (listener != null) {
                    listener.onLoadError(json.getInfoReturn().getReturnDescr(), returnId);
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // A null error gives an empty message.
                if (listener != null) listener.onLoadError(error == null ? "" : error.getMessage(), statusCode);
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getLogTag(), "Loading student stops");
            }
        });
        // The request sends no parameters; the token alone identifies the guardian.
        request.request(url, new ArrayList<String>(), new ArrayList<String>());
    }

    /** False when the call permission must be granted first (answered with requestCode). */
    public boolean requestCall(Activity activity, int requestCode, String phone) {
        return new DriverCallHelper().callDriver(activity, requestCode, phone);
    }

    /**
     * Mailing is forwarded unchanged to DriverCallHelper with the given activity.
     */
    public void mailDriver(Activity activity, String mail) {
        new DriverCallHelper().mailDriver(activity, mail);
    }
}
