/*
 * Checks the history screen reached from the menu's history item. Picking the first student shows
 * that student's name in the header. Once the list loads, it shows two entries, and the second
 * ends with the name of the person who took the student out. One stub server is shared by the
 * whole class.
 */
package app.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.galraria.fsf_library.Screens.Structure.ManageFsfFullScreen;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import app.guardian.KinshipFragmentTest;
import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SingleStudentFragmentTest {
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
    public void historyListsWhoTookThePickedStudentOut() throws IOException {
        // The helper is given the menu, the history item id and student index 0.
        ManageFsfFullScreen screen = KinshipFragmentTest.pick(Host.menuOf(server, "ana@example.com"), R.id.nav_historico, 0);
        assertEquals("Lucas Souza", ((TextView) screen.findViewById(R.id.studentNameText)).getText().toString());
        ListView list = screen.findViewById(R.id.listView);
        // The adapter is set only after the server answers, so the test waits for it before
        // counting the rows.
        Host.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(1).toString().endsWith("Rita Alves"));
    }
}
