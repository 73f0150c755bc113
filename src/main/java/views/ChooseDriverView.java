/*
 * Builds the choose-driver screen through the controller and keeps the list and the progress bar
 * for later calls. Each edit of the search field goes to controller.filterDrivers, and the
 * Snackbar's retry action goes to reloadDrivers. initView must run before showMessage, showLoading
 * or setAdapter, since they use the views it finds. The controller drives the loading state, the
 * adapter and the refreshes once its data arrives.
 */
package views;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.solranor.fsfbase.SchoolBus.ChooseDriver.Controller.ChooseDriverController;
import com.solranor.fsfbase.SchoolBus.ChooseDriver.Controller.DriverAdapter;
import com.solranor.fsfpasb.R;

/**
 * The choose-driver screen: toolbar, a search field that filters the drivers, and the driver cards.
 */
public class ChooseDriverView {
    /**
     * Used only as the Context for the list's layout manager.
     */
    private final Activity activity;
    private final ChooseDriverController controller;
    private RecyclerView list;
    private ProgressBar progressBar;

    public ChooseDriverView(Activity activity, ChooseDriverController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    public void initView() {
        controller.setContentView(R.layout.schoolbus_choose_driver);
        Toolbar toolbar = controller.findViewById(R.id.toolbar);
        controller.setSupportActionBar(toolbar);
        // The guard skips the title and the up arrow when no action bar is returned.
        if (controller.getSupportActionBar() != null) {
            controller.getSupportActionBar().setTitle(R.string.schoolbus_titlePage_chooseDriver);
            controller.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        list = controller.findViewById(R.id.rv_drivers);
        // Without a layout manager the RecyclerView shows no driver cards.
        list.setLayoutManager(new LinearLayoutManager(activity));
        progressBar = controller.findViewById(R.id.progressBar);
        EditText search = controller.findViewById(R.id.et_searchDriver);
        // Only afterTextChanged does any work; the other two methods are required by TextWatcher.
        // Clearing the field passes an empty string to the filter.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                controller.filterDrivers(s.toString());
            }
        });
        // The screen opens loading, and the bar stays until the controller hides it.
        showLoading(true);
    }

    public void showLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** A Snackbar whose action loads the drivers again. */
    public void showMessage(String message, int duration) {
        // Every message gets the retry action, whatever it reports.
        Snackbar.make(list, message, duration)
                .setAction(R.string.tv_erro_conectar_tentar_novamente, v -> controller.reloadDrivers())
                .show();
    }

    public void setAdapter(DriverAdapter adapter) {
        list.setAdapter(adapter);
    }

    public void refresh() {
        // Does nothing before setAdapter has run.
        if (list.getAdapter() != null) list.getAdapter().notifyDataSetChanged();
    }
}
