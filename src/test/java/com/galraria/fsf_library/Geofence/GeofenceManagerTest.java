/*
 * Tests the geofence path for a guardian whose two students wait at a gate with its fence on. Each
 * test starts its own stub server and logs in. Scheduling from the call screen saves the students,
 * token, base URL and user id in the GeofencePrefs shared preferences, and it sets alarms. The
 * tests fire the earliest alarm to arm the fences and move the simulated device so ENTER fires.
 * They then read the server's recorded calls, the posted notifications and what stays saved.
 * deviceAt and scheduleFromTheCallScreen are public static so other test classes can drive the
 * same steps.
 */
package com.galraria.fsf_library.Geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.galraria.fsf_library.Beans.Beans.LaneSaveInfo.CallStudentBeans;
import com.galraria.fsf_library.Beans.Beans.LaneSaveInfo.CalledStudentsBeans;
import com.galraria.fsf_library.Beans.Beans.WaitingAreaBeans;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.View.Login;
import com.solranor.fsfpasb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.attendance.LaneCallFragmentTest;
import app.core.AppSession;
import app.core.ServerUrl;
import start.Host;
import stubserver.StubServer;

/** Calls made when the device reaches the school: Ana (both children wait at the main gate, whose fence is on). */
@RunWith(RobolectricTestRunner.class)
public class GeofenceManagerTest {
    /**
     * Offsets are added to the latitude only, moving the device north. 0.09° is about 10 km and
     * 0.009° about 1 km.
     */
    private static final double SCHOOL_LAT = -23.5505, SCHOOL_LNG = -46.6333;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The field is not final, because the no-answer test stops the server itself and sets this to
     * null.
     */
    private StubServer server;
    private MenuActivity menu;

    @Before
    public void loggedIn() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
        Host.reset();
        Login login = Host.typeAndLogin("ana@example.com", "senha123").get();
        Host.idleUntil(() -> Host.menuOpened(login));
        menu = Host.next(login, MenuActivity.class);
    }

    @After
    public void stopServer() {
        // The null check skips the server already stopped by the no-answer test.
        if (server != null) server.stop();
    }

    /** Ana, 10 km away, calls both children at gate A on the call screen: LaneCallFragment hands them to the geofence (status 4) and sets the wake-ups. */
    public static void scheduleFromTheCallScreen(MenuActivity menu) {
        // The far position is set through both helpers, so the device is 10 km away before
        // anything is called.
        LaneCallFragmentTest.deviceAt(SCHOOL_LAT + 0.09, SCHOOL_LNG);
        deviceAt(SCHOOL_LAT + 0.09, SCHOOL_LNG);
        // The call screen may still be loading, so the test waits for the call button to exist.
        Host.waitFor(() -> menu.findViewById(R.id.mainButtonCallStudents) != null);
        LaneCallFragmentTest.tap(menu, R.id.mainButtonCallStudents); // nobody selected: every child the rules allow
        ListView list = menu.findViewById(R.id.laneStudentList);
        // Each row click opens a gate dialog, and its first item picks the gate for that student.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Portão A, gate id 1
        }
        // Confirming hands the chosen students to the geofence and sets the alarms.
        LaneCallFragmentTest.tap(menu, R.id.mainButtonConfirmCall);
    }

    /** The device is here: its location providers know it, and the geofences that hold it fire ENTER. Returns how many fired. */
    public static int deviceAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // simulateLocation makes the GPS fix the location manager's current location for this
        // point.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // The number of fences fired is what tests compare: 0 before arming, 1 at 1 km and 2 at
        // the gate.
        int fired = GeofencingClient.fireTransition(app, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        // Idling runs the work the transition posted to the main looper, so callers see its
        // effects on return.
        shadowOf(Looper.getMainLooper()).idle();
        return fired;
    }

    /**
     * This is the preference file the scheduling code writes, read here to inspect what it kept.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE);
    }

    private List<CallStudentBeans> scheduled() {
        // Callers read this only after scheduling has written the key. An empty stored value
        // parses to null in Gson.
        return new Gson().fromJson(prefs().getString("ScheduleStudents", ""), CalledStudentsBeans.class).getStudentBeans();
    }

    private List<String> calledStudents() {
        List<String> ids = new ArrayList<>();
        // Only entries of type call are kept, each as studentID@gateID, such as 301@1, in the
        // order the server received them.
        for (JsonObject call : server.calls()) if (call.get("type").getAsString().equals("call")) ids.add(call.get("studentID").getAsString() + "@" + call.get("gateID").getAsInt());
        return ids;
    }

    private String lastNotification() {
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Returns the text of the most recent notification, or null when none has been posted.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void scheduledStudentsAreKeptAndTheWakeUpIsSetForTheEarliestCallHour() {
        scheduleFromTheCallScreen(menu);

        // Both students are saved. The first is student 301, at gate 1.
        assertEquals(2, scheduled().size());
        assertEquals("301", scheduled().get(0).getStudentID());
        assertEquals(1, scheduled().get(0).getGateSelectedID());
        // Along with the students, the schedule stores the login token, the server's base URL and
        // the logged-in user id.
        assertEquals("tok-ana-0001", prefs().getString("UserToken", ""));
        assertEquals(ServerUrl.getBaseUrl(app), prefs().getString("URL", ""));
        assertEquals("101", prefs().getString("userLoggedID", ""));

        // A new GeofenceManager works the date out from the saved state, not from the instance
        // that scheduled.
        Date earliest = new GeofenceManager(app).getEarliestCallDate();
        assertNotNull(earliest);
        WaitingAreaBeans gate = AppSession.getInstance().getUser().getWaitingArea().get(0);
        // The earliest call hour, formatted HH:mm, must match one of the gate's two start times.
        assertTrue(Arrays.asList(gate.getStartTimeMTimeZone(), gate.getStartTimeVTimeZone()).contains(new SimpleDateFormat("HH:mm").format(earliest)));
        boolean wakeUpAtTheCallHour = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The loop checks every scheduled alarm, and any alarm whose trigger time equals the
            // earliest date passes.
            wakeUpAtTheCallHour |= alarm.getTriggerAtMs() == earliest.getTime();
        }
        assertTrue(wakeUpAtTheCallHour);
    }

    @Test
    public void atTheWakeUpTheFencesAreArmedAndReachingTheSchoolCallsTheStudents() {
        scheduleFromTheCallScreen(menu);
        assertEquals(0, deviceAt(SCHOOL_LAT + 0.009, SCHOOL_LNG)); // no fence before the wake-up
        // The device goes back to 10 km away before the alarm fires, so the fences are armed while
        // it is outside both circles.
        deviceAt(SCHOOL_LAT + 0.09, SCHOOL_LNG);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The next scheduled alarm is the earliest one, and firing it is the wake-up.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, deviceAt(SCHOOL_LAT + 0.009, SCHOOL_LNG)); // 1 km away: the far circle only
        // Entering the far circle is recorded on the first student, but no call goes out yet.
        assertFalse(scheduled().get(0).getEntryFarFence().isEmpty());
        assertTrue(calledStudents().isEmpty());

        assertEquals(2, deviceAt(SCHOOL_LAT, SCHOOL_LNG)); // at the gate: the near circle too
        // Calls go out in the background, so the test waits until both arrive.
        Host.idleUntil(() -> calledStudents().size() == 2);
        assertEquals(Arrays.asList("301@1", "302@1"), calledStudents());
        Host.idleUntil(() -> lastNotification() != null);
        assertEquals(app.getString(R.string.fence_called), lastNotification());
        // After calling, the schedule holds an empty list. The waiting-area key is set to an empty
        // string, which the null default tells apart from a missing key.
        assertTrue(scheduled().isEmpty());
        assertEquals("", prefs().getString("WaitingAreaScheduleStudents", null));
    }

    @Test
    public void afterABootWhatIsStillScheduledIsArmedAgain() {
        scheduleFromTheCallScreen(menu);
        assertEquals(0, deviceAt(SCHOOL_LAT, SCHOOL_LNG)); // the phone restarted at the gate: no fence

        // The boot broadcast arms the fences again from what GeofencePrefs still holds.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idleUntil(() -> calledStudents().size() == 2); // already inside when the fences come back
        assertEquals(Arrays.asList("301@1", "302@1"), calledStudents());
        // Calling from the re-armed fences empties the schedule, just as it does after a wake-up.
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void aServerThatDoesNotAnswerIsTriedTenTimesMoreThenTheGuardianIsTold() throws Exception {
        scheduleFromTheCallScreen(menu);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // The server is stopped only after arming, so the fence fires but its calls get no answer.
        // The null keeps @After from stopping it again.
        server.stop();
        server = null;

        deviceAt(SCHOOL_LAT, SCHOOL_LNG);
        Host.idleUntil(() -> lastNotification() != null);
        assertEquals(app.getString(R.string.fence_connection_error), lastNotification());
        // The log file is named by today's date as yyyy-MM-dd, followed by _log_location.log, in
        // the app's files directory.
        File log = new File(app.getFilesDir(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_log_location.log");
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the count:
        // "aXbX" split on X gives 3 pieces, so 2 occurrences. Eleven means the first try plus ten
        // more.
        assertEquals(11, new String(Files.readAllBytes(log.toPath())).split("Connection Error Calling students", -1).length - 1);
        // When every try fails, both students stay scheduled.
        assertEquals(2, scheduled().size());
    }
}
