package app.vehicles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galraria.fsf_library.Screens.UserInfo.MainUserInfo.Controller.MainUserInfoActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfpasb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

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
        JsonObject ana = Host.post(server, "ana@example.com", "v1/user/getUserInfo", "").getAsJsonObject("info");
        for (JsonElement s : ana.getAsJsonArray("students")) { // a card tap reads it; the stub sends none before issue 9
            s.getAsJsonObject().add("lastCovidReport", new Gson().toJsonTree(Map.of("date",
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "timezone", TimeZone.getDefault().getID())));
        }
        Host.signIn(ana);
        Application device = RuntimeEnvironment.getApplication();
        shadowOf(device).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location atTheGate = new Location(LocationManager.GPS_PROVIDER);
        atTheGate.setLatitude(-23.5510);
        atTheGate.setLongitude(-46.6333);
        atTheGate.setTime(System.currentTimeMillis());
        shadowOf(device.getSystemService(LocationManager.class)).simulateLocation(atTheGate);
        device.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TextView vehicleText = menu.findViewById(R.id.laneVehicleInfoText);
        assertEquals("[ABC1D23] Fiat Uno", vehicleText.getText().toString());

        menu.findViewById(R.id.mainVehicleButton).performClick();
        Intent open = shadowOf(menu).getNextStartedActivityForResult().intent;
        MainUserInfoActivity screen = Robolectric.buildActivity(MainUserInfoActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, list.getAdapter().getCount());

        Host.post(server, "ana@example.com", "v1/vehicle/setVehicle", "vehicleID=0&model=Ford+Ka&plate=KAA2B34&colorID=4");
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.userInfoContainer);
        ((VehiclesFragment) fragment).onRefresh(); // what the list's pull-down calls
        Host.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());

        list.getAdapter().getView(1, null, list).findViewById(R.id.applyButton).performClick();
        Host.idleUntil(screen::isFinishing);
        assertEquals(2, shadowOf(screen).getResultCode());
        shadowOf(menu).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("[XYZ9K88] VW Gol", vehicleText.getText().toString());

        menu.findViewById(R.id.mainSwitchDrivingView).performClick();
        ((RecyclerView) menu.findViewById(R.id.laneStudentRecycler)).getChildAt(0).performClick();
        menu.findViewById(R.id.mainButtonCallStudents).performClick();
        shadowOf((ListView) menu.findViewById(R.id.laneStudentList)).performItemClick(0);
        ListView gates = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(gates).performItemClick(0);
        menu.findViewById(R.id.mainButtonConfirmCall).performClick();
        for (int i = 0; i < 200 && server.calls().isEmpty(); i++) Thread.sleep(50); // the request, not the answer, which issue 9 shows
        List<JsonObject> calls = server.calls();
        assertEquals("1", calls.get(0).get("is_driving").getAsString());
        assertEquals("2", calls.get(0).get("vehicle_parents_id").getAsString());
    }
}
