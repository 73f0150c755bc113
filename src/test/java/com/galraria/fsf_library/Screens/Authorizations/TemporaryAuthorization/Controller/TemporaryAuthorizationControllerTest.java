/*
 * Tests the temporary authorization form opened from a student's guardians screen. form() opens
 * the authorizations item at student index 1 and goes to that student's guardians. It opens the
 * form through the two floating buttons and fills in the title and text. The first test sends and
 * expects the form to finish with the sent toast. The second swaps the session token for one the
 * server refuses, then checks that the screens underneath finish as each is resumed.
 */
package com.galraria.fsf_library.Screens.Authorizations.TemporaryAuthorization.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galraria.fsf_library.Screens.Structure.ManageFsfFullScreen;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import app.core.AppSession;
import app.guardian.KinshipFragmentTest;
import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TemporaryAuthorizationControllerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Ana's form for a temporary authorization, opened from the guardians of her second student, filled in. */
    private static TemporaryAuthorizationController form(ManageFsfFullScreen screen) {
        KinshipFragmentTest.guardians(screen, 2);
        // The two floating buttons are clicked in order, and the form is the next activity the
        // screen started.
        screen.findViewById(R.id.mainFab).performClick();
        screen.findViewById(R.id.rightFab).performClick();
        // Building from the started intent gives the form whatever extras the screen passed,
        // including the picked student.
        TemporaryAuthorizationController form = Robolectric.buildActivity(TemporaryAuthorizationController.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.authTitleInput)).setText("Avó");
        ((EditText) form.findViewById(R.id.authTextInput)).setText("Maria Souza busca a Marina na sexta");
        return form;
    }

    @Test
    public void temporaryAuthorizationIsSentForThePickedStudent() throws IOException {
        // Index 1 picks the second student.
        TemporaryAuthorizationController form = form(KinshipFragmentTest.pick(Host.menuOf(server, "ana@example.com"), R.id.nav_autorizacoes, 1));
        form.findViewById(R.id.sendButton).performClick();
        Host.idleUntil(form::isFinishing);
        assertTrue(form.isFinishing());
        assertEquals(form.getString(R.string.temporary_auth_sent), ShadowToast.getTextOfLatestToast());
    }

    /** A refused token closes the form, and the screens below it close as each comes back, down to the login screen. */
    @Test
    public void aRefusedTokenClosesTheFormAndTheScreensBelowIt() throws IOException {
        MenuActivity menu = Host.menuOf(server, "ana@example.com");
        ManageFsfFullScreen screen = KinshipFragmentTest.pick(menu, R.id.nav_autorizacoes, 1);
        TemporaryAuthorizationController form = form(screen);
        // Replacing the session token with one the stub does not know makes the send come back
        // refused.
        AppSession.getInstance().getUser().setToken("tok-unknown");
        form.findViewById(R.id.sendButton).performClick();
        Host.idleUntil(form::isFinishing);
        // Robolectric does not resume the activities below on its own, so onResume is called on
        // each in turn, screen first and then menu, as going back would.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        assertTrue(screen.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        // The menu finishing too leaves the login screen as the one the user comes back to.
        assertTrue(menu.isFinishing());
    }
}
