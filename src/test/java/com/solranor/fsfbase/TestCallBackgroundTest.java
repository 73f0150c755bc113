package com.solranor.fsfbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static start.Host.waitFor;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        AppSession.getInstance().setUser(RuntimeEnvironment.getApplication(), new com.galraria.fsf_library.Beans.Beans.UserBeans());
        LaneCallFragmentTest.deviceAt(-23.5505, -46.6333);
        TestCallBackground activity = Robolectric.buildActivity(TestCallBackground.class,
                new Intent(RuntimeEnvironment.getApplication(), TestCallBackground.class)).setup().get();
        AppSession.getInstance().setLocation(null);
        waitFor(() -> "Teste Chamada".equals(AppSession.getInstance().getData().getUserName()));

        activity.findViewById(R.id.bt_enviar).performClick();
        waitFor(() -> server.calls().size() == 2);
        List<JsonObject> calls = server.calls();
        assertEquals("5", calls.get(0).get("studentID").getAsString());
        assertEquals("9", calls.get(1).get("studentID").getAsString());
        assertEquals("1", calls.get(0).get("is_driving").getAsString());
        waitFor(() -> ShadowLog.getLogsForTag("TesteFSFLibrary").stream().anyMatch(l -> l.msg.equals(" Code = 0 - msg = ")));
        assertTrue(ShadowLog.getLogsForTag("TesteFSFLibrary").stream().anyMatch(l -> l.msg.equals(" Return = 1 - 0")));
    }
}
