/*
 * Shows the guardians of one student and drives unlinking them. onCreateView builds the
 * HomeScreenController view and the GuardianController presenter, reads the student's kinship, and
 * calls reloadGuardians. The presenter answers through the GuardianListener callbacks, which
 * redraw the view. guardianPosition is the shared unlink state: onAuthorize sets it to a row
 * index, and a reload, a cancel, a success or an error puts it back to -1. While resumed, an
 * UPDATE_GUARDIANS broadcast also triggers a reload. setSelectedIndex must be called before the
 * view is created.
 */
package app.guardian;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galraria.fsf_library.Beans.Beans.GuardianBeans;
import com.galraria.fsf_library.Beans.Beans.UserBeans;
import com.galraria.fsf_library.Screens.Authorizations.AddGuardian.Controller.AddGuardianController;
import com.galraria.fsf_library.Screens.Authorizations.TemporaryAuthorization.Controller.TemporaryAuthorizationController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.core.AppLogger;
import app.core.AppSession;
import app.core.LogTags;
import app.ids.ResourceIdsEight;
import app.ids.ResourceIdsFive;
import app.ui.HomeScreenController;

public class KinshipFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, GuardianController.GuardianListener, GuardianAdapter.AuthorizeListener {

    private Activity activity;
    private GuardianController presenter;
    private HomeScreenController view;
    private UserBeans user;

    // A guardianPosition of -1 means no unlink is pending.
    private int studentPosition, guardianPosition;
    /**
     * Parsed from the student's kinship string in onCreateView and passed to every showGuardians
     * call.
     */
    private int kinship;

    /**
     * Replaced wholesale by each successful load. Until the first load it is null.
     */
    private ArrayList<GuardianBeans> guardians;

    /**
     * Registered in onResume for the UPDATE_GUARDIANS action. Any such broadcast reloads the list
     * and clears a pending unlink.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadGuardians();
        }
    };

    public static KinshipFragment newInstance() {

        return new KinshipFragment();
    }

    @Override
    public boolean onAuthorize(View headerView, final int position) {
        // Only one unlink may be pending. Tap row 3: guardianPosition becomes 3, the confirm
        // dialog opens and true is returned. Tap row 5 before answering: a snackbar appears, false
        // is returned and 3 stays pending.
        if (guardianPosition == -1) {
            guardianPosition = position;
            view.setHeaderView(headerView);
            view.showConfirmDialog(activity.getString(ResourceIdsEight.unlinkConfirmTitle), activity.getString(ResourceIdsEight.unlinkConfirmMessage),
                    new Callable<Void>() {
                        @Override
                        public Void call() {
                            // Both IDs are read when the user confirms. A reload while the
                            // dialog was open dropped the pending index, so the tapped position
                            // is taken again.
                            guardianPosition = position;
                            String studentId = AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getStudents().get(studentPosition).getStudentID();
                            String guardianId = guardians.get(guardianPosition).getId();
                            // The presenter reports back through onUnlinkSuccess or onUnlinkError.
                            presenter.unlinkGuardian(studentId, guardianId);
                            return null;
                        }
                    },
                    new Callable<Void>() {
                        @Override
                        public Void call() {
                            // Cancelling clears the pending index so another row can be unlinked.
                            guardianPosition = -1;
                            view.hideLoading();
                            return null;
                        }
                    });
            // True tells the adapter to replace the unlink button with its progress bar.
            return true;
        } else {
            view.showSnackbar(activity.getString(ResourceIdsEight.unlinkPending));
            return false;
        }
    }

    @Override
    public void onRefresh() {
        reloadGuardians();
    }

    @Override
    public void onUnlinkSuccess() {
        // This removes the index chosen in onAuthorize, unless a reload has dropped it (the
        // reloaded list is the server's), and ends the pending unlink.
        if (guardianPosition != -1) guardians.remove(guardianPosition);
        guardianPosition = -1;
        // Redraws with the list as it now stands, without a fetch from the presenter.
        view.showGuardians(guardians, kinship);
        view.showSnackbar(activity.getString(ResourceIdsEight.guardianUnlinked));
    }

    @Override
    public void onFindError(String message) {
        view.setLoading(false);
        // The snackbar's action retries the fetch through reloadGuardians, which also shows
        // loading again.
        view.showActionSnackbar(message, new Callable<Void>() {
            @Override
            public Void call() {
                reloadGuardians();
                return null;
            }
        });
    }

    @Override
    public void onGuardiansLoaded(ArrayList<GuardianBeans> guardians) {
        // The presenter's list becomes the fragment's list, so later indexes refer to it.
        this.guardians = guardians;
        view.showGuardians(guardians, kinship);
        view.setLoading(false);
    }

    @Override
    public void onUnlinkError(String message) {
        view.hideLoading();
        view.showSnackbar(message);
        // Resetting after the message lets the user try the unlink again.
        guardianPosition = -1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIdsFive.addButton) {
            // When temporary authorization is allowed (setting equal to 1), the add button only
            // toggles a menu offering the two buttons below. Otherwise it goes straight to
            // AddGuardianController.
            if (user.getSettings().getAllowTempAuth() == 1) {
                view.toggleMenu();
            } else {
                Intent in = new Intent(activity, AddGuardianController.class);
                // Both screens get the student index, so they act on the same student as this
                // list.
                in.putExtra("studentPosition", studentPosition);
                in.putExtra("typeAuto", 1);
                activity.startActivity(in);
            }
        } else if (v.getId() == ResourceIdsFive.addGuardianButton) {
            Intent in = new Intent(activity, AddGuardianController.class);
            in.putExtra("studentPosition", studentPosition);
            in.putExtra("typeAuto", 1);
            activity.startActivity(in);
            // Each menu choice closes the menu after starting its screen.
            view.toggleMenu();
        } else if (v.getId() == ResourceIdsFive.temporaryAuthorizationButton) {
            Intent in = new Intent(activity, TemporaryAuthorizationController.class);
            in.putExtra("studentPosition", studentPosition);
            activity.startActivity(in);
            view.toggleMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();

        // The hosting activity must be a FragmentActivity, or this cast throws ClassCastException.
        view = new HomeScreenController((FragmentActivity) activity);
        presenter = new GuardianController(activity);
        presenter.setListener(this);
        View rootView = view.createView(inflater, container, this, this, this);

        // With no user loaded, nothing is fetched, kinship stays 0 and the guardians list stays
        // null.
        user = AppSession.getInstance().getOrLoadUser(activity.getApplicationContext());

        if (user != null) {

            // studentPosition must be set through setSelectedIndex before the view is created;
            // otherwise it is 0. Integer.parseInt throws NumberFormatException when the kinship is
            // not numeric.
            String studentKinship = AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getStudents().
                    get(studentPosition).getKinship();
            kinship = Integer.parseInt(studentKinship);

            AppLogger.logVerbose(LogTags.getAppName(), " ParentShip Status = " + kinship);

            // Set before the first reload so onAuthorize sees no pending unlink.
            guardianPosition = -1;

            reloadGuardians();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration made in onResume.
        activity.unregisterReceiver(updateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's home item finishes the host activity instead of navigating back within it.
        if (itemId == android.R.id.home) {
            activity.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is null only before onCreateView has run.
        if (view != null) view.refreshBanner();

        activity.registerReceiver(updateReceiver, new IntentFilter("UPDATE_GUARDIANS"));
    }

    private void reloadGuardians() {
        // The pending index is cleared before fetching so it is never applied to the newly loaded
        // list.
        guardianPosition = -1;
        view.setLoading(true);
        presenter.findGuardians(studentPosition);
    }

    /**
     * Selects which of the user's students is shown. It is read in onCreateView and in every fetch
     * and intent.
     */
    public void setSelectedIndex(int studentPosition) {
        this.studentPosition = studentPosition;
    }
}
