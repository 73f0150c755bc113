/*
 * Checks that the arrival-notification switch on the settings screen keeps its state when the
 * screen is shown a second time. The test builds a bare FragmentActivity with an empty container
 * and shows settings in it through CallFlowController.showSettings. It then turns the switch off,
 * shows settings again, and reads the switch from the newly built view.
 */
package app.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.solranor.fsfpasb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.pickup.CallFlowController;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** The menu's settings item opens the screen through CallFlowController.showSettings, as MenuActivity does. */
    @Test
    public void theArrivalNotificationSwitchIsSavedAndShownAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before showSettings, so the layout inflated afterwards takes its
        // attributes from it.
        activity.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(activity);
        // The generated id is the container id that showSettings is given. setContentView attaches
        // the container, so the settings view can be found from the activity.
        container.setId(android.view.View.generateViewId());
        activity.setContentView(container);
        CallFlowController flow = new CallFlowController(activity);

        flow.showSettings(activity, container.getId(), false, false, "1.0", null);
        // Idling 400 ms lets the fragment transaction and any posted view setup run before the
        // switch is looked up. A fresh screen starts with the switch checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        CompoundButton notifications = activity.findViewById(R.id.sw_notifications);
        assertTrue(notifications.isChecked());
        notifications.setChecked(false);

        // The second showSettings builds the view again, so an unchecked switch afterwards can
        // only come from the value saved when it was turned off.
        flow.showSettings(activity, container.getId(), false, false, "1.0", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(((CompoundButton) activity.findViewById(R.id.sw_notifications)).isChecked());
    }
}
