/*
 * Binds the student list to lane cards. Each card shows a photo, a name, an optional info line and
 * a details button, and its background marks selection. Selection state lives on each
 * StudentBeans, so a card tap flips the bean, recounts every selected bean, reports the count to
 * the listener and redraws all cards. The flags passed at construction decide, for the adapter's
 * whole life, whether details show and which info line appears.
 */
package app.attendance;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

/**
 * The horizontal student cards of the lane screen. A tap selects or deselects the student
 * unless the lane screen reports a restriction; the count of selected students goes back to the
 * listener.
 */
public class StudentCardAdapter extends RecyclerView.Adapter<StudentViewHolder> {
    private final Activity activity;
    private final StudentViewHolder.StudentRowListener listener;
    private final boolean senderImage;
    private final int typeChart;
    private final int reportTime;
    private final int studentCall;
    private ArrayList<StudentBeans> students = new ArrayList<>();

    public StudentCardAdapter(Activity activity, StudentViewHolder.StudentRowListener listener, boolean senderImage, int typeChart, int reportTime, int studentCall) {
        this.activity = activity;
        this.listener = listener;
        this.senderImage = senderImage;
        this.typeChart = typeChart;
        this.reportTime = reportTime;
        this.studentCall = studentCall;
    }

    public void updateStudents(ArrayList<StudentBeans> students) {
        // Only replaces the reference; cards on screen refresh when the adapter is next notified.
        this.students = students;
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StudentViewHolder(LayoutInflater.from(activity).inflate(R.layout.lane_student_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final StudentViewHolder holder, int position) {
        final StudentBeans student = students.get(position);
        holder.name.setText(student.getName());
        // The placeholder image shows while the photo loads.
        Glide.with(activity).load(student.getPhoto()).placeholder(R.drawable.student_placeholder).into(holder.photo);
        String info = "";
        // With typeChart 1 the line shows the covid level; the report-time rule below can
        // overwrite it, so the report time wins when both apply.
        if (typeChart == 1) info = activity.getString(R.string.lane_covid_level, String.valueOf(student.getStudentCovidLevel()));
        // The report time matters only where a call needs a report (studentCall 0).
        if (reportTime == 1 && studentCall == 0 && student.getLastCovidReport() != null)
            info = activity.getString(R.string.lane_report_time, student.getLastCovidReport().getDate());
        holder.info.setText(info);
        // An empty line hides the view, so a card where neither rule applies takes no space for
        // it.
        holder.info.setVisibility(info.isEmpty() ? View.GONE : View.VISIBLE);
        holder.details.setVisibility(senderImage ? View.VISIBLE : View.GONE);
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDetailsClicked(student.getStudentID());
            }
        });
        // The background is set on every bind, so a recycled card does not keep another student's
        // selection colour.
        holder.card.setBackgroundColor(student.isSelected() ? Color.parseColor("#A5D6A7") : Color.TRANSPARENT);
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only selecting can be blocked; a selected student can always be deselected.
                if (!student.isSelected() && listener.getBlockingCount(student) > 0) return;
                student.setSelected(!student.isSelected());
                int count = 0;
                // The count is taken over the whole list, so three selected beans give 3 whichever
                // card was tapped.
                for (StudentBeans s : students) if (s.isSelected()) count++;
                listener.setSelectedCount(count);
                listener.notifySelectionChanged(count);
                // Rebinds every card, so the tapped card's background follows its new state.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return students == null ? 0 : students.size();
    }
}
