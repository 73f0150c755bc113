/*
 * Builds and updates a vehicle list screen with pull-to-refresh, a progress bar, a floating action
 * button and a retry snackbar. createView must run first, since it inflates the layout and stores
 * the views and activity the other methods use. showVehicles attaches a new adapter on each call.
 * setLoading drives both loading indicators and reveals the button after the first finished load.
 * showRetryMessage ends loading and offers a retry.
 */
package app.vehicle.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesBeans;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.core.AppLogger;
import app.core.LogTags;
import app.ids.AnimRes;
import app.ids.ColorRes;
import app.ids.IdRes;
import app.ids.LayoutRes;
import app.ids.StringRes;
import app.vehicles.VehiclesAdapter;

public class VehicleListView {

    private Activity activity;
    private View root;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ProgressBar progressBar;
    private FloatingActionButton fab;
    /**
     * True from createView until the next setLoading(false), so the fade-in plays once per created
     * view.
     */
    private boolean fabPendingFadeIn;

    public void showVehicles(ArrayList<VehiclesBeans> vehicles, VehiclesAdapter.VehicleActionListener listener, boolean selectionMode) {
        // A fresh adapter replaces any earlier one, so the list passed in is shown whole rather
        // than merged with the old one.
        final VehiclesAdapter vehiclesAdapter = new VehiclesAdapter(activity, vehicles, listener);
        if (selectionMode) vehiclesAdapter.enableSelectionMode();
        listView.setAdapter(vehiclesAdapter);
    }

    public View createView(LayoutInflater inflater, ViewGroup container, final Activity activity, SwipeRefreshLayout.OnRefreshListener refreshListener, View.OnClickListener fabListener) {
        this.activity = activity;
        // Inflated without attaching, which leaves the caller to add the returned root to
        // container.
        root = inflater.inflate(LayoutRes.vehicleList, container, false);
        refreshLayout = root.findViewById(IdRes.swipeRefresh);
        refreshLayout.setOnRefreshListener(refreshListener);

        progressBar = root.findViewById(IdRes.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(LogTags.getColorCompat(activity, ColorRes.colorProgress), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        listView = root.findViewById(IdRes.listView);
        listView.setVerticalFadingEdgeEnabled(false);

        fab = root.findViewById(IdRes.fab);
        fab.setRippleColor(LogTags.getColorCompat(activity, ColorRes.colorFab));
        fab.setOnClickListener(fabListener);
        // The button stays hidden until loading first ends, when setLoading fades it in.
        fabPendingFadeIn = true;
        fab.setVisibility(View.GONE);

        return root;
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(true);
        } else {
            // Both indicators are stopped together, since loading may have been started by
            // setLoading(true) or by a swipe.
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            if (fabPendingFadeIn) {
                fabPendingFadeIn = false;
                // The animation is loaded from the application context and started before the
                // button is made visible.
                Context appContext = activity.getApplicationContext();
                Animation fadeInAnimation = AnimationUtils.loadAnimation(appContext, AnimRes.fabFadeIn);
                fab.startAnimation(fadeInAnimation);
                fab.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showRetryMessage(String errorMessage, final Callable<Void> callRetry) {
        // Only the progress bar is hidden and fabPendingFadeIn is left as it is, so after a failed
        // first load the button stays hidden until a later setLoading(false).
        progressBar.setVisibility(View.GONE);
        // The snackbar stays until dismissed. Its action runs callRetry and ignores the result;
        // any exception is logged at verbose level and swallowed, so a failing retry does not
        // crash the click.
        Snackbar snackbar = Snackbar.make(root.findViewById(IdRes.snackbarAnchor), errorMessage, Snackbar.LENGTH_INDEFINITE).setAction(activity.getString(StringRes.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    callRetry.call();
                } catch (Exception e) {
                    AppLogger.logVerbose(LogTags.getAppName(), "Error call message " + e.getLocalizedMessage());
                }
            }
        });
        snackbar.setActionTextColor(LogTags.getColorCompat(activity, ColorRes.colorSnackAction));
        snackbar.show();

        // The swipe spinner is stopped too, since setLoading(true) may have started it.
        refreshLayout.setRefreshing(false);
    }
}
