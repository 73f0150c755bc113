/*
 * Builds the history view and, on every onCreateView, starts one request for the chosen student's
 * notice records. The reply or failure becomes a list of text rows handed to showRows, which hides
 * the progress bar, fills the ListView and shows the empty text when there are no rows. The
 * student comes from the AppSession user's students at the position given to setStudentPosition,
 * which has to be set before the view is created.
 */
package app.student;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Beans.NoticeRecordsBeans;
import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.galraria.fsf_library.Beans.Gson.GetExitRecordJson;
import com.galraria.fsf_library.Beans.PostProcessingEnabler;
import com.google.gson.GsonBuilder;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

import app.core.AppSession;
import app.core.ServerUrl;
import app.util.VolleyRequest;

/**
 * The pick-up history of one student: the notice records the server keeps (who took the student
 * out, and when). setStudentPosition gives the student's position in the session user's list.
 */
public class SingleStudentFragment extends Fragment {
    /**
     * Defaults to 0, the first student, when setStudentPosition is not called.
     */
    private int studentPosition;
    private View progressBar;
    private TextView emptyText;
    private ListView listView;

    public static SingleStudentFragment newInstance() {
        return new SingleStudentFragment();
    }

    public void setStudentPosition(int studentPosition) {
        this.studentPosition = studentPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = inflater.inflate(R.layout.single_student, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.emptyText);
        listView = view.findViewById(R.id.listView);
        // get throws if the position is outside the user's student list.
        StudentBeans student = AppSession.getInstance().getOrLoadUser(activity.getApplicationContext())
                .getStudents().get(studentPosition);
        ((TextView) view.findViewById(R.id.studentNameText)).setText(student.getName());

        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        // The only form field: studentID, at index 0 of both parallel lists.
        values.add(student.getStudentID());
        keys.add("studentID");
        VolleyRequest request = new VolleyRequest(activity);
        request.setToken(AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onStart() {
                // Runs when the request starts, so the progress bar shows until showRows hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String response) {
                GetExitRecordJson json = new GsonBuilder().registerTypeAdapterFactory(new PostProcessingEnabler())
                        .create().fromJson(response, GetExitRecordJson.class);
                ArrayList<String> rows = new ArrayList<>();
                // A non-zero returnID or missing info or records yields no rows, so the screen
                // shows the same empty message as a student with no history.
                if (json.getInfoReturn().getReturnID() == 0 && json.getInfo() != null && json.getInfo().getRecords() != null) {
                    for (NoticeRecordsBeans record : json.getInfo().getRecords()) {
                        // One row per record, built from the history_row format with the record's
                        // date-time and guardian.
                        rows.add(getString(R.string.history_row, record.getDateTimeZone(), record.getGuardian()));
                    }
                }
                showRows(activity, rows, getString(R.string.history_empty));
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // A failed request also shows an empty list, but with the request error text in
                // place of the empty message.
                showRows(activity, new ArrayList<String>(), getString(R.string.request_error));
            }
        });
        request.request(ServerUrl.getBaseUrl(activity.getApplicationContext()) + "v1/student/getNoticeRecords", values, keys);
        return view;
    }

    private void showRows(Activity activity, ArrayList<String> rows, String emptyMessage) {
        // The reply can arrive after the fragment has left its activity; then the views are left
        // alone.
        if (!isAdded()) return;
        progressBar.setVisibility(View.GONE);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        emptyText.setText(emptyMessage);
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
