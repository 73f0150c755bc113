/*
 * Binds driver records to card views in a RecyclerView and reports taps on a card to an
 * OnDriverActionListener with the row's adapter position. The adapter reads whichever list it was
 * last given by the constructor or setDrivers and keeps no copy, so the owner edits that list and
 * calls notifyDataSetChanged. onBindViewHolder fills each card: the no-transport block for id -1,
 * a fallback text for blank fields, and a check mark for the student's current driver. The view
 * holder wires its click listeners once when it is created, and they read the listener field at
 * tap time.
 */
package com.solranor.fsfbase.SchoolBus.ChooseDriver.Controller;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.solranor.fsfbase.beans.SchoolBus.DriverBeans;
import com.solranor.fsfpasb.R;

import java.util.List;


public class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.DriverViewHolder>
{
    /**
     * Held by reference, so edits the owner makes to this list show after a notify.
     */
    private List<DriverBeans> drivers;
    private Context context;
    /**
     * Null until setListener is called; every click handler checks it first and ignores taps while
     * it is null.
     */
    private OnDriverActionListener listener = null;

    public DriverAdapter(List<DriverBeans> drivers,Context context,float density)
    {
        this.drivers = drivers;
        this.context = context;
    }

    private String valueOrDefault(String value)
    {
        // Text that is empty or only spaces becomes the "not available" string. For example, "  "
        // gives that string, while "555" comes back unchanged.
        if(value.trim().equals(""))
            return context.getString(R.string.schoolbus_chooseDriver_notAvailable);
        else
            return value;
    }

    @Override public DriverViewHolder onCreateViewHolder(ViewGroup viewGroup,int i)
    {
        // attachToRoot is false because RecyclerView adds the card to the parent itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.schoolbus_choose_driver_card,viewGroup,false);
        return new DriverViewHolder(v);
    }

    @Override public void onBindViewHolder(DriverAdapter.DriverViewHolder driverViewHolder,int i)
    {
        DriverBeans db = drivers.get(i);

        // Loads the picture as a circle, shows the default photo while loading, and cross-fades to
        // the result.
        Glide.with(context)
                .load(drivers.get(i).getPicture())
                .apply(new RequestOptions().transform(new CircleCrop()).placeholder(R.drawable.foto))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(driverViewHolder.photoImage);

        //setting no transport layout
        if(db.getId() == -1)
        {
            driverViewHolder.infoLayout.setVisibility(View.GONE);
            driverViewHolder.noTransportLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // Each branch sets both layouts because holders are reused. If one were left unset, a
            // card would keep the visibility from the driver it showed before.
            driverViewHolder.infoLayout.setVisibility(View.VISIBLE);
            driverViewHolder.noTransportLayout.setVisibility(View.GONE);
        }
        

        driverViewHolder.nameText.setText(db.getName());

        // Each line is a bold label from a string resource followed by the value. With label
        // "Phone" and a blank phone, it reads "Phone:" in bold, then the fallback text.
        String phone = "<b>"+context.getString(R.string.schoolbus_registerDriver_phoneHint)+":"+"</b> "+valueOrDefault(db.getPhone());
        driverViewHolder.phoneText.setText(Html.fromHtml(phone));

        String email = "<b>"+context.getString(R.string.schoolbus_registerDriver_emailHint)+":"+"</b> "+valueOrDefault(db.getEmail());
        driverViewHolder.emailText.setText(Html.fromHtml(email));

        String carModel = "<b>"+context.getString(R.string.schoolbus_registerDriver_carModelHint)+":"+"</b> "+valueOrDefault(db.getCarModel());
        driverViewHolder.carModelText.setText(Html.fromHtml(carModel));

        String carColor = "<b>"+context.getString(R.string.schoolbus_registerDriver_carColorHint)+":"+"</b> "+valueOrDefault(db.getCarColor());
        driverViewHolder.carColorText.setText(Html.fromHtml(carColor));

        String carPlate = "<b>"+context.getString(R.string.schoolbus_registerDriver_carPlateHint)+":"+"</b> "+valueOrDefault(db.getCarPlate());
        driverViewHolder.carPlateText.setText(Html.fromHtml(carPlate));

        // Tested on the raw string, so only an exactly empty phone hides the call button.
        if(db.getPhone().equals(""))
        {
            driverViewHolder.callButton.setVisibility(View.GONE);
        }
        else
        {
            driverViewHolder.callButton.setVisibility(View.VISIBLE);
        }

        // The value 1 marks the student's current driver: the check is shown and the choose button
        // gets the edit label.
        if(db.getIsCurrentInStudent() == 1)
        {
            driverViewHolder.checkLayout.setVisibility(View.VISIBLE);
            driverViewHolder.chooseButton.setText(context.getString(R.string.schoolbus_titlePage_editChooseDriver));
        }
        else
        {
            driverViewHolder.checkLayout.setVisibility(View.GONE);
            driverViewHolder.chooseButton.setText(context.getString(R.string.schoolbus_titlePage_chooseDriver));
        }


    }

    @Override
    public int getItemCount()
    {
        // Counts whichever list the adapter currently holds.
        return drivers.size();
    }

    /**
     * This interface handle the actions over a driver card: select, call and mail.
     */
    public interface OnDriverActionListener
    {
        /**
         * Handle the action when the driver is selected
         * @param v The view where the action was triggered
         * @param pos The position of the item on the array
         */
        void onSelectDriver(View v, int pos);

        /**
         * Handle the action when the button of call a driver is pressed
         * @param v The view where the action was triggered
         * @param pos The position of the item on the array
         */
        void onCallDriver(View v, int pos);

        /**
         * Handle the action when the button of mail a driver is pressed
         * @param v The view where the action was triggered
         * @param pos The position of the item on the array
         */
        void onMailDriver(View v, int pos);
    }

    /**
     * A non-static inner class, so its click handlers read the adapter's listener when tapped and
     * pick up a listener set after the holder was made.
     */
    public class DriverViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView photoImage;
        TextView nameText,phoneText,emailText,carModelText,carColorText,carPlateText;
        LinearLayout checkLayout,infoLayout,noTransportLayout;
        Button chooseButton,callButton,mailButton;

        public DriverViewHolder(View itemView)
        {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(listener !=null)
                    {
                        // A tap on the card body selects only the row at position 0, which in
                        // ChooseDriverController is the no-transport placeholder. Other rows are
                        // selected with the choose button.
                        if(getAdapterPosition() == 0)
                        {
                            listener.onSelectDriver(v, getAdapterPosition());
                        }
                    }
                }
            });

            phoneText = itemView.findViewById(R.id.driverPhone);
            nameText = itemView.findViewById(R.id.driverName);
            photoImage = itemView.findViewById(R.id.driverPhoto);
            emailText = itemView.findViewById(R.id.driverEmail);
            carModelText = itemView.findViewById(R.id.driverCarModel);
            carColorText = itemView.findViewById(R.id.driverCarColor);
            carPlateText = itemView.findViewById(R.id.driverCarPlate);
            checkLayout = itemView.findViewById(R.id.llCheckDriver);
            infoLayout = itemView.findViewById(R.id.llInfoCard);
            noTransportLayout = itemView.findViewById(R.id.llInfoNoTransport);

            chooseButton = itemView.findViewById(R.id.bt_chooseDriver);
            chooseButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(listener !=null)
                    {
                        // getAdapterPosition gives the row's position at tap time, not the
                        // position it was bound at, so the index stays valid for the current list.
                        listener.onSelectDriver(view, getAdapterPosition());
                    }
                }
            });

            callButton = itemView.findViewById(R.id.bt_callDriver);
            callButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(listener !=null)
                    {
                        listener.onCallDriver(view, getAdapterPosition());
                    }
                }
            });

            mailButton = itemView.findViewById(R.id.bt_mailDriver);
            mailButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(listener !=null)
                    {
                        listener.onMailDriver(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    public void setListener(OnDriverActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Only swaps the reference; the caller must then call notifyDataSetChanged, as
     * ChooseDriverController does after each call.
     */
    public void setDrivers(List<DriverBeans> listDrivers)
    {
        drivers = listDrivers;
    }
}
