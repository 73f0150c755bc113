/*
 * Builds and drives the guardian list screen. createView inflates the layout, wires the click,
 * refresh and authorize listeners, and finds the floating buttons and list only when the session
 * user has settings. After that, setLoading swaps the spinner and main button, toggleMenu opens or
 * closes two sub-buttons with staggered fades, and showGuardians installs a fresh adapter built
 * with the stored authorize listener. Snackbars and a confirm dialog run caller-supplied callables
 * and log any exception they throw. createView must run before the other methods, since they read
 * the views it stores, and hideLoading also needs setHeaderView first.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galraria.fsf_library.Beans.Beans.GuardianBeans;
import com.galraria.fsf_library.Beans.Beans.UserBeans;
import com.solranor.fsfbase.util.FontAwesomeTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.banner.BannerController;
import app.core.AppLogger;
import app.core.AppSession;
import app.core.LogTags;
import app.guardian.GuardianAdapter;
import app.guardian.GuardianAdapter.AuthorizeListener;

import ids.AnimRes;
import app.ids.ColorRes;
import app.ids.DrawableRes;
import ids.IdRes;
import app.ids.LayoutRes;
import ids.StringRes;
import ids.StyleRes;

/**
 * Drives the UI of the guardian list screen: floating buttons, loading state,
 * snackbars and confirmation dialogs.
 */
public class HomeScreenController {
    private final Activity activity;
    private FloatingActionButton mainFab;
    private FloatingActionButton subFabLeft;
    private FloatingActionButton subFabRight;
    /**
     * True while the sub-buttons are shown. toggleMenu flips it, and setLoading reads it to decide
     * whether to close the menu.
     */
    private boolean menuOpen;
    /**
     * Holds the most recently loaded animation; each show, open or close replaces it.
     */
    private Animation fabAnimation;
    private ProgressBar progressBar;
    /**
     * Set in createView and passed to every adapter that showGuardians builds.
     */
    private AuthorizeListener adapterCallback;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    private BannerController bannerController;
    /**
     * Read in createView. toggleMenu reads its settings without a null check, so it must have
     * settings by then.
     */
    private UserBeans user;
    /**
     * Set by setHeaderView. hideLoading searches this view, not rootView, so its spinner is
     * separate from the progressBar field.
     */
    private View headerView;

    public HomeScreenController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Hides the button at once and attaches a one-second decelerating fade from full to zero
     * opacity that starts 100 ms later.
     */
    private void hideButton(ImageButton buttonView) {
        buttonView.setVisibility(View.INVISIBLE);
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(1000);
        fadeOut.setStartOffset(100);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeOut);
        buttonView.setAnimation(animation);
    }

    /**
     * position staggers the fade-in: the offset is position × 200 ms, so position 1 starts at 200
     * ms and position 2 at 400 ms, and the right button follows the left.
     */
    private void showButton(ImageButton buttonView, int position) {
        buttonView.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);
        fadeIn.setStartOffset((position * 200));
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        buttonView.setAnimation(animation);
    }

    /**
     * Swaps the header's spinner for its status icon. It needs setHeaderView to have run, since
     * headerView is null until then.
     */
    public void hideLoading() {
        ProgressBar progressBar = headerView.findViewById(IdRes.progressBar);
        progressBar.setVisibility(View.GONE);
        FontAwesomeTextView textView = headerView.findViewById(IdRes.statusIcon);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * A new adapter is built on every call instead of updating the old one. listView is only set
     * when createView found a user with settings.
     */
    public void showGuardians(ArrayList<GuardianBeans> newGuardians, int hideProgressAction) {
        GuardianAdapter adapter =
                new GuardianAdapter(activity, newGuardians, adapterCallback, hideProgressAction);
        listView.setAdapter(adapter);
    }

    public View createView(
            LayoutInflater inflater,
            ViewGroup viewGroup,
            View.OnClickListener onClickListener,
            SwipeRefreshLayout.OnRefreshListener swipeRefreshLis,
            AuthorizeListener authorizeListener
    ) {

        // Stored first so that later showGuardians calls can hand it to each adapter.
        this.adapterCallback = authorizeListener;
        rootView = inflater.inflate(LayoutRes.guardianScreen, viewGroup, false);
        swipeRefresh = rootView.findViewById(IdRes.swipeRefresh);
        swipeRefresh.setOnRefreshListener(swipeRefreshLis);
        progressBar = rootView.findViewById(IdRes.progressBar);
        // SRC_IN keeps the spinner drawable's shape and replaces its color with the tint.
        progressBar.getIndeterminateDrawable().
                setColorFilter(
                        LogTags.getColorCompat(activity, ColorRes.progressTint),
                        PorterDuff.Mode.SRC_IN
                );
        // The spinner stays hidden until setLoading(true).
        progressBar.setVisibility(View.GONE);
        ImageView imageView = rootView.findViewById(IdRes.bannerImage);
        // A banner controller exists only when banners are enabled; refreshBanner checks for null.
        if (BannerController.isBannerEnabled()) {
            bannerController = new BannerController(activity, imageView);
            bannerController.showOrFetchBanner();
        }
        // Buttons and list are looked up only inside this branch. setLoading, toggleMenu and
        // showGuardians depend on it having run.
        user = AppSession.getInstance().getOrLoadUser(activity.getApplicationContext());
        if (user != null && user.getSettings() != null) {
            mainFab = rootView.findViewById(IdRes.mainFab);
            mainFab.setRippleColor(
                    LogTags.getColorCompat(activity, ColorRes.fabRipple)
            );
            mainFab.setOnClickListener(onClickListener);
            // Only an allowTempAuth of 0 swaps the main icon. toggleMenu separately checks for 1
            // to decide whether the right sub-button appears.
            if (user != null
                    && user.getSettings() != null
                    && user.getSettings().getAllowTempAuth() == 0
            ) {
                mainFab.setImageResource(DrawableRes.fabIcon);
            }
            // Starts hidden; setLoading(false) shows it with the show animation.
            mainFab.hide();
            subFabLeft = rootView.findViewById(IdRes.leftFab);
            subFabLeft.setRippleColor(
                    LogTags.getColorCompat(activity, ColorRes.fabRipple)
            );
            subFabLeft.setOnClickListener(onClickListener);
            subFabRight = rootView.findViewById(IdRes.rightFab);
            subFabRight.setRippleColor(LogTags
                    .getColorCompat(activity, ColorRes.fabRipple)
            );
            subFabRight.setOnClickListener(onClickListener);
            // The menu starts closed, so the first toggleMenu call opens it.
            menuOpen = false;
            listView = rootView.findViewById(IdRes.guardianList);
        }
        return rootView;
    }

    /**
     * Loading hides the main button, closes an open menu and shows the spinner. Finishing shows
     * the main button with an animation, hides the spinner and ends the refresh gesture.
     */
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            mainFab.hide();
            // Closing through toggleMenu keeps menuOpen false in step with the hidden buttons.
            // toggleMenu repeats the two hideButton calls.
            if (menuOpen) {
                hideButton(subFabLeft);
                hideButton(subFabRight);
                toggleMenu();
            }
            progressBar.setVisibility(View.VISIBLE);
        } else {
            mainFab.show();
            fabAnimation = AnimationUtils.loadAnimation(
                    activity.getApplicationContext(),
                    AnimRes.fabShow
            );
            mainFab.startAnimation(fabAnimation);
            progressBar.setVisibility(View.GONE);
            // Stops the pull-to-refresh indicator that a swipe may have started.
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Closing loads the close animation, resets rotation to 0 and fades out both sub-buttons.
     * Opening rotates the main button 135 degrees and shows the left button at 200 ms, plus the
     * right one at 400 ms when allowed.
     */
    public void toggleMenu() {
        if (menuOpen) {
            menuOpen = false;
            fabAnimation = AnimationUtils.loadAnimation(
                    activity.getApplicationContext(),
                    AnimRes.fabClose
            );
            mainFab.startAnimation(fabAnimation);
            mainFab.setRotation(0);
            hideButton(subFabLeft);
            hideButton(subFabRight);
        } else {
            menuOpen = true;
            fabAnimation = AnimationUtils.loadAnimation(
                    activity.getApplicationContext(),
                    AnimRes.fabOpen
            );
            mainFab.startAnimation(fabAnimation);
            mainFab.setRotation(135);
            // Example: with allowTempAuth 0, only the left sub-button appears on open, though
            // closing still hides both.
            if (user.getSettings().getAllowTempAuth() == 1) {
                showButton(subFabRight, 2);
            }
            showButton(subFabLeft, 1);


        }

    }

    public void refreshBanner() {
        if (bannerController != null) {
            bannerController.showOrFetchBanner();
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }


    /**
     * LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or replaced. Tapping the
     * action runs the callable, and any exception is logged at verbose level with its message, not
     * rethrown.
     */
    public void showActionSnackbar(String text, final Callable<Void> action) {
        Snackbar snackbar = Snackbar
                .make(
                        rootView.findViewById(IdRes.snackbarAnchor),
                        text,
                        Snackbar.LENGTH_INDEFINITE
                ).setAction(activity.getString(StringRes.snackbarAction), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            action.call();
                        } catch (Exception e) {
                            AppLogger.logVerbose(LogTags.getAppName(), "Error call message " + e
                                    .getLocalizedMessage());
                        }

                    }
                });
        snackbar.setActionTextColor(LogTags.getColorCompat(activity, ColorRes.snackbarActionText));
        snackbar.show();

    }

    /**
     * Not cancelable, so the dialog closes only through one of its two buttons. Each button runs
     * its own callable and logs any exception.
     */
    public void showConfirmDialog(
            String title,
            String text,
            final Callable<Void> positive,
            final Callable<Void> negative
    ) {
        AlertDialog.Builder dialog = new AlertDialog
                .Builder(activity, StyleRes.dialogTheme);
        dialog.setTitle(title);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.setPositiveButton(
                activity.getString(StringRes.positiveButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    positive.call();
                } catch (Exception e) {
                    AppLogger.logVerbose(LogTags.getAppName(), "Error call message " + e.getLocalizedMessage());
                }

            }
        }
        );
        dialog.setNegativeButton(activity.getString(StringRes.negativeButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    negative.call();
                } catch (Exception e) {
                    AppLogger.logVerbose(LogTags.getAppName(), "Error call message " + e.getLocalizedMessage());
                }

            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }

    /**
     * Shows a message for Snackbar.LENGTH_LONG with no action, on the same anchor as the action
     * snackbar.
     */
    public void showSnackbar(String text) {
        Snackbar.make(
                rootView.findViewById(IdRes.snackbarAnchor),
                text,
                Snackbar.LENGTH_LONG
        ).show();
    }


}
