/*
 * Walks a guardian through the whole driver flow for one student. The stop settings list opens the
 * driver chooser, the chooser's menu opens the driver form, and the form leads to two bus-stop
 * screens, boarding then drop-off, each set by typing an address. The test steps to each next
 * screen with Host.next and later hands result code 2 back up that chain by hand. The geocoder is
 * replaced by AddressLookup, so every looked-up address lands at a known point. The run ends by
 * reopening the chooser to check that the new driver is marked, then taking row 0 to clear the
 * transport.
 */
package com.solranor.fsfbase.SchoolBus.ChooseDriver.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.solranor.fsfbase.SchoolBus.RegisterDriver.Controller.RegisterDriverController;
import com.solranor.fsfbase.SchoolBus.SetBusStop.Controller.SetBusStopController;
import com.solranor.fsfbase.SchoolBus.StudentsStops.Controller.StudentStopsController;
import com.solranor.fsfbase.SchoolBus.StudentsStops.Controller.StudentStopsControllerTest;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChooseDriverControllerTest.AddressLookup.class, qualifiers = "h1400dp")
public class ChooseDriverControllerTest {
    /**
     * Shared by the whole class: started once before the tests and stopped after them.
     */
    private static StubServer server;

    /** The device's geocoding backend: every searched address is found once, in São Paulo, a step east per letter. */
    @Implements(Geocoder.class)
    public static class AddressLookup {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(new Locale("pt", "BR"));
            address.setAddressLine(0, name + " - São Paulo");
            address.setLatitude(-23.56);
            // Longitude moves east by a thousandth of a degree per character. "Rua Augusta, 500"
            // has 16 characters, giving -46.66 + 0.016 = -46.644, so addresses of different
            // lengths get distinct positions.
            address.setLongitude(-46.66 + name.length() / 1000.0);
            return Collections.singletonList(address);
        }
    }

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void fill(android.app.Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static GoogleMap map(SetBusStopController screen) {
        // The map fragment's GoogleMap, whose markers and camera target the assertions read.
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The stop's address typed and confirmed: the first tap looks it up and marks it alone on the map, the second takes it. */
    private static void stopAt(SetBusStopController screen, String address) {
        fill(screen, R.id.txt_busStopAddress, address);
        screen.findViewById(R.id.fabOK).performClick();
        // The address line from AddressLookup ends with "São Paulo" and replaces the typed text,
        // so this waits for the lookup to finish before the markers are checked.
        Host.waitFor(() -> ((EditText) screen.findViewById(R.id.txt_busStopAddress)).getText().toString().endsWith("São Paulo"));
        // The lookup must leave a single marker, the found address, with no earlier marker still
        // on the map.
        assertEquals(1, map(screen).getMarkers().size());
        assertEquals(address + " - São Paulo", map(screen).getMarkers().get(0).getTitle());
        screen.findViewById(R.id.fabOK).performClick();
    }

    private static ChooseDriverController chooser(StudentStopsController stops, int drivers) {
        // Selects row 0 of the stop settings list and opens the chooser that this selection
        // starts.
        StudentStopsControllerTest.chooseFor(stops, 0);
        ChooseDriverController chooser = Host.next(stops, ChooseDriverController.class);
        RecyclerView list = chooser.findViewById(R.id.rv_drivers);
        // Waits for both the expected driver count and a laid-out last row.
        // findViewHolderForAdapterPosition returns null for rows not yet bound, and callers click
        // into those rows.
        Host.waitFor(() -> list.getAdapter().getItemCount() == drivers && list.findViewHolderForAdapterPosition(drivers - 1) != null);
        return chooser;
    }

    @Test
    public void aNewDriverWithBoardingAndDropOffStopsThenNoTransport() throws Exception {
        StudentStopsController stops = StudentStopsControllerTest.openStops(Host.menuOf(server, "diego@example.com"), 1);
        // Two drivers are listed before the new one is registered; after registration the same
        // helper expects three.
        ChooseDriverController chooser = chooser(stops, 2);
        // Kept so the chooser's result can be delivered to the stops screen at the end.
        Intent choosing = shadowOf(stops).peekNextStartedActivity();

        // Menu.FIRST is the chooser's menu item that opens the driver form.
        chooser.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        Intent registering = shadowOf(chooser).peekNextStartedActivity();
        RegisterDriverController register = Host.next(chooser, RegisterDriverController.class);
        fill(register, R.id.txt_driverName, "Carlos Andrade");
        fill(register, R.id.txt_driverPhone, "11966665555");
        fill(register, R.id.txt_driverEmail, "carlos@transporte.example");
        fill(register, R.id.txt_driverCarModel, "Fiat Ducato");
        fill(register, R.id.txt_driverCarColor, "Prata");
        fill(register, R.id.txt_driverCarPlate, "VAN3C45");
        register.findViewById(R.id.fabOK).performClick();

        Intent boardingIntent = shadowOf(register).peekNextStartedActivity();
        SetBusStopController boarding = Host.next(register, SetBusStopController.class);
        // The boarding screen asks for fine location first. The grant is then set up and delivered
        // through the permission callback.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(boarding).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-23.5489);
        here.setLongitude(-46.6388);
        // A known last fix from the network provider, which the drop-off map opens on below.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Cleared so the starting position comes from the location manager's fix above, not from
        // one already held in the session.
        app.core.AppSession.getInstance().setLastLocation(null);
        boarding.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // An empty address is refused with a snackbar instead of being looked up.
        fill(boarding, R.id.txt_busStopAddress, "");
        boarding.findViewById(R.id.fabOK).performClick();
        Host.waitFor(() -> "Verifique o endereço da parada".equals(Host.snackbar(boarding)));
        stopAt(boarding, "Rua Augusta, 500");

        Intent dropOffIntent = shadowOf(boarding).peekNextStartedActivity();
        SetBusStopController dropOff = Host.next(boarding, SetBusStopController.class);
        Host.waitFor(() -> map(dropOff).getMarkers().size() == 1);
        assertEquals("the map opens where the device is", new LatLng(-23.5489, -46.6388), map(dropOff).getMarkers().get(0).getPosition());
        stopAt(dropOff, "Rua Haddock Lobo, 100");
        // The drop-off screen finishes itself once its stop is taken, with result code 2.
        Host.waitFor(dropOff::isFinishing);
        assertEquals(2, shadowOf(dropOff).getResultCode());

        // Results go back innermost first, each with the intent that screen used to start the
        // next: drop-off to boarding, boarding to the form, the form to the chooser, and the
        // chooser to the stops list.
        shadowOf(boarding).receiveResult(dropOffIntent, 2, null);
        shadowOf(register).receiveResult(boardingIntent, 2, null);
        shadowOf(chooser).receiveResult(registering, 2, null);
        shadowOf(stops).receiveResult(choosing, 2, null);
        // The stops row then shows the new driver, and both stops as their looked-up address
        // lines.
        Host.waitFor(() -> "Carlos Andrade".equals(StudentStopsControllerTest.rowText(stops, 0, R.id.driver_info)));
        assertEquals("Rua Augusta, 500 - São Paulo", StudentStopsControllerTest.rowText(stops, 0, R.id.tv_stopGoing));
        assertEquals("Rua Haddock Lobo, 100 - São Paulo", StudentStopsControllerTest.rowText(stops, 0, R.id.tv_stopReturn));

        chooser = chooser(stops, 3);
        // Captured again because this chooser was started by a new intent.
        choosing = shadowOf(stops).peekNextStartedActivity();
        RecyclerView drivers = chooser.findViewById(R.id.rv_drivers);
        // Row 2 holds the driver just registered. Of rows 1 and 2, only row 2 shows the check
        // mark.
        assertEquals(View.GONE, drivers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llCheckDriver).getVisibility());
        assertEquals("the current driver is marked", View.VISIBLE, drivers.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.llCheckDriver).getVisibility());
        drivers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bt_chooseDriver).performClick();
        // Tapping a listed driver's button starts the stop screen with that row's position in the
        // "driverChoosed" extra.
        assertEquals("a listed driver goes on to the stops", 1, shadowOf(chooser).peekNextStartedActivity().getIntExtra("driverChoosed", -1));
        // The boarding and drop-off stops differ, so the "use same stop" box opens unchecked.
        assertFalse("two different stops are not one", ((CheckBox) Host.next(chooser, SetBusStopController.class).findViewById(R.id.switch_useSameStop)).isChecked());
        // Tapping row 0's card instead finishes the chooser with result code 2. The student's row
        // then reads "Não definido" for the driver and for the boarding stop.
        drivers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv).performClick();
        // chooser was reassigned above, so it is not effectively final and the lambda below cannot
        // capture it; this copy can be captured.
        ChooseDriverController noTransport = chooser;
        Host.waitFor(noTransport::isFinishing);
        assertEquals(2, shadowOf(chooser).getResultCode());
        shadowOf(stops).receiveResult(choosing, 2, null);
        Host.waitFor(() -> "Não definido".equals(StudentStopsControllerTest.rowText(stops, 0, R.id.driver_info)));
        assertEquals("Não definido", StudentStopsControllerTest.rowText(stops, 0, R.id.tv_stopGoing));
    }
}
