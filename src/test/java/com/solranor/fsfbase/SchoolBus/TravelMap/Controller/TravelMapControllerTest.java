/*
 * Follows one travel from the school-bus list onto its map screen. There the bus marker must move
 * as the stub server's socket sends position updates, and the camera must follow it. After the
 * screen closes, the test checks that the day's location log holds no session token. It then
 * reopens the map with a directory in the log file's place.
 */
package com.solranor.fsfbase.SchoolBus.TravelMap.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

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

        // getNextStartedActivity takes the intent off the queue, and the same intent is reused to
        // build the map screen twice.
        Intent seeOnMap = shadowOf(menu).getNextStartedActivity();
        ActivityController<TravelMapController> screen = Robolectric.buildActivity(TravelMapController.class, seeOnMap).setup();
        TravelMapController map = screen.get();
        GoogleMap drawn = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Three markers appear once the travel loads. The first is the bus, titled with its line.
        Host.waitFor(() -> drawn.getMarkers().size() == 3);
        Marker bus = drawn.getMarkers().get(0);
        assertEquals("Linha Paulista - Rosa Lima", bus.getTitle());
        LatLng before = bus.getPosition();

        // The marker moves only when an update arrives, so this waits for the position to differ
        // from the one first read.
        Host.waitFor(() -> !bus.getPosition().equals(before));
        assertNotEquals("an update from the bus socket moves the marker", before, bus.getPosition());
        // After a move, the camera target equals the bus position.
        assertEquals(bus.getPosition(), drawn.getCameraTarget());
        screen.pause().stop().destroy();

        // The log is named after today's date in yyyy-MM-dd form plus "_log_location.log", inside
        // the app's files directory.
        File log = new File(menu.getFilesDir(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_log_location.log");
        String written = new String(Files.readAllBytes(log.toPath()));
        assertFalse("the session token stays out of the log", written.contains(server.user("ana@example.com").get("token").getAsString()));
        // Deleting the file and then creating a directory at the same path leaves a name that
        // cannot be opened as a file.
        log.delete();
        log.mkdir(); // a log that cannot be written: the map opens all the same
        // The check passes if building and closing the screen throws nothing.
        Robolectric.buildActivity(TravelMapController.class, seeOnMap).setup().pause().stop().destroy();
    }
}
