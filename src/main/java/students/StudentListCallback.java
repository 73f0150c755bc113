package students;

import com.solranor.fsfbase.beans.StudentBeans;

import java.util.ArrayList;

/**
 * The phone-side student list the car head-unit service works on: which students are near a
 * position, and which ones the driver chose to call.
 */
public interface StudentListCallback {
    ArrayList<StudentBeans> getStudentsNear(double latitude, double longitude);

    /**
     * The list holds the students the driver picked.
     */
    void onStudentsSelected(ArrayList<StudentBeans> list);
}
