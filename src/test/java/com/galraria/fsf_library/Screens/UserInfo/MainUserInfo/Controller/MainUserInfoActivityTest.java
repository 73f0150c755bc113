/*
 * Checks the phone number round trip from the school-bus stops screen. A signed-in guardian whose
 * phone is blank sees a warning dialog there, and its positive button starts MainUserInfoActivity.
 * Saving a number there updates both the server's record and the session user. A second stops
 * screen then shows no dialog. Each test gets its own stub server.
 */
package com.galraria.fsf_library.Screens.UserInfo.MainUserInfo.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.solranor.fsfbase.SchoolBus.StudentsStops.Controller.StudentStopsController;
import com.solranor.fsfpasb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.Host;
import stubserver.StubServer;
import util.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class MainUserInfoActivityTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The stops screen asks a guardian without a phone for one; once saved, the server has it and the warning stays away. */
    @Test
    public void thePhoneChangedFromTheStopsScreenIsSavedAndTheWarningDoesNotComeBack() throws Exception {
        JsonObject ana = Host.userInfo(server, "ana@example.com");
        // Blanking userPhone before signIn is what makes the stops screen show its warning.
        ana.addProperty("userPhone", "");
        // signIn makes the edited JSON the session's user.
        Host.signIn(ana);
        StudentStopsController stops = Robolectric.buildActivity(StudentStopsController.class).setup().get();
        assertEquals(stops.getString(R.string.schoolbus_studentStops_guardianWithoutPhone), Host.dialogText());
        Host.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The positive button started the info screen, and it is built from that intent.
        Intent open = shadowOf(stops).getNextStartedActivity();
        MainUserInfoActivity screen = Robolectric.buildActivity(MainUserInfoActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.userPhoneInput)).setText("5511911112222");
        screen.findViewById(R.id.savePhoneButton).performClick();
        // Saving finishes the screen once the server has answered, so the test waits for it before
        // checking.
        Host.idleUntil(screen::isFinishing);
        assertEquals("5511911112222", server.user("ana@example.com").get("userPhone").getAsString());
        // The session user holds the new number as well as the server.
        assertEquals("5511911112222", SessionManager.getInstance().getUser().getUserPhone());

        // A new stops screen built after the save shows no warning, and dialogText returns null
        // when no dialog is shown.
        Robolectric.buildActivity(StudentStopsController.class).setup();
        assertNull(Host.dialogText());
    }
}
