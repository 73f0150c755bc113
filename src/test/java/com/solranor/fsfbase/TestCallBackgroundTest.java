/*
 * Exercises a screen started by explicit intent that logs in by itself. On its send button, it
 * records calls for two fixed students with the stub server. The device position decides the
 * outcome reported under the library's log tag. With a position set, the calls reach the server
 * and the log shows a return of 1; with no position from any provider, the return is 0. Closing
 * the screen must leave no location listeners registered.
 */
package com.solranor.fsfbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.waitFor;

import android.content.Intent;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.attendance.LaneCallFragmentTest;
import app.core.AppSession;
import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TestCallBackgroundTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Started by explicit intent at the school's gate: logs in with its fixed document, then its button calls students 5 and 9. */
    @Test
    public void headlessCallLogsInByDocumentAndCallsItsFixedStudents() throws Exception {
        Host.reset();
        // An empty library user bean, so the screen's own login by document is what fills the
        // session.
        AppSession.getInstance().setUser(RuntimeEnvironment.getApplication(), new com.galraria.fsf_library.Beans.Beans.UserBeans());
        // Places the device at the given latitude and longitude before the screen starts.
        LaneCallFragmentTest.deviceAt(-23.5505, -46.6333);
        ActivityController<TestCallBackground> screen = Robolectric.buildActivity(TestCallBackground.class,
                new Intent(RuntimeEnvironment.getApplication(), TestCallBackground.class)).setup();
        TestCallBackground activity = screen.get();
        AppSession.getInstance().setLocation(null);
        // The session's user name takes this value once the screen's login has completed.
        waitFor(() -> "Teste Chamada".equals(AppSession.getInstance().getData().getUserName()));

        activity.findViewById(R.id.bt_enviar).performClick();
        // Both calls reach the stub server in the order 5 then 9, and the first carries
        // "is_driving" as 1.
        waitFor(() -> server.calls().size() == 2);
        List<JsonObject> calls = server.calls();
        assertEquals("5", calls.get(0).get("studentID").getAsString());
        assertEquals("9", calls.get(1).get("studentID").getAsString());
        assertEquals("1", calls.get(0).get("is_driving").getAsString());
        // Waits for the library's response line before checking its return line, which reads 1 for
        // the positioned device.
        waitFor(() -> ShadowLog.getLogsForTag("TesteFSFLibrary").stream().anyMatch(l -> l.msg.equals(" Code = 0 - msg = ")));
        assertTrue(ShadowLog.getLogsForTag("TesteFSFLibrary").stream().anyMatch(l -> l.msg.equals(" Return = 1 - 0")));

        // no fix from any provider now: the students are handed to the geofence, as away from the school
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Removes the GPS fix. Together with the cleared session location, this leaves no provider
        // giving a position.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        AppSession.getInstance().setLocation(null);
        activity.findViewById(R.id.bt_enviar).performClick();
        assertTrue(ShadowLog.getLogsForTag("TesteFSFLibrary").stream().anyMatch(l -> l.msg.equals(" Return = 0 - 0")));
        screen.pause().stop().destroy(); // closing the screen stops its location updates
        // No location update listener may remain registered after the screen is destroyed.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
