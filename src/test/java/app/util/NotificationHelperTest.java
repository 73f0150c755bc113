/*
 * Runs the geofence path from login to a tapped notification. The device logs in about 10 km north
 * of the school (0.09° of latitude) and schedules both children from the call screen. The test
 * fires the earliest alarm, then moves the device to the school so the fence fires and posts a
 * notice. It opens Login with the intent held by the notice. The session flags the calls as
 * pending until the menu's call screen shows a web summary naming both students, and then the flag
 * clears. Moving the device and scheduling come from GeofenceManagerTest helpers.
 */
package app.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.menuOpened;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.galraria.fsf_library.Geofence.GeofenceManagerTest;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.View.Login;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import app.core.AppSession;
import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Ana, logged in 10 km away, schedules both children; at the call hour she reaches the gate, the geofence calls them, and she taps the notice. */
    @Test
    public void aTappedGeofenceResultOpensTheCallScreenOnTheCalledStudents() {
        Host.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and background location are granted before login, so the scheduling and fence
        // code that follows runs with location access.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        GeofenceManagerTest.deviceAt(-23.5505 + 0.09, -46.6333);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.et_senha)).setText("senha123");
        login.findViewById(R.id.bt_login).performClick();
        Host.idleUntil(() -> menuOpened(login));
        // Host.next gives the MenuActivity that Login started. The helper taps through its call
        // screen to hand both children to the geofence.
        GeofenceManagerTest.scheduleFromTheCallScreen(Host.next(login, MenuActivity.class));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The earliest scheduled alarm is the wake-up that arms the fences. Without firing it,
        // reaching the school fires no fence, as GeofenceManagerTest shows.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Reaching the school fires ENTER. The call and the notice follow in the background, hence
        // the wait on the notification list.
        GeofenceManagerTest.deviceAt(-23.5505, -46.6333);
        NotificationManager notices = app.getSystemService(NotificationManager.class);
        Host.idleUntil(() -> !shadowOf(notices).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notices).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.fence_called), shown.extras.getString(Notification.EXTRA_TEXT));

        // The content intent is a PendingIntent, and its saved intent launches a fresh Login the
        // way a tap on the notice would.
        Login tapped = Robolectric.buildActivity(Login.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        // The flag is already set right after Login's setup, before the menu opens.
        assertTrue(AppSession.getInstance().isCallsPending());
        Host.idleUntil(() -> menuOpened(tapped));
        // The menu is built from the intent Login started, so it receives whatever Login passed
        // along from the notice.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(tapped).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));

        // The shadow keeps the HTML last given to loadDataWithBaseURL. It is also the assertion
        // message, so a failure prints the summary.
        String summary = shadowOf((WebView) menu.findViewById(R.id.laneTipWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(summary, summary.contains("Lucas Souza") && summary.contains("Marina Souza"));
        // Once the summary has been shown, the session no longer flags calls as pending.
        assertFalse(AppSession.getInstance().isCallsPending());
    }
}
