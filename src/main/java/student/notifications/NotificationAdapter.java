/*
 * Binds a list of StudentNotificationBeans to list rows, each showing a name, a photo, a device
 * status line, a phone input with a send or reset button, and an optional go-out-alone section. A
 * row's look comes only from its bean's flags (loading, editing, loadingAllowStudentAlone), the
 * device status, and the adapter-wide selectionMode. Callers therefore change a bean and then call
 * notifyDataSetChanged to redraw it. Clicks on the send button, checkbox and edit area go to one
 * ItemActionListener along with the row position, and are dropped when no listener is set. The
 * list is kept by reference, so changes the owner makes to it in place show on the next redraw.
 */
package student.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.galraria.fsf_library.Beans.Beans.StudentApp.StudentNotificationBeans;
import com.solranor.fsfbase.util.FontAwesomeTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mask.MaskWatcher;
import app.ids.DrawableRes;
import resources.IdRes;
import app.ids.LayoutRes;
import resources.StringRes;
import app.core.AppSession;

class NotificationAdapter extends BaseAdapter {

    /**
     * Each callback receives the position the row was bound at, which is an index into the
     * notifications list as it was when getView ran.
     */
    public interface ItemActionListener {
		/**
		 * Called when send code button is clicked.
		 * @param view an object of valid class to view.
		 * @param position an int with the valid position of item.
		 */
		void onSendCodeClick(View view, int position);

		/**
		 * Called when edit button is clicked.
		 * @param view an object of valid class to view.
		 * @param position an int with the valid position of item.
		 */
		void onEditClick(View view, int position);

		/**
		 * Called when allow student to go out checkbox is clicked.
		 * @param view an object of valid class to view.
		 * @param position an int with the valid position of item.
		 */
		void onGoOutAloneClick(View view, int position);
    }

    private final LayoutInflater inflater;
    private ItemActionListener listener;
	/**
	 * Zero hides the whole go-out-alone section on every row; any other value shows it.
	 */
	private int selectionMode;
    /**
     * Held by reference from the constructor or setNotifications, not copied; the owner's edits to
     * this list are what the rows display.
     */
    private ArrayList<StudentNotificationBeans> notifications;

	/**
	 * Context variable.
	 */
	private final Context context;

	/**
	 * Constructor of reference.
	 * @param context a valid context reference.
	 * @param notifications a reference with an ArrayList of StudentNotificationBeans.
	 */
    NotificationAdapter(Context context, ArrayList<StudentNotificationBeans> notifications) {
		this.context = context;
        this.notifications = notifications;
        this.inflater = LayoutInflater.from(context);
    }

	/**
	 * Sets the current selection mode.
	 * @param selectionMode an int with the valid mode.
	 */
	public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

	/**
	 * Sets the listener.
	 * @param listener an object of valid class to ItemActionListener.
	 */
	public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

	/**
	 * Sets the list of notifications.
	 * @param notifications a reference with an ArrayList of StudentNotificationBeans.
	 */
	void setNotifications(ArrayList<StudentNotificationBeans> notifications) {
        // Only swaps the reference; nothing redraws until the caller calls notifyDataSetChanged.
        this.notifications = notifications;
    }

	@Override
    public int getCount() {
        // The row count follows the list size, so getView positions run from 0 to size minus 1.
        return notifications.size();
    }

	@Override
    public Object getItem(int i) {
        // Returns the boxed position rather than the bean; a caller that needs the bean reads the
        // list by that index.
        return i;
    }

	@Override
    public long getItemId(int i) {
        return i;
    }

	@SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Both branches inflate a fresh row, so a recycled view is never reused and every widget
        // below starts from the layout's own initial state.
        View v = view;
        if (v == null) {
            v = inflater.inflate(LayoutRes.notification_item, null);
        } else {
            LayoutInflater inflater_inner = LayoutInflater.from(context.getApplicationContext());
            v = inflater_inner.inflate(LayoutRes.notification_item, null, false);
        }

        StudentNotificationBeans bean = notifications.get(position);
        TextView title = v.findViewById(IdRes.name_text);
        title.setText(bean.getName());
        TextView subtitle = v.findViewById(IdRes.status_text);
        // Status 2 shows device_info when it is non-null and non-empty, and the received string
        // otherwise; status 1 shows the sent string; any other value shows the not-sent string.
        if(bean.getDevice().getStatus() == 2) {
        	//receber
        	if(bean.getDevice().getDevice_info() != null && !bean.getDevice().getDevice_info().equals("")) {
        		subtitle.setText(bean.getDevice().getDevice_info());
			} else {
				subtitle.setText(context.getString(StringRes.status_received));
			}
		} else {
        	if(bean.getDevice().getStatus() == 1) {
        		//enviado
				subtitle.setText(context.getString(StringRes.status_sent));
			} else {
        		//ainda não enviou
				subtitle.setText(context.getString(StringRes.status_not_sent));
			}
		}

        EditText code = v.findViewById(IdRes.phone_input);
        ImageView photo = v.findViewById(IdRes.photo_image);

        // Glide loads the photo with a center-crop transform and shows the placeholder drawable
        // until the image is ready.
        Glide.with(context)
                .load(bean.getPhoto())
                .transform(new CenterCrop())
                .placeholder(DrawableRes.placeholder)
                .into(photo);

        FontAwesomeTextView send_button = v.findViewById(IdRes.send_button);
        // The position captured here is the one forwarded, so a click refers to the row as it was
        // bound.
        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onSendCodeClick(view, position);
                }
            }
        });
        // While a request is running, the progress bar shows and the send button is hidden; if the
        // row is also editing, the input stays visible but disabled. The progress bar is never
        // hidden in the else branch, so its state there comes from the freshly inflated row.
        if(bean.isLoading()) {
        	v.findViewById(IdRes.loading_progress).setVisibility(View.VISIBLE);
        	if(bean.isEditing()) {
				code.setEnabled(false);
				subtitle.setVisibility(View.GONE);
				code.setVisibility(View.VISIBLE);
			}
			send_button.setVisibility(View.GONE);
		} else {
        	// Status 2 wins over editing, so a received device always offers reset, even when the
        	// editing flag is still set.
        	if(bean.getDevice().getStatus() == 2) {
        		//received
				send_button.setText(context.getString(StringRes.reset_device));
			} else if(bean.isEditing()) {
        		//editing phone
        		subtitle.setVisibility(View.GONE);
				code.setVisibility(View.VISIBLE);
        		code.setEnabled(true);
        		send_button.setText(context.getString(StringRes.send_phone));


				// The phone mask comes from the logged-in user's settings in AppSession, so every
				// editing row uses the same mask.
				String maskPhone = AppSession.getInstance().getUser().
						getSettings().
						getMaskPhone();

				// The watcher formats text as it is typed; its change callback is a no-op, and the
				// code only uses it for its hint.
				final MaskWatcher maskWatcher = MaskWatcher.Companion.
						install(code,
								maskPhone,
								new MaskWatcher.Listener() {

									@Override
									public void onValueChanged(boolean isComplete,
                                                  String unmaskedText,
                                                  String maskedText) {
										//do nothing
									}
								});

				// Replaces the input's filter array with a single length cap taken from the user's
				// maxPhoneNo setting.
				code.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(
								AppSession.getInstance().getUser().
										getSettings().
										getMaxPhoneNo()
						)});

                code.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Limits typing to digits and the characters " -.()+" that a formatted phone
				// number can contain.
				code.setKeyListener(DigitsKeyListener.getInstance("0123456789 -.()+"));
				code.setHint(maskWatcher.getHint());
			} else {
        		//no code
				subtitle.setVisibility(View.VISIBLE);
				code.setVisibility(View.GONE);
				send_button.setText(context.getString(StringRes.send_code));
			}
		}

        final LinearLayout visibility_go_out_alone = v.findViewById(IdRes.go_out_alone_layout);
        final LinearLayout value_go_out_alone = v.findViewById(IdRes.go_out_alone_value_layout);
        final LinearLayout loading_go_out_alone = v.findViewById(IdRes.go_out_alone_loading_layout);
        final CheckBox checkbox_go_out_alone = v.findViewById(IdRes.go_out_alone_checkbox);
        LinearLayout edit_go_out_alone = v.findViewById(IdRes.go_out_alone_edit_layout);
        final ProgressBar progress_go_out_alone = v.findViewById(IdRes.go_out_alone_progress);

		// Hides the checkbox, value and loading layouts together, so no part of the section is
		// left showing.
		if(selectionMode == 0) {
			visibility_go_out_alone.setVisibility(View.GONE);
			value_go_out_alone.setVisibility(View.GONE);
			loading_go_out_alone.setVisibility(View.GONE);
		} else {
			// While the go-out-alone update runs, only its spinner shows; the checkbox and value
			// stay hidden.
			if(bean.isLoadingAllowStudentAlone()) {
				visibility_go_out_alone.setVisibility(View.GONE);
				value_go_out_alone.setVisibility(View.GONE);
				loading_go_out_alone.setVisibility(View.VISIBLE);
				progress_go_out_alone.setVisibility(View.VISIBLE);
			} else {
				visibility_go_out_alone.setVisibility(View.VISIBLE);
				loading_go_out_alone.setVisibility(View.GONE);
				progress_go_out_alone.setVisibility(View.GONE);
				// Zero means not allowed: the box is unchecked and the date is hidden. Any other
				// value checks the box and shows the expiration date.
				if(bean.getStudentAllowedToGoOutAlone() == 0) {
					checkbox_go_out_alone.setChecked(false);
					value_go_out_alone.setVisibility(View.GONE);
				} else {
					checkbox_go_out_alone.setChecked(true);
					value_go_out_alone.setVisibility(View.VISIBLE);

					TextView date = v.findViewById(IdRes.go_out_alone_date_text);
					String dt = bean.getGoOutAloneExpirationDate();

					// An empty string means no expiration, and the no-expiration text is shown.
					if(dt.equals("")) {
						date.setText(context.getString(StringRes.no_expiration_date));
					} else {
						try {
							// The stored date is parsed as yyyy-MM-dd and shown month first by
							// default. Under a Portuguese or Spanish default locale it is shown
							// day first, so the same stored value reads MM/dd/yyyy in one case and
							// dd/MM/yyyy in the other.
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
							Date formatedDate = format.parse(dt);


							String pattern = "MM/dd/yyyy";

							if(Locale.getDefault().getLanguage().contains("pt") ||
									Locale.getDefault().getLanguage().contains("es")) {
								pattern = "dd/MM/yyyy";
							}

							SimpleDateFormat dateFormated = new SimpleDateFormat(pattern, Locale.US);

							if(formatedDate != null) {
								date.setText(dateFormated.format(formatedDate));
							} else {
								date.setText(context.getString(StringRes.no_expiration_date));
							}
						} catch (Exception e) {
							date.setText(context.getString(StringRes.no_expiration_date));
						}
					}
				}

				// The checkbox and edit listeners are attached only in this non-loading branch.
				// Because the row is freshly inflated, clicks made while the update runs reach no
				// listener.
				checkbox_go_out_alone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(listener != null) {
							listener.onGoOutAloneClick(view, position);
						}
					}
				});

				edit_go_out_alone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(listener != null) {
							listener.onEditClick(view, position);
						}
					}
				});
			}
		}

        return v;
    }
}
