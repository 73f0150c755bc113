/*
 * Displays one school-bus travel on a map, driven by SchoolBusTravelController through the
 * TravelView callbacks. onCreate starts the controller with the travel id from the intent and
 * requests the map asynchronously. Stop and bus callbacks that arrive before the map is ready draw
 * nothing, so onMapReady asks the controller to refresh its markers. The bus marker placed by
 * showBus is then moved in place by updateTravel. Status 1 clears the status line, and any other
 * status shows the connecting message.
 */
package com.solranor.fsfbase.SchoolBus.TravelMap.Controller;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solranor.fsfbase.beans.SchoolBus.SocketUpdateBeans;
import com.solranor.fsfpasb.R;

import app.travel.SchoolBusTravelController;

/**
 * The live map of one travel ("travelIDChose"): its boarding and drop-off stops and the bus, which
 * moves as the bus-tracking socket reports it.
 */
public class TravelMapController extends AppCompatActivity
        implements SchoolBusTravelController.TravelView, OnMapReadyCallback {

    private SchoolBusTravelController controller;
    private GoogleMap map;
    private Marker busMarker;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schoolbus_travel_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        statusText = findViewById(R.id.tv_socketStatus);

        controller = new SchoolBusTravelController(this);
        controller.setListener(this);
        // 0 is used when the intent carries no travel id.
        controller.start(getIntent().getIntExtra("travelIDChose", 0));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Earlier showStop and showBus calls were dropped by their null-map checks, so the
        // controller is asked for its markers again now that they can be drawn.
        controller.refreshMarkers();
    }

    @Override
    public void showStop(double lat, double lng, String stopName) {
        if (map != null) map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(stopName));
    }

    @Override
    public void showBus(double lat, double lng, String busLineName, String driver, boolean isSelected) {
        if (map == null) return;
        LatLng position = new LatLng(lat, lng);
        // Keeps the last marker added, so later updates move it instead of adding new ones.
        busMarker = map.addMarker(new MarkerOptions().position(position).title(busLineName + " - " + driver));
        // Only the selected travel's bus moves the camera, at zoom level 15.
        if (isSelected) map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

    @Override
    public void updateTravel(SocketUpdateBeans serverResponse, int index, boolean isSelected) {
        LatLng position = new LatLng(serverResponse.getLatitude(), serverResponse.getLongitude());
        // An update that comes before showBus has placed a marker moves nothing. The camera still
        // follows if the travel is selected and the map is ready.
        if (busMarker != null) busMarker.setPosition(position);
        if (map != null && isSelected) map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
    }

    @Override
    public void onStatusChanged(int status) {
        statusText.setText(status == 1 ? "" : getString(R.string.schoolbus_travelMap_connecting));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the controller started in onCreate before the activity is torn down.
        controller.stop();
        super.onDestroy();
    }
}
