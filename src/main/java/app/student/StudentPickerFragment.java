/*
 * Shows the session user's students in a grid and opens ManageFsfFullScreen when one is tapped.
 * onCreateView builds the grid with the current viewMode and fills it: mode 1 shows every student,
 * other modes only those whose kinship is below 2. onItemClick maps the tap back to an index in
 * the full student list, because the screen it opens is given that index.
 */
package app.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import app.core.AppSession;
import app.students.StudentGridPanel;

import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.galraria.fsf_library.Screens.Structure.ManageFsfFullScreen;

import java.util.ArrayList;

/**
 * Lists the session user's students. setMode must be called before the view is created,
 * because viewMode defaults to 0.
 */
public class StudentPickerFragment extends Fragment implements AdapterView.OnItemClickListener {
    private StudentGridPanel gridPanel;
    private Activity activity;
    private ArrayList<StudentBeans> students;
    private int viewMode;

    public static StudentPickerFragment newInstance() {
        return new StudentPickerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = getActivity();

        gridPanel = new StudentGridPanel(activity);
        // Passes this fragment, which is the item click listener, along with viewMode.
        View view = gridPanel.createItemView(inflater, container, viewMode, this);

        students = new ArrayList<StudentBeans>();
        if (viewMode == 1) {
            students = AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getStudents();
        } else {
            for (StudentBeans student : AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getStudents()) {
                // Kinship must be a numeric string; parseInt throws NumberFormatException
                // otherwise, e.g. "0" and "1" pass and "2" is filtered out.
                if (Integer.parseInt(student.getKinship()) < 2) {
                    students.add(student);
                }
            }
        }

        gridPanel.showStudents(students);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In mode 0 the grid holds a filtered list, so the tapped student is looked up by ID in
        // the full list, e.g. full list [A kin 0, B kin 3, C kin 1] shows [A, C], and tapping C at
        // grid position 1 sends studentPosition 2.
        if (viewMode == 0) {
            Intent intent = new Intent(activity, ManageFsfFullScreen.class);
            StudentBeans student = students.get(position);
            ArrayList<StudentBeans> allStudents = AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getStudents();
            int pos = 0;
            for (StudentBeans studentBeans : allStudents) {
                if (studentBeans.getStudentID().equals(student.getStudentID())) {
                    break;
                }
                pos++;
            }
            // fall back to the first student when no match is found
            if (pos >= allStudents.size()) {
                pos = 0;
            }
            intent.putExtra("studentPosition", pos);
            intent.putExtra("showScreen", 2);
            intent.putExtra("showActionBar", false);
            startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ManageFsfFullScreen.class);
            // In this branch the grid position is passed directly as studentPosition, and screen 1
            // is requested instead of screen 2.
            intent.putExtra("studentPosition", position);
            intent.putExtra("showScreen", 1);
            intent.putExtra("showActionBar", false);
            startActivity(intent);
        }



    }

    @Override
    public void onResume() {
        super.onResume();
        // gridPanel is set in onCreateView, which runs before onResume.
        gridPanel.loadBanner();
    }

    public void setMode(int viewMode) {
        // Takes effect only if set before onCreateView, which reads it to build and filter the
        // grid.
        this.viewMode = viewMode;
    }

}
