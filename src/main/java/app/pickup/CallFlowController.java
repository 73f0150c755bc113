/*
 * Drives a guardian's pickup flow for a host activity: login, starting student calls and showing
 * screens. login stores the account values and then either opens a login screen or requests login.
 * The AccountManager callbacks mark the session logged in, and once setStudentListener has also
 * run, a StudentCallController is built; startCall and requestLocationPermission delegate to it.
 * showScreen picks a fragment from a screen number and the student data in the AppSession
 * singleton, and showFragment commits it after a delay into the stored container. The static
 * pendingInit flag is shared by all instances and records that prepareData found no session data.
 */
package app.pickup;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.AccountManager;
import app.attendance.LaneCallFragment;
import app.guardian.KinshipFragment;
import app.student.StudentPickerFragment;
import app.help.HelpFragment;
import app.settings.SettingsFragment;
import app.student.SingleStudentFragment;
import app.survey.SurveyFragment;
import app.session.SessionLauncher;
import app.core.AppSession;
import app.core.AppLogger;
import app.core.LogTags;
import student.notifications.NotificationsFragment;

import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.galraria.fsf_library.Geofence.GeofenceManager;
import com.galraria.fsf_library.Screens.Tutorial.Controller.TutorialController;

import java.util.ArrayList;

public class CallFlowController implements AccountManager.AccountCallbacks {
    /**
     * Static, so one value for every instance; prepareData sets it when AppSession has no data,
     * and only resetPending clears it.
     */
    private static boolean pendingInit = false;
    private final Activity activity;
    private final AccountManager accountHelper;
    private CallListener studentListener;
    private CallResultListener resultListener;
    private StatusListener errorListener;
    /**
     * fragmentActivity and containerId are set by showScreen or showSettings; the delayed
     * transaction in showFragment reads them, so one of those must run first.
     */
    private FragmentActivity fragmentActivity;
    private int containerId;
    /**
     * Last screen number requested; showScreen skips a repeat of it, and -1 matches none of the
     * handled numbers, so after resetScreen any screen shows again.
     */
    private int currentScreen = -1;
    private Fragment currentFragment;
    private LaneCallFragment laneCallFragment;
    private StudentCallController callController;
    private String accountName;
    private String accountId;
    private String accountKey;
    /**
     * initialized is set by setStudentListener and loggedIn by onLoginSucceeded; the call
     * controller is built only once both are true.
     */
    private boolean initialized = false;
    private boolean loggedIn = false;

    public CallFlowController(Activity activity) {
        this.activity = activity;
        accountHelper = new AccountManager(activity);
        accountHelper.setCallbacks(this);
    }

    public static void resetPending() {
        pendingInit = false;
    }

    /**
     * Counts session students whose kinship string, parsed as an integer, is below 2; for kinships
     * "0", "1" and "3" the count is 2. A kinship that is not an integer makes parseInt throw
     * NumberFormatException.
     */
    private int countChildren() {
        int count = 0;
        for (StudentBeans student : AppSession.getInstance().getData().getStudents()) {
            if (Integer.parseInt(student.getKinship()) < 2) {
                count++;
            }
        }
        return count;
    }

    public static boolean isPending() {
        return pendingInit;
    }

    private void showFragment(Fragment fragment) {
        currentFragment = fragment;
        // The transaction is delayed 300 ms. If showFragment runs again within that window, the
        // later fragment replaces the earlier one before either is committed, so only the last one
        // is shown, by the first run; the later run finds nothing left to commit.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Null when an earlier delayed run already committed this fragment, so the later
                // run does nothing.
                if (currentFragment == null) return;
                fragmentActivity.getSupportFragmentManager().beginTransaction().replace(containerId, currentFragment).commit();
                currentFragment = null;
            }
        }, 300);
    }

    /**
     * Launches TutorialController for a result, passing the flags as extras; isNewApp travels
     * under the key isQuickPickupApp, and the result returns to the given activity with
     * requestCode.
     */
    public void startTutorial(Activity activity, boolean isCallTutorial, boolean isChooseSchool, int customType, boolean isNewApp, int requestCode) {
        Intent tutorialIntent = new Intent(activity, TutorialController.class);
        tutorialIntent.putExtra("isCallTutorial", isCallTutorial);
        tutorialIntent.putExtra("isChooseSchool", isChooseSchool);
        tutorialIntent.putExtra("customType", customType);
        tutorialIntent.putExtra("isQuickPickupApp", isNewApp);
        activity.startActivityForResult(tutorialIntent, requestCode);
    }

    @Override
    public void onLoginRequested() {
        // Reuses the values stored by login; if login has not run they are still null.
        accountHelper.requestLogin(accountName, accountId, accountKey);
    }

    @Override
    public void onLoginSucceeded() {
        // The call controller is built only when setStudentListener has already run; otherwise
        // setStudentListener builds it later, as login has succeeded.
        loggedIn = true;
        if (initialized) {
            // The old controller removes its location listener before the new controller's
            // constructor may register its own.
            stopLocationUpdates();
            callController = new StudentCallController(activity);
            AppLogger.log(LogTags.getTag(), " Is here");
            if (callController != null) {
                AppLogger.log(LogTags.getTag(), " Is not null");
            }
            if (studentListener != null) {
                AppLogger.log(LogTags.getTag(), " Setting Delegate");
                callController.setCallListener(studentListener);
            }
        }
        // Runs whether or not the controller was built, so the result listener hears of every
        // successful login.
        if (resultListener != null) {
            resultListener.onLoginSucceeded();
        }
    }

    /**
     * Returns -6 before setStudentListener, -96 when it has run but login has not succeeded yet,
     * otherwise the controller's code.
     */
    public int startCall(String studentIDs, Boolean isGoingSchool, int vehicleID) {
        if (!initialized)
            return -6;
        if (callController != null)
            return callController.startCallForStudents(studentIDs, isGoingSchool, vehicleID);
        return -96;
    }

    /**
     * Returns -3 before setStudentListener, -96 with no controller yet, otherwise 0, 1 or 2 from
     * the controller's permission check.
     */
    public int requestLocationPermission() {
        if (!initialized)
            return -3;
        if (callController != null) {
            return callController.checkLocationPermission();
        }
        return -96;
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, String data) {
        if (resultListener != null) {
            resultListener.onLoginFailed(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a GeofenceManager on the application context and removes its geofences, independent
     * of any call controller.
     */
    public void disableGeofence() {
        GeofenceManager geofenceManager = new GeofenceManager(activity.getApplicationContext());
        geofenceManager.removeGeofences(false);
    }

    public void resetScreen() {
        currentScreen = -1;
    }

    /**
     * Returns null unless the screen 1 fragment exists and is attached, so callers must handle
     * null.
     */
    public ArrayList<StudentBeans> getNearbyStudents(double latitude, double longitude) {
        if (laneCallFragment != null && laneCallFragment.isAdded()) {
            return laneCallFragment.getStudentsNearby(latitude, longitude);
        }
        return null;
    }

    /**
     * The document becomes the account name, schoolId the id and deviceId the key; id and key are
     * also stored in AppSession. With no valid session for the school the login screen opens and
     * the values are kept for onLoginRequested; otherwise login is requested at once.
     */
    public void login(String school, String document, String schoolId, String deviceId) {
        accountName = document;
        accountId = schoolId;
        accountKey = deviceId;
        AppSession.getInstance().setAccountId(schoolId);
        AppSession.getInstance().setAccountKey(deviceId);
        if (!accountHelper.isSessionValid(school)) {
            accountHelper.openLogin(activity, school);
        } else {
            accountHelper.requestLogin(document, schoolId, deviceId);
        }
    }

    /**
     * With no session data only the static flag is raised; logs are sent through SessionLauncher
     * only when data is present.
     */
    public void prepareData() {
        if (AppSession.getInstance().getData() == null) {
            pendingInit = true;
        } else {
            SessionLauncher logSender = new SessionLauncher(activity);
            logSender.sendLogs();
        }
    }

    public void setSchoolId(int schoolId) {
        AppSession.getInstance().setSchoolId(schoolId);
    }

    /**
     * Marks the flow initialized even for a null delegate. It builds the call controller only if
     * login already succeeded, keeps an existing one, and hands it the new delegate.
     */
    public void setStudentListener(CallListener delegate) {
        studentListener = delegate;
        initialized = true;
        if (callController == null && loggedIn) callController = new StudentCallController(activity);
        if (callController != null) callController.setCallListener(studentListener);
    }

    /** Stops the call controller's location updates; its activity calls this when it closes. */
    public void stopLocationUpdates() {
        if (callController != null) callController.stopLocationUpdates();
    }

    public void setResultListener(CallResultListener delegate) {
        resultListener = delegate;
    }

    public void setErrorListener(StatusListener listener) {
        errorListener = listener;
    }

    public void setLocationStateListener(LocationStateListener delegate) {
        AppSession.getInstance().setLocationStateListener(delegate);
    }

    public void sendStudents(ArrayList<StudentBeans> students) {
        // Does nothing unless the screen 1 fragment is attached; errorListener is null until
        // setErrorListener runs.
        if (laneCallFragment != null && laneCallFragment.isAdded())
            laneCallFragment.preselectStudents(students, errorListener);
    }

    public void showScreen(FragmentActivity fragmentActivity, int screen, int containerId) {
        // The activity and container are stored before the repeat check, so even a skipped repeat
        // updates them for later delayed commits.
        this.fragmentActivity = fragmentActivity;
        this.containerId = containerId;
        if (currentScreen == screen) return;
        // Numbers without a branch below, such as 7 or 9, are still recorded and show nothing.
        currentScreen = screen;
        if (screen == 3) {
            // Needs non-null session data. More than one student shows the picker in mode 1; one
            // or none shows the single-student fragment at position 0.
            if (AppSession.getInstance().getData().getStudents().size() > 1) {
                StudentPickerFragment pickerFragment = StudentPickerFragment.newInstance();
                pickerFragment.setMode(1);
                showFragment(pickerFragment);
            } else {
                SingleStudentFragment singleStudentFragment = SingleStudentFragment.newInstance();
                singleStudentFragment.setStudentPosition(0);
                showFragment(singleStudentFragment);
            }
        } else if (screen == 2) {
            // The picker in mode 0 appears only when more than one student has kinship below 2.
            if (countChildren() > 1) {
                StudentPickerFragment pickerFragment = StudentPickerFragment.newInstance();
                pickerFragment.setMode(0);
                showFragment(pickerFragment);
            } else {
                KinshipFragment kinshipFragment = KinshipFragment.newInstance();
                // The loop keeps the index of the last student with kinship below 2, or 0 if there
                // is none; for kinships "3", "1", "0" it picks index 2.
                int i = 0;
                int selectedIndex = 0;
                for (StudentBeans student : AppSession.getInstance().getData().getStudents()) {
                    if (Integer.parseInt(student.getKinship()) < 2) {
                        selectedIndex = i;
                    }
                    i++;
                }
                kinshipFragment.setSelectedIndex(selectedIndex);
                showFragment(kinshipFragment);
            }
        } else if (screen == 4) {
            showFragment(NotificationsFragment.newInstance());
        } else if (screen == 5) {
            showFragment(SettingsFragment.newInstance());
        } else if (screen == 6) {
            showFragment(SurveyFragment.newInstance());
        } else if (screen == 8) {
            // Screen 8 is the survey fragment with showSurvey called before it is shown, while
            // screen 6 shows it without that call.
            SurveyFragment surveyFragment = SurveyFragment.newInstance();
            surveyFragment.showSurvey();
            showFragment(surveyFragment);
        } else if (screen == 10) {
            showFragment(HelpFragment.newInstance());
        } else if (screen == 1) {
            // Only screen 1 keeps its fragment, so getNearbyStudents and sendStudents work only
            // while it is shown.
            laneCallFragment = LaneCallFragment.newInstance();
            showFragment(laneCallFragment);
        }
    }

    /**
     * Shows settings with the given options but neither checks nor sets currentScreen, so the
     * repeat check in showScreen does not see it.
     */
    public void showSettings(FragmentActivity fragmentActivity, int containerId, boolean fingerprintAvailable, boolean fingerprintLoginEnabled, String versionName, SettingsFragment.ToggleListener toggleListener) {
        this.fragmentActivity = fragmentActivity;
        this.containerId = containerId;
        SettingsFragment settingsFragment = SettingsFragment.newInstance();
        settingsFragment.setOptions(fingerprintAvailable, fingerprintLoginEnabled, versionName, toggleListener);
        showFragment(settingsFragment);
    }
}
