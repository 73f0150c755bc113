package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfpasb.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.core.ServerUrl;
import app.login2.LoginFlow;
import util.AppPreferences;
import util.SessionManager;

/** What the tests wait for and start from. Volley replies arrive on the main looper. */
public final class Host {
    private Host() {
    }

    /** A returning user's device: tutorial and driver warning seen, no session, the default server. */
    public static void reset() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e2b7d4a60");
        AppPreferences prefs = new AppPreferences();
        prefs.setPref(RuntimeEnvironment.getApplication(), "loadInfo", "tutorial1", "1");
        prefs.setPref(RuntimeEnvironment.getApplication(), "loadInfo", "driverWarning", "1");
        ServerUrl.setBaseUrl("");
        SessionManager.getInstance().clearSession();
        SessionManager.getInstance().setSchoolCode("");
        SessionManager.getInstance().setLogoutPending(false);
        LoginFlow.exitRequested = false;
        try { // a new process: no snackbar of an earlier run left as current (its hide never ends there, so a new one would wait forever)
            java.lang.reflect.Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SessionManager session() {
        return SessionManager.getInstance();
    }

    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True when the activity has opened the menu screen. */
    public static boolean menuOpened(Activity activity) {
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
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static Button dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
    }

    /** The server's reply to a signed-in user's request (form fields "k=v&..."), as the app would get it. */
    public static com.google.gson.JsonObject post(stubserver.StubServer server, String email, String path, String form) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + server.user(email).get("token").getAsString());
        connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = connection.getInputStream()) {
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Stores the server's user in both sessions, as login does. */
    public static void signIn(com.google.gson.JsonObject user) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        SessionManager.getInstance().setUser(RuntimeEnvironment.getApplication(), gson.fromJson(user, com.solranor.fsfbase.beans.UserBeans.class));
        app.core.AppSession.getInstance().setUser(RuntimeEnvironment.getApplication(), gson.fromJson(user, com.galraria.fsf_library.Beans.Beans.UserBeans.class));
    }
    /** The menu of a user of the stub server, stored as the login stores the server's answer (getUserInfo). */
    public static MenuActivity menuOf(stubserver.StubServer server, String email) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "v1/user/getUserInfo").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + server.user(email).get("token").getAsString());
        String info;
        try (java.io.InputStream in = connection.getInputStream()) {
            info = com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().get("info").toString();
        }
        android.content.Context context = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().setUser(context, new com.google.gson.Gson().fromJson(info, com.solranor.fsfbase.beans.UserBeans.class));
        app.core.AppSession.getInstance().setUser(context, new com.google.gson.Gson().fromJson(info, com.galraria.fsf_library.Beans.Beans.UserBeans.class));
        MenuActivity menu = org.robolectric.Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        return menu;
    }

    /** The activity that the given one started last, created and shown (the same for one started for a result). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(type.getSimpleName() + " not started, but " + intent);
        }
        T next = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** Like idleUntil, but the clock moves on too, so that delayed posts and layout passes run. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
