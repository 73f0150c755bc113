package start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.View.Login;
import com.solranor.fsfpasb.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core.AppSession;
import app.core.ServerUrl;
import app.login.LoginFlow;
import stubserver.StubServer;
import util.AppPreferences;
import util.SessionManager;

/** What the tests wait for and start from. Volley replies arrive on the main looper. */
public final class Host {
    /**
     * Only static helpers; never instantiated.
     */
    private Host() {
    }

    /** A returning user's device: tutorial and driver warning seen, no session, the default server. */
    public static void reset() {
        // A fixed device id, the same value StartApp sets.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e2b7d4a60");
        AppPreferences prefs = new AppPreferences();
        // Marks the tutorial and the driver warning as seen, so neither is started over the screen
        // under test.
        prefs.setPref(RuntimeEnvironment.getApplication(), "loadInfo", "tutorial1", "1");
        prefs.setPref(RuntimeEnvironment.getApplication(), "loadInfo", "driverWarning", "1");
        ServerUrl.setBaseUrl("");
        // These singletons and static flags can outlive a test, so each one is put back here.
        SessionManager.getInstance().clearSession();
        SessionManager.getInstance().setSchoolCode("");
        SessionManager.getInstance().setLogoutPending(false);
        LoginFlow.exitRequested = false;
        try { // a new process: no snackbar of an earlier run left as current (its hide never ends there, so a new one would wait forever)
            // The snackbar manager's static instance is reached by reflection.
            java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field cannot be found, setup fails loudly rather than leaving an old snackbar
            // current.
            throw new IllegalStateException(e);
        }
    }

    public static SessionManager session() {
        return SessionManager.getInstance();
    }

    /** Runs the main looper, its clock standing still, until the condition holds (Volley answers on it). */
    public static void idleUntil(BooleanSupplier done) {
        // This can return with the condition still false after the 600 rounds. Callers assert
        // afterwards.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) { // up to 30 s: a loaded machine answers late
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
        // One more idle after the condition holds, so work the same reply posted also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like idleUntil, but the clock moves on too, 50 ms a step, so that delayed posts and layout passes run; fails if the condition never holds. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            // Each round moves the clock 50 ms. 600 rounds give up to 30 s of both simulated and
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives Volley's network threads time to answer.
            sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The caller's loop goes on regardless.
            Thread.currentThread().interrupt();
        }
    }

    /** True when the activity has opened the menu screen. */
    public static boolean menuOpened(Activity activity) {
        // peek rather than get, so the intent stays queued for a later getNextStartedActivity, as
        // NotificationsFragmentTest's openStudentApp uses it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent() != null && MenuActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /** The text of the snackbar shown in the activity, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that has been dismissed counts as none.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * The latest dialog must be an AppCompat or a platform alert dialog. With none shown, the cast
     * yields null and getButton throws.
     */
    public static Button dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
    }

    /** The server's reply to a signed-in user's request (form fields "k=v&..."), as the app would get it. */
    public static JsonObject post(StubServer server, String email, String path, String form) throws IOException {
        // Uses the token the server holds for that user now, so the request acts as that user's
        // current session.
        return postWithToken(server, server.user(email).get("token").getAsString(), path, form);
    }

    /** The server's reply to a request made with the given token (null: none), as another device would send it. */
    public static JsonObject postWithToken(StubServer server, String token, String path, String form) throws IOException {
        // The path is appended as is, so callers give it without a leading slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // With a null token the request carries no Authorization header.
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws here for an error status of 400 or above, so such a reply fails
        // the caller rather than returning a body.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The user of the stub server as its login answers it (getUserInfo's "info"). */
    public static JsonObject userInfo(StubServer server, String email) throws IOException {
        return post(server, email, "v1/user/getUserInfo", "").getAsJsonObject("info");
    }

    /** Stores the server's user in both sessions, as login does. */
    public static void signIn(JsonObject user) {
        Gson gson = new Gson();
        // Each session singleton takes its own bean type. Both are parsed from the same JSON.
        SessionManager.getInstance().setUser(RuntimeEnvironment.getApplication(), gson.fromJson(user, com.solranor.fsfbase.beans.UserBeans.class));
        AppSession.getInstance().setUser(RuntimeEnvironment.getApplication(), gson.fromJson(user, com.galraria.fsf_library.Beans.Beans.UserBeans.class));
    }

    /** A returning user's device (reset) with the server's user signed in as login does, on the menu with its start screen shown. */
    public static MenuActivity menuOf(JsonObject user) {
        reset();
        signIn(user);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // 400 ms of clock lets the start screen's delayed posts and layout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return menu;
    }

    /** The menu of a user of the stub server, as menuOf(userInfo(server, email)). */
    public static MenuActivity menuOf(StubServer server, String email) throws IOException {
        return menuOf(userInfo(server, email));
    }

    /** Picks the drawer's item: the screen that it shows in the menu. */
    public static Fragment open(MenuActivity menu, int item) {
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Whatever the frame container holds after the switch; null if nothing is shown there.
        return menu.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The login screen with the email and password typed and its button tapped. */
    public static ActivityController<Login> typeAndLogin(String email, String password) {
        // setup runs the activity through create, start and resume before the typing.
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        Login login = controller.get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_senha)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        // The controller is returned so tests can drive the lifecycle later, as pause and resume
        // do.
        return controller;
    }

    /** The activity that the given one started last, created and shown (the same for one started for a result). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // An implicit intent or one for another class fails here too, with the intent in the
        // message.
        if (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(type.getSimpleName() + " not started, but " + intent);
        }
        // The same intent is passed, so its extras reach the new activity.
        T next = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** The device's fingerprint sensor: hardware, a secure lock screen, the permission and one finger enrolled. */
    public static ShadowFingerprintManager fingerprintSensor() {
        Application app = RuntimeEnvironment.getApplication();
        // Every precondition for fingerprint use is set here. Tests raise the finger count later
        // to invalidate the enrolled key.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }
}
