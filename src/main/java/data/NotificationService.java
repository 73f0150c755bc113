/*
 * Sends the student-app requests to the server and reports each result to one Listener. Each
 * public method passes a path, parallel value and key arrays and a Reply to post. post builds a
 * VolleyRequest carrying the session token, parses a successful response into StudentAppJson, and
 * routes returnID 0 to onReply and any other ID to onFailure; transport errors also go to
 * onFailure. The position given to the per-student calls comes back unchanged in the callbacks, so
 * the caller can update that row. Responses that arrive while no listener is set are dropped.
 */
package data;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Beans.StudentApp.StudentNotificationBeans;
import com.galraria.fsf_library.Beans.Gson.GetDefaultJSON;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.account.AccountManager;
import app.core.AppSession;
import app.core.ServerUrl;
import app.util.VolleyRequest;

/**
 * Server side of the student-app screen: the students with their app device, the share code that
 * links a device, the device reset and the go-out-alone permission. returnID 0 is success.
 */
public class NotificationService {

    /**
     * Every per-student callback echoes the position passed to the request. The code passed to the
     * error callbacks is either the server's returnID or the request's status code.
     */
    public interface Listener {
        void onNotificationsLoaded(int selectionMode, ArrayList<StudentNotificationBeans> notifications);
        void onLoadError(String message, int code);
        void onDeviceReset(int position);
        void onRequestError(String message, int code, int position);
        void onShareUrl(int position, String url);
        void onUpdateError(String message, int code, int position);
        void onGoOutAloneUpdated(int position, int isAllowed, String expDate);
        void onGoOutAloneError(String message, int code, int position);
    }

    /** Reply of the list and of the share code. */
    static class StudentAppJson {
        /**
         * Gson fills these fields by name from the reply. info may be absent from a reply, which
         * loadNotifications allows for.
         */
        GetDefaultJSON.InfoReturn infoReturn;
        Info info;

        static class Info {
            int selectionMode;
            String url;
            ArrayList<StudentNotificationBeans> students;
        }
    }

    /**
     * Splits one request's outcome for post: onReply only for returnID 0, onFailure for any other
     * returnID and for transport errors.
     */
    private interface Reply {
        void onReply(StudentAppJson json);
        void onFailure(String message, int code);
    }

    private final FragmentActivity activity;
    /**
     * Not final and may be null; post checks it before anything is handed on.
     */
    private Listener listener;

    public NotificationService(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadNotifications() {
        post("v1/studentApp/getStudentDevices", new String[0], new String[0], new Reply() {
            public void onReply(StudentAppJson json) {
                // A missing info or a missing students list both give an empty list, and a missing
                // info gives selection mode 0, so the listener never receives a null list.
                ArrayList<StudentNotificationBeans> students = json.info == null || json.info.students == null
                        ? new ArrayList<StudentNotificationBeans>() : json.info.students;
                listener.onNotificationsLoaded(json.info == null ? 0 : json.info.selectionMode, students);
            }

            public void onFailure(String message, int code) {
                listener.onLoadError(message, code);
            }
        });
    }

    public void sendCode(String studentID, final int position) {
        post("v1/studentApp/sendCode", new String[]{studentID}, new String[]{"studentID"}, new Reply() {
            public void onReply(StudentAppJson json) {
                listener.onShareUrl(position, json.info.url);
            }

            public void onFailure(String message, int code) {
                listener.onRequestError(message, code, position);
            }
        });
    }

    /**
     * A failed reset is reported through onUpdateError, not onRequestError as sendCode does.
     */
    public void resetDevice(String studentID, final int position) {
        post("v1/studentApp/resetDevice", new String[]{studentID}, new String[]{"studentID"}, new Reply() {
            public void onReply(StudentAppJson json) {
                listener.onDeviceReset(position);
            }

            public void onFailure(String message, int code) {
                listener.onUpdateError(message, code, position);
            }
        });
    }

    /**
     * isAllowed is sent as its decimal text, e.g. 1 becomes "1". On success the listener gets back
     * the values that were sent, not values read from the reply.
     */
    public void updateGoOutAlone(String studentID, final int isAllowed, final String expDate, final int position) {
        post("v1/studentApp/setGoOutAlone", new String[]{studentID, isAllowed + "", expDate},
                new String[]{"studentID", "allow", "expirationDate"}, new Reply() {
                    public void onReply(StudentAppJson json) {
                        listener.onGoOutAloneUpdated(position, isAllowed, expDate);
                    }

                    public void onFailure(String message, int code) {
                        listener.onGoOutAloneError(message, code, position);
                    }
                });
    }

    /**
     * values[i] is paired with keys[i]. The loop runs over keys.length, so values must be at least
     * as long as keys; empty arrays send no parameters.
     */
    private void post(String path, String[] values, String[] keys, final Reply reply) {
        ArrayList<String> valueList = new ArrayList<>();
        ArrayList<String> keyList = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            valueList.add(values[i]);
            keyList.add(keys[i]);
        }
        VolleyRequest request = new VolleyRequest(activity);
        // The token comes from the session's user, which is loaded from the application context if
        // the session does not hold it yet.
        request.setToken(AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // With no listener, the response is not even parsed.
                if (listener == null) return;
                StudentAppJson json = new Gson().fromJson(response, StudentAppJson.class);
                if (json.infoReturn.getReturnID() == 0) {
                    reply.onReply(json);
                } else {
                    reply.onFailure(json.infoReturn.getReturnDescr(), json.infoReturn.getReturnID());
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // Status -3 (the server refused the token) logs the user out, as the sibling services do.
                if (statusCode == -3) {
                    new AccountManager(activity).logout();
                }
                // A null error gives an empty message. String.valueOf turns a null message into
                // the text "null".
                if (listener != null) reply.onFailure(error == null ? "" : String.valueOf(error.getMessage()), statusCode);
            }

            @Override
            public void onStart() {
            }
        });
        // The full address is the base URL followed by the path, e.g. the base URL +
        // "v1/studentApp/resetDevice".
        request.request(ServerUrl.getBaseUrl(activity.getApplicationContext()) + path, valueList, keyList);
    }
}
