/*
 * Covers the school search screen against the stub server. Searching pages results in as the list
 * is scrolled, and selecting a school confirms it in a dialog and stores its address. A special
 * code lists the test schools, and an unknown stored code is answered with an error. Every test
 * starts from Host's reset state.
 */
package com.solranor.fsfbase.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.ServerUrl;
import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChooseSchoolTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshRun() {
        Host.reset();
    }

    private ChooseSchool search(String text) {
        // The text is set before focus is requested, so the search started by focus already sees
        // it.
        ChooseSchool screen = Robolectric.buildActivity(ChooseSchool.class).setup().get();
        EditText field = screen.findViewById(R.id.et_cod_escola);
        field.setText(text);
        field.requestFocus();
        return screen;
    }

    private static RecyclerView.Adapter<?> results(ChooseSchool screen) {
        return ((RecyclerView) screen.findViewById(R.id.cardSchools)).getAdapter();
    }

    @Test
    public void searchPagesAndSelectingStoresTheSchoolsAddress() {
        ChooseSchool screen = search("escola");
        int[] firstPages = {0}; // the focus search, then the typing timer's search of the same text
        // Counts the adapter's change notifications. The first page is in only after both searches
        // have reported.
        results(screen).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                firstPages[0]++;
            }
        });
        Host.idleUntil(() -> firstPages[0] == 2);
        // A full first page holds 10 schools.
        assertEquals(10, results(screen).getItemCount());
        RecyclerView list = screen.findViewById(R.id.cardSchools);
        list.scrollToPosition(9);
        // Scrolling to the tenth item, the last one loaded, asks for the next page. That page
        // brings two more, 12 in all.
        Host.idleUntil(() -> results(screen).getItemCount() == 12);
        assertEquals(12, results(screen).getItemCount());
        list.scrollBy(0, 10000); // the last page came back short: no further page is asked for
        // No page request is pending, so the progress bar stays hidden.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        list.scrollToPosition(0);
        Host.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Selecting a school opens a confirmation dialog, and its positive button takes the
        // school.
        Host.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The school's code, here "escolaexemplo", is appended to the stub server's base URL with
        // a trailing "/", and it is also saved as the selected school.
        assertEquals(server.baseUrl() + "escolaexemplo/", ServerUrl.getBaseUrl(screen));
        assertEquals("escolaexemplo", Host.session().getSelectedSchool(screen));
    }

    @Test
    public void fsfTestesShowsTheTestSchools() {
        ChooseSchool screen = search("FSFTestes");
        // This code answers with one school and a toast saying the test schools are shown.
        Host.idleUntil(() -> results(screen).getItemCount() == 1);
        assertEquals(1, results(screen).getItemCount());
        assertEquals(screen.getString(R.string.txt_showTestSchoolOK), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownSchoolCodeIsAnswered() {
        // A code stored in the session before the screen opens is searched with no typing, and an
        // unknown code shows the error snackbar.
        Host.session().setSchoolCode("naoexiste");
        ChooseSchool screen = Robolectric.buildActivity(ChooseSchool.class).setup().get();
        Host.idleUntil(() -> Host.snackbar(screen) != null);
        assertEquals(screen.getString(R.string.tv_erro_cod_escola), Host.snackbar(screen));
    }
}
