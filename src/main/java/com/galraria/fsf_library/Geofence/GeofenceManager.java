/*
 * Registers Play services geofences around the waiting areas stored in the "GeofencePrefs"
 * preferences, keeps the login and schedule data that the background path needs there, and calls
 * scheduled students through a server request when asked. saveUserData stores the filtered waiting
 * areas, which loadGeofenceAreas turns into regions; addGeofence collects these into geofenceList,
 * and addGeofencesToClient registers them with one cached broadcast PendingIntent. On the calling
 * side, callStudents uses getScheduledStudentsForArea to filter the saved schedule by day and by
 * each area's call-hour window, then posts it. The reply flows through parseCallResponse into the
 * AppSession singleton, then to showCallResult and removeScheduledStudents. Every step also
 * appends to a per-day log file through writeLog.
 */
package com.galraria.fsf_library.Geofence;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Beans.LaneSaveInfo.CallStudentBeans;
import com.galraria.fsf_library.Beans.Beans.LaneSaveInfo.CalledStudentsBeans;
import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.galraria.fsf_library.Beans.Beans.UserBeans;
import com.galraria.fsf_library.Beans.Beans.WaitingAreaBeans;
import com.galraria.fsf_library.Beans.Gson.GetCallStudentJson;
import com.galraria.fsf_library.Beans.PostProcessingEnabler;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.core.AppLogger;
import app.core.AppSession;
import app.core.GeoDistance;
import app.core.LogTags;
import app.core.ServerUrl;
import app.pickup.AppConfig;
import resources.DrawableIds;
import resources.StringIds;
import app.util.AnalyticsTracker;
import app.util.NotificationHelper;
import app.util.VolleyRequest;

/**
 * Doubles as the completion callback for its own addGeofences task, which addGeofencesToClient
 * attaches with addOnCompleteListener(this).
 */
public class GeofenceManager implements OnCompleteListener<Void> {
    /**
     * Static, so it is shared by every instance in the process; this class sets it to true and
     * never clears it, so removeGeofencesWithActivity does its work at most once per process.
     */
    private static boolean removalStarted = false;
    /**
     * Static guard against a second callStudents request while one is in flight; it is cleared in
     * both the success and the error callback.
     */
    private static boolean inConnectionCall = false;
    /**
     * Rebuilt from preferences by addAllGeofences and read by getGeofencingRequest; it is cleared
     * first so repeated resets do not stack duplicate fences.
     */
    private final List<Geofence> geofenceList = new ArrayList<>();
    private GeofencingClient geofencingClient;
    /**
     * Created lazily and then reused, so removal and addition always refer to the same
     * PendingIntent, which is how removeGeofences(PendingIntent) finds the fences added earlier.
     */
    private PendingIntent geofencePendingIntent;
    /**
     * Counts failed callStudents attempts for this instance; nothing in this class resets it, so
     * the budget of 10 retries is spread over the instance's lifetime.
     */
    private int retryCount = 0;
    private Context context;
    /**
     * Filled from the saved "UserToken" preference by getScheduledStudentsForArea and
     * hasScheduleForToday; callStudents falls back to it when AppSession has no user or token.
     */
    private String userToken;

    public GeofenceManager(Context context) {
        this.context = context;
        geofencingClient = LocationServices.getGeofencingClient(context);
    }

    /**
     * Decides whether the current time of day falls in either of the area's two call windows (the
     * M pair or the V pair). It returns true at once when the restriction flag is 0, and false on
     * any parse or other exception.
     */
    private boolean isInsideCallHourInterval(WaitingAreaBeans waitingArea) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        try {
            Date startTimeM = sdf.parse(waitingArea.getStartTimeMTimeZone());
            Date finishTimeM = sdf.parse(waitingArea.getFinishTimeMTimeZone());
            Date startTimeV = sdf.parse(waitingArea.getStartTimeVTimeZone());
            Date finishTimeV = sdf.parse(waitingArea.getFinishTimeVTimeZone());
            // The current time is formatted to "HH:mm" and parsed back so that it lands on the
            // same base day as the parsed window bounds; the comparisons then compare only hours
            // and minutes, at minute precision.
            Date currentDate = sdf.parse(sdf.format(new Date()));

            // A negative compareTo means the bound is earlier than now. For example, with a window
            // of 07:00–08:00 and a time of 07:30, compare1 < 0 and compare2 > 0, so the first
            // window matches.
            int compare1 = startTimeM.compareTo(currentDate);
            int compare2 = finishTimeM.compareTo(currentDate);
            int compare3 = startTimeV.compareTo(currentDate);
            int compare4 = finishTimeV.compareTo(currentDate);
            int restringeHorarioChamada = waitingArea.getRestringeHorarioChamada();

            SimpleDateFormat finalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

            AppLogger.log( LogTags.getTag(), "Check Hour Interval [" + waitingArea.getStartTimeM().getDate() + " ~ " + waitingArea.getFinishTimeM().getDate() + " | " + waitingArea.getStartTimeV().getDate() + " ~ " + waitingArea.getFinishTimeV().getDate() +
                    "] Current Date " + finalFormat.format(currentDate)+
                    " StartTimeM " + finalFormat.format(startTimeM)+
                    " FinishTimeM " + finalFormat.format(finishTimeM)+
                    " StartTimeV " + finalFormat.format(startTimeV)+
                    " FinishTimeV " + finalFormat.format(finishTimeV)+
                    " Compare 1 = " + compare1 +
                    " Compare 2 = " + compare2 +
                    " Compare 3 = " + compare3 +
                    " Compare 4 = " + compare4 +
                    " Restringe = " + restringeHorarioChamada
            );

            writeLog("Check Hour Interval [" + waitingArea.getStartTimeM().getDate() + " ~ " + waitingArea.getFinishTimeM().getDate() + " | " + waitingArea.getStartTimeV().getDate() + " ~ " + waitingArea.getFinishTimeV().getDate() +
                    "] Current Date " + finalFormat.format(currentDate)+
                    " StartTimeM " + finalFormat.format(startTimeM)+
                    " FinishTimeM " + finalFormat.format(finishTimeM)+
                    " StartTimeV " + finalFormat.format(startTimeV)+
                    " FinishTimeV " + finalFormat.format(finishTimeV)+
                    " Compare 1 = " + compare1 +
                    " Compare 2 = " + compare2 +
                    " Compare 3 = " + compare3 +
                    " Compare 4 = " + compare4 +
                    " Restringe = " + restringeHorarioChamada
            );

            // Only a flag of exactly 0 skips the check; any other value applies the windows.
            if (restringeHorarioChamada == 0) {
                return true;
            }
            else if ((compare1 <= 0) && (compare2 >= 0)) {
                AppLogger.log(LogTags.getTag(), "Inside First Hour [" + waitingArea.getStartTimeM().getDate() + " ~ " + waitingArea.getFinishTimeM().getDate() + "]");
                writeLog("Inside First Hour [" + waitingArea.getStartTimeM().getDate() + " ~ " + waitingArea.getFinishTimeM().getDate() + "]");
                return true;
            }
            else if ((compare3 <= 0) && (compare4 >= 0)) {
                AppLogger.log(LogTags.getTag(), "Inside Second Hour [" + waitingArea.getStartTimeV().getDate() + " ~ " + waitingArea.getFinishTimeV().getDate() + "]");
                writeLog("Inside Second Hour [" + waitingArea.getStartTimeV().getDate() + " ~ " + waitingArea.getFinishTimeV().getDate() + "]");
                return true;
            }
            else {
                AppLogger.log( LogTags.getTag(), "Outside Call Hour Interval [" + waitingArea.getStartTimeM().getDate() + " ~ " + waitingArea.getFinishTimeM().getDate() + " | " + waitingArea.getStartTimeV().getDate() + " ~ " + waitingArea.getFinishTimeV().getDate() + "]"
                );
                writeLog("Outside Call Hour Interval [" + waitingArea.getStartTimeM().getDate() + " ~ " + waitingArea.getFinishTimeM().getDate() + " | " + waitingArea.getStartTimeV().getDate() + " ~ " + waitingArea.getFinishTimeV().getDate() + "]"
                );
            }
        } catch (Exception ee) {
            AppLogger.log(LogTags.getTag(), "isInsideWaitingAreaExitHour Exception = " + ee.getLocalizedMessage());
            writeLog("isInsideWaitingAreaExitHour Exception = " + ee.getLocalizedMessage());
            ee.printStackTrace();
        }
        // Reached when neither window matches or when an exception was caught.
        return false;
    }

    /**
     * Rebuilds geofenceList from the waiting areas saved in preferences; regions with a
     * non-positive radius are dropped inside addGeofence.
     */
    private void addAllGeofences() {
        geofenceList.clear();
        for (GeofenceRegion region : loadGeofenceAreas(context)) {
            addGeofence(region);
        }
    }

    /**
     * Deserializes the callStudent reply and replaces the AppSession student list with the
     * students it returns. The return ID only changes what is logged and tracked: 0, -3, -4 and -5
     * each get their own event label, and every other value is logged together with the raw reply.
     */
    private void parseCallResponse(String data) {
        AppLogger.log(LogTags.getTag(), "Parsing response");
        writeLog("Parsing response");

        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);
        // PostProcessingEnabler is registered as a type adapter factory, so any post-processing it
        // provides runs on the beans as they are built.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler()).create();

        GetCallStudentJson response = gson.fromJson(data, GetCallStudentJson.class);

        AppLogger.log(LogTags.getTag(), response.getInfoReturn().getReturnID() + " " + response.getInfoReturn().getReturnDescr());

        // The previous list is cleared even if the reply carries no students, so after a reply
        // with a null list the session has no students.
        AppSession.getInstance().clearStudents();

        if (response.getInfoStudentCall() != null) {
            for (StudentBeans sb : response.getInfoStudentCall()) {
                AppSession.getInstance().addStudent(sb);
            }
        }

        if (response.getInfoReturn().getReturnID() == 0) {
            AnalyticsTracker.getInstance().trackEvent(context, "Calling With Success|0", "Geofence", getStringPref(mPrefs, "userLoggedID", "-1"));
            AppLogger.log(LogTags.getTag(), "Response 0 - Calling With Success");
            writeLog("Response 0 - Calling With Success");
        }
        else if (response.getInfoReturn().getReturnID() == -3) {
            AppLogger.log(LogTags.getTag(), "Response -3 - Calling With Success");
            writeLog("Response -3 - Calling With Success");
            AnalyticsTracker.getInstance().trackEvent(context, "Calling With Success|-3", "Geofence", getStringPref(mPrefs, "userLoggedID", "-1"));
        }
        else if (response.getInfoReturn().getReturnID() == -4) {
            AppLogger.log(LogTags.getTag(), "Response -4 - Calling With Success");
            writeLog("Response -4 - Calling With Success");
            AnalyticsTracker.getInstance().trackEvent(context, "Calling With Success|-4", "Geofence", getStringPref(mPrefs, "userLoggedID", "-1"));
        }
        else if (response.getInfoReturn().getReturnID() == -5) {
            AppLogger.log(LogTags.getTag(), "Response -5 - Calling With Success");
            writeLog("Response -5 - Calling With Success");
            AnalyticsTracker.getInstance().trackEvent(context, "Calling With Success|-5", "Geofence", getStringPref(mPrefs, "userLoggedID", "-1"));
        } else {
            AppLogger.log(LogTags.getTag(), "Unknown Response ");
            writeLog("Unknown Response  = " + data);
            AnalyticsTracker.getInstance().trackEvent(context, "Calling With Success|Unknown response", "Geofence", getStringPref(mPrefs, "userLoggedID", "-1"));
        }
    }

    /**
     * Builds one notification from the students in AppSession. studentCallCode starts at -55,
     * which marks that no student has been seen yet. After the loop it holds the last student's
     * code, and multipleStudents is 1 if any two students had different codes. With no students,
     * the code stays -55 and the default message is shown.
     */
    private void showCallResult() {
        NotificationHelper mNotificationHelper = new NotificationHelper(context);
        StringBuilder messageSingleStudent = new StringBuilder();
        int studentCallCode = -55;
        int multipleStudents = 0;
        int isGoingToSchool = 0;

        // Example: student A with code 0 followed by B with code -1 sets multipleStudents to 1 and
        // leaves studentCallCode at -1. Both get a "name - message" line, and the notification is
        // sent with 3 as its third argument.
        for (StudentBeans call : AppSession.getInstance().getStudents()) {
            int callCode = Integer.parseInt(call.getCallCode());
            isGoingToSchool = call.getIsGoingToSchool();

            if (callCode != studentCallCode) {
                if (studentCallCode != -55) {
                    multipleStudents = 1;
                }
                studentCallCode = callCode;
            }

            // This tests the current student's code, so per-student lines are kept for codes from
            // -4 upward and skipped for -5 and lower.
            if (studentCallCode > -5) {
                messageSingleStudent.append(call.getName()).append(" - ");
                messageSingleStudent.append(getCallMessage(callCode, false, call.getExitHour(), call.getIsGoingToSchool()));
                messageSingleStudent.append("\n\n");
            }
        }

        // When every student shares one code other than -4, the per-student list is replaced by a
        // single message for that code, using the last student's going-to-school value. For an all
        // -4 group the list is kept, because each line carries its own exit hour.
        if ((multipleStudents == 0) && (studentCallCode != -4)) {
            messageSingleStudent = new StringBuilder(getCallMessage(studentCallCode, false, "", isGoingToSchool));
        }

        // Codes 0 and 1 pass 2 as the helper's third argument and every other code passes 3; the
        // last argument is 1 in both cases.
        if (studentCallCode != 0 && studentCallCode != 1) {
            mNotificationHelper.showNotification(AppConfig.appName, messageSingleStudent.toString(), 3, 1);
        } else {
            mNotificationHelper.showNotification(AppConfig.appName, messageSingleStudent.toString(), 2, 1);
        }
    }

    /**
     * The argument is only used for the empty check; the request itself is built from the
     * geofenceList field by getGeofencingRequest, and both callers pass that field.
     */
    private void addGeofencesToClient(List<Geofence> geofenceList) {
        if (geofenceList.isEmpty()) return;
        // Fine location is always required, and background location is also required from Android
        // 10 (Q) on; without them nothing is registered and only a log line is written.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // The success and failure listeners log here, and onComplete logs the same outcome a
            // second time.
            geofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            writeLog("Adding Geofences with success on geoFencingClient");
                            AppLogger.log(LogTags.getTag(), "Adding Geofences with success on geoFencingClient");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            writeLog("Fail adding geofence");
                            AppLogger.log(LogTags.getTag(), "Fail adding geofence");
                        }
                    })
                    .addOnCompleteListener(this);
        } else {
            writeLog("Dont have permission to set Geofences");
            AppLogger.log(LogTags.getTag(), "Dont have permission to set Geofences");
        }
    }

    /**
     * Turns one region into a circular Play services geofence that reports both enter and exit,
     * never expires, and is identified by the region's request ID, which is what later transitions
     * carry back.
     */
    private void addGeofence(GeofenceRegion region) {
        // Zero or negative radii are skipped, so an area with no distance configured produces no
        // fence.
        if (region.getRadius() <= 0) return;
        writeLog("ADDING Geofence" + region.getKey() + " - " + region.getRequestId());
        Geofence mGeofence = new Geofence.Builder()
                .setCircularRegion(region.getCenter().latitude, region.getCenter().longitude, region.getRadius())
                .setRequestId(region.getRequestId())
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
        geofenceList.add(mGeofence);
    }

    /**
     * Returns the cached intent if there is one; otherwise it creates a broadcast to
     * StartAppAfterFarFence with request code 0.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (geofencePendingIntent != null)  return geofencePendingIntent;

        writeLog("ADDING Broadcast");

        Intent intent = new Intent(context, StartAppAfterFarFence.class);
        // From Android 12 (S) a PendingIntent must declare its mutability, and it has to be
        // mutable so that Play services can add the geofencing event extras to the broadcast;
        // older versions use FLAG_UPDATE_CURRENT.
        int flag = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE;
        }
        else{
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, flag);

        return geofencePendingIntent;
    }

    /**
     * Wraps the current geofenceList into a single request; it must run after addAllGeofences has
     * filled the list.
     */
    private GeofencingRequest getGeofencingRequest() {
        writeLog("STARTING  getGeofencingRequest");
        GeofencingRequest.Builder mBuilder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a fence the device is already inside fires an enter
        // transition right after it is registered.
        mBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        mBuilder.addGeofences(geofenceList);
        return mBuilder.build();
    }

    /**
     * Returns the default when the key is missing, and "" when the lookup yields null, so callers
     * can compare with equals("") without a null check.
     */
    private static String getStringPref(SharedPreferences sp,
                                        String name, String def) {
        String p = sp.getString(name, def);
        if (p == null) {
            return "";
        } else {
            return p;
        }
    }

    /**
     * Maps a call code to the localized text. Codes 0 and 1 choose between the called and
     * going-to-school texts, -1 and -3 share the same text, and any unlisted code gets the default
     * message. The singleStudent flag picks the single variants; both callers here pass false.
     */
    private String getCallMessage(int callCode, Boolean singleStudent, String hour, int isGoingToSchool) {
        switch (callCode) {
            case 0:
            case 1:
                if (isGoingToSchool == 0) {
                    return singleStudent ?
                            context.getString(StringIds.calledSingleMessage) : context.getString(StringIds.calledMessage);
                } else {
                    return singleStudent ?
                            context.getString(StringIds.calledGoingToSchoolSingleMessage) : context.getString(StringIds.calledGoingToSchoolMessage);
                }
            case -1:
            case -3:
                return singleStudent ?
                        context.getString(StringIds.callCodeMinus1SingleMessage) : context.getString(StringIds.callCodeMinus1Message);
            case -2:
                return context.getString(StringIds.callCodeMinus2Message);
            case -4:
                // The "%s" placeholder is replaced by a plain string replace, not by format, so an
                // empty hour leaves a blank in the message.
                return singleStudent ?
                        context.getString(StringIds.callCodeMinus4SingleMessage).replace("%s", hour) : context.getString(StringIds.callCodeMinus4Message).replace("%s", hour);
            case -5:
                // With singleStudent set, a -5 code yields an empty string.
                return singleStudent ?
                        "" : context.getString(StringIds.callCodeMinus5Message);
            default:
                return context.getString(StringIds.defaultCallMessage);
        }
    }

    /**
     * Returns the next call start for one area: today's M start if it has not passed yet,
     * otherwise today's V start, otherwise tomorrow's M start. It returns null if parsing fails.
     */
    private Date getNextCallDate(WaitingAreaBeans waitingArea) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date startTimeM = sdf.parse(waitingArea.getStartTimeMTimeZone());
            Date startTimeV = sdf.parse(waitingArea.getStartTimeVTimeZone());
            Date currentDate = sdf.parse(sdf.format(new Date()));

            int compare1 = startTimeM.compareTo(currentDate);
            int compare2 = startTimeV.compareTo(currentDate);

            // compare1 >= 0 means the M start is at or after the current minute. Example: with M
            // 07:30, V 14:00 and a time of 13:00, the M start has passed and today 14:00 is
            // returned; at 15:00 both have passed and tomorrow at 07:30 is returned.
            if (compare1 >= 0) {
                return sdf3.parse(sdf2.format(new Date()) + " " + waitingArea.getStartTimeMTimeZone() + ":00");
            } else if (compare2 >= 0) {
                return sdf3.parse(sdf2.format(new Date()) + " " + waitingArea.getStartTimeVTimeZone() + ":00");
            } else {
                // Tomorrow is computed with Calendar.add, so the change of month or year is
                // handled when the date string is built.
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.DATE, 1);

                return sdf3.parse(sdf2.format(c.getTime()) + " " + waitingArea.getStartTimeMTimeZone() + ":00");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults to true when the preference has never been written.
     */
    public boolean isNotificationFenceActive() {
        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);

        boolean result = mPrefs.getBoolean("GeofenceNotificationActive", true);
        writeLog("Notification Fence Active " + result);
        AppLogger.log(LogTags.getTag(), "Notification Fence Active " + result);

        return result;
    }

    /**
     * Reads the saved areas through the given context but checks each one with
     * isInsideCallHourInterval. It returns false when nothing is saved, and true as soon as one
     * area is inside a call window.
     */
    boolean isInsideAnyCallHour(Context mContext) {
        SharedPreferences totalPrefs = mContext.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);

        final String json = getStringPref(totalPrefs, "allWaitingAreas", "");
        if (json.equals("")) return false;
        Type type = new TypeToken<ArrayList<WaitingAreaBeans>>() {
        }.getType();

        ArrayList<WaitingAreaBeans> allWaitingArea = new Gson().fromJson(json, type);

        for (WaitingAreaBeans w : allWaitingArea) {
            if (isInsideCallHourInterval(w)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Calendar.getInstance uses the device's default time zone and locale, so the result follows
     * the device clock.
     */
    boolean isWeekend() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
    }

    /**
     * Logs the message and appends it, prefixed with a timestamp, to a file in the app's private
     * storage named after the date part, e.g. "2024-03-07_log_location.log", so each day gets its
     * own file. Any failure is swallowed after logging, so callers never see an exception from
     * here.
     */
    public void writeLog(String status) {
        FileOutputStream outputStream;
        try {
            AppLogger.log(LogTags.getTag(), status);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String currentDateandTime = sdf.format(new Date());

            status = "\n[" + currentDateandTime + "] : " + status;
            // The timestamp has the form "yyyy-MM-dd HH:mm:ss", so splitting on the space yields
            // just the date.
            String fileName = currentDateandTime.split(" ")[0] + "_log_location.log";

            // MODE_APPEND keeps the day's earlier entries; the stream is opened and closed for
            // every message.
            outputStream = context.openFileOutput(fileName, Context.MODE_APPEND);
            outputStream.write(status.getBytes());
            outputStream.close();
        } catch (Exception e) {
            AppLogger.log(LogTags.getTag(), "Fail storing file");
            AppLogger.log(LogTags.getTag(), "makeGeofenceLog Exception = " + e.toString());
        }
    }

    /**
     * Removes geofences, which stops further notifications when the device enters the transition
     * areas; when resetAll is set, the geofences are added again afterwards.
     */
    public void removeGeofences(boolean resetAll) {
        // Removal is asynchronous; the re-add in the success callback only runs once the old
        // fences are gone, so old and new fences never overlap.
        geofencingClient.removeGeofences(getGeofencePendingIntent()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                AppLogger.log(LogTags.getTag(), "Removing Geofences with Success");
                writeLog("Removing Geofences with Success");

                // Without resetAll, only the removal happens; nothing is re-registered.
                if (resetAll) {
                    addAllGeofences();
                    addGeofencesToClient(geofenceList);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                writeLog("Fail Removing Geofences ");
                AppLogger.log(LogTags.getTag(), "Fail removing geofence ");
            }
        });
    }

    /**
     * Keeps only the scheduled students who have not yet received a call result of 0, 1, -1, -3 or
     * -4 in the current AppSession list. It then rewrites the schedule, its area IDs and its day.
     * Example: with A and B scheduled, A answered 0 and B answered -2, only B stays scheduled.
     */
    public void removeScheduledStudents() {
        AppLogger.log(LogTags.getTag(), "Remove Schedule Students! ");
        Gson gson = new Gson();
        String json = "";
        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        json = getStringPref(mPrefs, "ScheduleStudents", "");
        // An empty schedule returns early, so ScheduleDate is not refreshed in that case.
        if (json.equals("")) return;

        boolean existingStudent = false;

        CalledStudentsBeans students = new CalledStudentsBeans();

        try {
            // If parsing throws partway, students holds only what was collected before the error,
            // and that partial set is still saved below.
            for (CallStudentBeans sb : gson.fromJson(json, CalledStudentsBeans.class).getStudentBeans()) {
                existingStudent = false;
                for (StudentBeans currentSb : AppSession.getInstance().getStudents()) {
                    if (sb.getStudentID().equals(currentSb.getStudentID())) {
                        // Codes are compared as strings, so a value such as " 0" would not match.
                        if (currentSb.getCallCode().equals("0") || currentSb.getCallCode().equals("1") || currentSb.getCallCode().equals("-1") ||
                                currentSb.getCallCode().equals("-3") || currentSb.getCallCode().equals("-4")) {
                            existingStudent = true;
                        }
                    }
                }
                if (!existingStudent) {
                    students.addStudent(sb.getStudentID(), sb.getGateSelectedID(), sb.getStudentWaitingAreaID(), true);
                }
            }
        } catch (Exception e) {
            writeLog("Error parse Gson [" + json + "] - Cleaning Students " + e.getLocalizedMessage());
            AppLogger.log(LogTags.getTag(), "Error parse Gson [" + json + "] - Cleaning Students " +
                    e.getLocalizedMessage());
        }

        // The schedule date is reset to today's day of month, so the remaining students stay
        // callable for the rest of the day.
        prefsEditor.putString("ScheduleStudents", gson.toJson(students));
        prefsEditor.putString("WaitingAreaScheduleStudents", students.getWaitingAreaIDs());
        String todayDay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        prefsEditor.putString("ScheduleDate", todayDay);

        writeLog("Still Schedule Day [" + todayDay + "] Students [" + students.getStudentIDs() + "] WaitingArea [" + students.getWaitingAreaIDs() + "]");
        AppLogger.log(LogTags.getTag(), "Still Schedule Day [" + todayDay + "] Students [" + students.getStudentIDs() + "] WaitingArea [" + students.getWaitingAreaIDs() + "]");

        prefsEditor.apply();
    }

    /**
     * Stores the user ID and the list of waiting areas that have the fence switched on
     * (turnOnFence == 1) and are assigned to at least one of the user's students. With null data
     * nothing is written, and the previously saved areas stay in place.
     */
    public void saveUserData(UserBeans data) {
        writeLog("Saving Data pos login");
        AppLogger.log(LogTags.getTag(), "Saving Data pos login");

        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        ArrayList<WaitingAreaBeans> waitingAreaList = new ArrayList<>();

        if (data != null) {
            prefsEditor.putString("userLoggedID", data.getUserID());

            // For each student, only the first area whose ID matches that student's area ID is
            // considered; the break below stops the inner search there.
            for (StudentBeans sb : data.getStudents()) {
                for (WaitingAreaBeans wa : data.getWaitingArea()) {
                    if (wa.getId().equals(sb.getStudentWaitingAreaID())) {
                        if (wa.getTurnOnFence() == 1) {
                            // Duplicates are filtered with contains, so whether two students
                            // sharing an area add it once depends on WaitingAreaBeans equality.
                            if (!waitingAreaList.contains(wa)) {
                                waitingAreaList.add(wa);
                            }
                        }
                        else if (wa.getTurnOnFence() == 0) {
                            if (!wa.isAdded()) {
                                writeLog("Waiting Area [" + wa.getId() + " - " + wa.getName() + "] is with fence unactivated in server");
                                AppLogger.log(LogTags.getTag(), "Waiting Area [" + wa.getId() + " - " + wa.getName() + "] is with fence activated in server");
                            }
                        }
                        break;
                    }
                }
            }

            final Gson gson = new Gson();
            String json = gson.toJson(waitingAreaList);

            AppLogger.log(LogTags.getTag(), json);
            // This key feeds loadGeofenceAreas, estimateArrivalSeconds, the call-hour checks and
            // getScheduledStudentsForArea.
            prefsEditor.putString("allWaitingAreas", json);
        }

        prefsEditor.apply();
    }

    /**
     * Stores the current time at minute precision, or "" when forceReset is set;
     * isGeofenceHourExpired reads this value and treats "" as already expired.
     */
    void saveGeofenceHour(boolean forceReset) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy HH:mm", Locale.US);

        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        if (forceReset) {
            prefsEditor.putString("GeofenceHour", "");
        } else {
            prefsEditor.putString("GeofenceHour", sdf.format(new Date()));
        }

        prefsEditor.apply();
    }

    public void setNotificationFenceActive(boolean status) {
        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        writeLog("Change status NotificationFence " + status);
        AppLogger.log(LogTags.getTag(), "Change status NotificationFence " + status);

        prefsEditor.putBoolean("GeofenceNotificationActive", status);
        prefsEditor.apply();
    }

    /**
     * Saves everything the background call path needs without a live session: the scheduled
     * students, their area IDs, today's day of month, the session token and user ID, the cached
     * server URL, and the driving flag and vehicle ID. It requires AppSession to hold a user;
     * otherwise getUser() returns null and the token lookup throws.
     */
    public void saveSchedule(CalledStudentsBeans sb, boolean isDriving, int vehicleBeansID) {
        final Gson gson = new Gson();
        String waitingAreaSchedule = sb.getWaitingAreaIDs();
        String json = gson.toJson(sb);

        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString("ScheduleStudents", json);
        prefsEditor.putString("WaitingAreaScheduleStudents", waitingAreaSchedule);


        // Only the day of month is stored, so the later checks compare day numbers such as "7" and
        // not full dates.
        String todayDay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        prefsEditor.putString("ScheduleDate", todayDay);
        prefsEditor.putString("UserToken", AppSession.getInstance().getUser().getToken());
        prefsEditor.putString("userLoggedID", AppSession.getInstance().getUser().getUserID());
        prefsEditor.putString("URL", ServerUrl.getCachedString(context));
        prefsEditor.putBoolean("isDriving", isDriving);
        prefsEditor.putInt("vehicleBeansID", vehicleBeansID);

        writeLog("Schedule Day [" + todayDay + "] Students [" + json + "] WaitingArea [" + waitingAreaSchedule + "]");
        AppLogger.log(LogTags.getTag(), "Schedule Day [" + todayDay + "] Students [" + json + "] WaitingArea [" + waitingAreaSchedule + "]");

        prefsEditor.apply();

        // Clearing GeofenceHour makes isGeofenceHourExpired return true right after a new schedule
        // is saved.
        saveGeofenceHour(true);
    }

    /**
     * Re-registers all fences using listeners scoped to the activity, so the callbacks are removed
     * once the activity stops. The static removalStarted flag allows this only on the first call
     * in the process.
     */
    public void removeGeofencesWithActivity(Activity activity) {
        if (!removalStarted) {
            removalStarted = true;

            geofencingClient.removeGeofences(getGeofencePendingIntent()).addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    AppLogger.log(LogTags.getTag(), "Removing Geofences");
                    writeLog("Removing Geofences ");
                    addAllGeofences();
                    addGeofencesToClient(geofenceList);
                }
            }).addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    writeLog("Fail Removing Geofences ");
                    AppLogger.log(LogTags.getTag(), "Fail removing geofence ");
                }
            });
        }
    }

    /**
     * Calls removeGeofences(true), so the fences are removed and then rebuilt from preferences,
     * not left removed.
     */
    public void removeAllGeofences() {
        AppLogger.log(LogTags.getTag(), "Removing Geofences");
        writeLog("Removing Geofences ");

        removeGeofences(true);
    }

    /**
     * Looks up the students due for the given comma-separated area IDs and, if there are any,
     * posts them to "v1/user/callStudent" under the saved URL. Success replaces the session
     * students, shows the result and prunes the schedule. An error retries through this same
     * method up to 10 times per instance and then shows a connection-error notification.
     */
    public void callStudents(String waitingAreaId) {
        // Passing false means the entry-time stamps made during the lookup are not saved; this
        // call also refreshes userToken from preferences.
        String callStudents = getScheduledStudentsForArea(waitingAreaId, false);

        AppLogger.log(LogTags.getTag(), "Calling students from waitingArea " + waitingAreaId + " " + callStudents);
        writeLog("Calling students from waitingArea " + waitingAreaId + " " + callStudents);

        if (!callStudents.equals("")) {
            AppLogger.log(LogTags.getTag(), "Calling students: " + callStudents);
            writeLog("Calling students: " + callStudents);

            SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);

            // The defaults are isDriving true and vehicle -1, so with no saved schedule a
            // "vehicle_parents_id" of -1 is sent.
            boolean isDriving = mPrefs.getBoolean("isDriving", true);
            int vehicleBeansID = mPrefs.getInt("vehicleBeansID", -1);

            // This event is tracked before the in-flight guard, so it is recorded even when the
            // request is then skipped.
            AnalyticsTracker.getInstance().trackEvent(context, "Calling students (Connection)", "Geofence", getStringPref(mPrefs, "userLoggedID", "-1") + "|" + callStudents);
            // The URL is the saved base plus the path; with no saved URL the path alone is
            // requested.
            String requestURL = getStringPref(mPrefs, "URL", "") + "v1/user/callStudent";

            ArrayList<String> listValues = new ArrayList<>();
            ArrayList<String> listId = new ArrayList<>();

            AppLogger.log(LogTags.getTag(), "StudentIDs: " + callStudents);
            listValues.add(callStudents);
            listId.add("studentsIDs");

            listValues.add("1");
            listId.add("isJsonInfo");

            AppLogger.log(LogTags.getTag(), "isDriving: " + isDriving);
            listValues.add(isDriving ? "1" : "0");
            listId.add("is_driving");

            if (isDriving) {
                AppLogger.log(LogTags.getTag(), "vehicle_parents_id: " + vehicleBeansID);
                listValues.add(vehicleBeansID + "");
                listId.add("vehicle_parents_id");
            }

            writeLog("Build Connection Info [" + callStudents + "]");
            AppLogger.log(LogTags.getTag(), "Build Connection Info");

            VolleyRequest request = new VolleyRequest(context);
            // The live session token is preferred; the token saved by saveSchedule is used when
            // the app has no logged-in user.
            if ((AppSession.getInstance().getUser() != null) && (AppSession.getInstance().getUser().getToken() != null)) {
                request.setToken(AppSession.getInstance().getUser().getToken());
            } else {
                request.setToken(userToken);
            }


            // While another request is in flight, this call sends nothing and is not queued.
            if (!inConnectionCall) {
                inConnectionCall = true;
                request.setListener(new VolleyRequest.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The flag is cleared before any processing, so a failure in parsing or in
                        // the notification does not leave calls blocked.
                        inConnectionCall = false;

                        AppLogger.log(LogTags.getTag(), result);

                        AppSession.getInstance().clearStudents();

                        parseCallResponse(result);
                        showCallResult();
                        removeScheduledStudents();
                    }

                    @Override
                    public void onError(int statusCode, VolleyError error) {
                        inConnectionCall = false;

                        writeLog("Connection Error Calling students " + statusCode);
                        AnalyticsTracker.getInstance().trackEvent(context, "Connection Error Calling students (Connection)", "Geofence", getStringPref(mPrefs, "userLoggedID", "-1") + "|" + callStudents);

                        AppLogger.log(LogTags.getTag(), "Geofence - Connection Error!");

                        // Each retry recomputes the student list, so once the day changes or the
                        // call window closes, a retry finds no students and stops without a
                        // request.
                        if (retryCount < 10) {
                            retryCount++;
                            callStudents(waitingAreaId);
                        } else {
                            NotificationHelper mNotificationHelper = new NotificationHelper(context);
                            mNotificationHelper.showNotification(AppConfig.appName, context.getResources().getString(StringIds.connectionErrorMessage), 3, 0);
                        }
                    }

                    @Override
                    public void onStart() {
                        AppLogger.log(LogTags.getTag(), "Starting Connection!");
                        writeLog("Starting Connection");
                    }
                });

                request.request(requestURL, listValues, listId);
            }
        } else {
            AppLogger.log(LogTags.getTag(), "Without students to call");
            writeLog("Without students to call");
            AppLogger.log(LogTags.getTag(), "Without students to call");
        }
    }

    /**
     * Reads only cached last-known fixes and never requests a new one, trying the network, then
     * GPS, then the passive provider. It returns null without fine-location permission or when no
     * provider has a cached fix.
     */
    public Location getCurrentLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        writeLog("Start Track Location | isGPSEnabled = " + isGPSEnabled);

        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        writeLog("Start Track Location | isNetworkEnabled = " + isNetworkEnabled);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = null;

            // A disabled provider is not queried; the passive provider is queried whenever the
            // first two gave nothing.
            if (isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (location == null && isGPSEnabled) {
                writeLog("Start Track Location |  NETWORK_PROVIDER Null ");
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } else if (location != null) {
                writeLog("Start Track Location | NETWORK_PROVIDER IS OK " + location.getLatitude() + " | " + location.getLongitude());
            }

            if (location == null) {
                writeLog("Start Track Location | GPS_PROVIDER  Null ");
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            } else {
                writeLog("Start Track Location | GPS_PROVIDER IS OK " + location.getLatitude() + " | " + location.getLongitude());
            }

            if (location == null) {
                writeLog("Start Track Location | PASSIVE_PROVIDER Null ");
            } else {
                writeLog("Start Track Location | PASSIVE_PROVIDER IS OK " + location.getLatitude() + " | " + location.getLongitude());
            }

            return location;
        } else {
            writeLog("Fine Location is not Enabled ");
        }

        return null;
    }

    /**
     * Diagnostic only: it writes the location setting, power-save mode and the fine and background
     * permission states to the log file. It uses the given context for system services and changes
     * nothing.
     */
    public void logLocationStatus(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            if (lm.isLocationEnabled()) {
                writeLog("Location is TRUE ");
            } else {
                writeLog("Location is NOT TRUE ");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Before Android 9 (P) the location switch is read from the secure setting
            // LOCATION_MODE, where any value other than off counts as enabled.
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);

            if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                writeLog("Location is TRUE ");
            } else {
                writeLog("Location is NOT TRUE ");
            }
        } else {
            writeLog("SDK IS VERY OLD -  " + Build.VERSION.SDK_INT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            boolean result = pm.isPowerSaveMode();
            writeLog("Power Safe Mode - " + result);
        }

        AppLogger.log(LogTags.getTag(), " ManageLocationController - Start to Manage Location");

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            writeLog("ManageLocationController - ACCESS_FINE_LOCATION NOT GRANTED");
        } else {
            writeLog("ManageLocationController - ACCESS_FINE_LOCATION GRANTED");

        }

        // Below Android 10 (Q) background location is reported as granted, because it is not a
        // separate permission there.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            writeLog("ManageLocationController - ACCESS_BACKGROUND_LOCATION NOT GRANTED");
        } else {
            writeLog("ManageLocationController - ACCESS_BACKGROUND_LOCATION GRANTED");
        }
    }

    /**
     * Runs after either of the add listeners fires, because it is attached last to the same task.
     */
    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            writeLog("Adding Geofences with success on geoFencingClient");
            AppLogger.log(LogTags.getTag(), "Adding Geofences with success on geoFencingClient");
        } else {
            writeLog("Fail adding geofence ");
            Log.w(LogTags.getTag(), "Fail adding geofence ");
        }
    }

    /**
     * Finds the distance in meters to the nearest saved area and converts it to seconds. Under
     * 3000 m, or with no saved areas, it returns 600. Otherwise it returns km × 3.84 × 60; e.g.
     * 5000 m gives 5 × 3.84 = 19.2 minutes, which is 1152 seconds.
     */
    public int estimateArrivalSeconds(Location currentLocation) {
        double bestWaitingArea = 0;
        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);

        final String json = getStringPref(mPrefs, "allWaitingAreas", "");
        Type type = new TypeToken<ArrayList<WaitingAreaBeans>>() {
        }.getType();

        ArrayList<WaitingAreaBeans> allWaitingAreas = json.equals("") ? new ArrayList<>() : new Gson().fromJson(json, type);
        for (WaitingAreaBeans wa : allWaitingAreas) {
            // Unlike the two region loaders, this loop does not skip areas whose latitude is
            // "-150", and a non-numeric coordinate throws NumberFormatException.
            double distance = GeoDistance.distanceKm(currentLocation.getLatitude(), currentLocation.getLongitude(), Double.parseDouble(wa.getLatitude()), Double.parseDouble(wa.getLongitude()));
            distance *= 1000; //CONVERT TO METERS
            // 0 doubles as "no area seen yet", so the first area's distance is always taken and
            // then only smaller ones replace it.
            if (distance < bestWaitingArea || bestWaitingArea == 0) {
                bestWaitingArea = distance;
            }
        }

        if (bestWaitingArea < 3000)
            return 600;

        return (int) (((bestWaitingArea / 1000) * 3.84) * 60);
    }

    /**
     * Builds two regions per usable area, both around the same center: one with getDistance and
     * last argument 0, and one with getDistanceFence and last argument 1. Areas whose latitude
     * string is "-150" are skipped. The regions come back in the order the areas are stored.
     */
    public ArrayList<GeofenceRegion> loadGeofenceAreas(Context context) {
        ArrayList<GeofenceRegion> waitingAreaData = new ArrayList<>();
        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String json = "";
        json = getStringPref(mPrefs, "allWaitingAreas", "");

        if (json.equals("")) return waitingAreaData;

        ArrayList<WaitingAreaBeans> allWaitingArea = gson.fromJson(json, new TypeToken<ArrayList<WaitingAreaBeans>>() {
        }.getType());

        for (WaitingAreaBeans w : allWaitingArea) {
            if (!w.getLatitude().equals("-150")) {
                AppLogger.log(LogTags.getTag(), "Geofences " + w.getLatitude() + " | " + w.getLongitude());
                writeLog("Loading Geofeces " + w.getLatitude() + " | " + w.getLongitude());

                GeofenceRegion mGeofenceRegion = new GeofenceRegion(Integer.parseInt(w.getId()), w.getName(), "", new LatLng(Double.parseDouble(w.getLatitude()), Double.parseDouble(w.getLongitude())), w.getDistance(), 10, DrawableIds.waitingAreaIcon, 0);
                GeofenceRegion mGeofenceFenceRegion = new GeofenceRegion(Integer.parseInt(w.getId()), w.getName(), "", new LatLng(Double.parseDouble(w.getLatitude()), Double.parseDouble(w.getLongitude())), w.getDistanceFence(), 10, DrawableIds.waitingAreaIcon, 1);
                // The first area is added directly; every later area is checked against the
                // regions already collected.
                if (waitingAreaData.isEmpty()) {
                    waitingAreaData.add(mGeofenceRegion);
                    waitingAreaData.add(mGeofenceFenceRegion);
                } else {
                    boolean isContains = false;
                    // Centers are compared with LatLng.equals, so only identical coordinates
                    // merge. A later area at the same point adds its ID to both existing regions
                    // and creates no new ones. Example: areas 5 and 8 at the same point give two
                    // regions carrying both IDs, with radii taken from area 5.
                    for (GeofenceRegion geofences : waitingAreaData) {
                        if (geofences.getCenter().equals(mGeofenceRegion.getCenter())) {
                            geofences.addId(Integer.parseInt(w.getId()));
                            isContains = true;
                        }
                    }
                    if (!isContains) {
                        waitingAreaData.add(mGeofenceRegion);
                        waitingAreaData.add(mGeofenceFenceRegion);
                    }
                }
            }
        }

        return waitingAreaData;
    }

    /**
     * Builds only the getDistance region (last argument 0) for each usable area, and only when
     * isInsideGeofence reports that the given location is not inside it. Areas at identical
     * centers are merged by ID as in loadGeofenceAreas.
     */
    public ArrayList<GeofenceRegion> loadGeofenceAreasNear(Context context, Location currentLocation) {
        ArrayList<GeofenceRegion> waitingAreaData = new ArrayList<>();
        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);
        GeoDistance geoDistance = new GeoDistance();

        Gson gson = new Gson();
        String json = "";
        json = getStringPref(mPrefs, "allWaitingAreas", "");

        if (json.equals("")) return waitingAreaData;

        ArrayList<WaitingAreaBeans> allWaitingArea = gson.fromJson(json, new TypeToken<ArrayList<WaitingAreaBeans>>() {
        }.getType());
        try {
            for (WaitingAreaBeans w : allWaitingArea) {
                if (!w.getLatitude().equals("-150")) {
                    AppLogger.log(LogTags.getTag(), "Geofences " + w.getLatitude() + " | " + w.getLongitude());
                    writeLog("Loading Geofeces " + w.getLatitude() + " | " + w.getLongitude());

                    if (!geoDistance.isInsideGeofence(currentLocation.getLatitude(), currentLocation.getLongitude(), Double.parseDouble(w.getLatitude()), Double.parseDouble(w.getLongitude()), w.getDistance(), w.getName(), this)) {
                        GeofenceRegion mGeofenceRegion = new GeofenceRegion(Integer.parseInt(w.getId()), w.getName(), "",
                                new LatLng(Double.parseDouble(w.getLatitude()), Double.parseDouble(w.getLongitude())), w.getDistance(), 10, DrawableIds.waitingAreaIcon, 0);

                        if (waitingAreaData.isEmpty()) {
                            waitingAreaData.add(mGeofenceRegion);
                        } else {
                            boolean isContains = false;
                            for (GeofenceRegion geofences : waitingAreaData) {
                                if (geofences.getCenter().equals(mGeofenceRegion.getCenter())) {
                                    geofences.addId(Integer.parseInt(w.getId()));
                                    isContains = true;
                                }
                            }
                            if (!isContains) {
                                waitingAreaData.add(mGeofenceRegion);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.log(LogTags.getTag(), "Error Calculating Geofence " + e.getLocalizedMessage());
            writeLog("Error Calculating Geofence " + e.getLocalizedMessage());
        }


        return waitingAreaData;
    }

    /**
     * Returns the soonest getNextCallDate over all saved areas, or null when none are saved or
     * none parse.
     */
    public Date getEarliestCallDate() {
        Date earliestDate = null;

        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);

        final String json = getStringPref(mPrefs, "allWaitingAreas", "");
        if (json.equals("")) return null;
        Type type = new TypeToken<ArrayList<WaitingAreaBeans>>() {
        }.getType();

        ArrayList<WaitingAreaBeans> allWaitingArea = new Gson().fromJson(json, type);

        for (WaitingAreaBeans w : allWaitingArea) {
            Date d = getNextCallDate(w);
            // A null date is never chosen once a non-null date is held. Example: with next dates
            // of today 14:00 and tomorrow 07:30, the result is today 14:00.
            if (earliestDate == null || (d != null && d.compareTo(earliestDate) < 0)) {
                earliestDate = d;
            }
        }
        return earliestDate;
    }

    // If any student is valid to be called return the students; if not, return an empty string
    String getScheduledStudentsForArea(String waitingAreaGeofence, boolean changeEntryFarFence) {
        writeLog("Get Schedule Students Waiting Area [" + waitingAreaGeofence + "]");
        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);

        //AQUI E BUSCADO O TOKEN SALVO PARA USAR NO CASO DE RECEBER UMA CHAMADA ANTES DE FAZER O LOGIN E MAND A NOTIFICACAO
        userToken = getStringPref(mPrefs, "UserToken", "");
        // Together with the day check below, an empty ScheduleDate never equals today's number, so
        // no schedule has been saved yet returns "".
        String scheduleDate = getStringPref(mPrefs, "ScheduleDate", "");

        String todayDay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        if (!scheduleDate.equals(todayDay)) {
            writeLog("Schedule Date != today [" + scheduleDate + " != " + todayDay + "], return empty");
            writeLog("[RESULT] The student was schedule in other day - Schedule = " + scheduleDate + " - Today is " + todayDay + "]");

            return "";
        }

        Gson gson2 = new Gson();
        String scheduledJson = getStringPref(mPrefs, "ScheduleStudents", "");
        CalledStudentsBeans studentsScheduled = gson2.fromJson(scheduledJson, CalledStudentsBeans.class);

        if (studentsScheduled.getStudentBeans().size() == 0) {
            writeLog("[RESULT] There is no student Scheduled ");
            return "";
        }

        String arrayWaitingAreasSchedule = getStringPref(mPrefs, "WaitingAreaScheduleStudents", "");

        writeLog("arrayWaitingAreas [" + arrayWaitingAreasSchedule + "]");
        writeLog("arrayWaitingAreaGeo [" + waitingAreaGeofence + "]");
        writeLog("Students Scheduled [" + scheduledJson + "]");

        // Example: with "3,7", where area 3 is inside its window and area 7 is not, only students
        // whose area ID is "3" are returned.
        String[] waitingAreaIds = waitingAreaGeofence.split(",");
        CalledStudentsBeans studentsValidated = new CalledStudentsBeans();
        boolean found = false;
        WaitingAreaBeans waitingAreaFound = null;

        Gson gson = new Gson();
        String json = "";
        json = getStringPref(mPrefs, "allWaitingAreas", "");
        ArrayList<WaitingAreaBeans> allWaitingArea = gson.fromJson(json, new TypeToken<ArrayList<WaitingAreaBeans>>() {
        }.getType());

        for (String waiId : waitingAreaIds) {
            found = false;
            waitingAreaFound = null;
            // If several saved areas share an ID, the last one in the list is used.
            for (WaitingAreaBeans currentWaitingArea : allWaitingArea) {
                if (currentWaitingArea.getId().equals(waiId)) {
                    found = true;
                    waitingAreaFound = currentWaitingArea;
                }
            }

            // isInsideCallHourInterval logs its decision for every listed area it checks.
            if (found && (waitingAreaFound != null) && (isInsideCallHourInterval(waitingAreaFound))) {
                for (CallStudentBeans sb : studentsScheduled.getStudentBeans()) {
                    if (sb.getStudentWaitingAreaID().equals(waitingAreaFound.getId())) {
                        studentsValidated.addStudent(sb.getStudentID(), sb.getGateSelectedID(), sb.getStudentWaitingAreaID(), sb.getButtonCallPushDate(), sb.getEntryFarFence());
                        writeLog("Student Found [" + sb.getStudentID() + "]");
                        String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                        // The entry time is stamped on the scheduled copy in both branches, but it
                        // is only written back when changeEntryFarFence is true.
                        if (changeEntryFarFence) {

                            sb.setEntryFarFence(currentDate);
                        } else {
                            sb.setEntryFarFence(currentDate);
                        }
                    }
                }
            }
        }

        // The saved schedule is replaced with the copy carrying the new entry times;
        // studentsValidated keeps the values read before stamping.
        if (changeEntryFarFence) {
            SharedPreferences mprefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mprefs.edit();

            prefsEditor.putString("ScheduleStudents", gson2.toJson(studentsScheduled));
            prefsEditor.apply();
        }

        // An empty result is returned as "" and not as an empty JSON list, because callStudents
        // tests for "".
        if (studentsValidated.getStudentBeans().size() == 0) {
            return "";
        }


        // This JSON string is sent as the "studentsIDs" form field.
        return gson.toJson(studentsValidated);
    }

    /**
     * Returns true only when the schedule was saved on today's day of month and its area-ID string
     * is not empty; it also refreshes userToken as a side effect.
     */
    boolean hasScheduleForToday() {
        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);

        //AQUI E BUSCADO O TOKEN SALVO PARA USAR NO CASO DE RECEBER UMA CHAMADA ANTES DE FAZER O LOGIN E MAND A NOTIFICACAO
        userToken = getStringPref(mPrefs, "UserToken", "");
        String scheduleDate = getStringPref(mPrefs, "ScheduleDate", "");

        String todayDay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        if (!scheduleDate.equals(todayDay)) {
            writeLog("scheduleDate != today [" + scheduleDate + " != " + todayDay + "], return false");
            return false;
        }

        String studentsScheduled = getStringPref(mPrefs, "WaitingAreaScheduleStudents", "");

        if (studentsScheduled.equals("")) {
            return false;
        }

        return true;
    }

    /**
     * Returns true when no hour is saved, when the saved hour cannot be parsed, or when at least 3
     * hours (10,800,000 ms) separate it from now.
     */
    boolean isGeofenceHourExpired() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MM yyyy HH:mm", Locale.US);

        SharedPreferences mPrefs = context.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);
        String geofenceScheduleHour = getStringPref(mPrefs, "GeofenceHour", "");

        if (geofenceScheduleHour.equals("")) {
            return true;
        }

        try {
            Date geofenceDate;
            Date currentDate;

            geofenceDate = sdf.parse(geofenceScheduleHour);

            // The current time is rounded to the minute in the same way as the saved value.
            // Example: saved 09:15 and now 12:14 gives 10,740,000 ms, so it is not expired; at
            // 12:15 it is.
            currentDate = sdf.parse(sdf.format(new Date()));

            long difference = 0;
            if (geofenceDate != null && currentDate != null) {
                // The absolute value means a saved time in the future, e.g. after a clock change,
                // also expires once it is 3 hours away.
                difference = Math.abs(currentDate.getTime() - geofenceDate.getTime());
            }

            AppLogger.log(LogTags.getTag(), "Geofence Hour Difference" + difference);
            writeLog("Geofence Hour Difference " + difference);

            return (difference >= 10800000L);
        } catch (ParseException ee) {
            AppLogger.log(LogTags.getTag(), "isGeofenceHour Exception = " + ee.getLocalizedMessage());
            writeLog("isGeofenceHour Exception = " + ee.getLocalizedMessage());

            ee.printStackTrace();
        }

        // Only a ParseException reaches here.
        return true;
    }
}
