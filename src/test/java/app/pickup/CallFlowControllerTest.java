/*
 * Tests CallFlowController, the entry point for the library's call flow. loggedIn makes the
 * library login the app runs after its own and is reused by other test classes, so they start from
 * a logged-in session. The screen test shows that the call controller exists only after login,
 * that an unknown student id gives -1, and that of two screens requested in a row the last one is
 * shown: the lane call fragment with its cards and waiting-area markers.
 */
package app.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static start.Host.waitFor;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

import app.attendance.LaneCallFragment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CallFlowControllerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The library login the app makes after its own: guardian Ana, by document and device. */
    public static CallFlowController loggedIn(FragmentActivity activity) throws Exception {
        CallFlowController flow = new CallFlowController(activity);
        // A one-element array, so the anonymous listener can signal success.
        final boolean[] complete = {false};
        flow.setResultListener(new CallResultListener() {
            @Override
            public void onLoginSucceeded() {
                complete[0] = true;
            }

            @Override
            public void onLoginFailed(int requestCode, int resultCode, String message) {
            }
        });
        // Logs in with a school key, a document number, a fixed "0" and a device id.
        flow.login("escolaexemplo", "12345678909", "0", "device-1");
        waitFor(() -> complete[0]);
        return flow;
    }

    @Test
    public void screenOnePutsTheLaneCallScreenUpWithTheStudentsAndTheWaitingAreas() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app theme is applied before any fragment view is inflated in this activity.
        activity.setTheme(R.style.AppTheme);
        // An empty container with a generated id hosts the screens shown below.
        FrameLayout container = new FrameLayout(activity);
        container.setId(android.view.View.generateViewId());
        activity.setContentView(container);

        CallFlowController flow = loggedIn(activity);
        flow.setStudentListener(new CallListener() { // set after the login: the call controller is made then
            @Override
            public void onCallSuccess(int i, ArrayList<Map> students) {
            }

            @Override
            public void onCallError(int i, String s) {
            }
        });
        // An id with no student returns -1 instead of starting a call.
        assertEquals(-1, flow.startCall("999", true, -1)); // no such student
        flow.showScreen(activity, 10, container.getId()); // help, then at once the call screen: the last is shown
        flow.showScreen(activity, 1, container.getId());
        // The fragment transaction runs asynchronously, so the test waits for the container to
        // hold a fragment.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(container.getId()) != null);

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(container.getId());
        assertTrue(shown instanceof LaneCallFragment);
        RecyclerView cards = shown.getView().findViewById(R.id.laneStudentRecycler);
        assertEquals(2, cards.getAdapter().getItemCount());
        // The map fragment is found through the activity's fragment manager.
        SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.laneMapContainer);
        GoogleMap googleMap = map.getMap();
        // Markers are added once the map is ready, so the test waits for both areas, the first of
        // which is the main gate.
        waitFor(() -> googleMap.getMarkers().size() == 2);
        assertEquals("Portão principal", googleMap.getMarkers().get(0).getTitle());
    }
}
