/*
 * Builds the bus stop choice screen on the controller's activity and passes each user action to
 * the controller. A tapped row goes to onStopSelected with its position, every edit of the search
 * text goes to filterStops, and a Snackbar action goes to handleResult. When returnType is true,
 * setUp shows the drop-off title and hint; when false, it shows the boarding ones. setUp must run
 * before setAdapter, showLoading or showMessage, because only setUp fills the list and progressBar
 * fields.
 */
package busstopview;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.solranor.fsfbase.SchoolBus.ChooseStudentBusStop.Controller.ChooseStudentBusStopController;
import com.solranor.fsfpasb.R;

/**
 * The bus-line stop list (outbound, then return): a search field, the stops, a loading bar.
 */
public class ChooseBusStopView {
    private final Activity activity;
    private final ChooseStudentBusStopController controller;
    private ListView list;
    private ProgressBar progressBar;

    public ChooseBusStopView(Activity activity, ChooseStudentBusStopController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    public void setUp(boolean returnType) {
        // The layout is set first because every findViewById call below looks up views in it.
        controller.setContentView(R.layout.schoolbus_choose_busstop);
        Toolbar toolbar = controller.findViewById(R.id.toolbar);
        controller.setSupportActionBar(toolbar);
        // getSupportActionBar is checked for null, so the title and Up arrow are only set when an
        // action bar exists.
        if (controller.getSupportActionBar() != null) {
            controller.getSupportActionBar().setTitle(returnType
                    ? R.string.schoolbus_titlePage_setDropOffBusStop : R.string.schoolbus_titlePage_setBoardingBusStop);
            controller.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressBar = controller.findViewById(R.id.progressBar);
        list = controller.findViewById(R.id.lv_busStops);
        // Only the row position is passed on; the controller maps it to a stop.
        list.setOnItemClickListener((parent, view, position, id) -> controller.onStopSelected(position));
        EditText search = controller.findViewById(R.id.et_searchBusStop);
        search.setHint(returnType ? R.string.schoolbus_hint_busStopAddress_dropoff : R.string.schoolbus_hint_busStopAddress_pickup);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every change, so clearing the field sends the controller an
                // empty string.
                controller.filterStops(s.toString());
            }
        });
    }

    public void setAdapter(BaseAdapter adapter) {
        list.setAdapter(adapter);
    }

    public void showLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** A Snackbar; a non-zero result code is handed to the controller from its action. */
    public void showMessage(String message, String action, int duration, final int resultCode) {
        // The Snackbar is anchored on the list, so setUp must have run.
        Snackbar snackbar = Snackbar.make(list, message, duration);
        // A result code of 0 means the Snackbar has no action button, and the action text is
        // ignored.
        if (resultCode != 0) snackbar.setAction(action, v -> controller.handleResult(resultCode));
        snackbar.show();
    }

    /** Loads the stops (again) each time the screen comes to the front. */
    public void refresh() {
        controller.loadStops();
    }
}
