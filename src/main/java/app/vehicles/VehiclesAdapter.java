/*
 * Binds a list of vehicles to list rows. Each row shows the plate and model, colours a second
 * label with the vehicle's color code, and sends its four buttons back to a listener with the row
 * position. The list is held by reference, so getCount tracks the caller's list. A one-way
 * selection mode swaps the edit and delete buttons for the apply button. The select button's font
 * reflects the vehicle's default flag.
 */
package app.vehicles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesBeans;

import java.util.ArrayList;

import app.core.AppLogger;
import app.core.LogTags;
import app.ids.DimenIds;
import app.ids.FontIds;
import app.ids.LayoutRes;
import app.ids.ViewIds;

public class VehiclesAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<VehiclesBeans> vehicles;
    private final VehicleActionListener actionListener;
    /**
     * Starts false and is only set to true, by enableSelectionMode; nothing turns it off.
     */
    private boolean selectionMode;

    /**
     * Each callback gets only the row position as bound in getView, so the receiver must index the
     * same list the adapter was given.
     */
    public interface VehicleActionListener {
        void onEdit(int position);
        void onDelete(int position);
        void onActivate(int position);
        void onPick(int position);
    }

    public VehiclesAdapter(final Context context, ArrayList<VehiclesBeans> vehicles, final VehicleActionListener actionListener) {
        super();
        this.context = context;
        this.vehicles = vehicles;
        this.inflater = LayoutInflater.from(context);
        this.actionListener = actionListener;
    }

    /**
     * Affects rows bound after this call; rows already on screen keep their buttons until they are
     * bound again.
     */
    public void enableSelectionMode() {
        selectionMode = true;
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the vehicle; read the list directly to get the
        // item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VehiclesBeans vehicle = vehicles.get(position);

        View view;
        if (convertView == null) {
            view = inflater.inflate(LayoutRes.vehicleRow, null);
        } else {
            view = LayoutInflater.from(context.getApplicationContext())
                    .inflate(LayoutRes.vehicleRow, parent, false);
        }
        // For example, plate ABC1234 and model Sedan give "[ABC1234] Sedan".
        String description = "[" + vehicle.getPlate() + "] " + vehicle.getModel();

        TextView tv_title = (TextView) view.findViewById(ViewIds.vehicleTitle);
        tv_title.setText(description);
        tv_title.setMinimumHeight((int) context.getResources().getDimension(DimenIds.rowMinHeight));

        TextView tv_color = (TextView) view.findViewById(ViewIds.vehicleColor);
        Typeface tf_color = ResourcesCompat.getFont(context, FontIds.mainFont);
        tv_color.setTypeface(tf_color);
        AppLogger.log(LogTags.getTag(), "Color = " + vehicle.getColor_code());
        // Color.parseColor throws IllegalArgumentException for a code it cannot parse, so every
        // vehicle needs a valid code such as #FF0000, or binding its row fails.
        tv_color.setTextColor(Color.parseColor(vehicle.getColor_code()));

        Button selectButton = (Button) view.findViewById(ViewIds.selectButton);
        // A flag of 0 gets the alternate font; any other value, including the 1 that marks the
        // default vehicle, gets the main font.
        if (vehicle.getIs_default() == 0) {
            Typeface tf_value = ResourcesCompat.getFont(context, FontIds.alternateFont);
            selectButton.setTypeface(tf_value);
        } else {
            Typeface tf_value = ResourcesCompat.getFont(context, FontIds.mainFont);
            selectButton.setTypeface(tf_value);
        }

        // Each listener captures the position this row was bound with.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onPick(position);
            }
        });

        Button editButton = (Button) view.findViewById(ViewIds.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onEdit(position);
            }
        });

        Button deleteButton = (Button) view.findViewById(ViewIds.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onDelete(position);
            }
        });

        Button applyButton = (Button) view.findViewById(ViewIds.applyButton);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onActivate(position);
            }
        });

        editButton.setVisibility(View.VISIBLE);

        // Selection mode shows only apply among these three buttons; otherwise edit and delete
        // show and apply hides. The select button is never hidden here.
        if (selectionMode) {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.GONE);
        }


        // The divider is only shown below the last row
        View divider = view.findViewById(ViewIds.divider);
        // With 3 vehicles, positions 0 and 1 hide the divider and position 2 shows it.
        if (position < vehicles.size() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

}
