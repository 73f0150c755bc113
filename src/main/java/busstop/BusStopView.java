/*
 * Builds and drives the Android screen for choosing a school-bus stop, either boarding or
 * drop-off, on behalf of SetBusStopController. setupView inflates the layout and binds the
 * widgets. It forwards text actions and button clicks to the controller, fills in any saved stop,
 * and finally requests the map asynchronously. When the map arrives, onMapReady keeps it,
 * registers the controller as drag and long-click listener, and hands it the current address. The
 * other methods let the controller update the marker, address text, keyboard, progress and
 * messages; they need setupView to have run, and the map methods also need onMapReady.
 */
package busstop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.solranor.fsfbase.SchoolBus.SetBusStop.Controller.SetBusStopController;
import com.solranor.fsfbase.beans.SchoolBus.BusStop;
import com.solranor.fsfpasb.R;

import util.AppUtils;
import app.banner.BannerController;

/**
 * The type Bus stop view.
 */
public class BusStopView implements OnMapReadyCallback {
    /**
     * These widgets are looked up in setupView and stay null before it runs, so every accessor
     * below depends on setupView having been called.
     */
    private EditText nameInput, addressInput;
    /**
     * Set only in onMapReady; clearMap, getMap and addMarker see null until the asynchronous load
     * completes.
     */
    private GoogleMap map;
    private ProgressBar progressBar;
    private CheckBox sameStopCheckBox;
    private FloatingActionButton okButton, skipButton;
    private Activity activity;
    private SetBusStopController controller;

    /**
     * Instantiates a new Bus stop view.
     *
     * @param act        the act
     * @param controller the controller
     */
    public BusStopView(Activity act, SetBusStopController controller) {
        activity = act;
        this.controller = controller;
    }

    private void loadMap() {
        // The fragment exists only after setupView's setContentView, and getMapAsync later calls
        // onMapReady on this object.
        SupportMapFragment mapFragment = (SupportMapFragment) controller.getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Clear map.
     */
    public void clearMap() {
        map.clear();
    }

    /**
     * Gets map.
     *
     * @return the map
     */
    public GoogleMap getMap() {
        return map;
    }

    /**
     * Gets address text.
     *
     * @return the address text
     */
    public String getAddressText() {
        return addressInput.getText().toString();
    }

    /**
     * Is same stop checked bool.
     *
     * @return the bool
     */
    public boolean isSameStopChecked() {
        return sameStopCheckBox.isChecked();
    }

    /**
     * Setup view.
     *
     * @param isDropOff     the is drop off
     * @param dropOffStop   the drop off stop
     * @param skipDropStop  the skip drop stop
     * @param boardingStop  the boarding stop
     */
    public void setupView(boolean isDropOff, final BusStop dropOffStop, BusStop skipDropStop, BusStop boardingStop) {
        // The layout must be set first, because every findViewById below looks in it.
        activity.setContentView(R.layout.schoolbus_set_busstop);
        // Coloring the status bar uses calls added in API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(AppUtils.getColor(activity, R.color.ColorFSFBackgroundAppBar));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        controller.setSupportActionBar(toolbar);
        // setSupportActionBar can leave no action bar, so it is checked before the title is
        // cleared and the Up arrow shown.
        if (controller.getSupportActionBar() != null) {
            controller.getSupportActionBar().setTitle("");
            controller.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ImageView iv_banner = activity.findViewById(R.id.iv_banner);
        if (BannerController.isBannerEnabled()) {
            new BannerController(activity, iv_banner).showOrFetchBanner();
        }
        iv_banner.setVisibility(View.VISIBLE);
        //#################################################
        //COMPONENT DEFINITION
        //#################################################
        nameInput = activity.findViewById(R.id.txt_busStopName);
        nameInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false keeps the system's default handling, so the Next action still
                // moves focus after the address field is made focusable.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    addressInput.setFocusable(true);
                }
                return false;
            }
        });
        addressInput = activity.findViewById(R.id.txt_busStopAddress);
        addressInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter on a hardware keyboard arrives as IME_NULL, so it starts a search just
                // like the Send and Done actions.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    String address = addressInput.getText().toString();
                    controller.searchAddress(address);
                }
                return false;
            }
        });
        if (!isDropOff) {
            addressInput.setHint(activity.getString(R.string.schoolbus_hint_busStopAddress_pickup));
        } else {
            addressInput.setHint(activity.getString(R.string.schoolbus_hint_busStopAddress_dropoff));
        }
        // A Done action with plain text input keeps Enter as an action key, while unlimited lines
        // and no horizontal scrolling still let a long address wrap onto several lines.
        addressInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addressInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        addressInput.setMaxLines(Integer.MAX_VALUE);
        addressInput.setHorizontallyScrolling(false);
        LinearLayout btnCurrentLocal = activity.findViewById(R.id.ll_btnCurrentLocal);
        btnCurrentLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.requestCurrentLocation();
            }
        });
        TextView lblBtnCurrentLocal = activity.findViewById(R.id.tv_btnCurrentLocal);
        lblBtnCurrentLocal.setText(activity.getString(R.string.schoolbus_setBusStop_currentLocation));
        this.sameStopCheckBox = activity.findViewById(R.id.switch_useSameStop);
        progressBar = activity.findViewById(R.id.progressBar);
        // The spinner is tinted with the app color and starts hidden until updateControls shows
        // it.
        progressBar.getIndeterminateDrawable().setColorFilter(AppUtils.getColor(activity, R.color.progressBarTintColor), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);
        okButton = activity.findViewById(R.id.fabOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                controller.saveBusStop();
            }
        });
        this.skipButton = activity.findViewById(R.id.fabSkip);
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                controller.confirmSkip();
            }
        });
        TextView tvTitlePage = activity.findViewById(R.id.tvTitlePage);
        TextView tvRegisterInfo = activity.findViewById(R.id.tvRegisterInfo);
        // Drop-off mode hides the same-stop option and hides the skip button when no skip stop is
        // given; otherwise the info text gains an extra instruction.
        if (isDropOff) {
            tvTitlePage.setText(activity.getString(R.string.schoolbus_titlePage_setDropOffBusStop));
            activity.findViewById(R.id.tv_useSamePoint).setVisibility(View.GONE);
            activity.findViewById(R.id.switch_useSameStop).setVisibility(View.GONE);
            String newText = activity.getString(R.string.schoolbus_registerDropOff_info);
            if (skipDropStop == null) {
                skipButton.setVisibility(View.GONE);
            } else {
                newText = newText + " " + activity.getString(R.string.schoolbus_registerDropOff_info_touch);
            }
            tvRegisterInfo.setText(newText);
            if (dropOffStop != null) {
                nameInput.setText(dropOffStop.getName());
                addressInput.setText(dropOffStop.getAddress());
                // Called before loadMap, so the map has not yet been requested at this point.
                controller.showStopLocation(dropOffStop.getLatitude(), dropOffStop.getLongitude());
            }
        } else {
            tvTitlePage.setText(activity.getString(R.string.schoolbus_titlePage_setBoardingBusStop));
            tvRegisterInfo.setText(activity.getString(R.string.schoolbus_registerBoarding_info));
            if (boardingStop != null) {
                nameInput.setText(boardingStop.getName());
                addressInput.setText(boardingStop.getAddress());
                controller.showStopLocation(boardingStop.getLatitude(), boardingStop.getLongitude());
            }
            // The same-stop box starts checked only when both stops exist and share an id; it is
            // never unchecked here.
            if (boardingStop != null && dropOffStop != null) {
                if (boardingStop.getId() == dropOffStop.getId()) {
                    this.sameStopCheckBox.setChecked(true);
                }
            }
        }
        // Requested last, once the layout that holds the map fragment is in place.
        loadMap();
    }

    /** Clears the error mark of the address field. */
    public void clearError() {
        addressInput.setError(null);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /** The address field's default text (its hint: pick-up or drop-off address). */
    public String getDefaultText() {
        // Returns an empty string when no hint is set; setupView always sets one, for pick-up or
        // drop-off depending on mode.
        return addressInput.getHint() == null ? "" : addressInput.getHint().toString();
    }

    /**
     * Hide keyboard.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, hence the guard; the address field's window token
        // names the window whose keyboard is hidden.
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
        }
    }

    /**
     * Shows the marker alone: the map is cleared and the marker added.
     */
    public void showMarker(LatLng point, String snip) {
        clearMap();
        addMarker(point, snip);
    }

    /**
     * Add marker.
     *
     * @param point the point
     * @param snip  the snip
     */
    public void addMarker(LatLng point, String snip) {
        // Markers are draggable so drags reach the controller, which onMapReady registers as drag
        // listener; the camera jumps without animation to zoom level 16 on the point.
        map.addMarker(new MarkerOptions().position(point).draggable(true).title(snip));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
    }

    /**
     * Sets address.
     *
     * @param address the address
     */
    public void setAddressText(String address) {
        addressInput.setText(address);
    }

    /**
     * Shows the progress bar in place of the buttons, or the buttons again.
     *
     * @param show        the show
     * @param hasSkipStop the has skip stop
     * @param stopDelete  the stop delete
     */
    public void updateControls(Boolean show, Boolean hasSkipStop, boolean stopDelete) {
        // show and hasSkipStop are unboxed, so passing null throws NullPointerException. When the
        // progress bar is hidden, the skip button is made visible only if there is no skip stop or
        // stopDelete is true. Otherwise it keeps its current visibility, which is gone after an
        // earlier call with show true.
        if (show) {
            okButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            if (!hasSkipStop || stopDelete) {
                skipButton.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Show snackbar.
     *
     * @param errorMsg the error msg
     */
    public void showMessage(String errorMsg) {
        // The snackbar is anchored to the sv_data view, and its text is made white and allowed up
        // to five lines.
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.sv_data), errorMsg, Snackbar.LENGTH_LONG);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setMaxLines(5);
        snackbar.setActionTextColor(AppUtils.getColor(activity, R.color.ColorTextSnackBarButton));
        snackbar.show();
    }

    /**
     * On map ready.
     *
     * @param googleMap the google map
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before the other calls, so it stays set even if a later step throws;
        // any exception is printed and logged instead of propagating. applyAddress receives the
        // address field's current text, which setupView may already have filled from a saved stop.
        if (googleMap != null) {
            try {
                map = googleMap;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setOnMarkerDragListener(controller);
                map.setOnMapLongClickListener(controller);
                controller.applyAddress(this.getAddressText());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(AppUtils.getLogTag(), "GOOGLE MAPS NOT LOADED");
            }
        }
    }
}
