/*
 * Feeds a list widget one row per student, showing the name and a second line built from the
 * waiting-area list given at construction. That line is the area whose id matches the student's,
 * followed by the selected gate when one is set. setStudents swaps the student list and leaves the
 * areas unchanged.
 */
package app.attendance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.galraria.fsf_library.Beans.Beans.WaitingAreaBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

/**
 * The list of students about to be called: name, waiting area and the chosen gate.
 */
public class StudentAdapter extends BaseAdapter {
    private final Activity activity;
    private ArrayList<StudentBeans> students;
    private final ArrayList<WaitingAreaBeans> waitingAreas;

    public StudentAdapter(Activity activity, ArrayList<StudentBeans> students, ArrayList<WaitingAreaBeans> waitingAreas) {
        this.activity = activity;
        this.students = students;
        this.waitingAreas = waitingAreas;
    }

    public void setStudents(ArrayList<StudentBeans> students) {
        this.students = students;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.lane_student_row, parent, false);
        StudentBeans student = students.get(position);
        ((TextView) row.findViewById(R.id.laneRowName)).setText(student.getName());
        // Starts empty on every call because rows are recycled; a student whose area id matches
        // none of the areas gets an empty line.
        String area = "";
        // A linear search per row; the first matching area wins and the loop stops there.
        for (WaitingAreaBeans wa : waitingAreas) {
            if (wa.getId().equals(student.getStudentWaitingAreaID())) {
                area = wa.getName();
                // The gate suffix needs both a matched area and a non-empty gate name, giving the
                // area name, " - ", then the formatted gate string.
                if (student.getGateSelectedName() != null && !student.getGateSelectedName().isEmpty())
                    area += " - " + activity.getString(R.string.lane_gate, student.getGateSelectedName());
                break;
            }
        }
        ((TextView) row.findViewById(R.id.laneRowArea)).setText(area);
        return row;
    }
}
