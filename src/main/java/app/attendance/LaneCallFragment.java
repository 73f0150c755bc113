/*
 * Runs the pickup-call screen: a map fragment where a parent picks students and the app checks the
 * last known location against the waiting areas. It then calls the students at once, schedules
 * them behind a geofence, or places an emergency call. Button taps reach onActionClicked, which
 * goes through checkLocationStatus and handleLaneStatus either to submitCall or to a second
 * confirmation screen with a countdown. submitCall and preselectStudents both end in
 * startCallFlow, which hands the work to CallManager. CallManager reports back through
 * onCallStudentResult and onCallEmergencyResult, which read the flags set earlier (submitting,
 * useAllStudents, isRestrictedCall, callState) to choose between a listener callback, a snackbar
 * and an HTML summary. A WebView bridge also takes form results and vaccine photo requests, which
 * pass through a storage permission and an image picker before an upload.
 */
package app.attendance;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.bridge.BackHandlingFragment;
import app.bridge.StudentJsBridge;
import app.bridge.VaccineJsBridge;
import app.calls.CallManager;
import app.ids.R;
import app.pickup.AppConfig;
import app.pickup.StatusListener;
import app.pickup.screen.PickupPanel;
import app.core.AppLogger;
import app.core.AppSession;
import app.session.ConnectionTracker;
import app.core.LogTags;
import app.core.ServerUrl;
import app.storage.BannerStorage;
import app.util.AnalyticsTracker;
import app.util.NotificationHelper;

import com.galraria.fsf_library.Beans.Beans.LaneSaveInfo.CallStudentBeans;
import com.galraria.fsf_library.Beans.Beans.LaneSaveInfo.CalledStudentsBeans;
import com.galraria.fsf_library.Beans.Beans.LaneSaveInfo.LaneLastCallInfoBeans;
import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.galraria.fsf_library.Beans.Beans.UserBeans;
import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesBeans;
import com.galraria.fsf_library.Beans.Beans.WaitingAreaBeans;
import com.galraria.fsf_library.Geofence.GeofenceManager;
import com.galraria.fsf_library.Geofence.StartAppAfterFarFence;
import com.galraria.fsf_library.Screens.Authorizations.AddPhotoGuardian.View.AddPhotoGuardian;
import com.galraria.fsf_library.Screens.Tutorial.Controller.TutorialController;
import com.galraria.fsf_library.Screens.UserInfo.MainUserInfo.Controller.MainUserInfoActivity;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * Map fragment that manages the pickup lane calls.
 *
 * This fragment handles:
 * - Student selection and direct or geofence scheduled calls
 * - Emergency calls
 * - Vehicle (car) assignment
 * - Pickup mode (driving vs walking)
 * - Call results and the covid form bridge
 */

public class LaneCallFragment extends SupportMapFragment 
        implements CallManager.Callback, 
                LocationListener,
                StudentViewHolder.StudentRowListener, 
                ConnectionTracker.ConnectionListener, 
                PickupPanel.PickupCallbacks,
                BackHandlingFragment,
                StudentJsBridge, 
                VaccineJsBridge {

    /* ========================
     * State flags
     * ========================
     */
    /** true mean has geofence active running in background */
    private boolean geofenceActive = false;
    /** true when the call was started through preselectStudents */
    private Boolean submitting = false;
    /** true when is parent drive the car and false when the call is walking*/
    private boolean driving = true;
    /** seconds left in the call countdown */
    private int secondsLeft = 0;

    /**
     * Static, so it outlives new fragment instances in the same process; onCreateView sets it
     * after its check, so the restricted-class alert appears at most once per process.
     */
    private static boolean covidPopupShown;

    /**
     * Raised by photoUpdateReceiver, then read and cleared in onResume, so the student list is
     * redrawn once per photo broadcast, and only when the screen resumes.
     */
    private boolean studentPhotoChanged = false;

    /** first step --> Google maps with list of students and second step is list of students without map*/
    private boolean secondScreenShown  = false;

    /** what to retry after a connection error: 2 = emergency call, otherwise the call flow*/
    private int callState;

    /** activity which will use to send information*/
    private Activity activity;
    /** timer for countdown call student*/
    private Timer callTimer;
    /** server logic to send and interpret the web calls*/
    private CallManager callManager;
    /* ========================
     * UI + Views
     * ========================
     */
    /** responsible for show everything and button*/
    private PickupPanel laneView;


    /** receives the call result when the call was started through preselectStudents*/
    private StatusListener callbackListener;
    /** true when no student was selected and all students are used*/
    private boolean useAllStudents;
    /** number of students selected to call based on student List*/
    private int studentCount;
    /** number of students selected to call base on Student Adapter*/
    private int checkedCount;
    /** Vehicle with car information...*/
    private VehiclesBeans selectedVehicle;

    /** Location manager and request updating*/
    private ManageLocationController locationController;

    /**
     * Key and type of the requested vaccine photo, stored by postMessage(identifier, type).
     * onRequestPermissionsResult replays the request with them after a grant, and onActivityResult
     * passes them to the upload after the picker returns.
     */
    private String photoKey;
    private String photoType;
    /**
     * Set by submitCall to true only when the flow both called some students and scheduled others
     * (result 3). That makes onCallStudentResult show the per-student HTML summary instead of a
     * single snackbar.
     */
    private boolean isRestrictedCall;
    /**
     * Created in onCreateView with this fragment as its listener; onLocationChanged stops it while
     * a geofence is active, and its failures arrive in onError.
     */
    private ConnectionTracker connectionTracker;
    /**
     * Starts as an empty list in onCreateView and is returned as is by getWaitingAreas.
     */
    private ArrayList<WaitingAreaBeans> waitingAreas;
    /**
     * Null until checkLocationStatus first runs. It is filled there when the location is inside a
     * waiting area and emptied when every fence is on, then passed to splitStudentsByGate together
     * with the selection.
     */
    private ArrayList<StudentBeans> nearbyStudents;
    /** Students scheduled to be called by the geofence*/
    private CalledStudentsBeans calledStudents;

    /**
     * Last saved call settings, loaded in onCreateView to restore the driving mode and gate
     * choices. submitCall updates and saves them again before every manual call.
     */
    private LaneLastCallInfoBeans laneInfo;

    /* ========================
     * BroadcastReceivers for updates from other screens
     * ========================
     */
    /**
     * Triggered when a student photo changed, to refresh the student list on resume
     */
    private final BroadcastReceiver photoUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only raises the flag; the list refresh happens in onResume, which also clears it.
            studentPhotoChanged = true;
        }
    };

    /**
     * Triggered from when the user changes the vehicle from other screens*/
    private final BroadcastReceiver vehicleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the user through the session so the vehicle shown is the one stored by the
            // other screen, rather than the value kept in selectedVehicle since onCreateView.
            UserBeans user = AppSession.getInstance().getOrLoadUser(activity.getApplicationContext());
            selectedVehicle = user.getVehiclesParent();
            laneView.showVehicleInfo(selectedVehicle);
        }
    };

    /**
     * Sends the emergency call
     * */
    private void callEmergencyNumber() {
        // The outcome comes back through onCallEmergencyResult. onEmergencyButton has already set
        // callState to 2, so onError's retry repeats this call.
        callManager.callEmergency();
    }
    /**
     * Switch call flow depending if Geofence is activated
     * @return  0 = no one to Call, 1 = Geofence Flow, 2 = Directly , 3 = Geofence and Directly
     * */
    private int startCallFlow(boolean callsInternally) {
        // The return value adds up the two outcomes: it becomes 1 when anyone is scheduled behind
        // the geofence, then 3 if students are also called now, or 2 if they are only called now.
        // For example, with two selected students, one scheduled and one callable now,
        // returningVal goes 0, then 1, then 3. With nothing ticked, getSelectedStudents falls back
        // to every student and sets useAllStudents.
        ArrayList<StudentBeans> selectedStudents = getSelectedStudents();
        //split into students to call now and students scheduled for the geofence
        ArrayList<CalledStudentsBeans> studentSplitResults =
                callManager.splitStudentsByGate(selectedStudents, nearbyStudents, callsInternally);
        // Index 0 holds the students to call now and index 1 those to schedule. The second is kept
        // in the field so showCalledStudentsHtml can list them as pending.
        CalledStudentsBeans studentsToCallNow = studentSplitResults.get(0);
        this.calledStudents = studentSplitResults.get(1);

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Registering a null receiver for the sticky battery intent returns the last broadcast
        // without subscribing, so this only reads the current charge for the log line.
        Intent batteryStatus = getContext().registerReceiver(null, batteryFilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The percentage is level*100/scale computed as a float, so a level of 45 and a scale of
        // 100 logs 45.0 followed by the raw 45 and 100.
        callManager.logGeofence("CALLING Check Battery Status: "+(((float)level*100)/scale)+" - "+ level+" - "+scale);

        int returningVal = 0; //0= no call, 1= geofence, 2= directly ,3= directly and geofence
        if (this.calledStudents.getStudentBeans().size() > 0) {
            callManager.logGeofence("Confirm Call: Scheduling Students "+calledStudents.getStudentIDs());
            /** sending the call information to wait in Geofence to call the student*/
            callManager.sendCallToGeofence(this.calledStudents, driving, selectedVehicle);

            // A fresh GeofenceManager supplies the earliest scheduled call date. The app restart
            // is scheduled both at that date and again 600 seconds from now, each with the same
            // manager.
            GeofenceManager gfm = new GeofenceManager(activity.getApplicationContext());
            Date earliestCallDate = gfm.getEarliestCallDate();

            StartAppAfterFarFence.scheduleAt(activity.getApplicationContext(), earliestCallDate, gfm);

            StartAppAfterFarFence.scheduleAfterSeconds(activity.getApplicationContext(), 600, gfm);

            // With the flag on, each onLocationChanged stops the connection tracker until
            // onGeofenceStopped clears it.
            setGeofenceActive(true);
            returningVal = 1;
        }

        if (studentsToCallNow.getStudentBeans().size() > 0) {
            callManager.logGeofence("Confirm Calling: Start Directly Calling"+studentsToCallNow);
            // The spinner turned on here stays on until onCallStudentResult (for any code but -97)
            // or onError turns it off. The geofence is then stopped through CallManager.
            callManager.callStudents(studentsToCallNow, driving, selectedVehicle);

            laneView.setLoading(true);
            callManager.stopGeofence();
            AnalyticsTracker.getInstance().trackEvent(activity.getApplicationContext(), "student_queue",
                    "button_press", "student_queue");
            // A direct call after a scheduled one turns 1 into 3; a direct call alone gives 2.
            if (returningVal == 1) {
                returningVal = 3;
            } else {
                returningVal = 2;
            }
        }

        return returningVal;
    }


    private void stopLocationUpdates(){
        // Only the connection tracker is stopped; onLocationChanged calls this while the geofence
        // flag is set.
        connectionTracker.stop();
    }

    /**
     * Determine if calledStudents have mix call codes to show HTML or only pop-up
     * @return true if any student has code -4 or the students differ in call code or in going to school
     */

    private boolean hasMixedCallCodes(){
        // Sentinels: "-999" means no call code has been seen yet and -1 means no school direction
        // yet. For example, codes "0","0" with the same isGoingToSchool return false; codes
        // "0","-2" return true because the second differs from the stored "0"; any "-4" returns
        // true at once. An empty calling list returns false.
        String code  = "-999";
        int isGoingToSchool = -1;
        // Reads the calling students from the session; this local shadows the calledStudents field
        // of scheduled students.
        ArrayList<StudentBeans> calledStudents = AppSession.getInstance().getCallingStudents();
        for(StudentBeans studentBeans: calledStudents){
            if(studentBeans.getCallCode().equals("-4")) return true;
            if(!code.equals(studentBeans.getCallCode())){
                if(!code.equals("-999")) return true;
                isGoingToSchool = studentBeans.getIsGoingToSchool();
                code = studentBeans.getCallCode();
            }
            if(isGoingToSchool != studentBeans.getIsGoingToSchool()) return true;
        }
        return false;
    }

    private CalledStudentsBeans getCalledStudents(){
        // Students scheduled by the last startCallFlow in this instance; null if none has run yet,
        // which showCalledStudentsHtml treats as an empty list.
        return calledStudents;
    }


    /**
     * Get Student which Checkbox is Selected to sent the call
     * @return list of students
     * */
    private ArrayList<StudentBeans> getSelectedStudents() {
        // Selection lives on the session's student objects, so the checkboxes, preselectStudents
        // and the auto-select loop in onActionClicked all set the flags read here.
        ArrayList<StudentBeans> selectedStudents = new ArrayList<>();

        for (StudentBeans student : AppSession.getInstance().getUser().getStudents()) {
            if (student.isSelected()) {
                selectedStudents.add(student);
            }
        }

        // With nothing ticked, the session user's full student list is returned, and
        // useAllStudents records that fallback so getCallMessage can word the result for all
        // students.
        if (selectedStudents.size() == 0) {
            useAllStudents = true;
            return AppSession.getInstance().getUser().getStudents();
        }

        useAllStudents = false;

        return selectedStudents;
    }

    /**
     * Linear search by id over the session user's students; returns null when the id is not there,
     * which the summary uses to skip that row.
     */
    private StudentBeans findStudentById(String studentId) {
        for (StudentBeans student : AppSession.getInstance().getUser().getStudents()) {
            if (student.getStudentID().equals(studentId)) {
                return student;
            }
        }
        return null;
    }

    /**	Getter for flag that indicates if the app is monitoring geofence*/
    private boolean isGeofenceActive() {
        return geofenceActive;
    }
    public static  LaneCallFragment newInstance() {
        return new LaneCallFragment();
    }
    private void setGeofenceActive(boolean value){
        geofenceActive = value;
    }

    private void showCalledStudentsHtml(){
        // Clearing the pending flag first stops the next onCreateView from rebuilding this
        // summary. Each row takes the photo and name from the session student, while the call
        // code, exit hour and direction come from the calling-student entry.
        AppSession.getInstance().setCallsPending(false);
        ArrayList<StudentBeans> calledStudents = AppSession.getInstance().getCallingStudents();
        StringBuilder htmlContent = new StringBuilder("<table>");

        for(StudentBeans studentBeans: calledStudents){
            StudentBeans trueStudentBeans = findStudentById(studentBeans.getStudentID());
            if(trueStudentBeans != null){
                htmlContent.append("<tr><td width='30%'> ");
                // An empty photo leaves the image cell blank. The photo URL and the name are
                // HTML-escaped because they go into markup.
                if(!trueStudentBeans.getPhoto().equals("")){
                    htmlContent.append("<img src='");
                    htmlContent.append(TextUtils.htmlEncode(trueStudentBeans.getPhoto()));
                    htmlContent.append("' width='80%' />");
                }
                htmlContent.append("</td>");
                htmlContent.append("<td><b>");
                htmlContent.append(TextUtils.htmlEncode(String.valueOf(trueStudentBeans.getName())));
                htmlContent.append("</b><br>");
                // The call code string must parse as an int for Integer.parseInt; the text
                // returned by getCallMessage is appended without escaping.
                htmlContent.append(callManager.getCallMessage(Integer.parseInt(studentBeans.getCallCode()), false, studentBeans.getExitHour(), useAllStudents, studentBeans.getIsGoingToSchool()));
                htmlContent.append("<br></td>");
                htmlContent.append("</tr>");
                htmlContent.append("<tr><td colspan='2'><hr></td></tr>");
            }
        }

        // The second block lists students still waiting on the geofence, with the promise text
        // instead of a result message. It reads the field set by the last startCallFlow, which a
        // screen opened from a tapped notification has not run.
        ArrayList<CallStudentBeans> parentCallStudents = getCalledStudents() == null ? new ArrayList<>() : getCalledStudents().getStudentBeans();

        // Same row layout as the first block, but the text is the Promise string instead of a
        // result message.
        for(CallStudentBeans parentCallStudent: parentCallStudents){
            StudentBeans trueStudentBeans = findStudentById(parentCallStudent.getStudentID());

            if(trueStudentBeans != null){
                htmlContent.append("<tr><td width='30%'> ");
                if(!trueStudentBeans.getPhoto().equals("")){
                    htmlContent.append("<img src='");
                    htmlContent.append(TextUtils.htmlEncode(trueStudentBeans.getPhoto()));
                    htmlContent.append("' width='80%' />");
                }
                htmlContent.append("</td>");
                htmlContent.append("<td><b>");
                htmlContent.append(TextUtils.htmlEncode(String.valueOf(trueStudentBeans.getName())));
                htmlContent.append("</b><br>");
                htmlContent.append(getString(R.string.Promise));
                htmlContent.append("<br></td>");
                htmlContent.append("</tr>");
                htmlContent.append("<tr><td colspan='2'><hr></td></tr>");
            }
        }

        htmlContent.append("</table>");

        // The table is wrapped in a minimal HTML document before loadHtmlContent shows it in the
        // panel.
        String html = "<?xml version='1.0' encoding='utf-8'?><html><body>" +
                htmlContent +
                " </body></html>";

        laneView.loadHtmlContent(html);
    }
    private void showTutorialIfNeeded() {
        BannerStorage bannerStorage = new BannerStorage();
        // The tutorial shows only while the stored "tutorialLane" value is "0". The value is set
        // to "1" even when app type 9 skips the launch, so that app type never sees the tutorial
        // later. The settings flags go out as booleans, true when the setting is 1.
        if (bannerStorage.getString(activity, "loadInfo", "tutorialLane", "0").equals("0")) {
            if(AppSession.getInstance().getAppType() !=9) {
                Intent intent = new Intent(activity, TutorialController.class);
                intent.putExtra("isCallTutorial", true);
                intent.putExtra("isChooseSchool",  AppSession.getInstance().getUser().getSettings().getFsfChooseSchool() ==1);
                intent.putExtra("customType", AppSession.getInstance().getUser().getSettings().getCustomType());
                intent.putExtra("isQuickPickupApp", AppSession.getInstance().getUser().getSettings().getIsQuickPickupApp() ==1);
                // Launched with request code 1 on the activity; if that result reaches
                // onActivityResult here, this method runs again and finds "1" stored.
                getActivity().startActivityForResult(intent, 1);
            }
            bannerStorage.putString(activity, "loadInfo", "tutorialLane", "1");
        }
    }

    /**Saves the last call information and starts the call flow*/
    private void submitCall(){
        for(StudentBeans studentBeans: AppSession.getInstance().getUser().getStudents()){
            // Logs each student's chosen gate id and name before they are saved.
            AppLogger.log(LogTags.getTag(), studentBeans.getGateSelectedID()+ " - "+ studentBeans.getGateSelectedName());
        }
        // The driving mode and vehicle id (-1 when no vehicle is selected) go into laneInfo, so
        // the next onCreateView restores them.
        laneInfo.setDriving(driving);
        if(selectedVehicle == null){
            laneInfo.setVehicleID(-1);
        }else{
            laneInfo.setVehicleID(selectedVehicle.getId());
        }

        // getSelectedStudents also sets useAllStudents; with nothing ticked, every student's gate
        // choice is recorded.
        for (StudentBeans studentBeans: getSelectedStudents()) {
            laneInfo.addNewGateInfo(studentBeans.getStudentID(),
                    studentBeans.getStudentWaitingAreaID(),studentBeans.getGateSelectedID(), studentBeans.getGateSelectedName());
        }
        callManager.saveLastCallInfo(laneInfo);
        // false marks a user-started call, and submitting is cleared afterwards, so a manual call
        // reports through messages rather than callbackListener.
        int startedFlow = startCallFlow(false);
        submitting = false;
        // Result 1 (only scheduled) sets callState 1 and shows the safety reminder, plus the
        // ribbon panel when allow_ribon is 1. Results 2 and 3 reset callState to 0 and set
        // isRestrictedCall. Result 0 changes neither value.
        if(startedFlow == 1){
            callState = 1;
            laneView.showSnackbarMessage(getString(R.string.S_Call_Safe_Rules_Alert), getString(R.string.S_OK));
            boolean allowRibbon = AppSession.getInstance().getUser().getSettings().getAllow_ribon() ==1;
            if(allowRibbon){
                laneView.setEmptyStateVisible(true);
            }
        }else if (startedFlow == 2){
            callState = 0;
            isRestrictedCall = false;
        }else if(startedFlow == 3){
            callState = 0;
            isRestrictedCall = true;
        }
        // In every case the confirmation bar closes, so the back button stops being consumed by
        // isBackAllowed.
        laneView.setBottomBarVisible(false);
        secondScreenShown = false;
    }

    //region CallManager.Callback

    /*
     * Call result callback
     * */
    @Override
    public void onCallStudentResult(final int result, String data) {
        // Each listed code shows a notification with its own text and priority argument; codes not
        // listed show none but still reach the handling below. For example, 0 shows the success
        // text, then plays the sound and shows the message.
        callManager.logGeofence("Directly call made. Code = "+result);
        NotificationHelper notificationHelper = new NotificationHelper(activity);
        switch (result) {
            case -97:
                notificationHelper.showNotification(AppConfig.appName,
                        getString(R.string.S_Call_Result_Not_Sent),
                        3, 0);
                break;
            case -5:
                notificationHelper.showNotification(AppConfig.appName,
                        AppSession.getInstance().getUser().getTexts().getLimitTimeCallText(),
                        3, 0);
                break;
            case -4:
                String phoneNumber = AppSession.getInstance().getPhoneNumber();
                String alreadyCallingText = getString(R.string.S_Call_Already_Calling);
                // The %s in the resource text is replaced by the stored phone number;
                // String.replace swaps every occurrence.
                alreadyCallingText = alreadyCallingText.replace("%s", phoneNumber);
                notificationHelper.showNotification(AppConfig.appName,
                        alreadyCallingText,
                        2, 0);
                break;
            case -3:
                notificationHelper.showNotification(AppConfig.appName,
                        getString(R.string.S_Call_Result_Location_Off),
                        3, 0);
                break;
            case 0:
                notificationHelper.showNotification(AppConfig.appName,
                        getString(R.string.S_Call_Result_Success),
                        2, 0);
                break;
        }

        callManager.logGeofence(data);

        // -97 skips everything below, including turning off the spinner.
        if(result != -97) {
            String message = "";
            // When preselectStudents set submitting, the listener gets the raw result and message
            // stays empty, so no snackbar or HTML appears. Otherwise the first calling student's
            // direction chooses the wording, so the calling list must have at least one entry.
            if(submitting){//From callback interface
                callbackListener.onStatusChanged(result);
            }else{//user steps
                int isGoingToSchool = AppSession.getInstance().getCallingStudents().get(0).getIsGoingToSchool();
                message = callManager.getCallMessage(result, true, "", useAllStudents, isGoingToSchool);
            }
            laneView.playSound(result);



            if (!message.equals("")) {
                // The HTML summary is used when the calling students differ in code or direction,
                // or when the flow also scheduled students; otherwise one snackbar carries the
                // message.
                if(hasMixedCallCodes()|| isRestrictedCall) {
                    showCalledStudentsHtml();
                }else{
                    laneView.showSnackbarMessage(message, getString(R.string.S_OK));
                }
            }
            laneView.setLoading(false);
            // With allow_ribon set to 1, the empty-state panel appears after every handled result.
            boolean allowRibbon = AppSession.getInstance().getUser().getSettings().getAllow_ribon() ==1;
            if(allowRibbon){
                laneView.setEmptyStateVisible(true);
            }
            AppLogger.log(LogTags.getTag(), " Result "+data);
        }
    }

    @Override
    public void onGeofenceStopped() {
        // Called through CallManager.Callback; with the flag off, onLocationChanged no longer
        // stops the connection tracker.
        setGeofenceActive(false);
        AppLogger.log(LogTags.getTag(),"Stop to Check Radius Geofence");
    }

    @Override
    public void onGeofenceResumed() {
        // Turning the flag back on makes each location update stop the connection tracker again.
        setGeofenceActive(true);
        AppLogger.log(LogTags.getTag(), "Comeback Check Radius Geofence");
    }
    /*
    * Calling Emergency callback
    */
    @Override
    public void onCallEmergencyResult(int result, String data) {
        // Each code maps to one text. -5 prefers the server's limit text and falls back to the
        // built-in one when that is empty. -3, 0 and -2 have their own texts, and any other code
        // gets the failure text.
        callManager.logGeofence("Emergency call made. Code = "+result);
        callManager.logGeofence(data);
        String status = "";
        switch (result) {
            case -5:
                if (AppSession.getInstance().getUser().getTexts().getLimitTimeCallText().equals("")) {
                    status = getString(R.string.S_Call_Limit_Time);
                } else {
                    status = AppSession.getInstance().getUser().getTexts().getLimitTimeCallText();
                }
                break;
            case -3:
                status = getString(R.string.S_Call_Result_Location_Off);
                break;
            case 0:
                status = getString(R.string.S_Call_Result_Success);
                break;
            case -2:
                status = getString(R.string.S_Call_Result_Rejected);
                break;
            default:
                status = getString(R.string.S_Call_Result_Failed);
        }
        if (!status.equals(""))
            laneView.showSnackbarMessage(status, getString(R.string.S_OK));
        laneView.setLoading(false);

        AppLogger.log(LogTags.getTag(), " Result "+data);
    }

    /**Stores the number of selected students*/
    @Override
    public void notifySelectionChanged(int count) {
        // Feeds getSelectedCount; checkedCount, used by onActionClicked, is tracked separately
        // through setSelectedCount.
        studentCount = count;
    }

    /**
     * Students are matches with position to check the relation between students and waiting areas
     * @return list of students which are inside the Geofences wanted
     * */
    public ArrayList<StudentBeans> getStudentsNearby(double mapLatitude, double mapLongitude){
        // Passes true as the first flag, while checkLocationStatus asks the same method with
        // false.
        return callManager.getStudentsInWaitingAreas(true, mapLatitude,mapLongitude);
    }

    /**
     * Decodes the image file behind a picked content uri*/
    public Bitmap getBitmapFromUri(Uri uri) {
        // Queries the DATA column and assumes the cursor has a first row. A missing column or a
        // null path falls through to reading the content stream.
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContext().getContentResolver().query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int column = cursor.getColumnIndex(filePathColumn[0]);
        String imagePath = column == -1 ? null : cursor.getString(column);
        cursor.close();
        // A provider without the file path column is read through its stream.
        if (imagePath == null) {
            try {
                // A FileNotFoundException yields a null bitmap, which onActivityResult passes on
                // to uploadVaccineProof.
                return BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(uri));
            } catch (FileNotFoundException e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(imagePath);
    }

    //endregion

    //region View Listeners

    /**
     * Stops the call countdown, if running
     */
    @Override
    public void onStudentListChanged() {
        // Cancel plus purge drops the scheduled task, and nulling the field lets startCallTimer
        // build a new timer; -1 resets the queue button. Pause, back, confirm and every button tap
        // come through here, so any of them stops an automatic submit.
        if (callTimer != null) {
            callTimer.cancel();
            callTimer.purge();
            callTimer = null;
            laneView.updateQueueButton(-1);
        }
    }

    public void onEmergencyButton() {
        // An emergency call needs a stored last location. Any exception while showing the
        // confirmation is reported the same way as a missing location.
        if (AppSession.getInstance().getLastLocation() != null) {
            try {
                callManager.logGeofence("Touch emergency button");
                laneView.showConfirmDialog(getString(R.string.PopUp_Emergency),
                        activity.getString(R.string.S_Emergency_Confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Only the positive button places the call; any other button just
                                // dismisses the dialog.
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        callEmergencyNumber();
                                        break;
                                    default:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                // callState becomes 2 as soon as the dialog opens, even if it is then dismissed,
                // so a later connection error retries the emergency call.
                callState = 2;
            }catch (Exception e){
                callManager.logGeofence("Touch emergency button: location error");
                laneView.showSnackbarMessage(getString(R.string.S_Location_Error), getString(R.string.S_OK));
            }
        } else {
            callManager.logGeofence("Touch emergency button: location error");
            laneView.showSnackbarMessage(getString(R.string.S_Location_Error), getString(R.string.S_OK));
        }
    }

    /**
     * Start the call to selected students, depending the information the screen.
     */
    public void handleLaneStatus(int laneStatus) {
        // Codes 0 to 4 match checkLocationStatus: 1 is away with fences off, 2 is outside calling
        // hours, 3 is nobody nearby, and 0 (nearby) and 4 (all fences on) both go ahead. -1
        // reports a missing location, and anything else is ignored.
        switch (laneStatus) {
            case 1://not near school and no geofence active
                // The action's callable returns null without doing anything, so pressing OK only
                // closes the snackbar.
                laneView.showSnackbarAction(getString(R.string.S_Check_In_Required), getString(R.string.S_OK), new Callable<Void>() {
                    @Override
                    public Void call() {
                        return null;
                    }
                });
                break;
            case 2://outside calling hour
                laneView.showSnackbarMessage(AppSession.getInstance().getUser().getTexts().getLimitTimeCallText(), getString(R.string.S_OK));
                break;
            case 3://no students in the waiting area
                laneView.showSnackbarMessage(getString(R.string.S_No_Students_Nearby), getString(R.string.S_OK));
                break;
            case 0://Nearby
            case 4://geofence active
                callManager.logGeofence("Touch Make Call Button");
                UserBeans userBeans = AppSession.getInstance().getUser();
                boolean enabledGates = laneView.hasGatedWaitingArea(getSelectedStudents(), AppSession.getInstance().getUser().getWaitingArea());
                // A direct submit happens only when no selected student's waiting area has gates
                // and the walking/driving choice is off (setting 0). For example, with gates off
                // but the setting at 1, the second screen still opens so the mode can be picked.
                // There, confirm or the countdown reaching zero calls submitCall.
                if (!enabledGates && userBeans.getSettings().getAllowParentsWalkingDriving() == 0) { //Send Call
                    submitCall();
                }else {//start second screen
                    callManager.logGeofence("Start second Screen");
                    laneView.setOverlayVisible(enabledGates);
                    laneView.bindStudentList(getSelectedStudents(), AppSession.getInstance().getUser().getWaitingArea());
                    laneView.setActionButtonsEnabled(driving);
                    startCallTimer();
                    laneView.setBottomBarVisible(true);
                    secondScreenShown = true;
                }
                break;
            case -1://no location
                callManager.logGeofence("'Start Lane Activity: error location = getLocation = null");
                laneView.showSnackbarMessage(getString(R.string.S_Location_Error), getString(R.string.S_OK));
                break;
            default:
                break;
        }
    }
    /*
    * Call made when use have StatusListener call this fragment
    * */
    public void preselectStudents(ArrayList<StudentBeans> selectedStudents, StatusListener statusListener ){
        // The listener is kept because submitting, set below, makes onCallStudentResult and
        // onError report to it.
        callbackListener = statusListener;

        // Only matching ids are marked, students already selected stay selected, and ids missing
        // from the session are ignored.
        for (StudentBeans studentBeans: selectedStudents) {
            for (StudentBeans sessionStudent: AppSession.getInstance().getUser().getStudents()){
                if(studentBeans.getStudentID().equals(sessionStudent.getStudentID())){
                    sessionStudent.setSelected(true);
                }
            }
        }
        // Posted to the main looper so startCallFlow, which updates views, runs on the UI thread
        // whatever thread calls this. true is passed as callsInternally, and the return code is
        // ignored, so callState and isRestrictedCall keep their values.
        Handler mainHandler = new Handler(activity.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                submitting = true;
                startCallFlow(true);
            }
        });
    }

    /*
    * Listener of buttons
    * */
    @Override
    public void onActionClicked(View v) {
        // Every tap first cancels a running countdown.
        onStudentListChanged();

        // With isCovidFree at 1, every button only shows this dialog, because the rest of the
        // chain is skipped.
        if(AppSession.getInstance().getUser().getSettings().getIsCovidFree() ==1){
            laneView.showAlertDialog("",getString(R.string.S_Dialog_Covid_Free));
        }else if (v.getId() == R.id.mainButtonEmergencyCall) {
            if(locationController.checkEmergencyPermission()){
                onEmergencyButton();
            }
        } else if (v.getId() == R.id.mainButtonCallStudents) {
            callManager.logGeofence("Click Call Student Button - Click to Call Student");
            // A checkedCount of 0 means nothing is ticked in the adapter. With more than one
            // student and restrict_call_all_students at 1 the user is asked to pick. Otherwise
            // every student whose restriction is 0 is auto-selected: restrictions 0, 2 and 0
            // select two and store studentCount 2, while no zero restriction gives the blocked
            // dialog.
            if(checkedCount == 0){
                if(AppSession.getInstance().getUser().getStudents().size() > 1 && AppSession.getInstance().getUser().getSettings().getRestrict_call_all_students() ==1){
                    callManager.logGeofence("Click Call Student Button - Select Student");
                    laneView.showAlertDialog("",getString(R.string.S_Select_Student));
                    return;
                }
                int studentCount = 0;
                boolean isAllowed = false;
                UserBeans userBeans = AppSession.getInstance().getUser();
                for (StudentBeans studentBeans: AppSession.getInstance().getUser().getStudents()){
                    int restrictCall = callManager.getCallRestriction(studentBeans, userBeans);
                    if(restrictCall == 0){
                        isAllowed = true;
                        studentBeans.setSelected(true);
                        studentCount ++;
                    }
                }
                if(!isAllowed){
                    callManager.logGeofence("Click Call Student Button - It is no possible to take your child");
                    laneView.showAlertDialog("",getString(R.string.S_Coronavirus_Blocked));
                    return;
                }else{
                    this.studentCount = studentCount;
                    laneView.showStudents(AppSession.getInstance().getUser().getStudents());
                }
            }
            callManager.logGeofence("Click Call Student Button - Start Manage Location");
            // Nothing more happens here unless the location controller reports that location is
            // ready.
            boolean readyToContinue = locationController.ensureLocationReady();
            if (readyToContinue) {
                int locationStatus = checkLocationStatus();
                handleLaneStatus(locationStatus);
            }
        }else if(v.getId() == R.id.mainButtonConfirmCall){
            // Confirm on the second screen submits at once; the countdown was already cancelled at
            // the top.
            submitCall();
        }else if(v.getId() == R.id.mainSwitchDrivingView){
            // The switches set the mode saved by submitCall and sent with every call, and pass it
            // to setActionButtonsEnabled.
            driving = true;
            laneView.setActionButtonsEnabled(true);
        }else if(v.getId() == R.id.mainSwitchWalkingView){
            driving = false;
            laneView.setActionButtonsEnabled(false);
        }else if(v.getId() == R.id.mainButtonCancelCall){
            laneView.setBottomBarVisible(false);
            secondScreenShown = false;
        }else if(v.getId() == R.id.mainVehicleButton){
            Intent vehicleIntent = new Intent(activity, MainUserInfoActivity.class);
            vehicleIntent.putExtra("showVehicles", true);
            vehicleIntent.putExtra("selectVehicles", true);
            try {
                // onActivityResult reads the chosen vehicle when this comes back with request 2
                // and result code 2. A NullPointerException, as from a null getActivity, is only
                // logged.
                getActivity().startActivityForResult(vehicleIntent, 2);
            }catch (java.lang.NullPointerException e){
                AppLogger.log(LogTags.getTag(), "Exception = "+e.getLocalizedMessage());
            }
        }else if(v.getId() == R.id.mainMainErrorButton){
            Intent intent = new Intent(activity, AddPhotoGuardian.class);
            intent.putExtra("isStudentPhoto", false);
            getActivity().startActivity(intent);
        }else if(v.getId() == R.id.mainNoVehicleButton){
            laneView.hideHint();
        }else if(v.getId() == R.id.buttonContactReply){
            String uri = AppSession.getInstance().getUser().getSettings().getRibon_url();
            // Opens the ribon_url setting in a viewer and hides the empty-state panel.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            laneView.setEmptyStateVisible(false);
        }else if(v.getId() == R.id.mainNoContactButton){
            laneView.setEmptyStateVisible(false);
        }else if(v.getId() == R.id.buttonDeniedEnableLocation) {
            locationController.onManageButtonClicked();
        }else if(v.getId() == R.id.buttonDeniedAppSettings){
            // Builds an opaque package:<name> uri, which opens the system details page for this
            // app.
            Uri packageUri = new Uri.Builder().scheme("package").opaquePart(activity.getPackageName()).build();
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
            laneView.showActionPanel(false,false, 3);
        }else if(v.getId() == R.id.layoutDeniedLocation){
            laneView.showActionPanel(false,false, 3);
        }else if(v.getId() == R.id.buttonShowMap){
            laneView.showActionPanel(false,false, 0);
        }
    }

    public void startCallTimer(){
        // An already running timer is left alone, so the countdown is never restarted. secondsLeft
        // counts timer ticks: the first comes after 2000 ms and the rest every 1500 ms. For
        // example, a setting of 10 shows 10, then 9 at 2.0 s, and reaches 0 at 2 + 9 × 1.5 = 15.5
        // s, when submitCall runs.
        if(callTimer != null) return;
        secondsLeft = AppSession.getInstance().getUser().getSettings().getSeconds_to_call_student();
        laneView.updateQueueButton(secondsLeft);
        callTimer = new Timer();
        TimerTask countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The tick runs on the Timer's own thread, so every view update is handed to the
                // activity's UI thread.
                secondsLeft--;
                if(secondsLeft == 0){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The timer is cancelled before submitting so the task does not tick
                            // again.
                            onStudentListChanged();
                            submitCall();
                        }
                    });
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            laneView.updateQueueButton(secondsLeft);
                        }
                    });
                }
            }
        };
        callTimer.schedule(countdownTask, 2000, 1500);
    }
    /**
     * Check the Status of Location for Geofence not activated
     * @return 0 = students nearby, 1 = away and geofence off, 2 = outside calling hour, 3 = no students nearby, 4 = geofence on
     * */
    public int checkLocationStatus(){
        // If reading the last location throws, the check runs with coordinates 0.0, 0.0.
        double mapLatitude = 0.0;
        double mapLongitude = 0.0;
        try {
            mapLatitude = AppSession.getInstance().getLastLocation().getLatitude();
            mapLongitude = AppSession.getInstance().getLastLocation().getLongitude();
        }catch (Exception e){
            AppLogger.log(LogTags.getTag(), "Exception = "+e.toString());
        }

        // checkWaitingAreas returns 0 for away from every waiting area and 2 for outside calling
        // hours; any other value counts as inside.
        int callerCheckStatus = callManager.checkWaitingAreas(mapLatitude,mapLongitude);
        if(callerCheckStatus == 0){ //0 away from every waiting area
            callManager.logGeofence("Away from WaitingArea");
            // Returns 4 only when every waiting area has its fence on, and also when the list is
            // empty, because the loop then never clears the flag. Clearing nearbyStudents means
            // startCallFlow splits with no nearby students.
            boolean allFencesOn = true;
            Iterator<WaitingAreaBeans> iterator = AppSession.getInstance().getUser().getWaitingArea().iterator();
            while (iterator.hasNext()) {
                if(iterator.next().getTurnOnFence() == 0){
                    allFencesOn = false;
                    break;
                }
            }
            if(allFencesOn){//every fence is on
                if(nearbyStudents != null){
                    nearbyStudents.clear();
                }
                callManager.logGeofence("GeoFence activated, start to show popup");
                return 4;
            }else{
                callManager.logGeofence("Geofence unactivated, is not near of school");
                return 1;
            }
        }else if(callerCheckStatus == 2){// 2 mean outside calling hour
            callManager.logGeofence("Outside School Calling Hour");
            return 2;
        }else {
            callManager.logGeofence("Inside Waiting Area, show students");
            // false is passed here, unlike getStudentsNearby; an empty result gives status 3.
            nearbyStudents = callManager.getStudentsInWaitingAreas(false, mapLatitude, mapLongitude);
            if(nearbyStudents.size() == 0){
                return 3;
            }
            return 0;
        }
    }
    //endregion

    //region JavascriptInterfaces
    @Override
    public void onWebViewShared(WebView activityWebView) {
        // Passes the web view to CallManager for the screenshot share.
        callManager.shareScreenshot(activityWebView);
    }

    @Override
    public int getBlockingCount(StudentBeans studentBeans) {
        // Restriction 0 returns quietly. Above 0, a dialog text is chosen: a default, a campus
        // variant when the server URL contains a particular host substring, out-of-grade texts for
        // 2, another text for 3, and the COVID text whenever allow_covid19_tests is 1, which
        // overrides the rest. The restriction code is returned unchanged.
        UserBeans userBeans = AppSession.getInstance().getUser();
        int restrictCall = callManager.getCallRestriction(studentBeans, userBeans);
        if(restrictCall > 0){
            String errorText = getString(R.string.S_Call_Restricted);
            if(ServerUrl.getUrl(activity.getBaseContext()).contains("avenues") && !ServerUrl.getUrl(activity.getBaseContext()).contains("avenuessp")){
                errorText = getString(R.string.S_Call_Restricted_Campus);
            }
            if(restrictCall == 2){
                if(ServerUrl.getUrl(activity.getBaseContext()).contains("avenues")){
                    if(ServerUrl.getUrl(activity.getBaseContext()).contains("avenuessp")){
                        errorText = getString(R.string.S_Out_Grade_Alt_Campus);
                    }else{
                        errorText = getString(R.string.S_Out_Grade_Campus);
                    }
                }else{
                    errorText = getString(R.string.S_Out_Grade);
                }
            }else if(restrictCall == 3){
                errorText = getString(R.string.S_Call_Restricted_Other);
            }
            if(AppSession.getInstance().getUser().getSettings().getAllow_covid19_tests() == 1){
                errorText = getString(R.string.S_Dialog_COVID);
            }
            laneView.showAlertDialog("", errorText);
        }
        return restrictCall;
    }

    @Override
    @JavascriptInterface
    public String postMessage(String jsonInfo){
        // Forwards the form JSON to CallManager, then recounts the selected students into both
        // counters so the call button logic matches the new selection. The fixed string is what
        // the JavaScript caller receives.
        AppLogger.log(LogTags.getTag(),"Covid Info = "+jsonInfo);
        callManager.handleCovidFormResponse(jsonInfo);

        checkedCount = 0;
        studentCount = 0;
        ArrayList<StudentBeans> students = AppSession.getInstance().getUser().getStudents();
        for (StudentBeans student: students) {
            if(student.isSelected()) {
                checkedCount++;
                studentCount++;
            }
        }

        laneView.showStudents(students);

        return "injectedObject";
    }

    @Override
    @JavascriptInterface
    public String postMessage(String identifier, String type) {
        // Stored before the permission check because the permission result replays this method
        // with the stored values.
        this.photoType = type;
        this.photoKey = identifier;
        // Only the read permission is checked, but both read and write are requested under code
        // 55566.
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED){
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                laneView.showConfirmDialog("",activity.getString(R.string.S_Storage_Permission_Rationale), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 55566);
                                break;
                            default:
                                // -90 is the value sent to the panel for every cancelled photo
                                // step: a declined rationale here, a refused permission and a
                                // cancelled picker.
                                Handler mainHandler = new Handler(activity.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        laneView.sendVaccineResult(-90);
                                    }
                                });
                                dialog.dismiss();
                                break;
                        }
                    }
                });
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 55566);
            }
        }else{
            // The picker result comes back as request 2888 and is handled in onActivityResult.
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            activity.startActivityForResult(pickIntent, 2888);
        }

        return "injectedObject";
    }

    /**Forwards the upload result to the panel*/
    @Override
    public void onUploadResult(int code){
        laneView.sendVaccineResult(code);
    }

    @Override
    public void onUploadStart(){
        laneView.hideHint();
    }
    //endregion

    //region ConnectionTracker.ConnectionListener
    @Override
    public void onConnectionStart(){
        super.onStart();
        callManager.logGeofence("Start Connection");
        laneView.onStop();
    }
    @Override
    public void onError(int typeError, String message) {
        // Retry looks at callState: 2 repeats the emergency call, and any other value reruns
        // startCallFlow(false). The spinner is turned off, and a call started by preselectStudents
        // reports -99 to its listener.
        callManager.logGeofence("Connection error");
        AnalyticsTracker.getInstance().trackEvent(activity.getApplicationContext(), "Connection Error", "Connection", AppSession.getInstance().getUser().getUserID());
        laneView.showSnackbarAction(getString(R.string.S_Connection_Error_Title), getString(R.string.S_Connection_Error_Retry), new Callable<Void>() {
            @Override
            public Void call() {
                if(callState == 2){
                    callEmergencyNumber();
                }else if(callState == 1){
                    startCallFlow(false);
                }else{
                    startCallFlow(false);
                }
                return null;
            }
        });
        laneView.setLoading(false);
        if (submitting) {
            callbackListener.onStatusChanged(-99);
        }
    }

    @Override
    public  int getSelectedCount() {
        return studentCount;
    }
    //endregion

    /**
     * Go to Student Info
     * @param studentID id of the student
     * */
    @Override
    public void onDetailsClicked(String studentID) {
        // Opens the photo screen for this student.
        AppLogger.log(LogTags.getTag(), studentID+" = studentID ");
        Intent intent = new Intent(activity, AddPhotoGuardian.class);
        intent.putExtra("isStudentPhoto", true);
        intent.putExtra("studentID", studentID);
        getActivity().startActivity(intent);
    }

    @Override
    public void setSelectedCount(int count) {
        // checkedCount decides whether onActionClicked auto-selects students; the button text
        // follows the count.
        checkedCount = count;
        laneView.updateCallButtonText(count);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 reruns the tutorial check, 2 with result code 2 takes the chosen
        // vehicle, and 2888 uploads the picked photo or reports -90.
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1){ //time to do tutorial
            showTutorialIfNeeded();
        }else if (requestCode == 2) {
            if(resultCode == 2) {
                // The vehicle comes from the vehicleSelected parcelable inside bundleInfo; on an
                // exception the previous vehicle stays.
                Bundle bundle = data.getBundleExtra("bundleInfo");
                if (bundle != null) {
                    try {
                        selectedVehicle = bundle.getParcelable("vehicleSelected");
                        laneView.showVehicleInfo(selectedVehicle);
                    } catch (Exception e) {
                        AppLogger.log(LogTags.getTag(), e.toString());
                    }
                }
            }
        }else if(requestCode == 2888){
            if (resultCode == Activity.RESULT_OK) {
                // Uploads with the photoKey and photoType stored by postMessage and the session's
                // guardian id.
                Uri uri = data.getData();
                String guardianID = AppSession.getInstance().getUser().getGuardianID();
                Bitmap bitmap = getBitmapFromUri(uri);
                callManager.uploadVaccineProof(bitmap,photoKey,photoType,guardianID);
            } else {
                laneView.sendVaccineResult(-90);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle saveInstanceState) {
        // The saved state passed to super is null. Order matters: the activity and panel come
        // first, because CallManager, the location controller and buildView all use them.
        super.onCreateView(inflater, viewGroup, null);
        activity = getActivity();
        laneView = new PickupPanel((FragmentActivity) activity);
        laneView.setCallbacks(this);

        callManager = new CallManager(activity);
        callManager.setCallback(this);

        locationController = new ManageLocationController(activity, laneView, this, callManager);
        locationController.registerConnectivityReceivers(activity.getApplicationContext());

        // getOrLoadUser fills the session when it is empty; later code here uses getUser and
        // relies on that load.
        UserBeans userBeans = AppSession.getInstance().getOrLoadUser(activity.getApplicationContext());
        selectedVehicle = userBeans.getVehiclesParent();
        boolean isGameActivated = userBeans.getSettings().getAllowGamification() == 1;
        String gameUrl = callManager.getGamificationUrl(activity);
        View rootView = laneView.buildView(inflater,isGameActivated,gameUrl,
                this, this, this,this);
        studentCount = 0;
        callManager.loadStudentPhotos();
        connectionTracker = new ConnectionTracker();
        connectionTracker.setListener(this);
        waitingAreas = new ArrayList<>();
        callManager.logGeofence("ON Creating Activity");
        locationController.setupLocation();
        showTutorialIfNeeded();

        // This is shown before laneInfo is loaded, for a tapped call result notification
        // (SessionManager.setNotificationOpen).
        if(AppSession.getInstance().isCallsPending()){
            showCalledStudentsHtml();
        }
        laneInfo = callManager.getLastCallInfo();

        // The driving mode comes from the last saved call, so a walk stays a walk on the next
        // visit.
        driving = laneInfo.isDriving();

        // For each student, the first gate entry with the same id decides. The gate comes back
        // only if the waiting area is unchanged, and the break ends the search either way.
        for (StudentBeans studentBeans: userBeans.getStudents()) {
            for (LaneLastCallInfoBeans.GateInfo gateInfo: laneInfo.getGateInfo()) {
                if(studentBeans.getStudentID().equals(gateInfo.getStudentID())){
                    if(studentBeans.getStudentWaitingAreaID().equals(gateInfo.getWaitingAreaID())){
                        studentBeans.setGateSelectedName(gateInfo.getGateName());
                        studentBeans.setGateSelectedID(gateInfo.getGateID());
                    }
                    break;
                }
            }
        }
        // The first screen always opens with the confirmation bar hidden.
        laneView.bindStudentList(userBeans.getStudents(), userBeans.getWaitingArea());
        laneView.setActionButtonsEnabled(driving);
        laneView.setBottomBarVisible(false);
        secondScreenShown = false;
        laneView.showVehicleInfo(selectedVehicle);

        // The alert shows only if some student has restrictClassToday at 1, but the static flag is
        // set either way, so the check runs once per process.
        if(!covidPopupShown && userBeans.getSettings().getAllow_covid19_tests() == 1){
            boolean isRestricted = false;
            for(StudentBeans studentBeans: AppSession.getInstance().getUser().getStudents()){
                if(studentBeans.getRestrictClassToday() ==1){
                    isRestricted = true;
                    break;
                }
            }
            if(isRestricted){
                laneView.showAlertDialog("", getString(R.string.S_Dialog_COVID));
            }
            covidPopupShown = true;
        }
        return rootView;
    }
    @Override
    public void onDestroyView() {
        // Clears the geofence flag and unregisters the receivers that onResume registers.
        super.onDestroyView();
        setGeofenceActive(false);
        activity.unregisterReceiver(photoUpdateReceiver);
        activity.unregisterReceiver(vehicleUpdateReceiver);
    }

    /*
        Location Listener to check location
    */

    /**
     * Update MapView and stop the connection tracker while the geofence is active
     * @param  location new location from user
     */
    @Override
    public void onLocationChanged(Location location) {
        // While the geofence flag is set, each update stops the connection tracker. The location
        // is still stored for checkLocationStatus and onEmergencyButton.
        if(isGeofenceActive()){
            stopLocationUpdates();
        }
        AppSession.getInstance().setLastLocation(location);
        laneView.updateUserLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Restarts tracking through the location controller when a provider comes back.
        locationController.startLocationTracking(true);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    //region Permissions
    /*
        Request Permissions from user
    * @param requestCode the code of permission, GPS or Storage
     * @param permissions with list of information
     * @param grantResults codes with granted or not*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 55566 is the storage request, so the photo flow is re-entered once granted (a refusal
        // cancels the photo step); every other code belongs to the location controller.
        if (requestCode == 55566) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                postMessage(photoKey, photoType);
            } else {
                laneView.sendVaccineResult(-90);
            }
        } else {
            // Every request code other than 55566 goes to the location controller with its grant
            // results.
            locationController.onRequestPermissionsResult(requestCode, grantResults);
        }
    }
    //endregion

    /**Basic logical to go to Second or First part*/
    @Override
    public boolean isBackAllowed(){
        // On the second screen, back cancels the countdown, closes the bar and returns false so
        // the host does not leave the screen.
        if(secondScreenShown){
            onStudentListChanged();
            laneView.setBottomBarVisible(false);
            secondScreenShown = false;
            return false;
        }

        return true;
    }

    @Override
    public ArrayList<WaitingAreaBeans> getWaitingAreas() {
        return waitingAreas;
    }

    @Override
    public void onPause() {
        super.onPause();
        onStudentListChanged();
        callManager.logGeofence("ON Pause Activity");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen drops any earlier selection, but only once the panel has a
        // student adapter; both counters reset and the list is redrawn.
        laneView.hideHintIfPhotoTaken();
        callManager.logGeofence("ON Resume Activity");
        if(laneView.getStudentCardAdapter() != null){
            for (StudentBeans studentBeans: AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getStudents()) {
                studentBeans.setSelected(false);
            }
            studentCount = 0;
            checkedCount = 0;
            laneView.showStudents(AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getStudents());
        }
        // Runs in both cases, so the call button text matches checkedCount.
        setSelectedCount(checkedCount);
        activity.invalidateOptionsMenu();
        // A photo change seen while away redraws the list once, and the flag is cleared first.
        if(studentPhotoChanged){
            studentPhotoChanged= false;
            laneView.updateStudentList(AppSession.getInstance().getUser().getStudents());
        }
        // Both receivers are registered on every resume, and onDestroyView unregisters them.
        activity.registerReceiver(photoUpdateReceiver, new IntentFilter("UPDATE_STUDENT_PHOTO"));
        activity.registerReceiver(vehicleUpdateReceiver, new IntentFilter("UPDATE_SELECTED_VEHICLE"));
    }
}
