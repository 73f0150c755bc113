package app.driver.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.solranor.fsfbase.SchoolBus.RegisterDriver.Controller.RegisterDriverController;
import com.solranor.fsfbase.beans.SchoolBus.DriverBeans;
import com.solranor.fsfpasb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterDriverViewTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static EditText type(RegisterDriverController form, int field, String text) {
        EditText edit = form.findViewById(field);
        edit.setText(text);
        return edit;
    }

    /** The user's settings' masks: a phone or plate that does not fill its mask is marked and nothing goes on; one that does is kept as masked. */
    @Test
    public void aPhoneOrPlateThatDoesNotFitTheMaskIsRefusedAndOneThatFitsIsKept() throws Exception {
        Host.signIn(Host.userInfo(server, "ana@example.com"));
        ArrayList<String[]> students = new ArrayList<>();
        students.add(new String[]{"0", "0", "Lucas Souza", "301"});
        RegisterDriverController form = Robolectric.buildActivity(RegisterDriverController.class,
                new Intent().putExtra("studentChoosed", students)).setup().get();
        int error = ContextCompat.getColor(form, R.color.ColorTintTextError);
        type(form, R.id.txt_driverName, "José da Silva");
        EditText phone = type(form, R.id.txt_driverPhone, "1198765");
        type(form, R.id.txt_driverEmail, "jose@example.com");
        type(form, R.id.txt_driverCarModel, "Fiat Doblo");
        type(form, R.id.txt_driverCarColor, "Branco");
        EditText plate = type(form, R.id.txt_driverCarPlate, "1BC1D23");
        form.findViewById(R.id.fabOK).performClick();
        assertEquals(error, phone.getCurrentTextColor());
        assertEquals(error, plate.getCurrentTextColor());
        assertNull(shadowOf(form).getNextStartedActivity());

        type(form, R.id.txt_driverPhone, "11987654321");
        type(form, R.id.txt_driverCarPlate, "ABC1D23");
        form.findViewById(R.id.fabOK).performClick();
        DriverBeans driver = shadowOf(form).getNextStartedActivityForResult().intent.getParcelableExtra("driverBeansChoosed");
        assertEquals("(11) 98765-4321", driver.getPhone());
        assertEquals("ABC1D23", driver.getCarPlate());
    }
}
