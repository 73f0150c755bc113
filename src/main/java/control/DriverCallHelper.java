/*
 * Fetches the guardian's bus travels from the server and opens the phone and mail apps to contact
 * a driver. init sends an empty request with the session token. It parses the answer with a Gson
 * that runs post-processing and passes the outcome to the listener, except for an expired session,
 * which ends the activity. callDriver checks the call permission and, when it is missing, requests
 * it through the listener fragment or the activity.
 */
package control;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solranor.fsfbase.beans.PostProcessingEnabler;
import com.solranor.fsfbase.beans.SchoolBus.GetTravelsJson;
import com.solranor.fsfbase.beans.SchoolBus.TravelBeans;

import java.util.ArrayList;

import app.core.ServerUrl;
import app.util.VolleyRequest;
import util.AppUtils;
import util.SessionManager;

/**
 * Loads the guardian's school bus travels of the day and places calls to a driver.
 */
public class DriverCallHelper {

    public interface DriverCallListener {
        void onTravelsLoaded(ArrayList<TravelBeans> beans);

        void onLoadError(String msg, int code);
    }

    /**
     * Optional: every callback checks it for null, and callDriver also uses its type to decide who
     * requests the permission.
     */
    private DriverCallListener listener;

    public void setListener(DriverCallListener listener) {
        this.listener = listener;
    }

    /** Asks the server for the travels; the session keeps them for the live map. */
    public void init(final Activity activity) {
        String url = ServerUrl.getServerUrl(activity.getBaseContext()) + "v1/guardianSB/getTravels";

        VolleyRequest request = new VolleyRequest(activity);
        request.setToken(SessionManager.getInstance().getUserSession().getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // The PostProcessingEnabler factory lets parsed beans fill derived fields after
                // Gson has set them.
                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();
                GetTravelsJson travels;
                try {
                    travels = gson.fromJson(response, GetTravelsJson.class);
                } catch (RuntimeException e) {
                    Log.v(AppUtils.getLogTag(), "Travels not read: " + e);
                    if (listener != null) listener.onLoadError(e.getMessage(), -99);
                    return;
                }
                int returnId = travels.getInfoReturn().getReturnID();
                // Here returnID 1 means success, and the travels are stored in the session before
                // the listener is told.
                if (returnId == 1) {
                    SessionManager.getInstance().setTravels(travels.getInfo().getTravels());
                    if (listener != null) listener.onTravelsLoaded(travels.getInfo().getTravels());
                } else if (returnId == AppUtils.getInvalidSessionCode()) {
                    // An invalid session sets the expiry flag and closes the activity without
                    // calling the listener.
                    SessionManager.getInstance().setSessionExpired(true);
                    activity.finish();
                } else if (listener != null) {
                    listener.onLoadError(travels.getInfoReturn().getReturnDescr(), returnId);
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // A null error gives an empty message, but the HTTP status is still passed on.
                if (listener != null) listener.onLoadError(error == null ? "" : error.getMessage(), statusCode);
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getLogTag(), "Loading travels");
            }
        });
        // The body carries no fields, so the request relies on the token alone.
        request.request(url, new ArrayList<String>(), new ArrayList<String>());
    }

    /**
     * Dials the driver. Returns false when the call permission has to be asked first; the answer
     * comes to onRequestPermissionsResult with the given request code, of the listener when it is
     * a fragment (the school bus screen), else of the activity.
     */
    public boolean callDriver(Activity activity, int requestCode, String phone) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if (listener instanceof Fragment) {
                ((Fragment) listener).requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
            }
            return false;
        }
        // ACTION_CALL dials at once rather than opening the dialer, which is why the permission
        // check above is needed.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        return true;
    }

    /** Opens the mail app with a message to the driver. */
    public void mailDriver(Activity activity, String mail) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mail));
        // The chooser lets the user pick a mail app, with the address as its title.
        activity.startActivity(Intent.createChooser(intent, mail));
    }
}
