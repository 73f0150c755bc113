/*
 * Builds the students' stops screen through the controller, which owns the content view and action
 * bar, and keeps the list, progress bar and choose button so that later calls can change them.
 * init must run before any other method, because each of the others uses a field that init sets.
 * The controller pushes in the adapter, the loading state and edit mode. The view calls back into
 * the controller when the choose button or a Snackbar's reload action is tapped.
 */
package stopsview;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.solranor.fsfbase.SchoolBus.StudentsStops.Controller.StudentStopsController;
import com.solranor.fsfbase.SchoolBus.StudentsStops.Controller.StudentsAdapter;
import com.solranor.fsfpasb.R;

/**
 * The students' stops screen: toolbar, the student list, and in edit mode the button that goes on
 * to choosing the stops of the selected students.
 */
public class StudentStopsView {
    /**
     * Used only as the Context for the list's layout manager.
     */
    private final android.app.Activity activity;
    private final StudentStopsController controller;
    private RecyclerView list;
    private ProgressBar progressBar;
    private Button chooseButton;

    public StudentStopsView(android.app.Activity activity, StudentStopsController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    public void init() {
        controller.setContentView(R.layout.schoolbus_student_stops);
        Toolbar toolbar = controller.findViewById(R.id.toolbar);
        controller.setSupportActionBar(toolbar);
        // The guard skips setting the title and the up arrow when no action bar is returned, so
        // this block cannot throw.
        if (controller.getSupportActionBar() != null) {
            controller.getSupportActionBar().setTitle(R.string.schoolbus_setting_student);
            controller.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        list = controller.findViewById(R.id.rv_students);
        // A RecyclerView lays out no rows until it has a layout manager.
        list.setLayoutManager(new LinearLayoutManager(activity));
        progressBar = controller.findViewById(R.id.progressBar);
        chooseButton = controller.findViewById(R.id.bt_chooseStop);
        chooseButton.setOnClickListener(v -> controller.chooseStop());
        // The screen opens loading and with the choose button hidden, and both stay that way until
        // the controller changes them.
        setLoading(true);
        setEditMode(false);
    }

    public void setAdapter(StudentsAdapter adapter) {
        list.setAdapter(adapter);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** A Snackbar; action type 1 offers to load the list again under the action text. */
    public void showMessage(String message, String action, int duration, int actionType) {
        Snackbar snackbar = Snackbar.make(list, message, duration);
        // Any action type other than 1 shows the message with no action, and the action text is
        // then ignored.
        if (actionType == 1) snackbar.setAction(action, v -> controller.refreshStudents());
        snackbar.show();
    }

    public void setEditMode(boolean editMode) {
        chooseButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    public void refresh() {
        // Does nothing before setAdapter has run; after that, every row is bound again from the
        // adapter's data.
        if (list.getAdapter() != null) list.getAdapter().notifyDataSetChanged();
    }
}
