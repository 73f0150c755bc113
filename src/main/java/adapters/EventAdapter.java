/*
 * Supplies one row per schedule entry to a list widget, filling the hour and title views from the
 * entry at that position. setSchedules swaps the list the rows are read from.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solranor.fsfbase.beans.ScheduleBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

/**
 * The events of the selected day: hour and title of each.
 */
public class EventAdapter extends BaseAdapter {

    private final Activity activity;
    private ArrayList<ScheduleBeans> schedules;

    public EventAdapter(Activity activity, ArrayList<ScheduleBeans> schedules) {
        this.activity = activity;
        this.schedules = schedules;
    }

    public void setSchedules(ArrayList<ScheduleBeans> schedules) {
        // Only replaces the reference; the list shows the new entries after the adapter is
        // notified.
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in place, so both text views are set on every call.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.event_item, parent, false);
        ScheduleBeans schedule = schedules.get(position);
        ((TextView) row.findViewById(R.id.tv_event_hour)).setText(schedule.getHour());
        ((TextView) row.findViewById(R.id.tv_event_title)).setText(schedule.getTitle());
        return row;
    }
}
