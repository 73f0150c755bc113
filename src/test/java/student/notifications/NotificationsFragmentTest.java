/*
 * Robolectric tests that log in against a local stub server, open the notifications screen from
 * the menu drawer and check what each student row shows after user actions and server replies. A
 * StubServer is started before each test and stopped after it. openStudentApp logs in, builds the
 * MenuActivity from the intent the login screen started, opens the fragment and waits for two
 * rows. Checks read rows through row(), which has the adapter bind a row with no view to recycle,
 * so they see the adapter's current data. post() plays the student app's side by calling the
 * server directly.
 */
package student.notifications;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.View.Login;
import com.solranor.fsfpasb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import app.core.AppSession;
import start.Host;
import stubserver.StubServer;
import util.AppPreferences;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {
    private StubServer server;
    /**
     * Kept as a controller, not just the activity, so the last test can pause and resume the login
     * screen after the menu finishes.
     */
    private ActivityController<Login> login;
    private MenuActivity menu;
    private NotificationsFragment fragment;

    @Before
    public void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Ana logs in from the login screen and opens the drawer's student-app item. */
    private void openStudentApp() {
        Host.reset();
        login = Host.typeAndLogin("ana@example.com", "senha123");
        Host.idleUntil(() -> Host.menuOpened(login.get()));
        // Robolectric only records the intent the login screen started and does not launch it, so
        // the menu is built from that intent and taken through setup (create, start, resume) here.
        menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup().get();
        // Runs main-looper tasks posted with delays of up to 400 ms before the drawer item is
        // opened.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        fragment = (NotificationsFragment) Host.open(menu, R.id.nav_studentApp);
        // The stub data holds two students, so a count of 2 means the first fetch has been bound
        // to the list.
        Host.idleUntil(() -> list().getCount() == 2);
    }

    private ListView list() {
        return fragment.getView().findViewById(R.id.listView);
    }

    /** The row as the adapter binds it now. */
    private View row(int position) {
        // Passing null as the recycled view asks the adapter to build and bind a fresh row, so
        // values reflect its data at this moment rather than a stale view.
        return list().getAdapter().getView(position, null, list());
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void reload() {
        // Calls the fragment's reload directly and then waits until the list again holds both
        // students.
        fragment.reload();
        Host.idleUntil(() -> list().getCount() == 2);
    }

    /** The student app's side, as the student's device or the guardian's logoff would call the server. */
    private void post(String path, String token, String form) throws IOException {
        // A returnID of 0 counts as success; any other value fails the test here, at the call,
        // rather than at a later assertion.
        assertEquals(0, Host.postWithToken(server, token, path, form).getAsJsonObject("infoReturn").get("returnID").getAsInt());
    }

    @Test
    public void eachStudentShowsItsDeviceAndGoOutAloneState() {
        openStudentApp();
        assertEquals("Lucas Souza", text(0, R.id.name_text));
        assertEquals(menu.getString(R.string.status_not_sent), text(0, R.id.status_text));
        assertEquals(menu.getString(R.string.send_code), text(0, R.id.send_button));
        assertFalse(((CheckBox) row(0).findViewById(R.id.go_out_alone_checkbox)).isChecked());
        // The go-out-alone controls are shown even while the permission is off.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.go_out_alone_layout).getVisibility());

        // For a student with a registered device, the status text is the device name instead of a
        // sent or not-sent status, and the button offers a reset.
        assertEquals("Moto G", text(1, R.id.status_text));
        assertEquals(menu.getString(R.string.reset_device), text(1, R.id.send_button));
        assertTrue(((CheckBox) row(1).findViewById(R.id.go_out_alone_checkbox)).isChecked());
        assertEquals("06/30/2027", text(1, R.id.go_out_alone_date_text));
    }

    @Test
    public void aSharedCodeUsedByTheStudentsDeviceShowsItAsReceived() throws Exception {
        openStudentApp();
        row(0).findViewById(R.id.send_button).performClick();
        Thread.sleep(1000); // the code's reply comes and waits on the main thread
        fragment.reload(); // a pull before that reply is handled
        // Waiting on the status as well as the count, since the reload started above and the
        // pending code reply may be handled in either order.
        Host.idleUntil(() -> list().getCount() == 2 && text(0, R.id.status_text).equals(menu.getString(R.string.status_sent)));
        assertEquals(menu.getString(R.string.status_sent), text(0, R.id.status_text));
        // The code is shared through a chooser; the link sits in EXTRA_TEXT of the wrapped intent.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String url = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);

        // Sent without a token, as the student's device would; device_info "Galaxy+A10" is
        // form-decoded to "Galaxy A10", the name asserted after the reload.
        post("v1/studentApp/useCode", null, "code=" + Uri.parse(url).getQueryParameter("code") + "&device_info=Galaxy+A10");
        reload();
        assertEquals("Galaxy A10", text(0, R.id.status_text));
        assertEquals(menu.getString(R.string.reset_device), text(0, R.id.send_button));
    }

    @Test
    public void aReceivedDeviceIsResetAfterTheConfirmation() {
        openStudentApp();
        row(1).findViewById(R.id.send_button).performClick();
        // A reset asks for confirmation before anything is sent.
        assertEquals(menu.getString(R.string.confirm_reset_device), Host.dialogText());
        Host.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> text(1, R.id.status_text).equals(menu.getString(R.string.status_not_sent)));
        reload();
        // After the reload, this confirms the server kept the reset and not only the row.
        assertEquals(menu.getString(R.string.status_not_sent), text(1, R.id.status_text));
    }

    @Test
    public void goingOutAloneIsAllowedUntilAChosenDateAndForbidden() {
        openStudentApp();
        row(0).findViewById(R.id.go_out_alone_checkbox).performClick();
        Host.idleUntil(() -> ((CheckBox) row(0).findViewById(R.id.go_out_alone_checkbox)).isChecked());
        // Turning the permission on without picking a date shows the no-expiration text.
        assertEquals(menu.getString(R.string.no_expiration_date), text(0, R.id.go_out_alone_date_text));

        row(0).findViewById(R.id.go_out_alone_edit_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and the row shows "03/15/2027".
        picker.updateDate(2027, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> text(0, R.id.go_out_alone_date_text).equals("03/15/2027"));
        reload();
        assertEquals("03/15/2027", text(0, R.id.go_out_alone_date_text));

        // A second click on the checkbox forbids going out alone again.
        row(0).findViewById(R.id.go_out_alone_checkbox).performClick();
        Host.idleUntil(() -> !((CheckBox) row(0).findViewById(R.id.go_out_alone_checkbox)).isChecked());
        reload();
        assertFalse(((CheckBox) row(0).findViewById(R.id.go_out_alone_checkbox)).isChecked());
    }

    @Test
    public void serverErrorsShowTheScreensMessagesAndARefusedTokenLogsOutToTheLoginScreen() throws IOException {
        openStudentApp();
        // Logging the session off on the server leaves the app holding a token the server no
        // longer accepts.
        post("v1/user/doLogoff", AppSession.getInstance().getUser().getToken(), "");
        row(0).findViewById(R.id.send_button).performClick();
        Host.idleUntil(() -> Host.snackbar(menu) != null);
        assertEquals(menu.getString(R.string.request_error), Host.snackbar(menu));
        // After the failure, the row still offers sending a code.
        assertEquals(menu.getString(R.string.send_code), text(0, R.id.send_button));

        row(1).findViewById(R.id.go_out_alone_checkbox).performClick();
        Host.idleUntil(() -> Host.dialogText() != null);
        // The dialog text is the screen's own error message followed by the server's
        // session-expired message.
        assertEquals(menu.getString(R.string.go_out_alone_error) + StubServer.SESSION_EXPIRED, Host.dialogText());

        AppSession.getInstance().getUser().setToken("tok-unknown");
        // Reloading with a token the server does not know finishes the menu and clears the
        // session's token.
        fragment.reload();
        Host.idleUntil(menu::isFinishing);
        assertNull(AppSession.getInstance().getUser().getToken());
        // Pausing and resuming brings the login screen back, and its snackbar is then expected to
        // carry the token error.
        login.pause().resume();
        Host.waitFor(() -> Host.snackbar(login.get()) != null); // once the menu's snackbar has had its time
        assertEquals(menu.getString(R.string.tv_msg_token_error), Host.snackbar(login.get()));
        // The stored token preference is emptied as well, not only the in-memory session.
        assertEquals("", new AppPreferences().getValue(AppUtils.keyToken(), menu));
    }
}
