/*
 * Builds and drives the pickup screen: buildView inflates the layout, caches its views in fields,
 * and shows either a JavaScript-enabled WebView or a Google map of the user's waiting areas. Every
 * button tap is passed to the PickupCallbacks listener, which the host activity must register with
 * setCallbacks before buildView's views or the map can call back. The public setters and show
 * methods let that host toggle loading, the action panel, the empty state, the vehicle info and
 * the student lists after the view exists. The students and waitingAreas stored by bindStudentList
 * feed the list's gate-choice dialog. The gate chosen there is written back into the selected
 * StudentBeans.
 */
package app.pickup.screen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galraria.fsf_library.Beans.Beans.GateBeans;
import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesBeans;
import com.galraria.fsf_library.Beans.Beans.WaitingAreaBeans;
import com.solranor.fsfbase.util.FontAwesomeTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.bridge.StudentJsBridge;
import app.bridge.VaccineJsBridge;

import app.core.AppSession;
import app.core.AppLogger;
import app.core.LogTags;

import app.attendance.StudentAdapter;
import app.attendance.StudentCardAdapter;
import app.attendance.StudentViewHolder;
import app.banner.BannerController;
import app.ids.ColorRes;
import app.ids.DrawableRes;
import app.ids.LayoutRes;
import app.ids.ResourceIdsEight;
import app.ids.ResourceIdsFive;
import app.ids.ResourceIdsNine;
import app.ids.ResourceIdsSeven;
import app.pickup.AppConfig;

/**
 * Not a View itself but a holder of one: every view field stays null until buildView runs, so each
 * other method except the dialogs, the snackbars and playSound needs buildView to have been called
 * first.
 */
public class PickupPanel implements OnMapReadyCallback {

	/**
	 * Activity used as Context for inflation, resources, dialogs, snackbars and permission checks,
	 * and for runOnUiThread.
	 */
	private final Activity act;

	private View rootView;
	private LinearLayout bottomBar;
	private ProgressBar loadingBar;
	private Button callButton;
	private ImageButton emergencyButton;

	private WebView webView;
	private BannerController bannerController;
	private LinearLayout shareLayout;

	private RecyclerView studentRecycler;
	private StudentCardAdapter studentCardAdapter;

	private LinearLayout tipLayout;

	private ListView studentListView;
	private StudentAdapter studentListAdapter;

	/**
	 * Set only by bindStudentList; the list's item-click handler indexes this by row position, so
	 * it must be the same list that was handed to studentListAdapter.
	 */
	private ArrayList<StudentBeans> students;
	/**
	 * Waiting areas searched by id when a student row is tapped to find that student's gates.
	 */
	private ArrayList<WaitingAreaBeans> waitingAreas;

	/**
	 * Student whose row was tapped last; the gate dialog's click listener writes the chosen gate
	 * into this object after the dialog closes.
	 */
	private StudentBeans selectedStudent;

	private LinearLayout photoHintLayout;

	private Button queueButton, secondActionButton, firstActionButton, thirdActionButton;
	private TextView vehicleInfoText,vehicleColorView;
	private RelativeLayout emptyStateLayout;
	/**
	 * Receives every tap and list change; called from many listeners without a null check, so it
	 * must be set before the user can interact.
	 */
	private PickupCallbacks callbacks;
	/**
	 * Null until onMapReady stores it, which only happens in the map branch of buildView;
	 * updateUserLocation returns early while it is null.
	 */
	private GoogleMap map;


	public PickupPanel(Activity act) {
		this.act = act;
	}

	public interface PickupCallbacks {
		void onStudentListChanged();

		void onActionClicked(View v);

		ArrayList<WaitingAreaBeans> getWaitingAreas();

		void onWebViewShared(WebView view);
	}

	/**
	 * Height of rootView from the first layout pass that reports a nonzero height; later, smaller
	 * heights are taken as the keyboard being open.
	 */
	private int baseLayoutHeight;

	/**
	 * Draws a marker for every waiting area, and a circle whose radius is the area's distance only
	 * when listAux holds no entry with the same latitude and longitude strings; the area is then
	 * appended to listAux, so a later area at the same spot gets a marker but no second circle.
	 * Coordinates are parsed from strings, so a non-numeric value throws and is logged, and
	 * nothing is drawn for that area.
	 */
	private void addWaitingAreaMarker(GoogleMap map, WaitingAreaBeans wab, ArrayList<WaitingAreaBeans> listAux) {

		try {
			double lat1 = Double.parseDouble(wab.getLatitude());
			double lng1 = Double.parseDouble(wab.getLongitude());
			AppLogger.log(LogTags.getTag(), wab.getName());

			map.addMarker(new MarkerOptions()
					.position(new LatLng(lat1, lng1))
					.title(wab.getName()));

			boolean add = true;

			// With an empty listAux no comparison is possible, so the area is appended here and
			// add stays true, which still lets the circle be drawn below.
			if (listAux.size() == 0) {
				listAux.add(wab);
			} else {

				for (int j = 0; j < listAux.size(); j++) {

					// Matching is by exact string equality, so "10.5" and "10.50" count as
					// different spots.
					if (listAux.get(j).getLatitude().equals(wab.getLatitude()) && listAux.get(j).getLongitude()
							.equals(wab.getLongitude())) {
						add = false;
					}

				}
			}

			if (add) {
				listAux.add(wab);
			}


			if (add) {
				CircleOptions ops = new CircleOptions();
				ops.fillColor(LogTags.getColor(act, ColorRes.waitingAreaFill));
				ops.strokeWidth(0);
				LatLng pos = new LatLng(lat1, lng1);
				ops.center(pos).radius(wab.getDistance());
				map.addCircle(ops);
			}

		} catch (Exception e) {
			AppLogger.log(LogTags.getTag(), "Error Add Units " + e.toString());
		}
	}

	/**
	 * Refreshes the banner, then hides the photo hint once the user's photo status is above 0.
	 * INVISIBLE keeps the hint's space in the layout, unlike hideHint.
	 */
	public void hideHintIfPhotoTaken() {

		if (bannerController != null) {
			bannerController.showOrFetchBanner();

		}

		if (AppSession.getInstance().getUser().getStatusPhoto() > 0) {
			photoHintLayout.clearAnimation();
			photoHintLayout.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * A tipo of 0 plays the primary sound; any other value plays the secondary one. Each call
	 * creates its own MediaPlayer, and the completion listener resets and releases it, so
	 * overlapping calls do not share a player.
	 */
	public void playSound(int tipo) {
		MediaPlayer mp;

		if (tipo == 0) {
			mp = MediaPlayer.create(act, ResourceIdsSeven.primarySound);
		} else {
			mp = MediaPlayer.create(act, ResourceIdsSeven.secondarySound);
		}

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.reset();
								mp.release();
							}
						}
		);

		mp.start();
	}

	public void setCallbacks(PickupCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Hands the list to the card adapter right away, then rebuilds the recycler on the UI thread
	 * so it can be called from a background callback.
	 */
	public void showStudents(ArrayList<StudentBeans> studentList) {
		studentCardAdapter.updateStudents(studentList);
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {


				// Detaching the adapter and layout manager and clearing the recycled view pool
				// drops every cached card view, so no card is reused with stale bindings from the
				// previous list.
				studentRecycler.setAdapter(null);
				studentRecycler.setLayoutManager(null);

				studentRecycler.getRecycledViewPool().clear();
				studentRecycler.swapAdapter(studentCardAdapter, true);
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
				mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

				studentRecycler.setLayoutManager(mLayoutManager);
				studentCardAdapter.notifyDataSetChanged();

			}
		});
	}


	/**
	 * Shows an indefinite snackbar that stays until its action is tapped or it is dismissed; the
	 * action runs callback, and any exception it throws is logged instead of crashing the click
	 * handler.
	 */
	public void showSnackbarAction(String message, String actionMessage, final Callable<Void> callback) {


		Snackbar snackbar = Snackbar
				.make(act.findViewById(ResourceIdsFive.snackbarAnchor), message, Snackbar.LENGTH_INDEFINITE)
				.setAction(actionMessage, new View.OnClickListener() {
					@Override
					public void onClick(View view) {


						try {
							callback.call();
						} catch (Exception e) {
							AppLogger.log(LogTags.getTag(), "Error call message " + e.getLocalizedMessage());
						}


					}
				});

		snackbar.setActionTextColor(LogTags.getColor(act, ColorRes.snackbarAction));


		snackbar.show();

	}


	/**
	 * Shows a message with a single OK button that only closes the dialog; an empty title omits
	 * the title row rather than showing a blank one.
	 */
	public void showAlertDialog(String title, String message) {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(act, ResourceIdsNine.alertDialogTheme);

		if (!title.equals("")) {
			builder.setTitle(title);
		}

		builder.setMessage(message);

		builder.setNegativeButton(act.getString(ResourceIdsEight.buttonOk), null);


		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void setBottomBarVisible(boolean visibile) {
		if (visibile) {
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.GONE);
		}
	}



	/**
	 * Loads HTML into the tip WebView and shows the tip panel; the tip's close button hides it
	 * again.
	 */
	public void loadHtmlContent(String htmlContent) {
		WebView tv = (WebView) rootView.findViewById(ResourceIdsFive.tipWebView);
		// The android_res base URL lets relative image paths in the HTML resolve to the app's
		// drawable-xxxhdpi resources.
		tv.loadDataWithBaseURL("file:///android_res/drawable-xxxhdpi/",
				htmlContent,
				"text/html",
				"utf-8",
				null);

		tipLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * With a null callback this is an OK-only dialog; otherwise the same listener gets both Yes
	 * and No, and it tells them apart by the which argument (BUTTON_POSITIVE or BUTTON_NEGATIVE).
	 */
	public void showConfirmDialog(String title, String message,
								  DialogInterface.OnClickListener callback) {

		AlertDialog.Builder builder = new AlertDialog.Builder(act, ResourceIdsNine.alertDialogTheme);

		if (!title.equals("")) {
			builder.setTitle(title);
		}

		builder.setMessage(message);

		if (callback == null) {
			builder.setNegativeButton(act.getString(ResourceIdsEight.buttonOk), null);
		} else {
			builder.setPositiveButton(act.getString(ResourceIdsEight.buttonYes), callback);
			builder.setNegativeButton(act.getString(ResourceIdsEight.buttonNo), callback);
		}

		// Not cancelable, so back or outside taps cannot close it and the user has to choose a
		// button.
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Looks the overlay up on each call instead of caching it; GONE also removes its space from
	 * the layout.
	 */
	public void setOverlayVisible(boolean visibile) {
		LinearLayout ll = (LinearLayout) rootView.findViewById(ResourceIdsFive.overlayLayout);

		ll.setVisibility(visibile ? View.VISIBLE : View.GONE);
	}

	/**
	 * While loading, the call and emergency buttons are disabled so a request cannot be fired
	 * twice, and the spinner is shown.
	 */
	public void setLoading(boolean loading) {
		if (loading) {
			callButton.setEnabled(false);
			emergencyButton.setEnabled(false);
			loadingBar.setVisibility(View.VISIBLE);
		} else {
			callButton.setEnabled(true);
			emergencyButton.setEnabled(true);
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * The action listener is empty, so tapping the action only dismisses the snackbar; the text
	 * view is allowed ten lines so long messages are not cut to the default two.
	 */
	public void showSnackbarMessage(String message, String actionMsg) {

		Snackbar snackbar =  Snackbar.make(act.findViewById(ResourceIdsFive.snackbarAnchor), message, Snackbar.LENGTH_INDEFINITE).setAction(actionMsg, new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		TextView tv = (TextView) snackbar.getView().findViewById(ResourceIdsFive.snackbarText);
		tv.setMaxLines(10);


		snackbar.setActionTextColor(LogTags.getColor(act, ColorRes.snackbarAction));
		snackbar.show();
	}


	private LinearLayout primaryOptionLayout, secondaryOptionLayout, tertiaryOptionLayout;
	private FontAwesomeTextView actionIcon;
	private EditText actionInput;

	private RelativeLayout actionPanel;

	/**
	 * Shows or hides the action panel and chooses which option row and texts it shows. secondary
	 * overrides screen when choosing the row, while screen alone picks the input text and icon: 1
	 * and 3 have their own texts, and any other value falls to the default.
	 */
	public void showActionPanel(Boolean show, Boolean secondary, int screen) {


		if (show.booleanValue()) {
			actionPanel.setVisibility(View.VISIBLE);

			if (secondary.booleanValue()) {
				primaryOptionLayout.setVisibility(View.GONE);
				secondaryOptionLayout.setVisibility(View.VISIBLE);
				tertiaryOptionLayout.setVisibility(View.GONE);
			} else {
				secondaryOptionLayout.setVisibility(View.GONE);

				// Screen 3 swaps the primary options for the tertiary row; every other
				// non-secondary screen shows the primary row.
				if (screen == 3) {
					primaryOptionLayout.setVisibility(View.GONE);
					tertiaryOptionLayout.setVisibility(View.VISIBLE);
				} else {
					primaryOptionLayout.setVisibility(View.VISIBLE);
					tertiaryOptionLayout.setVisibility(View.GONE);
				}
			}

			// The input text depends on the SDK level: screen 1 takes the legacy string below API
			// 29, and the default branch takes it at API 29 or lower.
			if (screen == 1) {

				if (Build.VERSION.SDK_INT < 29) {
					actionInput.setText(act.getString(ResourceIdsEight.screenOneTextLegacy));
				} else {
					actionInput.setText(act.getString(ResourceIdsEight.screenOneText));
				}

				actionIcon.setText(act.getString(ResourceIdsEight.screenOneIcon));
			} else if (screen == 3) {
				actionInput.setText(act.getString(ResourceIdsEight.screenThreeText));
			} else {
				actionIcon.setText(act.getString(ResourceIdsEight.defaultIcon));
				if (Build.VERSION.SDK_INT > 29) {
					actionInput.setText(act.getString(ResourceIdsEight.defaultText));
				} else {
					actionInput.setText(act.getString(ResourceIdsEight.defaultTextLegacy));
				}
			}

		} else {
			actionPanel.setVisibility(View.GONE);
		}
	}

	public void setEmptyStateVisible(Boolean visibile) {
		emptyStateLayout.setVisibility(visibile ? View.VISIBLE : View.GONE);
	}

	public void showLoadingBar() {
		loadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Swaps the data of the adapter built by bindStudentList, which must have run first, then
	 * redraws the rows.
	 */
	public void updateStudentList(ArrayList<StudentBeans> studentList) {

		studentListAdapter.setStudents(studentList);
		studentListAdapter.notifyDataSetChanged();
	}

	/**
	 * Called through getMapAsync from buildView's map branch. callbacks must already be set, since
	 * its waiting-area list is used as the dedup list and is appended to by addWaitingAreaMarker.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;

		ArrayList<WaitingAreaBeans> waitingAreaMarkersAreadyAdded
				= callbacks.getWaitingAreas();

		// Reads the user's waiting areas from AppSession on each step, so the list is whatever the
		// session holds at this moment.
		for (int i = 0; i < AppSession.getInstance().getUser().getWaitingArea().size(); i++) {

			addWaitingAreaMarker(map, AppSession.getInstance().getUser().getWaitingArea().get(i),
					waitingAreaMarkersAreadyAdded);

		}

	}

	/**
	 * Calls made before the map is ready are dropped instead of queued.
	 */
	public void updateUserLocation(Location location) {
		if (map == null) {
			return;
		}

		// Both the blue location dot and the camera move need the fine-location permission;
		// without it the call is silently ignored. Zoom level 15 centres the camera on the new
		// position at street scale.
		if (ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			map.setMyLocationEnabled(true);
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(location.getLatitude(), location.getLongitude()), 15));
		}

	}



	/**
	 * Picks one of two labels: any size above 0 gives the with-students text, and 0 or a negative
	 * value gives the no-students text.
	 */
	public void updateCallButtonText(int studentListSize) {
		if(studentListSize>0){
			callButton.setText(act.getString(ResourceIdsEight.callButtonWithStudents));
		}else{

			callButton.setText(act.getString(ResourceIdsEight.callButtonNoStudents));
		}
	}

	/**
	 * The first and second buttons always show opposite styles: enabled makes the first look
	 * inactive and the second active, and false swaps them. The third button and the vehicle views
	 * are truly enabled or disabled, and the colour view fades to 30% alpha when disabled.
	 */
	public void setActionButtonsEnabled(boolean enabled) {

		if(enabled){
			firstActionButton.setBackground(act.getResources().getDrawable(DrawableRes.buttonInactive));
			firstActionButton.setTextColor(act.getResources().getColorStateList(ColorRes.buttonTextInactive));
			secondActionButton.setBackground(act.getResources().getDrawable(DrawableRes.buttonActive));
			secondActionButton.setTextColor(act.getResources().getColorStateList(ColorRes.buttonTextActive));
			thirdActionButton.setEnabled(true);
			thirdActionButton.setBackground(act.getResources().getDrawable(DrawableRes.buttonActive));
			vehicleInfoText.setEnabled(true);
			vehicleInfoText.setTextColor(ContextCompat.getColor(act,ColorRes.textEnabled));
			vehicleColorView.setEnabled(true);
			vehicleColorView.setAlpha(1.0f);
		}else{
			firstActionButton.setBackground(act.getResources().getDrawable(DrawableRes.buttonActive));
			firstActionButton.setTextColor(act.getResources().getColorStateList(ColorRes.buttonTextActive));
			secondActionButton.setBackground(act.getResources().getDrawable(DrawableRes.buttonInactive));
			secondActionButton.setTextColor(act.getResources().getColorStateList(ColorRes.buttonTextInactive));

			thirdActionButton.setEnabled(false);
			vehicleInfoText.setEnabled(false);
			thirdActionButton.setBackground(act.getResources().getDrawable(DrawableRes.buttonInactive));
			vehicleInfoText.setTextColor(ContextCompat.getColor(act,ColorRes.textDisabled));
			vehicleColorView.setEnabled(false);
			vehicleColorView.setAlpha(0.3f);
		}

	}

	/**
	 * An idx of -1 means no queue position and shows the plain label; any other value is appended,
	 * so 4 gives the position text followed by " (4)".
	 */
	public void updateQueueButton(int idx) {
		if(idx==-1){

			queueButton.setText(act.getString(ResourceIdsEight.queueButtonText));
		}else{

			String queueText = act.getString(ResourceIdsEight.queuePositionText);
			queueText+=" ("+idx+")";
			queueButton.setText(queueText);
		}
	}

	/**
	 * A null vehicle hides the colour swatch and shows the no-vehicle text. Otherwise the swatch
	 * text is coloured with the vehicle's colour code, and the label reads like "[ABC1234] Civic".
	 */
	public void showVehicleInfo(VehiclesBeans vehiclesBeans) {

		if(vehiclesBeans==null){
			vehicleColorView.setVisibility(View.GONE);
			vehicleInfoText.setText(act.getString(ResourceIdsEight.noVehicle));

		}else{

			AppLogger.log(LogTags.getTag(),"Color = "+vehiclesBeans.getColor_code());

			// Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException for anything else.
			vehicleColorView.setTextColor(Color.parseColor(vehiclesBeans.getColor_code()));
			vehicleColorView.setVisibility(View.VISIBLE);
			String vehicleMessageText="["+vehiclesBeans.getPlate()+"] "+vehiclesBeans.getModel();
			vehicleInfoText.setText(vehicleMessageText);

		}
	}


	/**
	 * Esconde hint do photo tutorial caso o mesmo esteja sendo mostrado
	 * */
	public void hideHint() {
		// GONE also frees the hint's space, unlike the INVISIBLE used by hideHintIfPhotoTaken.
		photoHintLayout.clearAnimation();
		photoHintLayout.setVisibility(View.GONE);
	}



	public StudentCardAdapter getStudentCardAdapter() {
		return studentCardAdapter;
	}

	/**
	 * Returns true as soon as one student's waiting area, matched by id, has at least one gate. A
	 * waiting area whose gates are null has none, as in the list's click handler.
	 */
	public boolean hasGatedWaitingArea(ArrayList<StudentBeans> studentList,ArrayList<WaitingAreaBeans> waitingAreaList)
	{

		for(StudentBeans sb : studentList){

			for(WaitingAreaBeans wai : waitingAreaList){

				if(sb.getStudentWaitingAreaID().equals(wai.getId())){

					if(wai.getGates() != null && wai.getGates().size()>0){

						return true;
					}

				}

			}
		}

		return false;
	}

	/**
	 * Builds a new StudentAdapter for the list and stores the same lists for the item-click
	 * handler; this must run before rows can be tapped, or that handler reads null fields.
	 */
	public void bindStudentList(ArrayList<StudentBeans> studentList, ArrayList<WaitingAreaBeans> waList)
	{
		ViewGroup.LayoutParams params = studentListView.getLayoutParams();


		// Above three rows the list is capped at 200dp, converted to pixels for the device: at
		// density 2.0 that is 400 px, and the list scrolls. With three or fewer rows it wraps its
		// content.
		if(studentList.size()>3){
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, act.getResources().getDisplayMetrics());
		}else{
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		studentListView.setLayoutParams(params);



		studentListAdapter = new StudentAdapter(act,
				studentList,
				waList);


		studentListView.setAdapter(studentListAdapter);


		// These references are shared with the adapter, so updating them elsewhere also changes
		// what the click handler sees.
		students=studentList;
		waitingAreas=waList;

	}

	/**
	 * Inflates the screen and caches its views in fields. The webView flag chooses between a web
	 * page at url, with two JavaScript bridges, and a native map. It then sets up the photo hint,
	 * the student cards and list, the action buttons and the keyboard listener, using flags from
	 * the user's session settings.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public View buildView(
			LayoutInflater inflater,
			boolean webView,
			String url,
			StudentViewHolder.StudentRowListener rowListener,
			SupportMapFragment mapFragment,
			StudentJsBridge handler,
			VaccineJsBridge vaccineJsBridge

	) {


		// Inflated without a parent, so the caller is responsible for attaching the returned view.
		rootView = inflater.inflate(LayoutRes.pickupPanel, null,
				false);

		ImageView templateImageView = (ImageView)
				rootView.findViewById(ResourceIdsFive.bannerImage);


			// The banner controller exists only when banners are enabled; hideHintIfPhotoTaken
			// checks it for null for this reason.
			if (BannerController.isBannerEnabled()) {
				bannerController = new BannerController(act, templateImageView);
				bannerController.showOrFetchBanner();
			}



		shareLayout = (LinearLayout) rootView
				.findViewById(ResourceIdsFive.shareLayout);

		// The WebView field is filled in both branches, so sendVaccineResult can call it even when
		// the map is shown and the WebView is GONE.
		this.webView = (WebView) rootView.findViewById(ResourceIdsFive.webView);
		if (webView) {


			this.webView.getSettings().setBuiltInZoomControls(false);
			this.webView.getSettings().setAppCacheEnabled(true);

			this.webView.getSettings().setAllowFileAccess(true);
			this.webView.getSettings().setAllowContentAccess(true);

			this.webView.getSettings().setDomStorageEnabled(true);
			this.webView.getSettings().setJavaScriptEnabled(true);


			this.webView.getSettings().setTextZoom(100);

			this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);


			this.webView.loadUrl(url);
			this.webView.setVisibility(View.VISIBLE);

			this.webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					return true;
				}
			});

			this.webView.setLongClickable(false);


			// Page scripts call Android through these two global names, so they must match the
			// names the web page uses.
			this.webView.addJavascriptInterface(handler, "fsfStudentHandler");
			this.webView.addJavascriptInterface(vaccineJsBridge, "chooseVaccine");

			// Host of the first URL; only navigations staying on this host are allowed to load
			// inside the WebView.
			final String startHost = Uri.parse(url).getHost();

			this.webView.setWebViewClient(
					new WebViewClient() {


						@Override
						public void onLoadResource(WebView view, String url) {

							AppLogger.log("TAG", "onLoadResource");
						}

						@Override
						public void onPageFinished(WebView view, String url) {

							AppLogger.log("TAG", "onPageFinished");
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView webView, String url) {

							AppLogger.log(LogTags.getTag(), "URL = " + url);

							Uri target = Uri.parse(url);
							String targetHost = target.getHost();
							String targetScheme = target.getScheme();

							// A link stays in the WebView only when its host equals the start host
							// ignoring case, its scheme is http or https, and the host contains
							// both "pickupapi" and "pickupapp". Returning false lets the WebView
							// load it; every other link returns true below and is not loaded here.
							if (targetHost != null && startHost != null
									&& targetHost.equalsIgnoreCase(startHost)
									&& ("https".equalsIgnoreCase(targetScheme) || "http".equalsIgnoreCase(targetScheme))
									&& targetHost.contains("pickupapi") && targetHost.contains("pickupapp")) {

								return false;
							}


							// Links that are not share links open in an external app through
							// ACTION_VIEW; a link no app can handle is only logged.
							if (!url.contains("pickupapp.example/share")) {

								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));

								try {
									act.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									AppLogger.log(LogTags.getTag(), "No app for " + url);
								}

							} else {
								// For a share link the share area is hidden and shrunk to 100dp
								// first; the runnable then passes the WebView to onWebViewShared
								// and restores the area as visible at 205dp.
								shareLayout.setVisibility(View.INVISIBLE);
								ViewGroup.LayoutParams params = shareLayout.getLayoutParams();
								params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
										100, act.getResources().getDisplayMetrics());
								shareLayout.setLayoutParams(params);

								Handler handler = new Handler();
								Runnable runnable = new Runnable() {
									public void run() {


										WebView wv = rootView.findViewById(ResourceIdsFive.webView);
										callbacks.onWebViewShared(wv);


										LinearLayout shareLayout = (LinearLayout) rootView.findViewById(ResourceIdsFive.shareLayout);
										shareLayout.setVisibility(View.VISIBLE);

										ViewGroup.LayoutParams params = shareLayout.getLayoutParams();
										params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
												205, act.getResources().getDisplayMetrics());
										shareLayout.setLayoutParams(params);

									}
								};

								// The runnable is posted twice on the main-thread Handler, once
								// with postAtTime and once with postDelayed, so onWebViewShared
								// can run more than once per share link.
								handler.postAtTime(runnable, System.currentTimeMillis() + 1000);
								handler.postDelayed(runnable, 1000);

							}

							return true;
						}

					}
			);


			// In web mode the map container is hidden, and no map fragment is created, so
			// onMapReady never runs and map stays null.
			rootView.findViewById(ResourceIdsFive.mapContainer).setVisibility(View.GONE);

		} else {
			this.webView.setVisibility(View.GONE);

			// The passed fragment is used only to reach its FragmentManager; if it is not
			// attached, that manager is null and no map is created.
			FragmentManager fm = mapFragment.getFragmentManager();

			if (fm != null) {
				FragmentTransaction tx = fm.beginTransaction();

				// A new SupportMapFragment replaces whatever is in the map container, and
				// getMapAsync(this) later delivers the map to onMapReady.
				mapFragment = SupportMapFragment.newInstance();

				tx.replace(ResourceIdsFive.mapContainer, mapFragment).commit();

				mapFragment.getMapAsync(this);

			}
		}


		photoHintLayout = (LinearLayout)
				rootView.findViewById(ResourceIdsFive.photoHintLayout);

		// A photo status of exactly 0 shows the hint; a fixed name in the hint string is replaced
		// with AppConfig.appName.
		if (AppSession.getInstance().getUser().getStatusPhoto() == 0) {
			TextView tv = (TextView) rootView.findViewById(ResourceIdsFive.photoHintText);
			tv.setText(act.getString(ResourceIdsEight.photoHintText)
					.replace("Filho Sem Fila",
							AppConfig.appName));

			// The hint starts this many pixels to the right and slides back to its place: at
			// density 2.0 that is 2 × 250 + 100 = 600 px, moving over 3000 ms. setFillAfter keeps
			// it at the end position after the animation.
			float slideOffset = Resources.getSystem().getDisplayMetrics().density * 250.0f;

			Animation animation1 = new TranslateAnimation(slideOffset + 100f, 0, 0, 0);


			photoHintLayout.setVisibility(View.VISIBLE);
			animation1.setDuration(3000);
			animation1.setFillAfter(true);
			photoHintLayout.startAnimation(animation1);

			LinearLayout ll = (LinearLayout) rootView.findViewById(ResourceIdsFive.photoHintPrimary);
			ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					callbacks.onActionClicked(view);
				}
			});

			ll = (LinearLayout) rootView.findViewById(ResourceIdsFive.photoHintSecondary);
			ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					callbacks.onActionClicked(view);
				}
			});

		} else {
			photoHintLayout.setVisibility(View.GONE);
		}

		// obtem a barra de loading
		loadingBar = (ProgressBar) rootView.findViewById(ResourceIdsFive.loadingBar);
		loadingBar.getIndeterminateDrawable().setColorFilter(LogTags.getColor(act, ColorRes.loadingIndicator), PorterDuff.Mode.SRC_IN);
		loadingBar.setVisibility(View.GONE);

		// Guardians may send student photos only when the setting is exactly 1; any other value
		// turns the feature off in the card adapter.
		boolean senderImage = false;
		if (AppSession.getInstance().getUser().getSettings().getAllowUploadStudentPhotosByGuardian() == 1) {
			senderImage = true;
		}

		int typeChart = AppSession.getInstance().getUser().getSettings().getShowStudentsCovidLevels();
		int studentCall = AppSession.getInstance().getUser().getSettings().getAllowCallStudentWithoutNotification();
		int reportTime = AppSession.getInstance().getUser().getSettings().getShow_student_covid_report_time_lane();
		studentCardAdapter = new StudentCardAdapter(act, rowListener,
				senderImage, typeChart,reportTime,studentCall);

		// Every session student is marked unselected before the cards are built, so no selection
		// carries over from an earlier view.
		for(StudentBeans sb: AppSession.getInstance().getUser().getStudents()){
			sb.setSelected(false);
		}

		studentCardAdapter.updateStudents(AppSession.getInstance().getUser().getStudents());
		studentRecycler = (RecyclerView)
				rootView.findViewById(ResourceIdsFive.studentRecycler);

		// setHasFixedSize tells the recycler that adapter changes do not change its own size, so
		// it skips re-measuring itself on each update.
		studentRecycler.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(act);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		studentRecycler.setAdapter(studentCardAdapter);
		studentRecycler.setLayoutManager(mLayoutManager);


		tipLayout = (LinearLayout) rootView.findViewById(ResourceIdsFive.tipLayout);
		tipLayout.setVisibility(View.GONE);

		Button closeButton = (Button) rootView.findViewById(ResourceIdsFive.tipCloseButton);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				tipLayout.setVisibility(View.GONE);
			}
		});

		callButton = (Button) rootView.findViewById(ResourceIdsFive.callButton);

		emergencyButton = (ImageButton) rootView.findViewById(ResourceIdsFive.emergencyButton);

		callButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});

		emergencyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});


		// Emergency
		if (AppSession.getInstance().getUser().getSettings().getAllowEmergency() == 0) {

			// Without emergency, the call button gets a layout weight of 3 while keeping its width
			// and height values, so it can take the space left by the hidden emergency button.
			emergencyButton.setVisibility(View.GONE);

			ViewGroup.LayoutParams params = callButton.getLayoutParams();
			LinearLayout.LayoutParams paramsBtn = new LinearLayout.LayoutParams(params.width, params.height, 3f);
			callButton.setLayoutParams(paramsBtn);
		} else {
			emergencyButton.setVisibility(View.VISIBLE);
		}

		float scale = act.getResources().getDisplayMetrics().density;

		// On screens with density 1.5 or lower, the call-button bar is forced to scale × 40 px,
		// that is 40dp: at 1.5 this gives 60 px.
		if (scale <= 1.5) {
			LinearLayout lb = (LinearLayout) rootView.findViewById(ResourceIdsFive.callButtonBar);

			ViewGroup.LayoutParams pm = lb.getLayoutParams();
			pm.height = (int) (scale * 40.0f);
			lb.setLayoutParams(pm);
		}


		bottomBar = (LinearLayout) rootView.findViewById(ResourceIdsFive.bottomBar);

		studentListView = (ListView) rootView.findViewById(ResourceIdsFive.studentList);

		// onStudentListChanged fires on every scroll callback where the first visible row is past
		// index 0, so it can be called many times during one scroll.
		studentListView.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {


			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > 0) {
					callbacks.onStudentListChanged();
				}
			}
		});

		// Tapping a row finds the student's waiting area by id and, if it has gates, offers them
		// in a chooser. No matching area, null gates or an empty gate list means no dialog. Only
		// the first area with a matching id is used.
		studentListView.setOnItemClickListener(new ListView.OnItemClickListener() {
													   @Override
													   public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
														   selectedStudent = students.get(position);
														   for (WaitingAreaBeans wa : waitingAreas) {

															   if (!selectedStudent.getStudentWaitingAreaID().equals(wa.getId())) {
																   continue;
															   }

															   if (wa.getGates() == null) {
																   break;
															   }

															   if (wa.getGates().size() == 0) {
																   break;
															   }


															   // Gate names are copied in list order, so the index
															   // the dialog reports maps directly to
															   // wai.getGates().get(pos).
															   ArrayList<GateBeans> listGate = wa.getGates();

															   String[] names = new String[listGate.size()];

															   int j = 0;

															   for (GateBeans g : listGate) {
																   names[j] = g.getName();
																   j++;
															   }

															   AlertDialog.Builder alertDialog =
																	   new AlertDialog.Builder(act);

															   alertDialog.setTitle(act.getString(ResourceIdsEight.chooseGate));

															   alertDialog.setItems(names,
																	   new DialogInterface.OnClickListener() {
																		   @Override
																		   public void onClick(DialogInterface dialog, int pos) {

																			   // pos contains the index position
																			   // of the selected item
																			   for (WaitingAreaBeans wai : waitingAreas) {

																				   // The waiting area is looked up again when the user
																				   // picks, because the listener only receives the item
																				   // index.
																				   if (!selectedStudent.getStudentWaitingAreaID().equals(wai.getId())) {
																					   continue;
																				   }

																				   GateBeans gb = wai.getGates().get(pos);

																				   AppLogger.log(LogTags.getTag(), "StudentID = " + selectedStudent.getStudentID() + " - Gate ID " + gb.getId() + " - " + gb.getName());
																				   callbacks.onStudentListChanged();

																				   // The chosen gate's id and name are stored on the
																				   // student object itself, so the adapter shows them
																				   // when it redraws.
																				   selectedStudent.setGateSelectedID(gb.getId());
																				   selectedStudent.setGateSelectedName(gb.getName());
																				   studentListAdapter.notifyDataSetChanged();

																				   break;
																			   }

																		   }
																	   });

															   alertDialog.create().show();

															   break;
														   }

													   }
												   }

		);


		queueButton = (Button) rootView.findViewById(ResourceIdsFive.queueButton);
		queueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});

		secondActionButton = (Button) rootView.findViewById(ResourceIdsFive.secondActionButton);
		secondActionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});
		firstActionButton = (Button) rootView.findViewById(ResourceIdsFive.firstActionButton);
		firstActionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});

		Button walkingBtn = (Button) rootView.findViewById(ResourceIdsFive.walkingButton);
		walkingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});

		vehicleInfoText = (TextView) rootView.findViewById(ResourceIdsFive.vehicleInfoText);
		vehicleColorView = (TextView) rootView.findViewById(ResourceIdsFive.vehicleColorView);
		thirdActionButton = (Button) rootView.findViewById(ResourceIdsFive.thirdActionButton);
		thirdActionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});


		// A setting of 0 hides both the walking/driving header and its options.
		if (AppSession.getInstance().getUser().getSettings().getAllowParentsWalkingDriving() == 0) {
			LinearLayout ll1 = (LinearLayout) rootView.findViewById(ResourceIdsFive.walkingDrivingLayout);
			ll1.setVisibility(View.GONE);

			LinearLayout ll = (LinearLayout) rootView.findViewById(ResourceIdsFive.walkingDrivingOptions);
			ll.setVisibility(View.GONE);
		}

		// add a ViewTreeObserver on the root element
		// subscribe to open and close on the keyboard

		Log.e("MyActivity", "keyboard opened = " + rootView.getRootView().getHeight() + " - " + rootView.getHeight());


		// Runs on every layout pass. A drop in rootView's height below the first measured height
		// is taken as the soft keyboard opening, and the share area is hidden to save space; any
		// equal or larger height shows it again. For example, a base of 1800 px that shrinks to
		// 1100 px hides it.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				int rootHeight = rootView.getRootView().getHeight();
				int height = rootView.getHeight();


				// Heights of 0 from passes before measuring are never stored, so the base is the
				// first real height.
				if (baseLayoutHeight == 0) {
					baseLayoutHeight = rootView.getHeight();
				}


				Log.e("MyActivity", "keyboard opened = " + rootHeight + " - " + height);


				if (baseLayoutHeight > rootView.getHeight()) {

					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							shareLayout.setVisibility(View.GONE);
						}
					});

				} else {

					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							shareLayout.setVisibility(View.VISIBLE);
						}
					});

				}

			}
		});


		emptyStateLayout = (RelativeLayout) rootView.findViewById(ResourceIdsFive.emptyStateLayout);
		emptyStateLayout.setVisibility(View.GONE);

		Button button = (Button) rootView.findViewById(ResourceIdsFive.emptyStatePrimaryButton);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});

		button = (Button) rootView.findViewById(ResourceIdsFive.emptyStateSecondaryButton);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});


		// The action panel starts hidden; showActionPanel reveals it and chooses its rows.
		actionPanel = (RelativeLayout) rootView.findViewById(ResourceIdsFive.actionPanel);
		actionPanel.setVisibility(View.GONE);

		actionIcon = (FontAwesomeTextView) rootView.findViewById(ResourceIdsFive.actionIcon);
		actionInput = (EditText) rootView.findViewById(ResourceIdsFive.actionInput);

		primaryOptionLayout = (LinearLayout) rootView.findViewById(ResourceIdsFive.primaryOptionLayout);
		secondaryOptionLayout = (LinearLayout) rootView.findViewById(ResourceIdsFive.secondaryOptionLayout);
		tertiaryOptionLayout = (LinearLayout) rootView.findViewById(ResourceIdsFive.tertiaryOptionLayout);


		button = (Button) rootView.findViewById(ResourceIdsFive.actionPanelFirstButton);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});

		button = (Button) rootView.findViewById(ResourceIdsFive.actionPanelSecondButton);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});

		button = (Button) rootView.findViewById(ResourceIdsFive.actionPanelThirdButton);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});

		button = (Button) rootView.findViewById(ResourceIdsFive.actionPanelFourthButton);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				callbacks.onActionClicked(view);
			}
		});

		return rootView;
	}

	/**
	 * Has no body, so stopping the host leaves the media player, the WebView and the listeners
	 * untouched.
	 */
	public void onStop()
	{

	}

	/**
	 * Calls the page's setReturnVaccineSend function with the id quoted as a string, for example
	 * setReturnVaccineSend('42'), so it has an effect only if the loaded page defines that
	 * function.
	 */
	public void sendVaccineResult(int vaccinePickupId) {

		webView.loadUrl("javascript:setReturnVaccineSend('"+vaccinePickupId+"')");

	}
}
