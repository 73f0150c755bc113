/*
 * Binds each TravelBeans to a travel card and passes the card's map and call button clicks to a
 * CardActionListener as list positions. displayMode is fixed when the adapter is built and applies
 * at two points. The holder uses it once to hide either the extra student line or the car rows.
 * Binding uses it to choose the title and whether the call button may appear. Each holder animates
 * its card between a collapsed and an expanded height. Binding sets the width weight of the expand
 * button from how many of the call and map buttons were hidden.
 */
package schoolbus.travel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.solranor.fsfbase.beans.SchoolBus.TravelBeans;
import com.solranor.fsfpasb.R;

import java.util.List;
import java.util.Objects;

public class TravelCardAdapter extends RecyclerView.Adapter<TravelCardAdapter.TravelCardHolder> {

    public interface CardActionListener {
        void onSeeOnMap(View v, int position);
        void onCallDriver(View v, int position);
    }

    /**
     * Held by reference and replaced by setBeans; the adapter never changes it itself.
     */
    private List<TravelBeans> beans;
    private Context context;
    /**
     * Screen density, used to turn dp sizes into pixels.
     */
    private float density;
    /**
     * Clicks are dropped while no listener is set.
     */
    private CardActionListener listener = null;
    private int displayMode;

    public TravelCardAdapter(List<TravelBeans> mBeans, Context mContext, float density, int displayMode) {
        this.beans = mBeans;
        this.context = mContext;
        this.density = density;
        this.displayMode = displayMode;
    }

    public class TravelCardHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        ImageView photo;
        TextView titleText;
        TextView extraStudentText;
        TextView boardingTimeText;
        TextView dropoffTimeText;
        TextView statusText;
        TextView boardingInfoText;
        TextView dropoffInfoText;
        TextView driverText;
        TextView carText;
        TextView plateText;
        TextView colorText;
        TextView lastUpdateText;

        View statusCircle;
        Button callButton;
        Button mapButton;
        Button expandButton;
        LinearLayout expandLayout;

        TextView infoText;

        /**
         * Lives in the holder, so it stays with the view when the holder is recycled for another
         * item.
         */
        private boolean expanded = false;

        public TravelCardHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cv);
            expandLayout = v.findViewById(R.id.ll_expandCard);
            photo = v.findViewById(R.id.student_photo);
            titleText = v.findViewById(R.id.card_title);
            extraStudentText = v.findViewById(R.id.extra_student);
            boardingTimeText = v.findViewById(R.id.boardingTime_info);
            dropoffTimeText = v.findViewById(R.id.dropoffTime_info);
            statusText = v.findViewById(R.id.status_info);
            boardingInfoText = v.findViewById(R.id.boarding_info);
            dropoffInfoText = v.findViewById(R.id.dropoff_info);
            driverText = v.findViewById(R.id.driver_info);
            carText = v.findViewById(R.id.car_info);
            plateText = v.findViewById(R.id.plate_info);
            colorText = v.findViewById(R.id.color_info);
            lastUpdateText = v.findViewById(R.id.lastUpdate_info);
            infoText = v.findViewById(R.id.info_text);
            statusCircle = v.findViewById(R.id.color_status_circle);

            // This is decided once when the holder is built. In mode 1 the title already shows the
            // student name, so the extra line is hidden; in any other mode the car and car-colour
            // rows are hidden.
            if (displayMode == 1) {
                extraStudentText.setVisibility(View.GONE);
            } else {
                LinearLayout colorCarLayout = v.findViewById(R.id.ll_colorCar);
                LinearLayout carLayout = v.findViewById(R.id.ll_car);

                colorCarLayout.setVisibility(View.GONE);
                carLayout.setVisibility(View.GONE);
            }

            callButton = v.findViewById(R.id.bt_callDriver);
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        // The position comes from getAdapterPosition at click time, so it follows
                        // the item's current place in the list rather than the position it was
                        // bound with.
                        listener.onCallDriver(v, getAdapterPosition());
                    }
                }
            });

            mapButton = v.findViewById(R.id.bt_seeOnMap);
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onSeeOnMap(v, getAdapterPosition());
                    }
                }
            });

            expandButton = v.findViewById(R.id.bt_expandCard);
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int startHeight;
                    int endHeight;

                    if (!expanded) {
                        expanded = true;

                        // 360 dp becomes pixels, and the added 0.5 rounds to nearest; at density
                        // 2.0 this gives 720 px.
                        endHeight = (int) (360 * density + 0.5f);
                        // Both branches start from the card's current measured height, so a tap
                        // during a running animation starts from wherever the card is.
                        startHeight = cardView.getMeasuredHeight();

                        expandButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_up_black_24dp, 0);
                    } else {
                        expanded = false;

                        // 215 dp collapsed height; at density 2.0 this gives 430 px.
                        endHeight = (int) (215 * density + 0.5f);
                        startHeight = cardView.getMeasuredHeight();

                        // On collapse the extra content is hidden at once, before the card
                        // shrinks. On expand it is shown only when the animation ends.
                        expandLayout.setVisibility(View.GONE);
                        expandButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
                    }

                    ValueAnimator anim = ValueAnimator.ofInt(startHeight, endHeight);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // Each frame writes the animated height into the layout params, and
                            // setLayoutParams triggers the relayout that grows or shrinks the
                            // card.
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                            layoutParams.height = val;
                            cardView.setLayoutParams(layoutParams);
                        }
                    });

                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Reads the flag when the animation ends, so a second tap during the
                            // animation decides whether the content appears.
                            if (expanded) {
                                expandLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {}

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    });

                    anim.setDuration(300);
                    anim.start();
                }
            });
        }
    }

    @Override
    public TravelCardHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.schoolbus_travelcard, parent, false);
        return new TravelCardHolder(v);
    }

    public void setListener(CardActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TravelCardHolder holder, int position) {

        TravelBeans tb = beans.get(position);

        // Centre crop fills the photo view, and the placeholder shows until the picture loads or
        // if it fails.
        RequestOptions defaultOptions = new RequestOptions().transform(new CenterCrop()).placeholder(R.drawable.foto);

        Glide.with(context).load(beans.get(position).getPicture()).apply(defaultOptions).transition(DrawableTransitionOptions.withCrossFade()).into(holder.photo);

        if (displayMode == 1) {
            holder.titleText.setText(tb.getName());
        } else {
            holder.titleText.setText(tb.getBusLineName());
        }

        holder.extraStudentText.setText(tb.getName());

        // An empty string means no time. Otherwise the time is followed by a space and the
        // estimated label, or by nothing, e.g. "07:10 " when not estimated.
        if (!Objects.equals(tb.getBoardTimeTimeZone(), "")) {
            holder.boardingTimeText.setText(tb.getBoardTimeTimeZone() + " " + (tb.isBoardTimeEstimated() ? context.getString(R.string.schoolbus_info_estimated) : ""));
        } else {
            holder.boardingTimeText.setText(context.getString(R.string.schoolbus_info_notDefined));
        }

        if (!Objects.equals(tb.getLandTimeTimeZone(), "")) {
            holder.dropoffTimeText.setText(tb.getLandTimeTimeZone() + " " + (tb.isLandTimeEstimated() ? context.getString(R.string.schoolbus_info_estimated) : ""));
        } else {
            holder.dropoffTimeText.setText(context.getString(R.string.schoolbus_info_notDefined));
        }

        // Starts at 1 and rises by one for each of the call and map buttons that is hidden, up to
        // 3.
        float weight = 0;

        // The call button shows only when displayMode is not 0 and a phone number exists. For
        // example, mode 1 with a phone gives weight 1, and mode 0 gives weight 2.
        if (displayMode == 0 || Objects.equals(tb.getDriverPhone(), "")) {
            holder.callButton.setVisibility(View.GONE);
            weight = 2;
        } else {
            holder.callButton.setVisibility(View.VISIBLE);
            weight = 1;
        }

        // A status outside 0 to 3 matches no case, so the status text, colour, circle and map
        // button keep whatever an earlier binding of this holder set.
        switch (tb.getTravelStatus()) {
            case 0: // WAITING BOARDING
                holder.statusText.setText(context.getString(R.string.schoolbus_travelStatus_waitingBoarding));
                holder.infoText.setVisibility(View.VISIBLE);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.SchoolBus_ColorStatusWaitingBoard));
                ((GradientDrawable)holder.statusCircle.getBackground()).setColor(
                        ContextCompat.getColor(context, R.color.SchoolBus_ColorStatusWaitingBoard));

                // In statuses 0 and 1 the map button shows only when a last update exists.
                // Statuses 2 and 3 always hide it.
                if (!Objects.equals(tb.getLastUpdateTimeZone(), "")) {
                    holder.mapButton.setVisibility(View.VISIBLE);
                } else {
                    holder.mapButton.setVisibility(View.GONE);
                    weight++;
                }

                break;
            case 1: // ON BOARDING
                holder.statusText.setText(context.getString(R.string.schoolbus_travelStatus_onBoard));
                holder.infoText.setVisibility(View.VISIBLE);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.SchoolBus_ColorStatusOnBoard));
                ((GradientDrawable)holder.statusCircle.getBackground()).setColor(
                        ContextCompat.getColor(context, R.color.SchoolBus_ColorStatusOnBoard));

                if (!Objects.equals(tb.getLastUpdateTimeZone(), "")) {
                    holder.mapButton.setVisibility(View.VISIBLE);
                } else {
                    holder.mapButton.setVisibility(View.GONE);
                    weight++;
                }

                break;
            case 2: // LAND
                holder.statusText.setText(context.getString(R.string.schoolbus_travelStatus_Land));
                holder.infoText.setVisibility(View.INVISIBLE);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.SchoolBus_ColorStatusLand));
                ((GradientDrawable)holder.statusCircle.getBackground()).setColor(
                        ContextCompat.getColor(context, R.color.SchoolBus_ColorStatusLand));
                holder.mapButton.setVisibility(View.GONE);
                weight++;
                break;
            case 3: // NOT BOARDING
                holder.statusText.setText(context.getString(R.string.schoolbus_travelStatus_notBoard));
                holder.infoText.setVisibility(View.INVISIBLE);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.SchoolBus_ColorStatusNotBoard));
                ((GradientDrawable)holder.statusCircle.getBackground()).setColor(
                        ContextCompat.getColor(context, R.color.SchoolBus_ColorStatusNotBoard));
                holder.mapButton.setVisibility(View.GONE);
                weight++;
                break;
        }

        holder.boardingInfoText.setText(tb.getBoardName());
        holder.dropoffInfoText.setText(tb.getLandName());
        holder.driverText.setText(tb.getDriverName());
        holder.carText.setText(tb.getCarModel());
        holder.plateText.setText(tb.getPlate());
        holder.colorText.setText(tb.getCarColor());

        if (!Objects.equals(tb.getLastUpdateTimeZone(), "")) {
            holder.lastUpdateText.setText(tb.getLastUpdateTimeZone());
        } else {
            holder.lastUpdateText.setText(context.getString(R.string.schoolbus_info_notDefined));
        }

        // Worked example: with mode 1, a phone present and status 2, weight is 1 + 1 = 2. The 40
        // dp height is 80 px at density 2.0.
        int dpHeight = (int) (40 * density + 0.5f);
        // Width 0 with a weight lets the weight alone size the button. These are LinearLayout
        // params, so the button's parent must be a LinearLayout.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, dpHeight, weight);
        holder.expandButton.setLayoutParams(param);
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged, as the fragment does
     * after each call.
     */
    public void setBeans(List<TravelBeans> beans) {
        this.beans = beans;
    }
}
