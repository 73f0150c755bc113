/*
 * Checks the driver form's input masks and validation for a guardian registering a driver for one
 * student. The school's settings come from the stub server's user record and are changed per test
 * where needed. The form is built directly with a one-student list in its "studentChoosed" extra.
 * The second test submits bad input twice, and only the third, valid submit may start the bus-stop
 * screen.
 */
package com.solranor.fsfbase.SchoolBus.RegisterDriver.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.solranor.fsfbase.SchoolBus.SetBusStop.Controller.SetBusStopController;
import com.solranor.fsfbase.beans.SchoolBus.DriverBeans;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterDriverControllerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static EditText field(RegisterDriverController form, int id) {
        return form.findViewById(id);
    }

    /** Diego (his school's settings as given) registers a driver for Marina. */
    private static RegisterDriverController form(JsonObject diego) {
        // Puts this user, settings included, into the session before the form is built, since the
        // masks follow those settings.
        Host.menuOf(diego);
        ArrayList<String[]> students = new ArrayList<>();
        // The single student entry, handed over as the form's list extra.
        students.add(new String[]{"0", "0", "Marina Souza", "302"});
        return Robolectric.buildActivity(RegisterDriverController.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterDriverController.class).putExtra("studentChoosed", students)).setup().get();
    }

    @Test
    public void aPlateMaskWithASeparatorTakesTheWholePlate() throws Exception {
        JsonObject diego = Host.userInfo(server, "diego@example.com");
        // The plate mask is changed in the user's settings before the form reads them.
        diego.getAsJsonObject("settings").addProperty("maskPlate", "AAA-9999");
        EditText plate = field(form(diego), R.id.txt_driverCarPlate);
        plate.setText("VAN3245");
        // The mask inserts its "-" separator, so seven typed characters become "VAN-3245".
        assertEquals("VAN-3245", plate.getText().toString());
    }

    @Test
    public void aShortPhoneOrAPlateOffItsMaskIsRefusedAndTheMaskedPhoneIsKept() throws Exception {
        RegisterDriverController form = form(Host.userInfo(server, "diego@example.com"));
        while (shadowOf(form).getNextStartedActivity() != null) ;
        field(form, R.id.txt_driverName).setText("Carlos Andrade");
        // Seven digits, too short for the phone mask.
        field(form, R.id.txt_driverPhone).setText("1196666");
        field(form, R.id.txt_driverEmail).setText("carlos@transporte.example");
        field(form, R.id.txt_driverCarModel).setText("Fiat Ducato");
        field(form, R.id.txt_driverCarColor).setText("Prata");
        field(form, R.id.txt_driverCarPlate).setText("VAN3C45");

        form.findViewById(R.id.fabOK).performClick();
        Host.idleUntil(() -> Host.snackbar(form) != null);
        assertEquals("Preencha o campo Telefone", Host.snackbar(form));
        // A refused submit starts no screen.
        assertNull(shadowOf(form).peekNextStartedActivity());

        field(form, R.id.txt_driverPhone).setText("11966665555");
        // A full number is rewritten by the phone mask, and the driver record below carries this
        // masked text.
        assertEquals("(11) 96666-5555", field(form, R.id.txt_driverPhone).getText().toString());
        field(form, R.id.txt_driverCarPlate).setText("1BC1D23"); // a digit where the mask wants a letter
        form.findViewById(R.id.fabOK).performClick();
        Host.idleUntil(() -> true);
        int error = ContextCompat.getColor(form, R.color.ColorTintTextError);
        // Only the plate turns the error colour; the now-valid phone keeps its normal colour.
        assertEquals("the plate is marked wrong", error, field(form, R.id.txt_driverCarPlate).getCurrentTextColor());
        assertNotEquals(error, field(form, R.id.txt_driverPhone).getCurrentTextColor());
        assertNull(shadowOf(form).peekNextStartedActivity());

        field(form, R.id.txt_driverCarPlate).setText("VAN3C45");
        form.findViewById(R.id.fabOK).performClick();
        Intent next = shadowOf(form).peekNextStartedActivity();
        assertEquals(SetBusStopController.class.getName(), next.getComponent().getClassName());
        // The driver record reaches the bus-stop screen as a parcelable extra, and the plate keeps
        // the typed text with no separator.
        DriverBeans driver = next.getParcelableExtra("driverBeansChoosed");
        assertEquals("(11) 96666-5555", driver.getPhone());
        assertEquals("VAN3C45", driver.getCarPlate());
    }
}
