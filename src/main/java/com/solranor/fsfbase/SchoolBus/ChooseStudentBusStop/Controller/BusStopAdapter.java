/*
 * Renders each bus stop as a list row for choosing where the selected students board or leave the
 * bus. A stop whose id is -1 shows only its name in the no-transport block. Every other stop shows
 * its busline, address and name, plus a line naming any students already assigned to it. Which
 * student column is matched depends on the return mode given at construction.
 */
package com.solranor.fsfbase.SchoolBus.ChooseStudentBusStop.Controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.fsfbase.beans.SchoolBus.BuslineStops;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

class BusStopAdapter extends BaseAdapter{

    private LayoutInflater inflater=null;

    private Context context=null;

    /**
     * Rows come from this list in order; getCount is its size, so it must hold a list before the
     * list view asks for rows.
     */
    private ArrayList<BuslineStops> stops ;

    // [0] = stop id of the outbound trip, [1] = stop id of the return trip, [2] = student name
    private ArrayList<String[]> students;

    /**
     * Selects the student column compared with each stop: false compares index 0 (outbound), true
     * compares index 1 (return).
     */
    private boolean returnMode;


    public BusStopAdapter(Context context, ArrayList<BuslineStops> results, ArrayList<String[]> students, boolean returnMode) {
        this.context=context;

        this.stops = results;
        this.students = students;

        this.inflater = LayoutInflater.from(context);
        this.returnMode = returnMode;
    }

    /**
     * Only swaps the reference; the caller must also call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setStops(ArrayList<BuslineStops> stops) {
        this.stops = stops;
    }

    @Override
    public int getCount()
    {
        return stops.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the stop, so callers map positions back to their
        // own stop list.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Builds the students line one name at a time: the first name gets the localized used-by
     * prefix and later names follow a comma, e.g. names X then Y give the prefix plus " X", then
     * ", Y".
     */
    private String joinStudentNames(String previous,String current){
        if(previous.equals("")) {
            previous = context.getString(R.string.schoolbus_busstop_usedBy) + " " +
                    current;
        }else{
            previous += ", " + current;
        }

        return previous;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView=null;

        if(convertView==null)
            rowView = inflater.inflate(R.layout.schoolbus_item_choose_student_busstop,null);
        else{
            LayoutInflater layoutInflater = LayoutInflater.from(context.getApplicationContext());
            rowView = layoutInflater.inflate(R.layout.schoolbus_item_choose_student_busstop,null,false);
        }

        BuslineStops stop = stops.get(position);

        LinearLayout infoNoTransport =
                (LinearLayout) rowView.findViewById(R.id.infoNoTransport);

        LinearLayout infoWithTransport =
                (LinearLayout) rowView.findViewById(R.id.infoWithTransport);

        // Id -1 marks the no-transport entry that the controller puts first; it carries only a
        // name, so the busline and address views stay hidden.
        if(stop.getId() == -1){
            TextView tv_busStopNoTransport = (TextView) rowView.findViewById(R.id.tv_busStopNoTransport);
            tv_busStopNoTransport.setText(stop.getName());
            infoNoTransport.setVisibility(View.VISIBLE);
            infoWithTransport.setVisibility(View.GONE);
        }else{
            TextView tv_busline = (TextView) rowView.findViewById(R.id.tv_busline);
            tv_busline.setText(context.getString(R.string.titleline_busline) + " " + stop.getBuslineName());

            TextView tv_address = (TextView) rowView.findViewById(R.id.tv_address);
            tv_address.setText(stop.getAddress());

            TextView tv_stopName = (TextView) rowView.findViewById(R.id.tv_busStop);
            tv_stopName.setText(stop.getName());

            TextView tv_infoStudent =
                    (TextView) rowView.findViewById(R.id.tv_infoStudent);
            String studentNames = "";
            for(String studentData [] : students){
                // The stop id is turned into text because student entries hold stop ids as
                // strings, e.g. stop id 12 matches an entry whose chosen column is "12".
                if(!returnMode && studentData[0].equals(stop.getStopID()+"")) {
                    studentNames = joinStudentNames(studentNames,studentData[2]);
                }else if(returnMode && studentData[1].equals(stop.getStopID()+"")) {
                    studentNames = joinStudentNames(studentNames,studentData[2]);
                }
            }
            // An empty result means no student uses this stop, so the line is hidden rather than
            // left blank.
            if(studentNames.equals("")){
                tv_infoStudent.setVisibility(View.GONE);
            }else{
                tv_infoStudent.setVisibility(View.VISIBLE);
                tv_infoStudent.setText(studentNames);
            }

            infoNoTransport.setVisibility(View.GONE);
            infoWithTransport.setVisibility(View.VISIBLE);
        }
        return  rowView;
    }

}
