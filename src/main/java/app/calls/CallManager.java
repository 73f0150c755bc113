/*
 * Coordinates a guardian's pickup calls. It posts student and emergency calls to the server,
 * decodes the JSON replies into status codes, passes them to a Callback, and maps those codes to
 * user-facing text. Location checks fill a shared list of waiting-area IDs, which later decides
 * which students are in range; splitStudentsByGate then turns that into in-range and out-of-range
 * call lists. callStudents stores its URL and form fields on the instance, and callEmergency posts
 * those same fields, so a student call has to come first. setCallback must run before any request
 * replies, since every reply path calls the callback; the rest covers covid-form updates,
 * last-call persistence, photo prefetch, vaccine-proof upload and screenshot sharing.
 */
package app.calls;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Beans.DateInfoBeans;
import com.galraria.fsf_library.Beans.Beans.LaneSaveInfo.CalledStudentsBeans;
import com.galraria.fsf_library.Beans.Beans.LaneSaveInfo.LaneLastCallInfoBeans;
import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.galraria.fsf_library.Beans.Beans.UserBeans;
import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesBeans;
import com.galraria.fsf_library.Beans.Beans.WaitingAreaBeans;
import com.galraria.fsf_library.Beans.Gson.CovidFormInfoJson;
import com.galraria.fsf_library.Beans.Gson.GetCallStudentJson;
import com.galraria.fsf_library.Beans.Gson.GetDefaultJSON;
import com.galraria.fsf_library.Beans.PostProcessingEnabler;
import com.galraria.fsf_library.Geofence.GeofenceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import app.account.AccountManager;
import app.core.AppLogger;
import app.core.AppSession;
import app.core.CallRules;
import app.core.GeoDistance;
import app.core.LogTags;
import app.core.ServerUrl;
import app.util.VolleyRequest;
import res.Strings;
import res.Styles;
import app.storage.BannerStorage;
import app.storage.ImageLoader;
import app.storage.PhotoCache;

public class CallManager {
    private final Activity activity;
    /**
     * Created in the constructor from the application context, so it outlives the activity's own
     * context; the null checks further down still guard every use.
     */
    private GeofenceManager geofence;
    /**
     * Receiver for every asynchronous result; it is read inside the request callbacks, so it has
     * to be set before the first reply arrives.
     */
    private Callback callback;
    /**
     * Rebuilt from scratch by each checkWaitingAreas call and read by getStudentsInWaitingAreas,
     * so it holds the areas matched by the most recent location check.
     */
    private ArrayList<String> waitingAreaIds;
    /**
     * Written by callStudents and callEmergency; values and keys are parallel lists, where the key
     * at index i names the form field whose value sits at index i.
     */
    private String url;
    private ArrayList<String> values, keys;

    public CallManager(Activity activity) {
        this.activity = activity;
        this.geofence = new GeofenceManager(activity.getApplicationContext());
    }

    /**
     * Draws the view at its current on-screen size onto a new ARGB bitmap, painting the view's
     * background drawable first, or plain white when it has none, so transparent areas do not come
     * out black in the JPEG. A view that has not been laid out has width or height 0, and
     * Bitmap.createBitmap rejects that with an exception.
     */
    private static Bitmap captureView(View view) {
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return screenshot;
    }

    /**
     * Inserts the bitmap into the shared image collection through MediaStore and returns the
     * content URI string it gets back, parsed into a Uri; shareScreenshot catches anything this
     * throws.
     */
    private Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Uses the PostProcessingEnabler adapter factory so the decoded beans get their
     * post-processing step, unlike the plain Gson used for the default replies.
     */
    private void handleCallStudentResponse(String response) {
        GsonBuilder builder = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler());
        Gson gson = builder.create();

        GetCallStudentJson getCallStudent = gson.fromJson(response, GetCallStudentJson.class);
        AppLogger.log(LogTags.logTag(), getCallStudent.getInfoReturn().getReturnID() + " " + getCallStudent.getInfoReturn().getReturnDescr());

        // The session's called-student list is replaced before the return code is checked, so even
        // a rejected call leaves the session holding exactly what the server returned.
        AppSession.getInstance().clearCalledStudents();
        for (StudentBeans studentData : getCallStudent.getInfoStudentCall()) {
            AppSession.getInstance().addCalledStudent(studentData);
        }
        // Codes 0, -3, -4 and -5 are passed through unchanged; any other code collapses to -99, so
        // a reply with returnID -7 reaches the callback as (-99, "CallStudentSuccess|-99").
        if (getCallStudent.getInfoReturn().getReturnID() == 0) {
            callback.onCallStudentResult(0, "CallStudentSuccess|" + "0");
        } else if (getCallStudent.getInfoReturn().getReturnID() == -3) {
            callback.onCallStudentResult(-3, "CallStudentSuccess|" + "-3");
        } else if (getCallStudent.getInfoReturn().getReturnID() == -4) {
            callback.onCallStudentResult(-4, "CallStudentSuccess|" + "-4");

        } else if (getCallStudent.getInfoReturn().getReturnID() == -5) {
            callback.onCallStudentResult(-5, "CallStudentSuccess|" + "-5");
        } else {
            callback.onCallStudentResult(-99, "CallStudentSuccess|" + "-99");
        }
    }

    private void handleCallEmergencyResponse(String response) {
        Gson gson = new Gson();
        GetDefaultJSON callEmergencyJson = gson.fromJson(response, GetDefaultJSON.class);
        AppLogger.log(LogTags.logTag(), callEmergencyJson.getInfoReturn().getReturnID() + " " + callEmergencyJson.getInfoReturn().getReturnDescr());

        // The server codes -5 and -2 both reach the callback with status -2, and only the message
        // suffix tells them apart; a code outside -2, -5 and 0 becomes -99 with the suffix
        // "Unknown".
        if (callEmergencyJson.getInfoReturn().getReturnID() == -2) {
            callback.onCallEmergencyResult(-2, "CallingEmergencySuccess|" + "-2");
        } else if (callEmergencyJson.getInfoReturn().getReturnID() == -5) {
            callback.onCallEmergencyResult(-2, "CallingEmergencySuccess|" + "-5");
        } else if (callEmergencyJson.getInfoReturn().getReturnID() == 0) {
            callback.onCallEmergencyResult(0, "CallingEmergencySuccess|" + "0");
        } else {
            callback.onCallEmergencyResult(-99, "CallingEmergencySuccess|" + "Unknown");
        }
    }

    /**
     * Hands the hosting activity to the geofence manager's removeGeofencesWithActivity and does
     * nothing else.
     */
    public void startGeofence() {
        geofence.removeGeofencesWithActivity(activity);
    }


    /**
     * Builds a form POST with the serialized student list, the flag isJsonInfo=1 and is_driving as
     * "1" or "0". vehicle_parents_id is added only when driving and a vehicle is given, so a
     * walking call never sends a vehicle even if one is selected.
     */
    public void callStudents(CalledStudentsBeans studentsIds, boolean isDriving, VehiclesBeans selectedVehicle) {
        // Stored in fields rather than locals so that callEmergency can post the same parameters
        // later.
        url = ServerUrl.getBaseUrl(activity.getBaseContext()) + "v1/user/callStudent";
        values = new ArrayList<>();
        keys = new ArrayList<>();

        Gson gson = new Gson();
        String callStudentJson = gson.toJson(studentsIds);
        AppLogger.log(LogTags.logTag(), "Get Json = " + callStudentJson);

        values.add(gson.toJson(studentsIds));
        keys.add("studentsIDs");

        values.add("1");
        keys.add("isJsonInfo");

        values.add(isDriving ? "1" : "0");
        keys.add("is_driving");

        if (selectedVehicle != null && isDriving) {
            values.add(selectedVehicle.getId() + "");
            keys.add("vehicle_parents_id");
        }
        VolleyRequest request = new VolleyRequest(activity);
        request.setToken(AppSession.getInstance().getUser().getToken());
        request.setCallback(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                AppLogger.log(LogTags.logTag(), result);
                handleCallStudentResponse(result);
            }

            @Override
            public void onError(int idError, VolleyError error) {
                // Error IDs -1 to -5 come from VolleyRequest and are only logged here; -3, an
                // authentication failure, also logs the user out before the error reaches the
                // callback with an empty message.
                if (idError == -1) AppLogger.log(LogTags.logTag(), "VolleyConnection TimeoutError");
                else if (idError == -2) AppLogger.log(LogTags.logTag(), "VolleyConnection NoConnectionError");
                else if (idError == -3) AppLogger.log(LogTags.logTag(), "VolleyConnection AuthFailureError");
                else if (idError == -4) AppLogger.log(LogTags.logTag(), "VolleyConnection ServerError");
                else if (idError == -5) AppLogger.log(LogTags.logTag(), "VolleyConnection ParseError");
                if (idError == -3) (new AccountManager(activity)).logout();
                callback.onError(idError, "");
            }

            @Override
            public void onStart() {
                AppLogger.log(LogTags.logTag(), "Start Connection!");
                callback.onConnectionStart();
            }
        });
        request.post(url, values, keys);

    }

    /**
     * Posts to the emergency endpoint with the url field replaced but values and keys unchanged. A
     * previous callStudents call therefore has to have filled them, and the emergency request
     * carries that call's students, driving flag and vehicle.
     */
    public void callEmergency() {
        url = ServerUrl.getBaseUrl(activity.getBaseContext()) + "v1/user/callEmergency";

        VolleyRequest request = new VolleyRequest(activity);
        request.setToken(AppSession.getInstance().getUser().getToken());
        request.setCallback(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                AppLogger.log(LogTags.logTag(), result);
                handleCallEmergencyResponse(result);
            }

            @Override
            public void onError(int idError, VolleyError error) {
                // Unlike callStudents, no error is logged per ID here; only the -3 logout is kept
                // before forwarding.
                if (idError == -3) {
                    (new AccountManager(activity)).logout();
                }
                callback.onError(idError, "");
            }

            @Override
            public void onStart() {
                AppLogger.log(LogTags.logTag(), "Start Connection!");
                callback.onConnectionStart();
            }
        });
        // Sends the parameters kept from the last student call
        request.post(url, values, keys);
    }

    /**
     * Returns 3 when CallRules.shouldReset is true for the user's allow-without-notification
     * setting and the student's last covid report time. Otherwise it returns 1 when both the
     * user's restrict setting and the student's restriction are 1, and 2 whenever the student's
     * restriction is 2 regardless of the setting. For example, setting 0 with restriction 1 gives
     * 0.
     */
    public int getCallRestriction(StudentBeans studentsBean, UserBeans userBeans) {
        if (CallRules.shouldReset(userBeans.getSettings().getAllowCallStudentWithoutNotification(), studentsBean.getLastCovidReport().getTimeStamp())) {
            return 3;
        } else if (userBeans.getSettings().getRestrictCallCovidStudent() == 1 && studentsBean.getRestrictClassToday() == 1) {
            return studentsBean.getRestrictClassToday();
        } else if (studentsBean.getRestrictClassToday() == 2) {
            return studentsBean.getRestrictClassToday();
        } else {
            return 0;
        }
    }

    /**
     * Returns 1 when at least one waiting area was added to waitingAreaIds and 0 otherwise. With
     * three areas where only the second lies within its radius, the list holds that area's ID and
     * the result is 1; with sales mode on, all three are added whatever the distance.
     */
    public int checkWaitingAreas(double latitude, double longitude) {
        boolean add = false;
        GeoDistance geoDistance = new GeoDistance();
        waitingAreaIds = new ArrayList<>();
        for (int i = 0; i < AppSession.getInstance().getUser().getWaitingArea().size(); i++) {
            // The try wraps each area on its own, so an area whose latitude or longitude text
            // fails Double.parseDouble is logged and skipped while the loop goes on with the next
            // one.
            try {
                WaitingAreaBeans waitingAreaBeans = AppSession.getInstance().getUser().getWaitingArea().get(i);
                // The geofence manager is passed in with the area's name, so the distance check
                // can work with it as well as returning the inside/outside answer.
                if (geoDistance.isInsideGeofence(latitude, longitude, Double.parseDouble(waitingAreaBeans.getLatitude()),
                        Double.parseDouble(waitingAreaBeans.getLongitude()), waitingAreaBeans.getDistance(), waitingAreaBeans.getName(), geofence)) {
                    logGeofence("Inside Geofence ");
                    logGeofence("Add WaitingArea  ");
                    waitingAreaIds.add(waitingAreaBeans.getId());
                    add = true;
                } else {
                    logGeofence("Outside Fence ");
                    // With sales mode on, every waiting area counts regardless of distance
                    if (AppSession.getInstance().getUser().getSettings().getFsfSales() == 1) {
                        waitingAreaIds.add(waitingAreaBeans.getId());
                        add = true;
                    }
                }
            } catch (Exception e) {
                AppLogger.log(LogTags.logTag(), "Waiting Area latitude/longitude error" + e.toString());
            }
        }
        return add ? 1 : 0;
    }

    /**
     * Call codes 1 and 0 share the success texts; isGoingToSchool 0 picks the main texts and any
     * other value the alternative ones, and isFirstCall matters only for a student on the main
     * path.
     */
    public String getCallMessage(int callCode, Boolean isStudent, String exitHour, boolean isFirstCall, int isGoingToSchool) {
        // Codes -1 and -3 both mean the session has expired, -2 means maintenance, -4 fills in the
        // exit hour, -5 uses the time-limit text, and any other code gets the generic error text.
        switch (callCode) {
            case 1:
            case 0:
                if (isGoingToSchool == 0) {
                    if (isStudent) {
                        if (isFirstCall) {
                            return activity.getString(Strings.successStudentFirstText);
                        } else {
                            return activity.getString(Strings.successStudentText);
                        }
                    } else {
                        return activity.getString(Strings.successText);
                    }
                } else {
                    if (isStudent) {
                        return activity.getString(Strings.successAltStudentText);
                    } else {
                        return activity.getString(Strings.successAltText);
                    }
                }
            case -1:
            case -3:
                if (isStudent) {
                    return activity.getString(Strings.sessionExpiredStudentText);
                } else {
                    return activity.getString(Strings.sessionExpiredText);
                }
            case -2:
                return activity.getString(Strings.maintenanceText);
            case -4:
                if (isStudent) {
                    // Only the first "%s" placeholder style is handled, by plain replacement, so a
                    // null exitHour here throws.
                    return activity.getString(Strings.gateErrorStudentText).replace("%s", exitHour);
                } else {
                    return activity.getString(Strings.gateErrorText).replace("%s", exitHour);
                }
            case -5:
                if (isStudent) {
                    // A non-empty limit-time text from the user's settings replaces the built-in
                    // text for students and non-students alike; only an empty string falls back to
                    // the resource string.
                    if (AppSession.getInstance().getUser().getTexts().getLimitTimeCallText().equals("")) {
                        return activity.getString(Strings.limitTimeStudentText);
                    } else {
                        return AppSession.getInstance().getUser().getTexts().getLimitTimeCallText();
                    }
                } else {
                    if (AppSession.getInstance().getUser().getTexts().getLimitTimeCallText().equals("")) {
                        return activity.getString(Strings.limitTimeText);
                    } else {
                        return AppSession.getInstance().getUser().getTexts().getLimitTimeCallText();
                    }
                }
            default:
                return activity.getString(Strings.genericErrorText);
        }

    }

    /**
     * A location of exactly 0,0 is treated as "no location given" and replaced by the session's
     * last known fix, or kept at 0,0 when there is none. When recalculate is false, the waiting
     * areas from the last checkWaitingAreas call are reused, so that method must have run at least
     * once before.
     */
    public ArrayList<StudentBeans> getStudentsInWaitingAreas(boolean recalculate, double latitude, double longitude) {
        ArrayList<StudentBeans> students = new ArrayList<>();
        if (latitude == 0 && longitude == 0) {
            latitude = AppSession.getInstance().getLastLocation() == null ? 0.0 : AppSession.getInstance().getLastLocation().getLatitude();
            longitude = AppSession.getInstance().getLastLocation() == null ? 0.0 : AppSession.getInstance().getLastLocation().getLongitude();
        }
        if (recalculate) {
            checkWaitingAreas(latitude, longitude);
        }
        for (int j = 0; j < AppSession.getInstance().getUser().getStudents().size(); j++) {
            StudentBeans studentsBean = AppSession.getInstance().getUser().getStudents().get(j);
            boolean isInWaitingArea = false;

            // A student counts as in range when their waiting-area ID equals any matched area ID,
            // compared with String.equals; students keep the order of the user's student list.
            for (int i = 0; i < waitingAreaIds.size(); i++) {
                if (studentsBean.getStudentWaitingAreaID().equals(waitingAreaIds.get(i))) {
                    isInWaitingArea = true;
                    break;
                }
            }
            if (isInWaitingArea) {
                students.add(studentsBean);
            }
        }
        return students;
    }

    /**
     * Builds the gamification URL from the base server URL with guardianID, lang, partnerID (the
     * settings' custom type), platform fixed at "0", version and the session token appended as
     * query parameters. The parameters are joined without encoding.
     */
    public String getGamificationUrl(Activity activity) {
        String versionName;
        PackageInfo pInfo = null;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, the version falls back to "0.0.0" instead of leaving the
        // string null.
        versionName = "0.0.0";
        if (pInfo != null) {
            versionName = pInfo.versionName;
        }
        // The language comes from the system configuration rather than the activity's resources,
        // so it follows the device locale.
        String language = Resources.getSystem().getConfiguration().locale.getLanguage();
        AppLogger.log(LogTags.logTag(), "Language = " + language);
        String userID = AppSession.getInstance().getUser().getGuardianID();

        return ServerUrl.getBaseUrl(activity.getBaseContext()) + "v1/gamification/getInfoGamification?guardianID=" + userID
                + "&lang=" + language + "&partnerID=" + AppSession.getInstance().getUser().getSettings().getCustomType() + "&platform=" + "0"
                + "&version=" + versionName + "&token=" + AppSession.getInstance().getUser().getToken();
    }

    /**
     * Reads the JSON saved by saveLastCallInfo under the key "LaneLastCallInfoBeans". When nothing
     * is stored, or the stored text decodes to null, it returns a fresh default with an empty gate
     * list and driving set to true, so callers never get null.
     */
    public LaneLastCallInfoBeans getLastCallInfo() {
        LaneLastCallInfoBeans lastCallInfo;
        String lastCallInfoString = (new BannerStorage()).getString(activity, LogTags.prefsName(), "LaneLastCallInfoBeans", "");
        if (!lastCallInfoString.equals("")) {
            Gson gson = new Gson();
            lastCallInfo = gson.fromJson(lastCallInfoString, LaneLastCallInfoBeans.class);
        } else {
            lastCallInfo = null;
        }
        if (lastCallInfo == null) {
            lastCallInfo = new LaneLastCallInfoBeans();
            ArrayList<LaneLastCallInfoBeans.GateInfo> gateInfo = new ArrayList<>();
            lastCallInfo.setGateInfo(gateInfo);
            lastCallInfo.setDriving(true);
        }
        return lastCallInfo;
    }

    /**
     * Starts one ImageLoader per student whose photo file is not in PhotoCache yet and whose photo
     * file name is not empty. The student's index is passed as the loader's position, and no
     * listener is attached, so no one is told when a download ends.
     */
    public void loadStudentPhotos() {
        PhotoCache imageCache = new PhotoCache();
        for (int i = 0; i < AppSession.getInstance().getUser().getStudents().size(); i++) {
            StudentBeans student = AppSession.getInstance().getUser().getStudents().get(i);
            // Errors are caught per student, so one bad entry does not stop the prefetch for the
            // remaining students.
            try {
                // Download only photos that are not cached yet
                if (imageCache.loadPhoto(activity.getApplicationContext(), student.getPhotoFileName()) == null
                        && !student.getPhotoFileName().equals("")) {
                    ImageLoader imageLoader = new ImageLoader(activity, student.getPhoto());
                    imageLoader.setSourceType(0);
                    imageLoader.setFileName(student.getPhotoFileName());
                    imageLoader.setListener(null);
                    imageLoader.setPosition(i);
                    imageLoader.start();
                }
            } catch (Exception e) {
                AppLogger.log(LogTags.logTag(), "Error loadingStudentsPhotos " + e.toString());
            }
        }
    }

    /**
     * Writes only when a geofence manager exists; checkWaitingAreas uses this for its
     * inside/outside trace.
     */
    public void logGeofence(String logText) {
        if (geofence != null)
            geofence.writeLog(logText);
    }

    /**
     * A form of type 1 only tells the session's geofence that the location state is now 9, and
     * does so on the UI thread. Any other type stamps every listed student with the current UTC
     * time as the last covid report, along with the restriction and covid level from the form.
     */
    public void handleCovidFormResponse(String response) {
        GsonBuilder builder = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler());
        Gson gson = builder.create();
        CovidFormInfoJson covidForm = gson.fromJson(response, CovidFormInfoJson.class);
        if (covidForm.getType() == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppSession.getInstance().getGeofence().onLocationStateChanged(9);
                }
            });
        } else {
            Date date = new Date();
            // Formats the current instant in UTC as yyyy-MM-dd HH:mm:ss. A single DateInfoBeans
            // instance is then shared by every student updated in this pass.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String reportString = sdf.format(date);
            DateInfoBeans reportServerDateTime = new DateInfoBeans();
            reportServerDateTime.setDate(reportString);
            reportServerDateTime.setTimezone("UTC");

            ArrayList<StudentBeans> studentsList = AppSession.getInstance().getUser().getStudents();
            for (CovidFormInfoJson.StudentCovidInfo studentCovidInfo : covidForm.getStudents()) {
                for (StudentBeans studentsBean : studentsList) {
                    // Students are matched by comparing the session's string student ID with the
                    // form's student value turned into a string. The break means that only the
                    // first student with a matching ID is updated.
                    if (studentsBean.getStudentID().equals(studentCovidInfo.getStudent() + "")) {
                        studentsBean.setRestrictClassToday(studentCovidInfo.getRestriction());
                        studentsBean.setLastCovidReport(reportServerDateTime);
                        studentsBean.setStudentCovidLevel(studentCovidInfo.getCovidStatus());
                        // Restriction 1 also clears the student's selection, so a restricted
                        // student drops out of the next call unless selected again.
                        if (studentCovidInfo.getRestriction() == 1) {
                            studentsBean.setSelected(false);
                        }
                        break;
                    }
                }
            }
        }
    }

    public void stopGeofence() {
        if (geofence != null) {
            geofence.removeScheduledStudents();
        }
    }

    /**
     * Stores the object as JSON under the same preferences name and key that getLastCallInfo
     * reads, so the two must stay in step.
     */
    public void saveLastCallInfo(LaneLastCallInfoBeans lastCallInfo) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(lastCallInfo);
        (new BannerStorage()).putString(activity, LogTags.prefsName(), "LaneLastCallInfoBeans", jsonString);
    }

    /**
     * Sends the proof as an encoded bitmap with studentID, dose, guardianID and isAndroidUpload=1.
     * Locals with the same names as the url, values and keys fields are used, so the student-call
     * parameters that callEmergency reuses stay untouched.
     */
    public void uploadVaccineProof(Bitmap proof, String studentID, String dose, String guardianID) {
        String url = ServerUrl.getBaseUrl(activity.getBaseContext()) + "v1/student/setVaccineProofInfo";
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();

        values.add(BannerStorage.encodeBitmap(proof));
        keys.add("proof");

        values.add(studentID);
        keys.add("studentID");

        values.add(dose);
        keys.add("dose");

        values.add(guardianID + "");
        keys.add("guardianID");

        values.add("1");
        keys.add("isAndroidUpload");

        VolleyRequest request = new VolleyRequest(activity);
        // The token comes from AppSession.loadUser with the application context, whereas the call
        // methods read it from getUser.
        request.setToken(AppSession.getInstance().loadUser(activity.getApplicationContext()).getToken());
        request.setCallback(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                AppLogger.log(LogTags.logTag(), result);
                Gson gson = new Gson();
                GetDefaultJSON vaccineUploadInfo = gson.fromJson(result, GetDefaultJSON.class);
                AppLogger.log(LogTags.logTag(), vaccineUploadInfo.getInfoReturn().getReturnID() + " " + vaccineUploadInfo.getInfoReturn().getReturnDescr());
                // The server's return ID goes to the callback as it is, and every transport error
                // becomes -99 after the usual logout on -3.
                callback.onUploadResult(vaccineUploadInfo.getInfoReturn().getReturnID());
            }

            @Override
            public void onError(int idError, VolleyError error) {
                if (idError == -3) {
                    (new AccountManager(activity)).logout();
                }
                callback.onUploadResult(-99);
            }

            @Override
            public void onStart() {
                callback.onUploadStart();
            }
        });
        request.post(url, values, keys);

    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Passes the call to the geofence manager for scheduling, with -1 as the vehicle ID when no
     * vehicle is selected; nothing is posted to the server here.
     */
    public void sendCallToGeofence(CalledStudentsBeans studentsIds, boolean isDriving, VehiclesBeans selectedVehicle) {
        if (geofence != null)
            geofence.saveSchedule(studentsIds, isDriving, selectedVehicle != null ? selectedVehicle.getId() : -1);
    }

    /**
     * With both storage permissions granted, it saves a capture of the web view to the image store
     * and opens a share chooser with the share text and the image URI. Without them it requests
     * CAMERA, READ and WRITE storage permissions with request code 1, either directly or after a
     * rationale dialog.
     */
    public void shareScreenshot(WebView webView) {
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            Picture picture = webView.capturePicture();
            Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            picture.draw(new Canvas(bitmap));
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(Strings.shareProfileText));
            Uri bmpUri;
            // Any failure while saving or launching, including no app able to handle the share, is
            // printed and swallowed, so the user sees no chooser and no error.
            try {
                bmpUri = Uri.parse(saveBitmapToUri(activity, captureView(webView)).toString());
                sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                activity.startActivity(Intent.createChooser(sendIntent, "My Profile ..."));
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When neither permission needs a rationale, the permissions are requested straight
            // away; otherwise the dialog explains first and its positive button makes the same
            // request.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, Styles.dialogTheme);
                builder.setMessage(activity.getString(Strings.permissionRationaleText));
                builder.setPositiveButton(activity.getString(Strings.permissionAllowText), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                });
                builder.setNegativeButton(activity.getString(Strings.cancelText), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }

    }

    /**
     * Returns exactly two entries: index 0 holds students called in range, index 1 those out of
     * range flagged true. With callAllInRange, every student goes to index 0.
     */
    public ArrayList<CalledStudentsBeans> splitStudentsByGate(ArrayList<StudentBeans> students, ArrayList<StudentBeans> studentsInWaitingArea, boolean callAllInRange) {
        ArrayList<CalledStudentsBeans> calledList = new ArrayList<>();

        CalledStudentsBeans calledStudentsInRangeBeans = new CalledStudentsBeans();
        CalledStudentsBeans calledStudentsOutOfRangeBeans = new CalledStudentsBeans();

        // A null in-area list is treated as empty, so every student ends up out of range unless
        // callAllInRange is set.
        if (studentsInWaitingArea == null) {
            studentsInWaitingArea = new ArrayList<>();
        }

        for (StudentBeans studentsBean : students) {
            // contains relies on StudentBeans equality, so the in-area list must hold matching
            // objects.
            if (callAllInRange || studentsInWaitingArea.contains(studentsBean)) {
                // Each entry carries the student ID, the selected gate and the student's waiting
                // area; the last argument is false for in-range entries and true for out-of-range
                // ones.
                calledStudentsInRangeBeans.addStudent(studentsBean
                        .getStudentID(), studentsBean.getGateSelectedID(), studentsBean.getStudentWaitingAreaID(), false);
            } else {
                calledStudentsOutOfRangeBeans.addStudent(studentsBean
                        .getStudentID(), studentsBean.getGateSelectedID(), studentsBean.getStudentWaitingAreaID(), true);
            }
        }
        calledList.add(calledStudentsInRangeBeans);
        calledList.add(calledStudentsOutOfRangeBeans);
        return calledList;
    }

    /**
     * Implemented by the screen that owns this manager; the methods are called from the network
     * callbacks.
     */
    public interface Callback {

        /**
         * Gets the server code after it has been narrowed to 0, -3, -4, -5 or -99, with the code
         * repeated in the message text.
         */
        void onCallStudentResult(int status, String message);

        /**
         * The status is 0, -2 or -99, and the message suffix holds the server's own code.
         */
        void onCallEmergencyResult(int status, String message);

        /**
         * Called when the vaccine-proof request starts.
         */
        void onUploadStart();

        /**
         * Called when a student or emergency request starts.
         */
        void onConnectionStart();

        /**
         * Gets the transport error ID from a student or emergency request, always with an empty
         * message.
         */
        void onError(int status, String message);

        /**
         * Gets the server's return ID for a vaccine-proof upload, or -99 on any transport error.
         */
        void onUploadResult(int status);

    }
}
