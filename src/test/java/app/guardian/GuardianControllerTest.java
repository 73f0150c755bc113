/*
 * Logs a plain activity into the library through CallFlowControllerTest.loggedIn, asks
 * GuardianController to unlink a guardian from a student, and waits for the listener's
 * onUnlinkError. The server answers this pair with -6, which must arrive as its own string
 * resource.
 */
package app.guardian;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.galraria.fsf_library.Beans.Beans.GuardianBeans;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.pickup.CallFlowControllerTest;
import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuardianControllerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A guardian cannot unlink himself: the server's -6 gets its own message. */
    @Test
    public void unlinkingYourselfIsRefusedWithItsOwnMessage() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CallFlowControllerTest.loggedIn(activity);
        // A one-element array, so the anonymous listener can store the message it receives.
        final String[] error = {null};
        GuardianController guardians = new GuardianController(activity);
        guardians.setListener(new GuardianController.GuardianListener() {
            public void onGuardiansLoaded(ArrayList<GuardianBeans> list) { }
            public void onFindError(String message) { }
            public void onUnlinkSuccess() { }
            public void onUnlinkError(String message) { error[0] = message; }
        });
        // The test's listener reacts only to onUnlinkError; its other callbacks do nothing.
        guardians.unlinkGuardian("301", "201");
        // Runs the looper until the error callback has stored a message.
        Host.idleUntil(() -> error[0] != null);
        assertEquals(activity.getString(R.string.guardian_unlinkErrorNegativeSix), error[0]);
    }
}
