package util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes: on each layout of the content view, the
 * keyboard counts as open when it covers more than 15% of the screen.
 */
public class ActivityHelper {

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean isVisible);
    }

    public static void registerKeyboardListener(Activity activity, final KeyboardListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The state last reported. The listener hears only changes, so a first layout with the
            // keyboard closed reports nothing.
            private boolean visible = false;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                // The root view spans the whole window, including the part under the keyboard.
                int screenHeight = root.getRootView().getHeight();
                // Example: a height of 2000 with frame.bottom at 1200 hides 800, which is more
                // than 300, so the keyboard is open.
                boolean isVisible = screenHeight - frame.bottom > screenHeight * 0.15;
                if (isVisible != visible) {
                    visible = isVisible;
                    listener.onKeyboardVisibilityChanged(isVisible);
                }
            }
        });
    }
}
