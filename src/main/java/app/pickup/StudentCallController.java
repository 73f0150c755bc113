/*
 * Starts calls for a guardian's students and tracks device location. startCallForStudents records
 * the call in the last-call info and checks the location against waiting areas through
 * CallManager. It then splits the students into direct calls and geofence-scheduled calls.
 * CallManager reports back through the Callback methods, which turn the results into per-student
 * maps for the CallListener. As a LocationListener, the controller writes each fix into
 * AppSession, where checkLocationStatus reads it; the constructor starts updates and the geofence
 * only when location permission is already granted.
 */
package app.pickup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.calls.CallManager;
import app.core.AppLogger;
import app.core.AppSession;
import app.core.LogTags;
import app.util.AnalyticsTracker;

import com.galraria.fsf_library.Beans.Beans.LaneSaveInfo.CallStudentBeans;
import com.galraria.fsf_library.Beans.Beans.LaneSaveInfo.CalledStudentsBeans;
import com.galraria.fsf_library.Beans.Beans.LaneSaveInfo.LaneLastCallInfoBeans;
import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesBeans;
import com.galraria.fsf_library.Beans.Beans.WaitingAreaBeans;
import com.galraria.fsf_library.Geofence.GeofenceManager;
import com.galraria.fsf_library.Geofence.StartAppAfterFarFence;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StudentCallController implements CallManager.Callback, LocationListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private CallManager callManager;
    private Activity activity;
    /**
     * students is set by checkLocationStatus to those in waiting areas and emptied when the
     * geofence activates; startCalls passes it to the split. calledStudents is the geofence group
     * from the last startCalls.
     */
    private ArrayList<StudentBeans> students;
    private LaneLastCallInfoBeans lastCallInfo;
    private CallListener listener;
    private CalledStudentsBeans calledStudents;

    public StudentCallController(Activity activity) {
        this.activity = activity;
        callManager = new CallManager(activity);
        callManager.setCallback(this);
        // Loaded once here; startCallForStudents adds to it and saves it on every call.
        lastCallInfo = callManager.getLastCallInfo();
        // On Android 10 and later, setup requires background location, and earlier versions
        // require fine location; without it the constructor starts neither updates nor the
        // geofence.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // A result of 1 means fine location is missing and was just requested; the updates
                // are then tried once more after 5000 ms and skipped again if it is still missing.
                if (checkLocationPermission() != 1) requestLocationUpdates();
                else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (checkLocationPermission() != 1) requestLocationUpdates();
                        }
                    }, 5000);
                }
                // The geofence starts whether the location updates started now, later or not at
                // all.
                callManager.startGeofence();
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (checkLocationPermission() != 1) requestLocationUpdates();
                else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (checkLocationPermission() != 1) requestLocationUpdates();
                        }
                    }, 5000);
                }
                callManager.startGeofence();
            }
        }
    }

    /**
     * Returns 0 when neither group has students, 1 for geofence only, 2 for direct only, and 3 for
     * both. For example, one scheduled and one direct student give flow 1, then 3.
     */
    private int startCalls(ArrayList<StudentBeans> students, boolean isGoingSchool, VehiclesBeans vehicle) {
        int flow = 0;
        //separate students between direct call and geofence call
        ArrayList<CalledStudentsBeans> repository = callManager.splitStudentsByGate(students, this.students, false);
        CalledStudentsBeans directCall = repository.get(0);
        calledStudents = repository.get(1);
        //if there are geofence students, schedule them
        if (calledStudents.getStudentBeans().size() > 0) {
            callManager.logGeofence("Confirm Call: Scheduling Students " + calledStudents.getStudentIDs());
            Date earliestDate = null;
            callManager.sendCallToGeofence(calledStudents, isGoingSchool, vehicle);
            GeofenceManager geofence = new GeofenceManager(activity.getApplicationContext());
            // The wake-up is scheduled for the earliest call date the geofence manager holds after
            // this send.
            earliestDate = geofence.getEarliestCallDate();
            StartAppAfterFarFence.scheduleAt(activity.getApplicationContext(), earliestDate, geofence);
            flow = 1;
        }
        //if directcall, call them
        if (directCall.getStudentBeans().size() > 0) {
            callManager.logGeofence("Confirm Calling: Start Directly Calling" + directCall);
            callManager.callStudents(directCall, isGoingSchool, vehicle);
            // Any direct call stops the geofence and logs a student_queue analytics event.
            callManager.stopGeofence();
            AnalyticsTracker.getInstance().trackEvent(activity.getApplicationContext(), "student_queue", "button_press", "student_queue");
            if (flow == 1) flow = 3;
            else flow = 2;
        }
        return flow;
    }

    private ArrayList<StudentBeans> getStudentsByIds(String studentIDs) {
        // Splitting on commas does not trim, so in "12, 13" the id " 13" matches nothing. Results
        // follow session order, and a repeated id adds its student twice.
        String ids[] = studentIDs.split(",");
        ArrayList<StudentBeans> chosenStudents = new ArrayList<>();
        for (StudentBeans s : AppSession.getInstance().getData().getStudents()) {
            for (String id : ids) {
                if (s.getStudentID().equals(id)) {
                    chosenStudents.add(s);
                }
            }
        }
        return chosenStudents;
    }

    /**
     * Returns 0 inside an area that has students, 1 when away with fencing off, 2 outside calling
     * hours, 3 inside with no students, and 4 when away with fencing on.
     */
    private int checkLocationStatus() {
        double latitude = 0, longitude = 0;
        // With no stored location, getLatitude throws, and the catch tries to fetch a location
        // before checking.
        try {
            latitude = AppSession.getInstance().getLocation().getLatitude();
            longitude = AppSession.getInstance().getLocation().getLongitude();
        } catch (Exception ex) {
            AppLogger.log(LogTags.getTag(), "Exception = " + ex.toString());
            // Proceeds on 0 or 2, so on Android 10 and later a missing background permission does
            // not block the refresh.
            if (checkLocationPermission() != 1) {
                requestLocationUpdates();
                // With no fix from any provider, the location stays 0, 0 (away from every area).
                if (AppSession.getInstance().getLocation() != null) {
                    latitude = AppSession.getInstance().getLocation().getLatitude();
                    longitude = AppSession.getInstance().getLocation().getLongitude();
                }
            }
        }
        int callState = callManager.checkWaitingAreas(latitude, longitude);
        if (callState == 0) {
            callManager.logGeofence("Away from WaitingArea");
            boolean activategeofence = true;
            // A single area with turnOnFence 0 turns fencing off for all areas; with no areas it
            // stays on.
            for (WaitingAreaBeans wa : AppSession.getInstance().getData().getWaitingArea()) {
                if (wa.getTurnOnFence() == 0) activategeofence = false;
            }
            if (activategeofence) {
                // The list is cleared rather than nulled, so startCalls receives an empty
                // waiting-area list.
                if (students != null) students.clear();
                callManager.logGeofence("GeoFence activated, start to show popup");
                return 4;
            } else
                callManager.logGeofence("Geofence unactivated, is not near of school");
            return 1;
        } else if (callState == 2) {
            callManager.logGeofence("Outside School Calling Hour");
            return 2;
        } else {
            callManager.logGeofence("Inside Waiting Area, show students");
            // Replaces the list with the students CallManager finds in waiting areas around this
            // location.
            students = callManager.getStudentsInWaitingAreas(false, latitude, longitude);
            if (students.size() == 0)
                return 3;
        }
        return 0;
    }

    private void requestLocationUpdates() {
        // Provider state is read before the permission check, and without fine location the method
        // returns with nothing stored.
        LocationManager locationManager = (LocationManager) (activity).getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Location location = null;

        // The last known fix is tried from network, then GPS, then passive, keeping the first
        // non-null one.
        if (network_enabled)
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null && gps_enabled)
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

        // Stored even when null, which replaces any earlier fix in AppSession.
        AppSession.getInstance().setLocation(location);

        if (location != null) {
            onLocationChanged(location);
            // With a fix, a single GPS update is also requested on the main looper.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
        }
        // Both providers then report every 20000 ms with no minimum distance, until
        // stopLocationUpdates removes this listener.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 0, this);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 20000, 0, this);
    }

    @Override
    public void onCallStudentResult(int code, String message) {
        callManager.logGeofence("Directly call made. Code = " + code);
        ArrayList<Map> callsOfDirectCall = new ArrayList<Map>();
        if (calledStudents.getStudentBeans().size() > 0) {
            for (final CallStudentBeans student : calledStudents.getStudentBeans()) {
                String name = "";
                for (StudentBeans st : AppSession.getInstance().getData().getStudents()) {
                    if (st.getStudentID().equals(student.getStudentID()))
                        name = st.getName();
                }
                Map call = new HashMap<>();
                call.put("student_id", student.getStudentID());
                call.put("student_name", name);
                call.put("call_code", String.valueOf(-95));
                call.put("is_going_school", String.valueOf(0));
                callsOfDirectCall.add(call);
            }
        }
        for (StudentBeans student : AppSession.getInstance().getStudentsCalled()) {
            Map call = new HashMap<>();
            call.put("student_id", student.getStudentID());
            call.put("student_name", student.getName());
            call.put("call_code", student.getCallCode());
            call.put("is_going_school", String.valueOf(student.getIsGoingToSchool()));
            callsOfDirectCall.add(call);
        }
        // With no listener set, the maps are built and dropped, and only the log records the
        // result.
        if (listener != null) {
            callManager.logGeofence("Call Students. CallBackground sTudent Delegate is NOT null ");
            listener.onCallSuccess(code, callsOfDirectCall);
        } else {
            callManager.logGeofence("Call Students. CallBackground sTudent Delegate is null ");
        }
        callManager.logGeofence(message);
    }

    /**
     * Returns -1 when no id matches, -2 when away with fencing off, -3 outside calling hours, -4
     * in an area with no students, 0 when all were scheduled to the geofence, 1 when any were
     * called directly, and -99 otherwise. The last-call info is saved before the location check,
     * so it is kept even when the call is refused.
     */
    public int startCallForStudents(String studentIDs, boolean isGoingSchool, int vehicleID) {
        ArrayList<StudentBeans> students = getStudentsByIds(studentIDs);
        if (students.size() == 0) return -1;

        //save last call
        lastCallInfo.setDriving(isGoingSchool);
        // The vehicle bean carries only the id.
        VehiclesBeans vehicle = new VehiclesBeans();
        vehicle.setId(vehicleID);
        lastCallInfo.setVehicleID(vehicleID);
        for (StudentBeans student : students) {
            lastCallInfo.addNewGateInfo(student.getStudentID(), student.getStudentWaitingAreaID(), student.getGateSelectedID(), student.getGateSelectedName());
        }
        callManager.saveLastCallInfo(lastCallInfo);
        //check location status
        int status = checkLocationStatus();
        switch (status) {
            // Statuses 0 and 4 both go on to start the calls.
            case 0:
                break;
            case 1:
                return -2;
            case 2:
                return -3;
            case 3:
                return -4;
            case 4:
                break;
            default:
                return -99;
        }
        status = startCalls(students, isGoingSchool, vehicle);
        switch (status) {
            case 1:
                return 0;
            case 2:
            case 3:
                return 1;
            // A flow of 0, with neither group holding students, ends as -99.
            default:
                return -99;
        }
    }

    @Override
    public void onCallEmergencyResult(int code, String message) {

    }

    @Override
    public void onError(int code, String message) {
        callManager.logGeofence("Error calling students. Code = " + code);
        // As in onCallStudentResult, nothing is reported before a listener is set.
        if (listener != null) listener.onCallError(code, message);
    }

    @Override
    public void onLocationChanged(Location location) {
        AppSession.getInstance().setLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onUploadStart() {

    }

    @Override
    public void onUploadResult(int result) {

    }

    @Override
    public void onConnectionStart() {

    }

    /**
     * Returns 0 when the needed permissions are held, 1 when fine location is missing, and 2 on
     * Android 10 and later when only background location is missing. For 1 and 2 it asks for both
     * with request code 1. The system delivers that result to the activity, so
     * onRequestPermissionsResult below runs only if the activity passes it on.
     */
    public int checkLocationPermission() {
        int retorno = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1);
                retorno = 1;
            } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1);
                retorno = 2;
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1);
                retorno = 1;
            }
        }
        return retorno;
    }

    /** Stops the location updates this controller asked for, once its activity closes. */
    public void stopLocationUpdates() {
        ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * Replaces the listener; with null, results are only logged.
     */
    public void setCallListener(CallListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts updates only for request code 1 when the first result, fine location, is granted;
        // the second entry is not checked.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationUpdates();
                }
        }
    }
}
