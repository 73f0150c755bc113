/*
 * Drives the vehicle list screen. The presenter loads vehicles and colours and reports back
 * through the listener methods. Row buttons and the add button start an edit, a deletion or a
 * default-vehicle selection, either through the presenter or through the add/edit screen. The
 * session's selected vehicle is kept in step with the list, and each change is announced by an
 * UPDATE_SELECTED_VEHICLE broadcast. onCreateView must run first, since it sets the activity, view
 * and presenter that the other methods use.
 */
package app.vehicles;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesBeans;
import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesColorBeans;
import com.galraria.fsf_library.Screens.UserInfo.Vehicles.AddVehicle.Controller.AddVehicleController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.core.AppLogger;
import app.core.AppSession;
import app.core.LogTags;
import app.ids.StringIds;
import app.ids.StyleIds;
import app.ids.ViewIds;
import app.presenter.VehiclesPresenter;
import app.vehicle.list.VehicleListView;

public class VehiclesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, VehiclesPresenter.Listener, VehiclesAdapter.VehicleActionListener {

    private VehiclesPresenter presenter;
    private VehicleListView vehiclesView;
    private Activity activity;

    private ArrayList<VehiclesBeans> vehicles;
    private ArrayList<VehiclesColorBeans> colors;
    private VehiclesBeans selectedVehicle;
    /**
     * Only set to true, by setReturnResult; when set, a confirmed selection finishes the host
     * activity with the vehicle as its result.
     */
    private boolean returnResult;
    /**
     * True when the last load returned no vehicles; it is passed to the add/edit screen and, on
     * the next load, makes updateSelectedVehicle publish the default vehicle.
     */
    private boolean isFirstVehicle = false;

    /**
     * Result code 2 is also the code onActivityResult reacts to; the vehicle travels inside a
     * nested bundle under bundleInfo.
     */
    private void finishWithSelectedVehicle() {
        Intent i_result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("vehicleSelected", selectedVehicle);
        i_result.putExtra("bundleInfo", bundle);
        activity.setResult(2, i_result);
        activity.finish();
    }

    public static VehiclesFragment newInstance() {
        return new VehiclesFragment();
    }

    /**
     * Scans for the first vehicle flagged 1. If one is found, the session is updated and a
     * broadcast sent only when the previous load was empty. If none is flagged, including an empty
     * list, the session vehicle is cleared and a broadcast goes out. It needs vehicles to be
     * loaded.
     */
    private void updateSelectedVehicle() {
        boolean hasSelectedVehicle = false;
        for (VehiclesBeans item : vehicles) {
            if (item.getIs_default() == 1) {
                if (isFirstVehicle) {
                    AppSession.getInstance().getParentData().setVehiclesParent(item);
                    Intent intent = new Intent("UPDATE_SELECTED_VEHICLE");
                    activity.sendBroadcast(intent);
                }
                hasSelectedVehicle = true;
                break;
            }
        }
        if (!hasSelectedVehicle) {
            AppSession.getInstance().getParentData().setVehiclesParent(null);
            Intent intent = new Intent("UPDATE_SELECTED_VEHICLE");
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public void onVehiclesLoaded(ArrayList<VehiclesBeans> vehicles,
                   ArrayList<VehiclesColorBeans> colors) {
        vehiclesView.setLoading(false);
        vehiclesView.showVehicles(vehicles, this, returnResult);
        this.vehicles = vehicles;
        updateSelectedVehicle();
        this.colors = colors;
        // Set after the scan, so the scan sees the previous load's value. A load of 0 vehicles
        // sets it true. The next load, holding one default vehicle, publishes that vehicle to the
        // session and then sets the flag back to false.
        isFirstVehicle = vehicles.size() == 0;
    }

    @Override
    public void onVehicleDeleted() {
        presenter.reload();
        vehiclesView.setLoading(true);
        // Scans the list as the field holds it now; the reloaded list only takes effect when
        // onVehiclesLoaded is called.
        updateSelectedVehicle();
    }

    @Override
    public void onRefresh() {
        presenter.reload();
        vehiclesView.setLoading(true);
    }

    @Override
    public void onEdit(final int position) {
        AppLogger.log(LogTags.getTag(), "Positions = " + position);

        VehiclesBeans vehicle = vehicles.get(position);

        // Opens the add/edit screen with request code 1, passing the colour list and this vehicle;
        // its reply is handled in onActivityResult.
        Intent i_vehicles = new Intent(activity, AddVehicleController.class);
        i_vehicles.putExtra("studentPosition", -1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("arrayVehiclesColors", colors);
        bundle.putParcelable("vehicleSelected", vehicle);
        bundle.putBoolean("isFirstVehicle", isFirstVehicle);
        i_vehicles.putExtra("bundleInfo", bundle);
        activity.startActivityForResult(i_vehicles, 1);
    }

    @Override
    public void onRequestError(int returnID, int returnItem, String returnDesc) {
        vehiclesView.setLoading(false);
        // When the user taps retry, the list reloads.
        vehiclesView.showRetryMessage(returnDesc, new Callable<Void>() {
            public Void call() {
                presenter.reload();
                vehiclesView.setLoading(true);
                return null;
            }
        });
    }

    @Override
    public void onActivate(int position) {
        AppLogger.log(LogTags.getTag(), "Positions = " + position);

        // Kept so that onVehicleSelected can store it in the session and return it.
        selectedVehicle = vehicles.get(position);

        // Activating the vehicle that is already the default finishes at once, even when no result
        // was asked for; onPick finishes in that case only when returnResult is set.
        if (selectedVehicle.getIs_default() == 1) {
            finishWithSelectedVehicle();
        } else {
            presenter.selectVehicle(selectedVehicle.getId());
            Intent intent = new Intent("UPDATE_SELECTED_VEHICLE");
            activity.sendBroadcast(intent);
            vehiclesView.setLoading(true);
        }
    }

    @Override
    public void onDelete(final int position) {
        AppLogger.log(LogTags.getTag(), "Positions = " + position);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, StyleIds.alertDialogTheme);

        builder.setMessage(activity.getString(StringIds.deleteVehicleMessage));

        builder.setPositiveButton(activity.getString(StringIds.confirmOption), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The vehicle is looked up when the user confirms, not when the dialog opens.
                VehiclesBeans vehicle = vehicles.get(position);

                presenter.deleteVehicle(vehicle.getId());
                vehiclesView.setLoading(true);
            }
        });

        builder.setNegativeButton(activity.getString(StringIds.cancelOption), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 2 triggers a reload, and the request code is not checked; other codes,
        // such as a cancelled screen, leave the list as it is.
        if (resultCode == 2) {
            presenter.reload();
            vehiclesView.setLoading(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.addVehicleButton) {
            Intent i_vehicles = new Intent(activity, AddVehicleController.class);
            i_vehicles.putExtra("studentPosition", -1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("arrayVehiclesColors", colors);
            // Same extras as onEdit, except that vehicleSelected is null.
            bundle.putParcelable("vehicleSelected", null);
            bundle.putBoolean("isFirstVehicle", isFirstVehicle);
            i_vehicles.putExtra("bundleInfo", bundle);
            activity.startActivityForResult(i_vehicles, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();
        vehiclesView = new VehicleListView();
        presenter = new VehiclesPresenter(activity);
        presenter.setView(this);
        View view = vehiclesView.createView(inflater, container, activity, this, this);
        // The first load starts here; until onVehiclesLoaded runs, vehicles and colors stay null.
        presenter.reload();
        vehiclesView.setLoading(true);
        return view;
    }

    @Override
    public void onVehicleSelected() {
        presenter.reload();
        vehiclesView.setLoading(true);
        // Stores the vehicle chosen in onActivate or onPick as the session's selected vehicle,
        // then either returns it to the caller or announces the change.
        AppSession.getInstance().getParentData().setVehiclesParent(selectedVehicle);
        if (returnResult) {
            finishWithSelectedVehicle();
        } else {
            Intent intent = new Intent("UPDATE_SELECTED_VEHICLE");
            activity.sendBroadcast(intent);
        }
    }

    public void setReturnResult() {
        this.returnResult = true;
    }

    @Override
    public void onPick(int position) {
        AppLogger.log(LogTags.getTag(), "Positions = " + position);

        selectedVehicle = vehicles.get(position);

        if (selectedVehicle.getIs_default() == 1) {
            if (returnResult) {
                finishWithSelectedVehicle();
            }
        } else {
            presenter.selectVehicle(selectedVehicle.getId());
            Intent intent = new Intent("UPDATE_SELECTED_VEHICLE");
            activity.sendBroadcast(intent);
            vehiclesView.setLoading(true);
        }
    }

}
