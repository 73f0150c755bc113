/*
 * A single test that launches the app for inspection rather than checking it: it asserts nothing,
 * and its output is printed text and PNG files. show builds an activity from an intent and pumps
 * the looper for about two seconds. It then prints the visible texts of the window and of any
 * newly shown dialog, and draws the decor view into a bitmap. If the first activity started
 * another one with a component, that intent goes through show again under a second file name.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import stubserver.StubServer;

/**
 * The app's start, with Robolectric as its host: the stub server answers on 127.0.0.1:8089, the
 * manifest's launcher activity is launched, and the screen's visible texts are printed and the
 * screen is saved as a PNG in the build directory. An activity the launcher starts at once (the
 * first-run tutorial) is shown on top the same way, as the device would.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Fixes the secure ANDROID_ID so the device reports the same value on each run.
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e2b7d4a60");
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity launcher = show(launch, "screen-1");
            // getNextStartedActivity consumes the intent; one without a component, such as an
            // implicit intent, is not shown.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                show(next, "screen-2");
            }
        } finally {
            server.stop();
        }
    }

    private Activity show(Intent intent, String name) throws Exception {
        // Remembered before building, so a dialog left from the earlier screen is not printed
        // again for this one.
        Dialog before = ShadowDialog.getLatestDialog();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Twenty rounds of idle plus a 100 ms sleep, about 2 s in all, give background replies
        // time to be posted to the main looper and run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("== " + type.getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != before && dialog.isShowing()) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Properties config = new Properties();
        // The test config on the classpath names the resource APK; the PNG is written into that
        // file's directory.
        try (InputStream in = StartApp.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        File dir = new File(config.getProperty("android_resource_apk")).getAbsoluteFile().getParentFile();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- picture: " + png);
        return activity;
    }

    /**
     * Walks the view tree depth first, skipping any view that is not shown along with its
     * children. Non-empty text is printed as it is, and an empty EditText prints its hint in
     * brackets instead.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
