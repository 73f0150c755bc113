/*
 * Lets the user pick one bus stop location for the students passed in, as either the boarding step
 * or the drop-off step of a two-step flow. Typed text is geocoded through BusStopModel, while
 * marker drags, long clicks and the device location are reverse geocoded. Each result lands in the
 * shared addresses list and is shown by showAddressOptions, which sets selectedLatLng and
 * currentAddress. saveBusStop uses those fields: the boarding step starts a second instance of
 * this activity for drop-off and hands it the chosen stop, and the drop-off step (or a stop marked
 * as the same for both) sends the pair to the model. Result code 2 closes each step in turn back
 * to the caller.
 */
package com.solranor.fsfbase.SchoolBus.SetBusStop.Controller;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.snackbar.Snackbar;
import com.solranor.fsfbase.beans.SchoolBus.BusStop;
import com.solranor.fsfbase.beans.SchoolBus.DriverBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;
import java.util.List;

import busstopmodel.BusStopModel;
import busstop.BusStopView;
import util.AppUtils;
import util.SessionManager;

public class SetBusStopController extends AppCompatActivity
        implements GoogleMap.OnMarkerDragListener, GoogleMap.OnMapLongClickListener, BusStopModel.BusStopListener {

    private BusStopModel busStopModel;
    private BusStopView busStopView;
    /**
     * Read from the "driverChoosed" extra in onCreate, which defaults to -1 when the extra is
     * absent.
     */
    private int driverPosition = 0;
    private DriverBeans driverBeans = null;
    private ArrayList<String[]> students;
    private boolean skipRequested = false;
    /**
     * Overwritten in onCreate from "isDropOffBusStop", which defaults to false there, so a first
     * launch without that extra is the boarding step.
     */
    private boolean isDropOff = true;
    /**
     * boardingStop is the stop chosen in the boarding step and arrives only in the drop-off
     * instance; the two "pre" stops are the students' existing stops used to prefill the view.
     */
    private BusStop preBoardingStop,preDropOffStop,boardingStop;
    /**
     * The last address the user confirmed; saveBusStop compares it with the text field to detect
     * edits that need a new search.
     */
    private String currentAddress;
    /**
     * Null until a point is picked, and saveBusStop reads its coordinates into the new stop.
     */
    private LatLng selectedLatLng;
    /**
     * Latest geocoding results, kept as a field because the chooser dialog's click callback reads
     * it later.
     */
    private List<Address> addresses;

    /**
     * A pending skip bypasses the search; otherwise a search is needed when no point is chosen yet
     * or when the field differs from the confirmed address.
     */
    private boolean needsAddressSearch() {
        if (skipRequested) return false;
        if (selectedLatLng == null) {
            return true;
        }
        return !currentAddress.equals(busStopView.getAddressText());
    }

    /**
     * A null list is treated as a geocoding failure and an empty list as no match; both only show
     * a message and leave the selection unchanged.
     */
    private void showAddressOptions() {
        busStopView.clearError();
        busStopView.hideLoading();
        if (addresses == null) {
            busStopView.showMessage(getString(R.string.schoolbus_info_checkBusStopAddressError));
            return;
        }
        if (addresses.size() == 0) {
            busStopView.showMessage(getString(R.string.schoolbus_info_checkBusStopAddressNotFound));
            return;
        }
        // With three results the options array has four entries, and the last one (index 3) is the
        // extra "other address" choice.
        if (addresses.size() > 1) {
            String[] options = new String[addresses.size() + 1];
            for (int i = 0; i < addresses.size(); i++)
                options[i] = addresses.get(i).getAddressLine(0);
            options[addresses.size()] = getString(R.string.schoolbus_alertTitle_otherAddress);
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.FSFAlertDialogTheme);
            builder.setTitle(R.string.schoolbus_alertTitle_chooseOneAddress)
                    .setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // An index equal to the result count means the trailing extra entry,
                            // which only shows a hint and picks nothing.
                            if (which == addresses.size())
                                busStopView.showMessage(getString(R.string.schoolbus_alertTitle_otherAddressMoreInfo));
                            else {
                                Address address = addresses.get(which);
                                currentAddress = address.getAddressLine(0);
                                busStopView.setAddressText(address.getAddressLine(0));
                                moveMapTo(address.getAddressLine(0), address.getLatitude(), address.getLongitude());
                            }
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Address address = addresses.get(0);
            currentAddress = address.getAddressLine(0);
            busStopView.setAddressText(address.getAddressLine(0));
            moveMapTo(address.getAddressLine(0), address.getLatitude(), address.getLongitude());
        }
    }

    /**
     * Setting selectedLatLng here is what lets needsAddressSearch pass on the next save, together
     * with the currentAddress set by the caller.
     */
    private void moveMapTo(String address, double latitude, double longitude) {
        selectedLatLng = new LatLng(latitude, longitude);
        busStopView.showMarker(selectedLatLng, address);
        busStopView.showMessage(getString(R.string.schoolbus_alertTitle_dragInfo));
    }

    public void searchAddress(String address) {
        // Strips line separators so that a multi-line text field is searched as a single line.
        address = address.replaceAll(System.getProperty("line.separator"),"");
        if (address.trim().equals("")) {
            busStopView.showMessage(getString(R.string.schoolbus_info_checkBusStopAddress));
            return;
        }
        // The search runs synchronously and its results feed the same chooser as the reverse
        // geocoding paths.
        addresses = busStopModel.searchAddresses(address);
        showAddressOptions();
    }

    public void applyAddress(String address) {
        // With no point chosen yet, the model is asked to load one using request type 1. The
        // marker is moved only if coordinates are set by the second check.
        if (selectedLatLng == null) busStopModel.loadLocation(1, busStopView.getDefaultText());
        if (selectedLatLng != null)
            moveMapTo(address, selectedLatLng.latitude, selectedLatLng.longitude);
    }

    @Override
    public void onLoadError(String message, final int requestType) {
        // The indefinite snackbar's action retries the whole save, so it starts again with the
        // address checks in saveBusStop.
        Snackbar snackBar = Snackbar.make(findViewById(R.id.sv_data),
                getString(R.string.tv_erro_conectar), Snackbar.LENGTH_INDEFINITE).
                setAction(getString(R.string.tv_erro_conectar_tentar_novamente), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveBusStop();
                    }
                });
        snackBar.setActionTextColor(AppUtils.getColor(this,
                R.color.ColorTextSnackBarButton));
        snackBar.show();
        // Passing false here undoes the true given to updateControls just before the model save.
        busStopView.updateControls(false, isDropOff, boardingStop != null);
    }

    public void confirmSkip() {
        String noneMessage = getString(R.string.schoolbus_registerBoarding_confirmSkip);
        // The drop-off step and the boarding step each get their own confirmation text.
        String message = isDropOff ? getString(R.string.schoolbus_registerDropOff_confirmSkip) : noneMessage;
        // One listener serves both buttons; only the positive one sets the skip flag and saves,
        // and "no" leaves the state unchanged.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    skipRequested = true;
                    saveBusStop();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.FSFAlertDialogTheme);
        builder.setMessage(message).setPositiveButton(getString(R.string.bt_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.bt_no), dialogClickListener).show();
    }


    /**
     * Runs in order: resolve the address if it is not confirmed, check its length, build the stop,
     * then either move on to the drop-off step or save.
     */
    public void saveBusStop() {
        // An unconfirmed address starts a search instead of a save; the user must press save again
        // after picking a result.
        if (needsAddressSearch()) {
            searchAddress(busStopView.getAddressText());
            return;
        }
        // Trimmed text shorter than six characters is rejected, so a five-character address stops
        // here unless a skip was confirmed.
        if (!skipRequested && busStopView.getAddressText().trim().length() < 6) {
            busStopView.showMessage(getString(R.string.schoolbus_info_checkBusStopAddress));
            return;
        }
        BusStop selectedStop = null;
        if (!skipRequested) {
            // The typed text becomes both the name and the address, and the double coordinates are
            // narrowed to float.
            selectedStop = new BusStop();
            selectedStop.setName(busStopView.getAddressText());
            selectedStop.setAddress(busStopView.getAddressText());
            selectedStop.setLatitude((float) selectedLatLng.latitude);
            selectedStop.setLongitude((float) selectedLatLng.longitude);
        }
        // A skip, or the same-stop box left unchecked, means boarding and drop-off are chosen
        // separately. A checked box saves one stop as both.
        if (skipRequested || !busStopView.isSameStopChecked()){
            if (!isDropOff){
                // From the boarding step a new instance of this activity is started for drop-off,
                // carrying every extra it reads in onCreate. When skipped, the boarding stop
                // passed on is null.
                Intent i = new Intent(this, SetBusStopController.class);
                i.putExtra("studentChoosed", students);
                i.putExtra("driverChoosed", driverPosition);
                i.putExtra("driverBeansChoosed", driverBeans);
                i.putExtra("busStopBoardingChoosed", selectedStop);
                i.putExtra("isDropOffBusStop", true);
                i.putExtra("preBoardingStop",preBoardingStop);
                i.putExtra("preDropOffStop",preDropOffStop);
                // Request code 1; a result of 2 from this child also closes this activity in
                // onActivityResult.
                startActivityForResult(i,1);
            } else {
                // When both steps were skipped there is nothing to save, so a stop must be chosen.
                if (boardingStop == null && selectedStop == null){
                    busStopView.showMessage(getString(R.string.schoolbus_registerDropOff_noBusStopSchoosed));
                    // The refused skip is dropped, so that a typed address can be saved next.
                    skipRequested = false;
                    return;
                }
                busStopView.updateControls(true, true, boardingStop != null);
                // Saves the stop from the boarding step together with this step's stop, either of
                // which may be null.
                busStopModel.saveBusStop(students, driverPosition, driverBeans,boardingStop, selectedStop);
            }
            return;
        }
        else {
            if (selectedStop == null) {
                busStopView.showMessage(getString(R.string.schoolbus_registerDropOff_noBusStopSchoosed));
                return;
            }
            busStopView.updateControls(true, isDropOff, boardingStop != null);
            // The same object is passed as both the boarding and the drop-off stop.
            busStopModel.saveBusStop(students, driverPosition, driverBeans, selectedStop,selectedStop);
        }
    }


    /**
     * Sets only the coordinates; no marker is placed and currentAddress is not changed.
     */
    public void showStopLocation(double latitude, double longitude) {
        selectedLatLng = new LatLng(latitude, longitude);
    }


    public void requestCurrentLocation() {
        // The session's cached location is used first; the location manager is consulted only when
        // that is null.
        Location currentLocation = SessionManager.getInstance().getLastLocation();


        if (currentLocation == null) {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Without the fine location permission nothing is read here, and no permission request
            // is made.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Tries last known fixes in order: network first, then GPS, then the passive
                // provider as a final fallback.
                if (isNetworkEnabled)
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (currentLocation == null && isGPSEnabled)
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (currentLocation == null)
                    currentLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
        }

        if (currentLocation != null) {
            LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            // The current position is reverse geocoded and offered through the same chooser as a
            // typed search.
            addresses = busStopModel.reverseGeocode(currentLatLng.latitude,currentLatLng.longitude);
            showAddressOptions();
        } else busStopView.showMessage(getString(R.string.tv_without_localization));
    }

    @Override
    public void onLocationResult(int requestResult) {
        // A result of 1 ends the flow with result code 2, which each earlier step in the chain
        // passes back as well.
        if (requestResult == 1) {
            setResult(2);
            finish();
        } else {
            busStopView.showMessage(getString(R.string.tv_erro_desconhecido));
            busStopView.updateControls(false, isDropOff, boardingStop != null);
            }
    }

    @Override
    protected void onActivityResult(int requestType, int result, Intent data) {
        // Result 2 means the drop-off step finished the save, so this boarding step closes too.
        // Any other result means the user came back, so a skip from the boarding step is cleared
        // to allow a new choice.
        if (result == 2){
            setResult(2);
            finish();
        }
        else {
            skipRequested = false;
        }
    }


    //region Activity functions
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String studentsIds = "";
        // Each student row is a String array; the id read just below sits at index 3.
        students = (ArrayList<String[]>) intent.getExtras().getSerializable("studentChoosed");
        for (String[] s : students) {
            if (!studentsIds.equals("")) studentsIds += "," + s[3];
            else studentsIds += s[3];
        }
        driverPosition = intent.getExtras().getInt("driverChoosed", -1);
        driverBeans = intent.getExtras().getParcelable("driverBeansChoosed");
        isDropOff = intent.getExtras().getBoolean("isDropOffBusStop",false);
        preDropOffStop =  intent.getExtras().getParcelable("preDropOffStop");
        preBoardingStop = intent.getExtras().getParcelable("preBoardingStop");
        boardingStop = intent.getExtras().getParcelable("busStopBoardingChoosed");
        busStopModel = new BusStopModel(this);
        busStopModel.setListener(this);
        busStopView = new BusStopView(this, this);
        busStopView.setupView(isDropOff,preDropOffStop,boardingStop, preBoardingStop);
        // Starts empty and is then seeded with the existing stop's address for this step, so
        // unchanged prefilled text matches once coordinates are set.
        currentAddress = "";
        if (isDropOff && preDropOffStop != null){
            currentAddress = preDropOffStop.getAddress();
        }
        else if (!isDropOff && preBoardingStop != null){
            currentAddress = preBoardingStop.getAddress();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Permission


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the location load in applyAddress; a grant repeats that load.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    busStopModel.loadLocation(1, busStopView.getDefaultText());
                break;
            }
        }
    }
    //endregion

    //region Mapfunctions
    @Override
    public void onMarkerDrag(Marker marker) {
        Log.v(AppUtils.getTag(), marker.getPosition().latitude + " - " + marker.getPosition().longitude);
        // Tracks the marker on every drag step so that a save during or after a drag uses its
        // latest position.
        selectedLatLng = marker.getPosition();
    }


    @Override
    public void onMarkerDragEnd(Marker marker) {
        Log.v(AppUtils.getTag(), marker.getPosition().latitude + " - " + marker.getPosition().longitude);
        // Only the final position is reverse geocoded, and the chooser may then move the marker to
        // the chosen result.
        addresses = busStopModel.reverseGeocode(marker.getPosition().latitude,marker.getPosition().longitude);
        showAddressOptions();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMapLongClick(LatLng point) {
        // A long click picks a point only while none is chosen; after that the marker must be
        // dragged.
        if (selectedLatLng == null) {
            addresses = busStopModel.reverseGeocode(point.latitude,point.longitude);
            showAddressOptions();
        }
    }
    //endregion

}
