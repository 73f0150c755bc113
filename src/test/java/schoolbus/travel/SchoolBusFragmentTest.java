/*
 * Tests the school-bus screen opened from the menu drawer: the day's travels listed as cards,
 * their two-minute reload, calling a driver once the phone permission is granted, and the reload
 * ending when the screen is left or the server ends the session. The stub server is shared by the
 * class. The second test logs the user off on it, so it restarts the server before returning.
 * Host.waitFor moves the main looper's clock in 50 ms steps, which the delayed posts and layout
 * passes here need, and fails when its condition never holds.
 */
package schoolbus.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolBusFragmentTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The drawer's school-bus item: the guardian's travels of the day (each one's card), loaded as the screen opens. */
    public static RecyclerView openTravels(MenuActivity menu) {
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_schoolBus));
        // Waits first for the list view to exist, then until the adapter has items and its last
        // one has a bound view holder, so cards can be read by position.
        Host.waitFor(() -> menu.findViewById(R.id.rv_travels) != null);
        RecyclerView list = menu.findViewById(R.id.rv_travels);
        Host.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null);
        return list;
    }

    @Test
    public void travelsAreListedPolledAndTheDriverCalledOnceThePhonePermissionIsGiven() throws Exception {
        MenuActivity menu = Host.menuOf(server, "ana@example.com");
        RecyclerView list = openTravels(menu);
        // Position 1, the second card, must carry this title.
        assertEquals("Linha Paulista", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_title)).getText().toString());
        // The session's list object is kept so that the reload can be detected by identity, not by
        // content.
        List<?> loaded = Host.session().getTravels();

        // Moves the clock two minutes at once, so the poll's delayed post runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Waits for a new list object, two cards again and the second card bound.
        Host.waitFor(() -> Host.session().getTravels() != loaded && list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertNotSame("the two-minute poll loads the travels again", loaded, Host.session().getTravels());

        while (shadowOf(menu).getNextStartedActivity() != null) ;
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bt_callDriver).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Without the permission, nothing may be started yet.
        assertNull(shadowOf(menu).getNextStartedActivity());
        // Granted in the shadow before the result callback is delivered, so a permission check
        // made inside the callback finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent must carry the driver's number as a tel URI.
        assertEquals("tel:11977776666", call.getDataString());
    }

    @Test
    public void leavingTheScreenEndsItsPollAndAnEndedSessionEndsTheMenu() throws Exception {
        MenuActivity menu = Host.menuOf(server, "ana@example.com");
        RecyclerView.Adapter<?> cards = openTravels(menu).getAdapter();
        // Moving to the contacts screen and then letting two minutes pass must leave the old
        // adapter with its two cards, since no reload reaches it.
        Host.open(menu, R.id.nav_contatos);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("the left screen loads nothing again", 2, cards.getItemCount());

        openTravels(menu);
        // The logoff is sent with the user's token from outside the app, so the menu has to
        // discover the ended session itself on the next poll.
        Host.post(server, "ana@example.com", "v1/user/doLogoff", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Host.waitFor(menu::isFinishing);
        assertTrue(Host.session().isLogoutPending());
        // Stopped before restarting on the same port, which the running instance still holds.
        server.stop();
        server = StubServer.start(StubServer.DEFAULT_PORT); // Ana's session back, for the other tests
    }
}
