package app.attendance;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.solranor.fsfpasb.R;

/**
 * One student card of the lane screen.
 */
public class StudentViewHolder extends RecyclerView.ViewHolder {

    /**
     * What a card reports to the lane screen.
     */
    public interface StudentRowListener {
        /** The number of selected students changed. */
        void notifySelectionChanged(int count);

        /** Shows why the student cannot be called; returns 0 when the student can be called. */
        int getBlockingCount(StudentBeans student);

        int getSelectedCount();

        void setSelectedCount(int count);

        void onDetailsClicked(String studentID);
    }

    /**
     * These fields are set once here and filled by StudentCardAdapter on each bind.
     */
    final View card;
    final ImageView photo;
    final TextView name;
    final TextView info;
    final Button details;

    public StudentViewHolder(View itemView) {
        super(itemView);
        // The card is the item view itself; its background shows selection and its click toggles
        // it.
        card = itemView;
        photo = itemView.findViewById(R.id.laneCardPhoto);
        name = itemView.findViewById(R.id.laneCardName);
        info = itemView.findViewById(R.id.laneCardInfo);
        details = itemView.findViewById(R.id.laneCardDetails);
    }
}
