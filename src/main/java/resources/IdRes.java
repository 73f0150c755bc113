/*
 * Maps view ids to constants: name and status text, phone input, photo, send button and loading
 * bar. The rest form a go-out-alone set made of its layout, value, loading and edit layouts,
 * checkbox, progress bar and date text.
 */
package resources;

import com.solranor.fsfpasb.R;

/** View ids. */
public final class IdRes {
    public static final int name_text = R.id.name_text;
    public static final int status_text = R.id.status_text;
    public static final int phone_input = R.id.phone_input;
    public static final int photo_image = R.id.photo_image;
    public static final int send_button = R.id.send_button;
    public static final int loading_progress = R.id.loading_progress;
    public static final int go_out_alone_layout = R.id.go_out_alone_layout;
    public static final int go_out_alone_value_layout = R.id.go_out_alone_value_layout;
    public static final int go_out_alone_loading_layout = R.id.go_out_alone_loading_layout;
    public static final int go_out_alone_checkbox = R.id.go_out_alone_checkbox;
    public static final int go_out_alone_edit_layout = R.id.go_out_alone_edit_layout;
    public static final int go_out_alone_progress = R.id.go_out_alone_progress;
    public static final int go_out_alone_date_text = R.id.go_out_alone_date_text;
}
