/*
 * Shows the signed-in user's school bus travels as a list of cards and reloads them two minutes
 * after each load succeeds or fails. DriverCallHelper is given this fragment as its listener, and
 * its results arrive in onTravelsLoaded or onLoadError. Both refill or update the view and then
 * call scheduleRefresh, so the reload cycle keeps itself going until onDestroyView cancels it. The
 * fragment and TravelCardAdapter share one travels list, which is cleared and refilled in place.
 * Card buttons report a list position, which indexes that list for the map screen or the driver's
 * phone number.
 */
package schoolbus.travel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.SchoolBus.StudentsStops.Controller.StudentStopsController;
import com.solranor.fsfbase.SchoolBus.TravelMap.Controller.TravelMapController;
import com.solranor.fsfbase.beans.SchoolBus.TravelBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;
import java.util.Timer;

import control.DriverCallHelper;
import screen.TravelListView;
import util.AppUtils;
import util.SessionManager;

public class SchoolBusFragment extends Fragment implements DriverCallHelper.DriverCallListener,
        MenuActivity.MenuHandler,
        TravelCardAdapter.CardActionListener {

    private TravelListView uiView;
    private DriverCallHelper callHelper;
    /**
     * Position of the card whose call was refused for lack of permission, kept so
     * onRequestPermissionsResult can retry that call.
     */
    private int pendingPosition;
    private TravelCardAdapter adapter;
    /**
     * The same list object is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<TravelBeans> travels;
    private Activity activity;
    Runnable refreshTask;
    Handler refreshHandler;
    Timer refreshTimer;

    public static SchoolBusFragment newInstance() {
        return new SchoolBusFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        FragmentActivity activity = getActivity();

        uiView = new TravelListView(activity, this);
        this.activity = getActivity();

        callHelper = new DriverCallHelper();
        callHelper.setListener(this);
        // Registering the listener before init lets the first travels or error reach this
        // fragment.
        callHelper.init(this.activity);

        // Pega a densidade em pixels desta tela
        float density = this.activity.getResources().getDisplayMetrics().density;

        // Read once per view creation; the adapter keeps this value for the life of the view.
        int displayMode = SessionManager.getInstance().getUserSession().getSettings().getSchoolBusModel();

        travels = new ArrayList<>();
        adapter = new TravelCardAdapter(travels, this.activity, density, displayMode);
        adapter.setListener(this);

        View view = uiView.createView(inflater, container, savedInstanceState);
        uiView.setAdapter(adapter);

        refreshTimer = new Timer();

        return view;
    }

    @Override
    public void onSeeOnMap(View v, int position) {

        Intent i = new Intent(activity, TravelMapController.class);

        // position comes from the card click and indexes travels directly, so it must match the
        // list the adapter last showed.
        i.putExtra("travelIDChose", travels.get(position).getTravelID());
        i.putExtra("position", position);

        activity.startActivity(i);
    }

    @Override
    public void onTravelsLoaded(ArrayList<TravelBeans> beans) {
        // The empty state is worked out from the incoming beans before the shared list is
        // refilled.
        travels.clear();
        uiView.setEmpty(beans.size() == 0);
        travels.addAll(beans);
        // Passes the list the adapter already holds, so only the notify that follows updates the
        // screen.
        adapter.setBeans(travels);
        adapter.notifyDataSetChanged();
        uiView.setLoading(false);
        // Each successful load arms the next reload.
        scheduleRefresh();
    }

    @Override
    public void onLoadError(String msg, int code) {
        uiView.setLoading(false);
        // msg and code are ignored; the same string is used as both title and text.
        uiView.showMessage(getString(R.string.tv_erro_conectar), getString(R.string.tv_erro_conectar),0);
        // A failed load still arms the next reload, so loading is retried after two minutes.
        scheduleRefresh();
    }

    @Override
    public void onCallDriver(View v, int position) {

        String phoneNumber = travels.get(position).getDriverPhone();

        // Request code 1 must match the check in onRequestPermissionsResult.
        boolean called = callHelper.callDriver(this.activity, 1, phoneNumber);

        if (!called) {
            // When the helper does not call, the position is kept so the permission result can
            // dial the same driver.
            pendingPosition = position;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The view argument is null here, since no button started the retry.
                onCallDriver(null ,pendingPosition);
            }
        }
    }

    @Override
    public boolean inflateOptionsMenu(Menu menu, Activity activity) {
        // Item id 1 is the value handleOptionsItem switches on to open the student stops screen.
        MenuItem mi = menu.add(0, 1, 0, R.string.schoolbus_setting_student);
        mi.setIcon(R.drawable.sb_icon_setting);
        // mutate gives this item its own drawable, so the tint does not spread to other users of
        // the same icon.
        mi.getIcon().mutate().setColorFilter(AppUtils.getColor(activity, R.color.ColorTintAppBar), PorterDuff.Mode.SRC_IN);
        mi.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    public void reloadTravels() {
        travels.clear();
        // Re-running init begins the next load, which ends in onTravelsLoaded or onLoadError; the
        // list is emptied and the spinner shown in the meantime.
        callHelper.init(this.activity);
        adapter.setBeans(travels);
        adapter.notifyDataSetChanged();
        uiView.setLoading(true);
    }

    @Override
    public void handleOptionsItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                Intent i = new Intent(activity, StudentStopsController.class);
                activity.startActivity(i);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        uiView.refresh();
    }

    /** Leaving the screen ends its reloads, and a reply still on its way schedules none. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshTimer.cancel();
        if (refreshHandler != null) refreshHandler.removeCallbacks(refreshTask);
        callHelper.setListener(null);
    }

    private void scheduleRefresh() {

        // The no-argument Handler binds to the looper of the thread that first calls this method.
        if (refreshHandler == null) {
            refreshHandler = new Handler();
        } else {
            // Dropping the earlier task keeps at most one reload pending, even if load replies
            // overlap.
            refreshHandler.removeCallbacks(refreshTask);
        }

        refreshTask = new Runnable() {
            @Override
            public void run() {
                reloadTravels();
            }
        };

        // 1000 * 10 * 12 = 120000 ms, which is two minutes.
        refreshHandler.postDelayed(refreshTask, 1000 * 10 * 12);
    }
}
