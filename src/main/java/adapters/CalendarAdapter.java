/*
 * Builds the month grid once in the constructor as a list of {day, month offset} cells and hands
 * them to a grid widget. getView colours each cell by its offset, and for days of the shown month
 * also by whether the session's schedules hold events on that day. Taps go to the
 * CalendarListener, which either pages to another month or receives the selected date. The month
 * passed in counts from 1, and the grid's first column is Sunday.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solranor.fsfbase.beans.ScheduleDataBeans;
import com.solranor.fsfbase.beans.ScheduleDataParentBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;
import java.util.Calendar;

import util.AppUtils;
import util.SessionManager;

/**
 * Month grid of the agenda: whole weeks, the days of the shown month plus the neighbouring
 * months' days that complete the first and last week. Days with events are bold and coloured.
 * Tapping a day of the month selects it; tapping a neighbouring month's day moves to that month.
 */
public class CalendarAdapter extends BaseAdapter {

    private final Context context;
    private final int month;
    private final int year;
    private final CalendarListener listener;
    /** Each cell is {day, -1 previous month / 0 this month / 1 next month}. */
    private final ArrayList<int[]> cells = new ArrayList<>();

    public CalendarAdapter(Context context, int month, int year, CalendarListener listener) {
        this.context = context;
        this.month = month;
        this.year = year;
        this.listener = listener;

        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, so month - 1 converts the 1-based month; day 1 anchors the
        // weekday count.
        calendar.set(year, month - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so this is the number of cells before the 1st in a
        // Sunday-first week. A month starting on Wednesday (4) gets 3 leading cells.
        int leading = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The calendar moves back only after the shown month's length has been read; the previous
        // month's length supplies the leading day numbers.
        calendar.add(Calendar.MONTH, -1);
        int previousDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // With 3 leading cells and a 30-day previous month, this adds 28, 29 and 30 in that order.
        for (int i = leading; i > 0; i--) {
            cells.add(new int[]{previousDays - i + 1, -1});
        }
        for (int day = 1; day <= days; day++) {
            cells.add(new int[]{day, 0});
        }
        // Pads with next-month days until the grid is whole weeks. For example, 3 leading cells
        // plus 31 days make 34, so only day 1 is added; a count that is already a multiple of 7
        // adds none.
        for (int day = 1; cells.size() % 7 != 0; day++) {
            cells.add(new int[]{day, 1});
        }
    }

    /** True when the session's schedule has events on this day of the shown month. */
    private boolean hasEvents(int day) {
        for (ScheduleDataParentBeans parent : SessionManager.getInstance().getSchedules()) {
            // Each schedule month is read as year and month joined by a dash, and a parent with no
            // days is skipped.
            String[] monthParts = parent.getMonth().split("-");
            if (Integer.parseInt(monthParts[0]) != year || Integer.parseInt(monthParts[1]) != month || parent.getDays() == null) {
                continue;
            }
            for (ScheduleDataBeans scheduleDay : parent.getDays()) {
                // A day counts only when its date begins with the day number before a slash and it
                // has at least one schedule entry.
                if (Integer.parseInt(scheduleDay.getDate().split("/")[0]) == day && scheduleDay.getSchedule() != null && scheduleDay.getSchedule().size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int[] cell = cells.get(position);
        TextView dayView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.calendar_day, parent, false));
        dayView.setText(String.valueOf(cell[0]));
        // Reset first, because a recycled cell may still be bold from an event day.
        dayView.setTypeface(null, Typeface.NORMAL);
        if (cell[1] != 0) {
            dayView.setTextColor(AppUtils.getColor(context, R.color.ColorCalendarOtherMonth));
        } else if (hasEvents(cell[0])) {
            dayView.setTextColor(AppUtils.getColor(context, R.color.ColorCalendarEvent));
            dayView.setTypeface(null, Typeface.BOLD);
        } else {
            dayView.setTextColor(AppUtils.getColor(context, R.color.ColorMainText));
        }
        dayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cell[1] < 0) {
                    listener.onPreviousMonth();
                } else if (cell[1] > 0) {
                    listener.onNextMonth();
                } else {
                    // The month passed is the listener's current month, not this adapter's month
                    // field.
                    listener.onDateSelected("" + cell[0], "" + listener.getCurrentMonth(), "" + year);
                }
            }
        });
        return dayView;
    }

    public interface CalendarListener {
        void onNextMonth();

        void onPreviousMonth();

        int getCurrentMonth();

        void onDateSelected(String day, String month, String year);
    }
}
