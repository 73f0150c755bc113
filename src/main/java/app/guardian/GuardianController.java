/*
 * Makes two kinds of token-authenticated server calls through VolleyRequest: loading the guardians
 * of one of the session user's students, and unlinking a guardian from a student. Each call builds
 * paired value and key lists and sets the session user's token. It parses the reply with Gson and
 * checks its return id, then reports to the one optional listener. A transport error with status
 * -3 logs the account out before the error is reported.
 */
package app.guardian;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Beans.GuardianBeans;
import com.galraria.fsf_library.Beans.Gson.GetDefaultJSON;
import com.galraria.fsf_library.Beans.Gson.GetStudentGuardianJson;
import com.google.gson.Gson;

import java.util.ArrayList;

import app.account.AccountManager;

import app.core.AppLogger;
import app.core.AppSession;
import app.core.LogTags;
import app.core.ServerUrl;

import app.util.VolleyRequest;

import app.ids.ResourceIdsEight;

public class GuardianController {

    /**
     * Read only when a reply arrives, so a listener set after a request starts still gets its
     * result, and with no listener set the result is dropped.
     */
    private GuardianListener listener;
    private final Activity activity;

    /**
     * findGuardians reports through onGuardiansLoaded or onFindError, and unlinkGuardian through
     * onUnlinkSuccess or onUnlinkError.
     */
    public interface GuardianListener{
        void onGuardiansLoaded(ArrayList<GuardianBeans> guardians);
        void onFindError(String message);
        void onUnlinkSuccess();
        void onUnlinkError(String message);
    }

    public GuardianController(Activity activity) {

        this.activity = activity;

    }

    /**
     * studentPosition indexes the session user's student list. That student's ID is sent as
     * studentID.
     */
    public void findGuardians(int studentPosition){

        //connection
        final String url = ServerUrl.getCachedString(activity.getBaseContext() )+"v1/guardian/findGuardian";

        //pointers
        ArrayList <String> values = new ArrayList<>();
        // Values go in values and their names in keys, paired by index. Both lists must be
        // appended in the same order.
        ArrayList <String> keys = new ArrayList<>();

        //add values
        values.add(AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getStudents().get(studentPosition).getStudentID());
        // The student lookup throws IndexOutOfBoundsException before any request is made if
        // studentPosition is outside the user's student list.
        keys.add("studentID");

        //request
        VolleyRequest request = new VolleyRequest(activity);

        request.setToken(AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getToken());

        request.setListener(new VolleyRequest.ResultCallback() {

            @Override
            public void onStart() {

                AppLogger.logVerbose(LogTags.getAppName(), "Start Connection!");

            }

            @Override
            public void onSuccess(String response) {

                AppLogger.logVerbose(LogTags.getAppName(), response);

                // A reply that is not valid JSON makes fromJson throw inside this callback, and
                // the listener is not told.
                GetStudentGuardianJson getStudentGuardianJson = new Gson().fromJson(response, GetStudentGuardianJson.class);

                AppLogger.logVerbose(LogTags.getAppName(), getStudentGuardianJson.getInfoReturn().getReturnID() + " " + getStudentGuardianJson.getInfoReturn().getReturnDescr());

                // A return id of 1 means success; any other id gives the same generic load message
                // as a transport failure.
                if (getStudentGuardianJson.getInfoReturn().getReturnID() == 1) {

                    if(listener != null){

                        listener.onGuardiansLoaded(getStudentGuardianJson.getInfo().getGuardians());
                        
                    }

                } else {

                    if(listener != null){

                        listener.onFindError(activity.getString(ResourceIdsEight.guardianLoadError));
                        
                    }

                }

            }

            @Override
            public void onError(int statusCode, VolleyError error) {

                // Logout happens first, and the listener still gets the load error afterwards.
                if (statusCode == -3) {

                    new AccountManager(activity).logout();

                }

                if(listener != null){

                    listener.onFindError(activity.getString(ResourceIdsEight.guardianLoadError));
                    
                }

            }

        });

        request.request(url, values, keys);

    }

    /**
     * Unlike findGuardians, both ids are taken as given with no lookup in the session user. They
     * are sent as studentID and unlinkGuardianID.
     */
    public void unlinkGuardian(String studentID, String guardianID){
        //connection
        final String url = ServerUrl.getCachedString(activity.getBaseContext() )+"v1/guardian/unlinkGuardian";

        //pointers
        ArrayList <String> values = new ArrayList<>();
        ArrayList <String> keys = new ArrayList<>();

        //add values
        values.add(studentID);
        keys.add("studentID");
        values.add(guardianID);
        keys.add("unlinkGuardianID");

        //request
        VolleyRequest request = new VolleyRequest(activity);

        request.setToken(AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getToken());

        request.setListener(new VolleyRequest.ResultCallback() {

            @Override
            public void onStart() {

                AppLogger.logVerbose(LogTags.getAppName(), "Start Connection!");

            }

            @Override
            public void onSuccess(String response) {

                AppLogger.logVerbose(LogTags.getAppName(), response);

                GetDefaultJSON getDefaultJSON = new Gson().fromJson(response, GetDefaultJSON.class);

                AppLogger.logVerbose(LogTags.getAppName(), getDefaultJSON.getInfoReturn().getReturnID() + " " + getDefaultJSON.getInfoReturn().getReturnDescr());

                // Ids -2 and -6 each map to their own message. Any other non-success id gives the
                // generic unlink message, the same one sent for transport errors.
                if (getDefaultJSON.getInfoReturn().getReturnID() == 1) {

                    if(listener != null){

                        listener.onUnlinkSuccess();

                    }

                } else if (getDefaultJSON.getInfoReturn().getReturnID() == -2) {

                    if(listener != null){

                        listener.onUnlinkError(activity.getString(ResourceIdsEight.unlinkErrorNegativeTwo));

                    }

                } else if (getDefaultJSON.getInfoReturn().getReturnID() == -6) {

                    if(listener != null){

                        listener.onUnlinkError(activity.getString(ResourceIdsEight.unlinkErrorNegativeSix));

                    }

                } else {

                    if(listener != null){

                        listener.onUnlinkError(activity.getString(ResourceIdsEight.unlinkError));

                    }

                }

            }

            @Override
            public void onError(int statusCode, VolleyError error) {

                // Logout on -3 comes before the generic unlink error, which is reported in every
                // case.
                if (statusCode == -3) {

                    new AccountManager(activity).logout();

                }

                if(listener != null){

                    listener.onUnlinkError(activity.getString(ResourceIdsEight.unlinkError));

                }

            }

        });

        request.request(url, values, keys);
    }

    /**
     * Replaces any earlier listener, and null stops all reporting.
     */
    public void setListener(GuardianListener listener) {
        this.listener = listener;
    }
}
