/*
 * Robolectric tests of the screens that list a student's guardians, unlink them and add a new one,
 * driven from the menu through Host. Unlike the other classes, the stub server starts before and
 * stops after each test, because these tests change the guardian data on the server. pick opens a
 * drawer item, chooses a student from the photo grid and builds the full-screen activity the grid
 * starts. guardians waits for the list to lay out a given number of rows, and name and unlink read
 * and act on a laid-out row.
 */
package app.guardian;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galraria.fsf_library.Screens.Authorizations.AddGuardian.Controller.AddGuardianController;
import com.galraria.fsf_library.Screens.Structure.ManageFsfFullScreen;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfpasb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KinshipFragmentTest {
    /**
     * Static yet reassigned by the per-test start method.
     */
    private static StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Picks a drawer item and then the student at that position of the photo grid: the full-screen activity it opens. */
    public static ManageFsfFullScreen pick(MenuActivity activity, int item, int student) {
        Host.open(activity, item);
        GridView grid = activity.findViewById(R.id.studentGrid);
        // The helper expects exactly two students in the grid for this guardian.
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(student);
        // Robolectric only records the started intent, so the full-screen activity is built from
        // it here.
        return Robolectric.buildActivity(ManageFsfFullScreen.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** The guardians' list once it holds that many rows. */
    public static ListView guardians(ManageFsfFullScreen screen, int count) {
        ListView list = screen.findViewById(R.id.guardianList);
        // Both the adapter count and the laid-out child count are awaited, because getChildAt
        // reaches only rows that have views.
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
        assertEquals(count, list.getChildCount());
        return list;
    }

    private static String name(ListView list, int row) {
        // Throws NullPointerException if the row is not laid out.
        return ((TextView) list.getChildAt(row).findViewById(R.id.guardianName)).getText().toString();
    }

    private static void unlink(ListView list, int row) {
        // The status icon opens the confirmation dialog, and the positive button confirms the
        // unlink.
        list.getChildAt(row).findViewById(R.id.statusIcon).performClick();
        Host.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pickedStudentListsItsGuardiansUnlinksOneAfterConfirmingAndRefreshes() throws IOException {
        MenuActivity activity = Host.menuOf(server, "ana@example.com");
        ManageFsfFullScreen screen = pick(activity, R.id.nav_autorizacoes, 1);
        // A second screen built from the same intent keeps the two-row list from before the
        // unlink.
        ManageFsfFullScreen older = Robolectric.buildActivity(ManageFsfFullScreen.class, screen.getIntent()).setup().get();
        ListView list = guardians(screen, 2);
        assertEquals("Ana Souza", name(list, 0));
        assertEquals("Bruno Lima", name(list, 1));
        // Its list is loaded now, while the server still lists both guardians.
        ListView olderList = guardians(older, 2);

        unlink(list, 1);
        Host.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(screen.getString(R.string.guardian_guardianUnlinked), Host.snackbar(screen));
        // The current adapter is kept so that the wait below can detect the new one set by the
        // refresh.
        Object unlinked = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) screen.getSupportFragmentManager().findFragmentById(R.id.fullScreenContainer)).onRefresh();
        Host.idleUntil(() -> list.getAdapter() != unlinked);
        assertEquals(1, list.getAdapter().getCount());
        // After the refresh the list shows one row, the remaining guardian.
        assertEquals("Ana Souza", name(guardians(screen, 1), 0));

        // the other screen still lists Bruno; the server refuses, and the code shows its message for -2
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The older screen tries to unlink the guardian who is already gone.
        unlink(olderList, 1);
        Host.idleUntil(() -> older.getString(R.string.guardian_unlinkErrorNegativeTwo).equals(Host.snackbar(older)));
        assertEquals(older.getString(R.string.guardian_unlinkErrorNegativeTwo), Host.snackbar(older));
    }

    /** While Ana's own row waits, Bruno's is refused; a reload under the open dialog unlinks the row tapped, and the next unlink asks again. */
    @Test
    public void aWaitingUnlinkKeepsItsRowThroughAReload() throws IOException {
        ManageFsfFullScreen screen = pick(Host.menuOf(server, "ana@example.com"), R.id.nav_autorizacoes, 1);
        ListView list = guardians(screen, 2);
        list.getChildAt(0).findViewById(R.id.statusIcon).performClick();
        // A second tap while the first row's dialog is open is answered with the pending snackbar,
        // not a second dialog.
        list.getChildAt(1).findViewById(R.id.statusIcon).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(screen.getString(R.string.guardian_unlinkPending), Host.snackbar(screen));
        // Cancels the first row's dialog.
        Host.dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // Opens the dialog for the second row, and the reload below runs while it is still open.
        list.getChildAt(1).findViewById(R.id.statusIcon).performClick();
        Object before = list.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) screen.getSupportFragmentManager().findFragmentById(R.id.fullScreenContainer)).onRefresh();
        Host.idleUntil(() -> list.getAdapter() != before);
        // Confirming after the reload unlinks the row that was tapped, and one guardian remains.
        Host.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Ana Souza", name(guardians(screen, 1), 0));
        list.getChildAt(0).findViewById(R.id.statusIcon).performClick();
        // The next tap shows the confirmation dialog again, so the earlier unlink no longer counts
        // as pending.
        assertEquals(screen.getString(R.string.guardian_unlinkConfirmMessage), Host.dialogText());
    }

    @Test
    public void addedGuardianIsCheckedSentAndListed() throws IOException {
        ManageFsfFullScreen screen = pick(Host.menuOf(server, "ana@example.com"), R.id.nav_autorizacoes, 0);
        ListView list = guardians(screen, 2);
        screen.findViewById(R.id.mainFab).performClick();
        // The main button opens the others, and the left one starts the add-guardian form.
        screen.findViewById(R.id.leftFab).performClick();
        AddGuardianController form = Robolectric.buildActivity(AddGuardianController.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.document_name_text_view)).setText("Joana Prado");
        ((EditText) form.findViewById(R.id.document_input_text)).setText("12345678900");
        ((EditText) form.findViewById(R.id.document_email_text_view)).setText("joana@example.com");
        // The first document number fails the form's check, and the form stays open.
        form.findViewById(R.id.document_next_button).performClick();
        Host.idleUntil(() -> Host.snackbar(form) != null);
        assertEquals(form.getString(R.string.guardian_doc_invalid), Host.snackbar(form));

        ((EditText) form.findViewById(R.id.document_input_text)).setText("12345678062");
        ((EditText) form.findViewById(R.id.document_email_text_view)).setText("joana@");
        form.findViewById(R.id.document_next_button).performClick();
        Host.waitFor(() -> form.getString(R.string.tv_email_invalid).equals(Host.snackbar(form))); // after the first message's time
        assertEquals(form.getString(R.string.tv_email_invalid), Host.snackbar(form));
        // With an incomplete email the form is not finished.
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.document_email_text_view)).setText("joana@example.com");
        form.findViewById(R.id.document_next_button).performClick();
        Host.idleUntil(form::isFinishing);
        assertTrue(form.isFinishing());
        // The new guardian is the third row, after the two existing ones.
        assertEquals("Joana Prado", name(guardians(screen, 3), 2));
    }
}
