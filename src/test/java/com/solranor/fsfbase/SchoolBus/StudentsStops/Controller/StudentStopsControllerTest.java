/*
 * Covers the stop settings screen reached from the school-bus menu. It checks the student list,
 * choosing a going and a return bus stop for one student, and the empty case of a guardian with no
 * students. The public helpers openStops, chooseFor and rowText are also used by other screen
 * tests to reach this list and read its rows. Results are passed back by hand, innermost screen
 * first, because each started screen is driven separately.
 */
package com.solranor.fsfbase.SchoolBus.StudentsStops.Controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.SchoolBus.ChooseStudentBusStop.Controller.ChooseStudentBusStopController;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import schoolbus.travel.SchoolBusFragmentTest;
import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StudentStopsControllerTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The school-bus screen's stop settings, opened from its menu item, with the students loaded. */
    public static StudentStopsController openStops(MenuActivity menu, int students) {
        // Opens the travels view first, then selects menu item 1, which starts the stop settings
        // screen.
        SchoolBusFragmentTest.openTravels(menu);
        menu.onOptionsItemSelected(new RoboMenuItem(1));
        StudentStopsController stops = Host.next(menu, StudentStopsController.class);
        RecyclerView list = stops.findViewById(R.id.rv_students);
        // With zero students the holder check is skipped, since there is no last row. Otherwise
        // the last row must be laid out so callers can read it.
        Host.waitFor(() -> list.getAdapter().getItemCount() == students && (students == 0 || list.findViewHolderForAdapterPosition(students - 1) != null));
        return stops;
    }

    /** Edit mode, the student of the row selected, then on to choosing the stops. */
    public static Intent chooseFor(StudentStopsController stops, int row) {
        stops.onOptionsItemSelected(new RoboMenuItem(1));
        RecyclerView list = stops.findViewById(R.id.rv_students);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        // The row's check box selects its student. The choose-stop button then starts the next
        // screen, whose intent is returned so its result can be delivered later.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cb_selectStudent).performClick();
        stops.findViewById(R.id.bt_chooseStop).performClick();
        return shadowOf(stops).peekNextStartedActivity();
    }

    public static String rowText(StudentStopsController stops, int row, int view) {
        RecyclerView.ViewHolder holder = ((RecyclerView) stops.findViewById(R.id.rv_students)).findViewHolderForAdapterPosition(row);
        // A row with no view holder, not yet bound or scrolled away, reads as "". Wait conditions
        // built on this text therefore stay false instead of throwing.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(view)).getText().toString();
    }

    private static void pick(ChooseStudentBusStopController screen, String name) {
        ListView list = screen.findViewById(R.id.lv_busStops);
        // Waits until the list holds more than one stop before searching it.
        Host.waitFor(() -> list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter, so rows off screen are checked too. The click
            // passes the row's position as both position and id.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_busStop)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // A missing name fails the test instead of silently picking nothing.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void busLinesGoingAndReturnAreChosenAndShownOnTheStopsScreen() throws Exception {
        // Two students are expected for this guardian, and row 1 has no stop set yet.
        StudentStopsController stops = openStops(Host.menuOf(server, "ana@example.com"), 2);
        assertEquals("Marina Souza", rowText(stops, 1, R.id.tv_studentName));
        assertEquals("Não definido", rowText(stops, 1, R.id.tv_stopGoing));

        Intent going = chooseFor(stops, 1);
        ChooseStudentBusStopController first = Host.next(stops, ChooseStudentBusStopController.class);
        ListView goings = first.findViewById(R.id.lv_busStops);
        // Four going stops are listed before any search.
        Host.waitFor(() -> goings.getAdapter().getCount() == 4);
        ((EditText) first.findViewById(R.id.et_searchBusStop)).setText("Praça");
        // Searching "Praça" keeps exactly one stop. Clearing the field then brings back the full
        // list for the pick below.
        assertEquals("an accented word finds its stop", 1, goings.getAdapter().getCount());
        ((EditText) first.findViewById(R.id.et_searchBusStop)).setText("");
        pick(first, "Santana");
        Intent back = shadowOf(first).peekNextStartedActivity();
        // Picking the going stop starts a second screen of the same kind for the return stop,
        // which lists three.
        ChooseStudentBusStopController second = Host.next(first, ChooseStudentBusStopController.class);
        ListView returns = second.findViewById(R.id.lv_busStops);
        Host.waitFor(() -> returns.getAdapter().getCount() == 3);
        assertEquals("Linha: Linha Centro - volta", ((TextView) returns.getAdapter().getView(2, null, returns).findViewById(R.id.tv_busline)).getText().toString());
        pick(second, "Av. Paulista");
        Host.waitFor(second::isFinishing);
        // Taking the return stop finishes that screen with result code 2. Handing that result to
        // the first screen makes it finish with 2 as well, and that result then goes to the stops
        // list.
        assertEquals(2, shadowOf(second).getResultCode());

        shadowOf(first).receiveResult(back, 2, null);
        assertEquals(2, shadowOf(first).getResultCode());
        shadowOf(stops).receiveResult(going, 2, null);
        // The row shows the bus lines of the chosen stops, not the stop names.
        Host.waitFor(() -> "Linha Norte".equals(rowText(stops, 1, R.id.tv_stopGoing)));
        assertEquals("Linha Norte", rowText(stops, 1, R.id.tv_stopGoing));
        assertEquals("Linha Centro - volta", rowText(stops, 1, R.id.tv_stopReturn));
    }

    @Test
    public void aGuardianWithoutStudentsGetsAnEmptyStopList() {
        Host.reset();
        // The session user is built straight from the server's record for this guardian, so no
        // login screen is involved.
        Host.session().setUser(org.robolectric.RuntimeEnvironment.getApplication(),
                new com.google.gson.Gson().fromJson(server.user("carla@example.com"), com.solranor.fsfbase.beans.UserBeans.class));
        StudentStopsController stops = Robolectric.buildActivity(StudentStopsController.class).setup().get();
        // Loading is over once the progress bar is gone. The empty result must then leave no items
        // and no snackbar.
        Host.waitFor(() -> stops.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) stops.findViewById(R.id.rv_students)).getAdapter().getItemCount());
        assertEquals(null, Host.snackbar(stops));
    }
}
