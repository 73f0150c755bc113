/*
 * Binds a list of schools to a RecyclerView. Each holder is inflated from the school row layout
 * and bound by position to the school's name and city. Taps go to whichever listener is set at the
 * moment of the tap. The list can be swapped with setItems, and the listener can be set before or
 * after holders exist.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solranor.fsfbase.beans.SchoolsBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

/**
 * The school search results: one row per school with its name and city; a tap reports the row's
 * position to the listener.
 */
public class SchoolsAdapter extends RecyclerView.Adapter<SchoolsAdapter.SchoolHolder> {
    private ArrayList<SchoolsBeans> items;
    private final Context context;
    private OnSchoolClickListener listener;

    public interface OnSchoolClickListener {
        void onSchoolClick(View itemView, int position);
    }

    public SchoolsAdapter(ArrayList<SchoolsBeans> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItems(ArrayList<SchoolsBeans> items) {
        // Only swaps the reference; rows already on screen stay as they are until the adapter is
        // notified of the change.
        this.items = items;
    }

    public void setListener(OnSchoolClickListener listener) {
        this.listener = listener;
    }

    @Override
    public SchoolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SchoolHolder(LayoutInflater.from(context).inflate(R.layout.item_school, parent, false));
    }

    @Override
    public void onBindViewHolder(SchoolHolder holder, int position) {
        SchoolsBeans school = items.get(position);
        holder.name.setText(school.getNome());
        holder.city.setText(school.getCidade());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SchoolHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView city;

        SchoolHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_school_name);
            city = itemView.findViewById(R.id.tv_school_city);
            // The click handler is installed once per holder and reads the listener field at tap
            // time, so a listener set later still receives taps.
            itemView.setOnClickListener(v -> {
                // NO_POSITION is returned while the row is being removed or the data has changed
                // without a layout pass, and such taps are dropped.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onSchoolClick(v, getAdapterPosition());
                }
            });
        }
    }
}
