package com.solranor.fsfbase.SchoolBus.TravelMap.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import schoolbus.travel.SchoolBusFragmentTest;
import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TravelMapControllerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theSecondCardsBusMovesWithTheSocketsUpdatesAndIsCentred() throws Exception {
        MenuActivity menu = Host.menuOf(server, "ana@example.com");
        RecyclerView list = SchoolBusFragmentTest.openTravels(menu);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bt_seeOnMap).performClick();

        ActivityController<TravelMapController> screen = Robolectric.buildActivity(TravelMapController.class, shadowOf(menu).getNextStartedActivity()).setup();
        TravelMapController map = screen.get();
        GoogleMap drawn = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Host.waitFor(() -> drawn.getMarkers().size() == 3);
        Marker bus = drawn.getMarkers().get(0);
        assertEquals("Linha Paulista - Rosa Lima", bus.getTitle());
        LatLng before = bus.getPosition();

        Host.waitFor(() -> !bus.getPosition().equals(before));
        assertNotEquals("an update from the bus socket moves the marker", before, bus.getPosition());
        assertEquals(bus.getPosition(), drawn.getCameraTarget());
        screen.pause().stop().destroy();
    }
}
