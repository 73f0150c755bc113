/*
 * Drives the registration screen end to end against a local stub server started once for the
 * class. Each test fills the name and e-mail fields, taps send, and waits for the snackbar that
 * reports the outcome. The outcomes covered are a successful registration, a server that answers
 * with a web page instead of data, and an e-mail the stub server already holds.
 */
package com.solranor.fsfbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.ServerUrl;
import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static StubServer server;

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
        // Runs before every test, so each one starts from Host's reset state rather than from what
        // an earlier test left behind.
        Host.reset();
    }

    private Register register(String name, String email) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        Register activity = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_nome)).setText(name);
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        activity.findViewById(R.id.bt_enviar).performClick();
        return activity;
    }

    @Test
    public void registersTheGuardianTheSchoolKnows() {
        Register activity = register("Rita Alves", "rita@example.com");
        Host.idleUntil(() -> Host.snackbar(activity) != null);
        assertEquals(activity.getString(R.string.tv_register), Host.snackbar(activity));
        // Besides the message, the stub server must now hold a user record for the registered
        // e-mail.
        assertNotNull(server.user("rita@example.com"));
    }

    @Test
    public void aWebPageForAnAnswerIsAnUnknownError() {
        // Ending the base URL with "?" turns any path the app appends into a query string, so
        // every request fetches the same HTML file.
        ServerUrl.setBaseUrl(server.baseUrl() + "files/wifi-sign-in.html?"); // a Wi-Fi sign-in page answers every address
        Register activity = register("Rita Alves", "rita@example.com");
        Host.idleUntil(() -> Host.snackbar(activity) != null);
        assertEquals(activity.getString(R.string.tv_unknown_error_tryagain), Host.snackbar(activity));
    }

    @Test
    public void anExistingUserIsToldSo() {
        Register activity = register("Ana Souza", "ana@example.com");
        Host.idleUntil(() -> Host.snackbar(activity) != null);
        // The resource text carries a ":document_name" placeholder, and the expected message is
        // that text with the placeholder removed.
        assertEquals(activity.getString(R.string.tv_user_already_exist).replace(":document_name", ""), Host.snackbar(activity));
    }
}
