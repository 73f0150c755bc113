/*
 * Checks the distance rule of CallManager after the library login made by
 * CallFlowControllerTest.loggedIn against the stub server. A point is counted as inside a waiting
 * area when it lies within the area's radius plus 100 m.
 */
package app.calls;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.pickup.CallFlowControllerTest;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A waiting area counts 100 m beyond its radius: the main gate (500 m) takes in 550 m, not 700 m. */
    @Test
    public void aWaitingAreaTakesInItsRadiusPlusAHundredMetres() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CallFlowControllerTest.loggedIn(activity);
        CallManager calls = new CallManager(activity);

        // one degree of latitude is about 111.2 km
        double gateLat = -23.5505, gateLng = -46.6333;
        // 0.55 / 111.2 degrees north is about 550 m, within 500 + 100 = 600 m of the main gate, so
        // one area matches.
        assertEquals(1, calls.checkWaitingAreas(gateLat + 0.55 / 111.2, gateLng));
        // Inside the area, both students are returned.
        assertEquals(2, calls.getStudentsInWaitingAreas(false, gateLat + 0.55 / 111.2, gateLng).size());
        // At about 700 m the point is past 600 m, so no area and no student match.
        assertEquals(0, calls.checkWaitingAreas(gateLat + 0.70 / 111.2, gateLng));
        assertEquals(0, calls.getStudentsInWaitingAreas(false, gateLat + 0.70 / 111.2, gateLng).size());
    }
}
