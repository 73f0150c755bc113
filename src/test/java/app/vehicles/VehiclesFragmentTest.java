/*
 * Follows a vehicle choice from the call screen through MainUserInfoActivity and back. The vehicle
 * button starts the list for a result. A vehicle added on the server shows up after onRefresh.
 * Applying the second row finishes the screen with result code 2, and passing that result to the
 * menu updates its vehicle text. A call then made with the driving switch on reaches the server
 * with is_driving 1 and vehicle_parents_id 2. Each test gets its own stub server.
 */
package app.vehicles;

import static app.attendance.LaneCallFragmentTest.card;
import static app.attendance.LaneCallFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galraria.fsf_library.Screens.UserInfo.MainUserInfo.Controller.MainUserInfoActivity;
import com.google.gson.JsonObject;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfpasb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.attendance.LaneCallFragmentTest;
import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VehiclesFragmentTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The call screen's vehicle button lists the vehicles; a pull reloads them; the one picked comes back and goes with the next call made while driving. */
    @Test
    public void theVehiclePickedFromTheCallScreenGoesWithTheNextCallWhileDriving() throws Exception {
        LaneCallFragmentTest.deviceAt(-23.5505, -46.6333);
        MenuActivity menu = LaneCallFragmentTest.callScreen(Host.userInfo(server, "ana@example.com"));
        TextView vehicleText = menu.findViewById(R.id.laneVehicleInfoText);
        // The vehicle text shows the plate in brackets, followed by the model.
        assertEquals("[ABC1D23] Fiat Uno", vehicleText.getText().toString());

        menu.findViewById(R.id.mainVehicleButton).performClick();
        // The recorded intent is kept, because the same intent is handed back to receiveResult so
        // the menu can match the result to its request.
        Intent open = shadowOf(menu).getNextStartedActivityForResult().intent;
        MainUserInfoActivity screen = Robolectric.buildActivity(MainUserInfoActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // Loading is asynchronous, so the test waits for both the adapter and its two rows.
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());

        // A third vehicle is added on the server directly, so the list can only show it after a
        // reload.
        Host.post(server, "ana@example.com", "v1/vehicle/setVehicle", "vehicleID=0&model=Ford+Ka&plate=KAA2B34&colorID=4");
        // The vehicle list fragment sits in userInfoContainer, and the cast is needed to call
        // onRefresh on it.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.userInfoContainer);
        ((VehiclesFragment) fragment).onRefresh(); // what the list's pull-down calls
        Host.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());

        // getView builds row 1, the second vehicle, and its apply button acts on that row.
        list.getAdapter().getView(1, null, list).findViewById(R.id.applyButton).performClick();
        Host.idleUntil(screen::isFinishing);
        assertEquals(2, shadowOf(screen).getResultCode());
        // The original intent, the screen's result code and its result intent reach the menu's
        // onActivityResult.
        shadowOf(menu).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("[XYZ9K88] VW Gol", vehicleText.getText().toString());

        // Calls recorded so far are counted, so index before is the first call made by the taps
        // below.
        int before = server.calls().size();
        // The steps are: turn driving on, select the first student card, call, then confirm.
        tap(menu, R.id.mainSwitchDrivingView);
        card(menu, 0).performClick();
        tap(menu, R.id.mainButtonCallStudents);
        tap(menu, R.id.mainButtonConfirmCall);
        Host.waitFor(() -> Host.snackbar(menu) != null);
        assertEquals(menu.getString(R.string.call_success_student), Host.snackbar(menu));
        JsonObject call = server.calls().get(before);
        // is_driving is "1" because the switch was turned on, and vehicle_parents_id carries the
        // id the test expects for the applied vehicle.
        assertEquals("1", call.get("is_driving").getAsString());
        assertEquals("2", call.get("vehicle_parents_id").getAsString());
    }
}
