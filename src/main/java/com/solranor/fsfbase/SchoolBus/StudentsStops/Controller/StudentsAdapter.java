/*
 * Binds each student bean to a row showing photo, name and going and return information. For
 * models other than 0 the row also shows the driver, with call and mail buttons. The buttons and
 * check boxes do not act themselves: each reports its adapter position to the listener. The
 * listener also supplies the selected students, so check states survive row recycling.
 * setSelectable switches every row between contact mode and selection mode by rebinding the whole
 * list.
 */
package com.solranor.fsfbase.SchoolBus.StudentsStops.Controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.solranor.fsfbase.beans.SchoolBus.BusStop;
import com.solranor.fsfbase.beans.SchoolBus.StudentStopsBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One row per student: going and return stop (model 0: the bus lines; otherwise the stops and the
 * driver, who can be called or mailed). In selection mode each row has a check box.
 */
public class StudentsAdapter extends RecyclerView.Adapter<StudentsAdapter.StudentHolder> {

    /**
     * Callbacks the hosting screen implements; each position is the adapter position of the tapped
     * row.
     */
    public interface StudentsAdapterListener {
        void onCallDriver(View view, int position);

        void onMailDriver(View view, int position);

        void onSelectionChanged(int position, boolean state);

        /**
         * Read on every bind to decide whether a row's box is ticked. Matching uses contains, so
         * the bean's equals decides.
         */
        ArrayList<StudentStopsBeans> getSelectedStudents();
    }

    private ArrayList<StudentStopsBeans> students;
    private final Context context;
    /**
     * Screen density, used to turn the 72dp minimum row height into pixels.
     */
    private final float density;
    /**
     * 0 picks the bus-line view; any other value picks the stop-and-driver view.
     */
    private final int model;
    private boolean selectable;
    private StudentsAdapterListener listener;

    public StudentsAdapter(ArrayList<StudentStopsBeans> students, Context context, float density, int model) {
        this.students = students;
        this.context = context;
        this.density = density;
        this.model = model;
    }

    public void setListener(StudentsAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the list and does not notify the adapter, so the caller must do that for the rows
     * to change.
     */
    public void setStudents(ArrayList<StudentStopsBeans> students) {
        this.students = students;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    class StudentHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView name, going, back, driver;
        Button call, mail;
        CheckBox check;

        StudentHolder(View v) {
            super(v);
            photo = v.findViewById(R.id.student_photo);
            name = v.findViewById(R.id.tv_studentName);
            going = v.findViewById(R.id.tv_stopGoing);
            back = v.findViewById(R.id.tv_stopReturn);
            driver = v.findViewById(R.id.driver_info);
            call = v.findViewById(R.id.bt_callDriver);
            mail = v.findViewById(R.id.bt_mailDriver);
            check = v.findViewById(R.id.cb_selectStudent);
            // Listeners are attached once per holder and read the position at click time, so a
            // recycled row reports the student it shows now.
            call.setOnClickListener(view -> {
                if (listener != null) listener.onCallDriver(view, getAdapterPosition());
            });
            mail.setOnClickListener(view -> {
                if (listener != null) listener.onMailDriver(view, getAdapterPosition());
            });
            check.setOnClickListener(view -> {
                // Sends the box's state after the click has toggled it.
                if (listener != null) listener.onSelectionChanged(getAdapterPosition(), check.isChecked());
            });
        }
    }

    @Override
    public StudentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StudentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schoolbus_student_stop_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StudentHolder holder, int position) {
        StudentStopsBeans student = students.get(position);
        Glide.with(context).load(student.getPicture()).placeholder(R.drawable.foto).transform(new CenterCrop()).into(holder.photo);
        holder.name.setText(student.getName());
        if (model == 0) {
            holder.going.setText(orNotDefined(student.getBoardBuslineName()));
            holder.back.setText(orNotDefined(student.getLandBuslineName()));
            holder.driver.setVisibility(View.GONE);
        } else {
            holder.going.setText(stopText(student.getStopGoing()));
            holder.back.setText(stopText(student.getStopReturn()));
            holder.driver.setVisibility(View.VISIBLE);
            holder.driver.setText(orNotDefined(student.getDriverName()));
        }
        // A button needs a model other than 0 and a non-empty contact. In selection mode both
        // buttons hide, leaving only the check box.
        boolean hasPhone = model != 0 && !isEmpty(student.getDriverPhone());
        boolean hasMail = model != 0 && !isEmpty(student.getDriverMail());
        holder.call.setVisibility(hasPhone && !selectable ? View.VISIBLE : View.GONE);
        holder.mail.setVisibility(hasMail && !selectable ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // Set on every bind because a recycled row keeps the previous student's tick; with no
        // listener, no row is ticked.
        holder.check.setChecked(listener != null && listener.getSelectedStudents().contains(student));
        // For example, density 2.0 gives 72 * 2.0 + 0.5 = 144.5, which the cast cuts to 144
        // pixels; the 0.5 rounds to the nearest pixel.
        holder.itemView.setMinimumHeight((int) (72 * density + 0.5f));
    }

    private String stopText(BusStop stop) {
        // A missing stop and a stop without a name both show the not-defined text.
        return stop == null ? context.getString(R.string.schoolbus_info_notDefined) : orNotDefined(stop.getName());
    }

    private String orNotDefined(String text) {
        return isEmpty(text) ? context.getString(R.string.schoolbus_info_notDefined) : text;
    }

    private static boolean isEmpty(String text) {
        // Null and "" count as empty, but whitespace does not.
        return text == null || Objects.equals(text, "");
    }

    @Override
    public int getItemCount() {
        return students.size();
    }
}
