/*
 * Checks, whenever the lane screen needs location, whether the fine-location permission is held
 * and the GPS or network provider is on. When either is missing it shows the action panel in the
 * matching mode; otherwise it registers the fragment as the location listener. Permission requests
 * go through the fragment, and their results are handled in onRequestPermissionsResult. Once
 * registered, the provider-change receiver restarts tracking or shows the panel as the location
 * switch flips. The tracking flag stops repeated calls from registering again unless a restart is
 * asked for.
 */
package app.attendance;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import app.calls.CallManager;
import app.core.AppSession;
import app.pickup.screen.PickupPanel;

/**
 * Location permission and the device's location switch for the lane screen: shows the panel
 * that asks for them, and feeds location updates (every 20 s) to the fragment.
 */
public class ManageLocationController {
    /**
     * Request code for the permission dialog; onRequestPermissionsResult ignores results carrying
     * any other code.
     */
    static final int LOCATION_REQUEST = 1001;

    private final Activity activity;
    private final PickupPanel laneView;
    private final LaneCallFragment fragment;
    private final CallManager callManager;
    /**
     * Set once updates are registered and not cleared in this class, so later calls without
     * restart return early.
     */
    private boolean tracking;

    private final BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            callManager.logGeofence("Location providers changed, enabled = " + isLocationEnabled());
            if (isLocationEnabled()) {
                // Location came back on: the panel is hidden and registration is forced, because
                // no updates were requested from providers that were off.
                laneView.showActionPanel(false, false, 0);
                startLocationTracking(true);
            } else {
                laneView.showActionPanel(true, false, 1);
            }
        }
    };

    public ManageLocationController(Activity activity, PickupPanel laneView, LaneCallFragment fragment, CallManager callManager) {
        this.activity = activity;
        this.laneView = laneView;
        this.fragment = fragment;
        this.callManager = callManager;
    }

    private boolean hasPermission() {
        // Only fine location is checked, although both fine and coarse are requested.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void requestPermission() {
        // The request goes through the fragment, so the result arrives in the fragment's
        // permission callback, not the activity's.
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
    }

    public void registerConnectivityReceivers(Context context) {
        context.registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /** Starts the updates when allowed; otherwise asks for the permission. */
    public void setupLocation() {
        callManager.logGeofence("ManageLocationController - Start to Manage Location");
        if (hasPermission()) {
            startLocationTracking(false);
        } else {
            // The third argument is 0 wherever the permission is missing and 1 wherever the
            // location switch is off.
            laneView.showActionPanel(true, false, 0);
            requestPermission();
        }
    }

    /** The emergency call needs the permission; asks for it when missing. */
    public boolean checkEmergencyPermission() {
        // Unlike ensureLocationReady, this neither checks the location switch nor shows the panel.
        if (hasPermission()) return true;
        requestPermission();
        return false;
    }

    /** True when the call can go on: permission held and location switched on. */
    public boolean ensureLocationReady() {
        if (!hasPermission()) {
            callManager.logGeofence("ManageLocationController - ACCESS_FINE_LOCATION NOT GRANTED");
            laneView.showActionPanel(true, false, 0);
            return false;
        }
        if (!isLocationEnabled()) {
            callManager.logGeofence("ManageLocationController - Location is off");
            laneView.showActionPanel(true, false, 1);
            return false;
        }
        startLocationTracking(false);
        return true;
    }

    public void onManageButtonClicked() {
        if (!hasPermission()) {
            requestPermission();
        } else if (!isLocationEnabled()) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        // The panel is hidden in every branch, including when both conditions already hold.
        laneView.showActionPanel(false, false, 0);
    }

    /** Takes the last known fix and asks for updates on network and GPS every 20 s. */
    public void startLocationTracking(boolean restart) {
        // Without restart, a call made after tracking has begun does nothing; with restart, the
        // fragment is registered again even while already tracking.
        if (!hasPermission() || (tracking && !restart)) return;
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Takes the first non-null last fix among enabled providers, in the order network, GPS,
        // passive; a provider that returns null lets the next one try.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            if (last == null && lm.isProviderEnabled(provider)) last = lm.getLastKnownLocation(provider);
        }
        if (last != null) fragment.onLocationChanged(last);
        else if (AppSession.getInstance().getLastLocation() == null) callManager.logGeofence("No last known location");
        // Clears this listener's earlier registrations, so a restart leaves nothing registered on
        // a provider that is now off.
        lm.removeUpdates(fragment);
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 0, fragment);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 0, fragment);
        tracking = true;
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != LOCATION_REQUEST) return;
        // Only the first result is read, which is fine location, the first permission in the
        // request.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            laneView.showActionPanel(false, false, 0);
            startLocationTracking(true);
        } else if (!fragment.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            laneView.showActionPanel(true, true, 0);
        } else {
            laneView.showActionPanel(true, false, 0);
        }
    }
}
