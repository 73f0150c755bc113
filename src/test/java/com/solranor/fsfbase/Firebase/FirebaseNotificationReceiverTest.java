/*
 * Checks the app's Firebase messaging handling: the token getting into the session, the token
 * being sent at login and removed at logout, and data messages turning into notifications. One
 * stub server serves the whole class, started once before all tests and stopped after them, so any
 * server state a test changes stays for the tests after it. Host.reset runs before each test.
 */
package com.solranor.fsfbase.Firebase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.menuOpened;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.View.Login;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseNotificationReceiverTest {
    private static StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshRun() {
        Host.reset();
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void theTokenGoesWithBothLoginsAndTheMenusLogoutDropsIt() throws Exception {
        // A token delivered before Login is created ends up in the session. The onNewToken call
        // that follows replaces it, and the login then sends the newer token to the server as gcm.
        FirebaseMessaging.getInstance().deliverToken("fcm-start-1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("fcm-start-1", Host.session().getGcmToken());
        FirebaseMessagingService.declared(app).onNewToken("fcm-new-2");

        ((EditText) login.findViewById(R.id.et_email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.et_senha)).setText("senha123");
        login.findViewById(R.id.bt_login).performClick();
        Host.idleUntil(() -> menuOpened(login));
        assertEquals("fcm-new-2", server.user("ana@example.com").get("gcm").getAsString());

        // The menu is built from the intent the login started, and the clock moves on 400 ms so
        // its delayed setup runs before the logout item is chosen.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_logout));
        // Logout needs the positive button on its confirmation. Dropping gcm happens
        // asynchronously, so the test waits for the field to go.
        Host.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !server.user("ana@example.com").has("gcm"));
        assertFalse(server.user("ana@example.com").has("gcm"));
    }

    @Test
    public void aDataMessageWithABodyShowsANotificationThatOpensLogin() throws Exception {
        // A data message with a body posts a notification whose content text is that body.
        FirebaseMessagingService.declared(app).onMessageReceived(new RemoteMessage.Builder("escolaexemplo").addData("body", "Reunião de pais amanhã").build());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Reunião de pais amanhã", shadowOf(shown).getContentText());

        // getSavedIntent gives the intent inside the content PendingIntent. Building Login from it
        // checks that a tap opens a working login screen.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Login login = Robolectric.buildActivity(Login.class, tap).setup().get();
        assertTrue(login.findViewById(R.id.bt_login).isShown());
    }

    @Test
    public void aMessageWithoutBodyShowsNothing() throws Exception {
        // One message has a title but no body and another has no data at all. Neither posts a
        // notification.
        FirebaseMessagingService.declared(app).onMessageReceived(new RemoteMessage.Builder("escolaexemplo").addData("title", "Aviso").build());
        FirebaseMessagingService.declared(app).onMessageReceived(new RemoteMessage.Builder("escolaexemplo").build());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
