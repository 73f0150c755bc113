package app.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.menuOpened;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.galraria.fsf_library.Beans.Beans.StudentBeans;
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

import java.time.Duration;
import java.util.List;

import app.core.AppSession;
import app.pickup.AppConfig;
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

    @Test
    public void aTappedGeofenceResultOpensTheCallScreenOnTheCalledStudents() {
        Host.reset();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.et_senha)).setText("senha123");
        login.findViewById(R.id.bt_login).performClick();
        Host.idleUntil(() -> menuOpened(login));

        // The geofence call's answer as GeofenceManager keeps and notifies it: both children called (code 0).
        Application app = RuntimeEnvironment.getApplication();
        for (StudentBeans student : AppSession.getInstance().getUser().getStudents()) AppSession.getInstance().addStudent(student);
        new NotificationHelper(app).showNotification(AppConfig.appName, "Lucas Souza, Marina Souza", 2, 1);
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();

        Login tapped = Robolectric.buildActivity(Login.class, shadowOf(shown.get(0).contentIntent).getSavedIntent()).setup().get();
        assertTrue(AppSession.getInstance().isCallsPending());
        Host.idleUntil(() -> menuOpened(tapped));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(tapped).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));

        String summary = shadowOf((WebView) menu.findViewById(R.id.laneTipWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(summary.contains("Lucas Souza") && summary.contains("Marina Souza"));
        assertFalse(AppSession.getInstance().isCallsPending());
    }
}
