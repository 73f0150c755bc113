/*
 * Lists color beans as text rows, each drawn in the color parsed from the bean's code string. The
 * row whose bean id equals selectedColorId gets the selected background, and all other rows get
 * the normal one.
 */
package app.color;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesColorBeans;

import java.util.ArrayList;

import app.core.AppLogger;
import app.core.LogTags;


import app.ids.DrawableRes;
import app.ids.LayoutRes;
import app.ids.ResourceIdsFive;
import app.ids.ResourceIdsFour;

public class VehicleColorAdapter extends BaseAdapter {

    private final ArrayList<VehiclesColorBeans> colors;
    private final LayoutInflater inflater;
    private final Activity context;

    /**
     * Starts at -1, so no row is highlighted unless a bean's id is -1.
     */
    private int selectedColorId;

    public VehicleColorAdapter(Activity context, ArrayList<VehiclesColorBeans> colors) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.colors = colors;
        selectedColorId = -1;

    }

    /**
     * Only stores the id and redraws nothing; rows change background the next time the list asks
     * for views, for example after notifyDataSetChanged.
     */
    public void setSelectedColorId(int selectedColorId) {
        this.selectedColorId = selectedColorId;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer, not the bean at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View row, ViewGroup parent) {

        //pointer
        final VehiclesColorBeans beans = colors.get(pos);

        if (row == null) {

            row = inflater.inflate(LayoutRes.itemVehicleColor, null);

        } else {

            row = LayoutInflater.from(context.getApplicationContext()).inflate(LayoutRes.itemVehicleColor, parent, false);

        }

        TextView colorText = row.findViewById(ResourceIdsFive.colorText);

        AppLogger.logVerbose(LogTags.getAppName(), "Color = " + beans.getCode());

        colorText.setTypeface(ResourcesCompat.getFont(context.getApplicationContext(), ResourceIdsFour.colorItemFont));

        // Color.parseColor throws IllegalArgumentException on a code it cannot parse, so every
        // bean code must be a color string such as "#RRGGBB".
        colorText.setTextColor(Color.parseColor(beans.getCode()));

        if(selectedColorId == beans.getId()){

            colorText.setBackgroundResource(DrawableRes.selectedColorBackground);

        } else {

            colorText.setBackgroundResource(DrawableRes.colorBackground);

        }

        return row;
    }
}
