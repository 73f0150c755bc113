package busstopmodel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solranor.fsfbase.beans.GetDefaultJSON;
import com.solranor.fsfbase.beans.SchoolBus.BusStop;
import com.solranor.fsfbase.beans.SchoolBus.DriverBeans;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.ServerUrl;
import app.util.VolleyRequest;
import services.DriverService;
import util.AppUtils;
import util.SessionManager;

/**
 * Finds addresses for the stop screen (the platform geocoder) and saves the chosen driver and stops
 * of the students.
 */
public class BusStopModel {

    public interface BusStopListener {
        void onLoadError(String message, int requestType);

        /** The server's answer to the save: 1 saved. */
        void onLocationResult(int requestResult);

        /** Where the device is, once loadLocation has read it. */
        void showStopLocation(double latitude, double longitude);
    }

    /**
     * Each geocoder lookup returns at most 5 addresses.
     */
    private static final int MAX_RESULTS = 5;

    private final Activity activity;
    private BusStopListener listener;

    public BusStopModel(Activity activity) {
        this.activity = activity;
    }

    public void setListener(BusStopListener listener) {
        this.listener = listener;
    }

    /** Addresses matching the text; null when the lookup failed. */
    public List<Address> searchAddresses(String address) {
        try {
            // The geocoder blocks while it looks up. IllegalArgumentException comes from a null
            // address.
            return new Geocoder(activity).getFromLocationName(address, MAX_RESULTS);
        } catch (IOException | IllegalArgumentException e) {
            Log.v(AppUtils.getLogTag(), "Geocoder: " + e);
            return null;
        }
    }

    /** Addresses at the point; null when the lookup failed. */
    public List<Address> reverseGeocode(double latitude, double longitude) {
        try {
            // Latitude must lie in -90..90 and longitude in -180..180. Other values throw, and the
            // lookup gives null.
            return new Geocoder(activity).getFromLocation(latitude, longitude, MAX_RESULTS);
        } catch (IOException | IllegalArgumentException e) {
            Log.v(AppUtils.getLogTag(), "Geocoder: " + e);
            return null;
        }
    }

    /**
     * Reads where the device is (the session's last location, else the last known one of the
     * network, GPS or passive provider) and hands it to the listener; asks for the location
     * permission under requestCode when it is missing (the answer comes to
     * onRequestPermissionsResult, which calls this again).
     */
    public void loadLocation(int requestCode, String text) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Log.v(AppUtils.getLogTag(), "Location permission asked for: " + text);
            // This returns right after asking. The location is read only when this method runs
            // again once permission is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            return;
        }
        Location location = SessionManager.getInstance().getLastLocation();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Providers are tried in order: network, GPS, passive. Once one gives a location the rest
        // are skipped, and a session location skips them all.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            if (location == null) location = manager.getLastKnownLocation(provider);
        }
        // With no location from anywhere, the listener is not called.
        if (location != null && listener != null) listener.showStopLocation(location.getLatitude(), location.getLongitude());
    }

    /**
     * Saves the students' (rows with idFSF at [3]) driver and stops. driverId -1 with driver set is
     * a driver the guardian registered; a null stop is a skipped one.
     */
    public void saveBusStop(ArrayList<String[]> students, int driverId, DriverBeans driver,
                            BusStop boardingStop, BusStop dropOffStop) {
        Gson gson = new Gson();
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        // Values and keys pair up by index, so add each to both lists in the same order.
        values.add(DriverService.joinIds(students));
        keys.add("students");
        // The id goes as decimal text. -1 together with a driver means one the guardian
        // registered.
        values.add("" + driverId);
        keys.add("driverID");
        // A null driver or stop goes as "", so the server always gets all five fields.
        values.add(driver == null ? "" : gson.toJson(driver));
        keys.add("driver");
        values.add(boardingStop == null ? "" : gson.toJson(boardingStop));
        keys.add("boardingStop");
        values.add(dropOffStop == null ? "" : gson.toJson(dropOffStop));
        keys.add("dropOffStop");

        VolleyRequest request = new VolleyRequest(activity);
        request.setToken(SessionManager.getInstance().getUserSession().getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                int returnId = new Gson().fromJson(response, GetDefaultJSON.class).getInfoReturn().getReturnID();
                // On the invalid-session code the session is marked expired and the screen closes.
                // The listener hears nothing.
                if (returnId == AppUtils.getInvalidSessionCode()) {
                    SessionManager.getInstance().setSessionExpired(true);
                    activity.finish();
                } else if (listener != null) {
                    listener.onLocationResult(returnId);
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // A null error gives "". getMessage() itself may also be null. The HTTP status
                // arrives as requestType.
                if (listener != null) listener.onLoadError(error == null ? "" : error.getMessage(), statusCode);
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getLogTag(), "Saving bus stops");
            }
        });
        request.request(ServerUrl.getServerUrl(activity.getBaseContext()) + "v1/guardianSB/setBusStop", values, keys);
    }
}
