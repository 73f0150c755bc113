/*
 * Runs the vehicle list on the user-info screen end to end against a stub HTTP server. Setup signs
 * a user in, opens the vehicles list and waits for its two rows. Each test opens the add/edit
 * screen from that list, fills it in and passes its result back to the list activity. The save
 * helper must let the child activity finish before giving its result code and intent to the
 * parent, and then wait for the row count, because the list reloads asynchronously. Assertions
 * check both the rows as drawn and the user record the server holds.
 */
package com.galraria.fsf_library.Screens.UserInfo.Vehicles.AddVehicle.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galraria.fsf_library.Screens.UserInfo.MainUserInfo.Controller.MainUserInfoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solranor.fsfpasb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddVehicleControllerTest {
    private StubServer server;
    private MainUserInfoActivity userInfo;
    private ListView list;

    @Before
    public void openTheVehicles() throws Exception {
        // A fresh server is started for each test and stopped in @After, so vehicles added or
        // deleted in one test do not carry into the next. Both tests assume exactly two vehicles
        // at the start.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        Host.signIn(Host.userInfo(server, "ana@example.com"));
        userInfo = Robolectric.buildActivity(MainUserInfoActivity.class, new Intent().putExtra("isChangePhone", true)).setup().get();
        userInfo.findViewById(R.id.vehiclesButton).performClick();
        Host.idleUntil(() -> userInfo.findViewById(R.id.listView) != null);
        list = userInfo.findViewById(R.id.listView);
        // The adapter appears only once the vehicles have loaded, so the wait checks for null
        // before it asks for a count of 2.
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a new row view for the position and reads its title. The tests expect the form
     * "[plate] model".
     */
    private String row(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.vehicleTitle)).getText().toString();
    }

    /** Fills the add/edit screen that the button opened, saves it, and hands its result back to the list. */
    private void save(Intent open, String model, String plate, int colorPosition, int rows) {
        AddVehicleController screen = Robolectric.buildActivity(AddVehicleController.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.vehicleModelInput)).setText(model);
        ((EditText) screen.findViewById(R.id.vehiclePlateInput)).setText(plate);
        GridView colors = screen.findViewById(R.id.colorGrid);
        // The items are populated first, so that the click at colorPosition reaches the grid's
        // item-click listener.
        shadowOf(colors).populateItems();
        shadowOf(colors).performItemClick(colorPosition);
        screen.findViewById(R.id.saveButton).performClick();
        Host.idleUntil(screen::isFinishing);
        // Robolectric does not pass results between activities by itself, so the child's result
        // code and intent are handed to the parent along with the request intent. Without this
        // step the list would never hear about the save.
        shadowOf(userInfo).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // rows is the count expected after the reload: 3 after an add, and still 3 after an edit,
        // because editing does not add a row.
        Host.idleUntil(() -> list.getAdapter().getCount() == rows);
    }

    private JsonObject vehicle(int index) {
        return server.user("ana@example.com").getAsJsonArray("vehicles").get(index).getAsJsonObject();
    }

    @Test
    public void aVehicleAddedEditedAndDeletedShowsOnTheNextLoadWithItsColourName() {
        userInfo.findViewById(R.id.fab).performClick();
        // Grid position 2 is picked, and the new vehicle is expected as the third row and at index
        // 2 on the server, with is_default 0. Adding a vehicle therefore does not make it the
        // default.
        save(shadowOf(userInfo).getNextStartedActivityForResult().intent, "Ford Ka", "KAA2B34", 2, 3);
        assertEquals("[KAA2B34] Ford Ka", row(2));
        assertEquals("Prata", vehicle(2).get("color").getAsString());
        assertEquals(0, vehicle(2).get("is_default").getAsInt());

        list.getAdapter().getView(2, null, list).findViewById(R.id.editButton).performClick();
        Intent edit = shadowOf(userInfo).getNextStartedActivityForResult().intent;
        // An edit goes through the same helper, because the list puts everything the screen needs
        // into the intent. The plate, model and colour stored at index 2 are replaced, and the
        // count stays at 3.
        save(edit, "Ford Ka Sedan", "KAA2B35", 4, 3);
        assertEquals("[KAA2B35] Ford Ka Sedan", row(2));
        assertEquals("Azul", vehicle(2).get("color").getAsString());
        assertEquals("#1976D2", vehicle(2).get("color_code").getAsString());

        // Deleting row 0 asks for confirmation first. Once it is confirmed, the former second
        // vehicle moves up to row 0 and the server keeps two.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteButton).performClick();
        Host.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("[XYZ9K88] VW Gol", row(0));
        assertEquals(2, server.user("ana@example.com").getAsJsonArray("vehicles").size());
    }

    @Test
    public void anEmptyModelOrPlateIsRefusedAndNothingIsSent() {
        userInfo.findViewById(R.id.fab).performClick();
        AddVehicleController screen = Robolectric.buildActivity(AddVehicleController.class,
                shadowOf(userInfo).getNextStartedActivityForResult().intent).setup().get();
        GridView colors = screen.findViewById(R.id.colorGrid);
        shadowOf(colors).populateItems();
        // A colour is picked first, so only the empty text field can cause the save to be refused.
        shadowOf(colors).performItemClick(0);
        ((EditText) screen.findViewById(R.id.vehiclePlateInput)).setText("KAA2B34");
        screen.findViewById(R.id.saveButton).performClick();
        // This first attempt has a plate but no model.
        assertEquals(screen.getString(R.string.vehicle_fill_fields), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.vehicleModelInput)).setText("Ford Ka");
        ((EditText) screen.findViewById(R.id.vehiclePlateInput)).setText("");
        // The toast record is cleared so that the next assertion proves a new toast was shown, not
        // that the first one is still the latest.
        ShadowToast.reset();
        screen.findViewById(R.id.saveButton).performClick();
        assertEquals(screen.getString(R.string.vehicle_fill_fields), ShadowToast.getTextOfLatestToast());
        // The screen stays open and the server still holds two vehicles, so neither refused save
        // sent anything.
        assertFalse(screen.isFinishing());
        JsonArray vehicles = server.user("ana@example.com").getAsJsonArray("vehicles");
        assertEquals(2, vehicles.size());
    }
}
