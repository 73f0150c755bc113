/*
 * Sets up the driver registration screen and acts as the form's display layer for its controller.
 * setUp inflates the layout, styles the status bar, hands the toolbar to the controller and shows
 * the banner. It also wires each field's next-key handler, applies phone and plate masks with
 * length limits from the user's settings, and routes the submit button to the controller. The
 * controller then reads fields with getFieldText, colors them with setFieldValid, moves focus with
 * requestFieldFocus and reports messages with showError, all by the same field number.
 */
package app.driver.register;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.solranor.fsfbase.SchoolBus.RegisterDriver.Controller.RegisterDriverController;
import com.solranor.fsfpasb.R;

import app.core.AppSession;
import mask.MaskWatcher;
import util.AppUtils;
import app.banner.BannerController;

/**
 * Builds and drives the driver registration form. setUp must run before the other methods,
 * which use the views it looks up. Fields are numbered 1 name, 2 phone, 3 email, 4 car model, 5
 * car color, 6 car plate.
 */
public class RegisterDriverView {

    /**
     * Receives the toolbar as its action bar and gets the submit click.
     */
    private RegisterDriverController controller;
    private Activity activity;

    /**
     * Each field is paired with an icon, which setFieldValid tints along with the text.
     */
    private EditText nameField;
    private ImageView nameIcon;
    private EditText phoneField;
    private ImageView phoneIcon;
    private EditText emailField;
    private ImageView emailIcon;
    private EditText carModelField;
    private ImageView carModelIcon;
    private EditText carColorField;
    private ImageView carColorIcon;
    private EditText carPlateField;
    private ImageView carPlateIcon;
    private ProgressBar progressBar;
    private FloatingActionButton submitButton;

    /**
     * Returns the field's current text; a number outside 1 to 6 gives an empty string. Throws if
     * called before setUp has assigned the fields.
     */
    public String getFieldText(int selField) {
        String info = "";
        switch (selField) {
            case 1:
                info = nameField.getText().toString();
                break;
            case 2:
                info = phoneField.getText().toString();
                break;
            case 3:
                info = emailField.getText().toString();
                break;
            case 4:
                info = carModelField.getText().toString();
                break;
            case 5:
                info = carColorField.getText().toString();
                break;
            case 6:
                info = carPlateField.getText().toString();
                break;
        }
        return info;
    }

    /**
     * Only stores the references; no view is looked up until setUp.
     */
    public RegisterDriverView(Activity activity, RegisterDriverController controller) {
        this.activity = activity;
        this.controller = controller;
    }

    public void setUp() {
        // The content view must be set first, since every findViewById below reads this layout.
        activity.setContentView(R.layout.schoolbus_register_driver);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // The bar color comes from app resources, and the light flag switches the status icons
            // to dark so they contrast with it.
            window.setStatusBarColor(AppUtils.getColor(activity, R.color.ColorFSFBackgroundAppBar));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar has to be installed as the action bar before getSupportActionBar returns it;
        // the title is blanked and the up arrow enabled only if that call returns a bar.
        controller.setSupportActionBar(toolbar);

        if (controller.getSupportActionBar() != null) {
            controller.getSupportActionBar().setTitle("");
            controller.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView ivBanner = activity.findViewById(R.id.iv_banner);
        // The banner is fetched or shown only when enabled, yet the image view is made visible
        // either way.
        if (BannerController.isBannerEnabled()) {
            BannerController bannerAds = new BannerController(activity, ivBanner);
            bannerAds.showOrFetchBanner();
        }
        ivBanner.setVisibility(View.VISIBLE);

        // The views are kept in fields so the later methods can reach them after setUp returns.
        nameIcon = activity.findViewById(R.id.imgDriverName);
        phoneIcon = activity.findViewById(R.id.imgDriverPhone);
        emailIcon = activity.findViewById(R.id.imgDriverEmail);
        carModelIcon = activity.findViewById(R.id.imgDriverCarModel);
        carColorIcon = activity.findViewById(R.id.imgDriverCarColor);
        carPlateIcon = activity.findViewById(R.id.imgDriverCarPlate);

        nameField = activity.findViewById(R.id.txt_driverName);
        // Each next-key handler makes the following field focusable and returns false, leaving the
        // event unconsumed so the default move to the next field still happens.
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    phoneField.setFocusable(true);
                }
                return false;
            }
        });
        phoneField = activity.findViewById(R.id.txt_driverPhone);
        phoneField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    emailField.setFocusable(true);
                }
                return false;
            }
        });
        // Masks and limits are read once from the current user's settings. Later changes there
        // apply only on the next setUp.
        String maskPhone = AppSession.getInstance().getUser().getSettings().getMaskPhone();
        String maskPlate = AppSession.getInstance().getUser().getSettings().getMaskPlate();
        // The mask's change listener does nothing; the watcher is kept here only to read its hint.
        MaskWatcher phoneMask = MaskWatcher.Companion
                .install(phoneField, maskPhone, new MaskWatcher.Listener() {
                    @Override
                    public void onValueChanged(final boolean complete, final String extractedValue, final String formattedValue) {
                    }
                });
        // LengthFilter counts every character in the field, so the maximum from the settings
        // applies to the text as shown.
        InputFilter[] phoneFilter = new InputFilter[1];
        phoneFilter[0] = new InputFilter.LengthFilter(AppSession.getInstance().getUser().getSettings().getMaxPhoneNo());
        phoneField.setFilters(phoneFilter);
        // Numeric input brings up a number keyboard, while the key listener still admits space,
        // dash, dot, parentheses and plus for formatted numbers.
        phoneField.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneField.setKeyListener(DigitsKeyListener.getInstance("0123456789 -.()+"));
        // The hint comes from the mask watcher, so the user sees the expected format before
        // typing.
        phoneField.setHint(phoneMask.getHint());

        emailField = activity.findViewById(R.id.txt_driverEmail);
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    carModelField.setFocusable(true);
                }
                return false;
            }
        });
        carModelField = activity.findViewById(R.id.txt_driverCarModel);
        carModelField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    carColorField.setFocusable(true);
                }
                return false;
            }
        });
        carColorField = activity.findViewById(R.id.txt_driverCarColor);
        carColorField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    carPlateField.setFocusable(true);
                }
                return false;
            }
        });
        carPlateField = activity.findViewById(R.id.txt_driverCarPlate);
        carPlateField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    carPlateField.setFocusable(true);
                }
                return false;
            }
        });
        // Installed on the plate field after its editor listener; as with the phone mask, only the
        // hint is read back.
        MaskWatcher plateMask = MaskWatcher.Companion
                .install(carPlateField, maskPlate, new MaskWatcher.Listener() {
                    @Override
                    public void onValueChanged(final boolean complete, final String extractedValue, final String formattedValue) {
                    }
                });
        // The limit is the masked text's length: the mask up to its last '9', '_' or 'A', with the
        // separators the formatter inserts. A mask "AAA-9999" gives a limit of 8. A mask with none
        // of them gives 0, which blocks all input.
        InputFilter[] plateFilter = new InputFilter[1];
        int maxCarPlateField = 0;
        for (int i = 0; i < maskPlate.length(); i++) {
            if ((maskPlate.charAt(i) == '9') || (maskPlate.charAt(i) == '_') || (maskPlate.charAt(i) == 'A')) {
                maxCarPlateField = i + 1;
            }
        }
        plateFilter[0] = new InputFilter.LengthFilter(maxCarPlateField);
        carPlateField.setFilters(plateFilter);
        // Plain text input, unlike the phone field's numeric one, so the plate can take letters.
        carPlateField.setInputType(InputType.TYPE_CLASS_TEXT);
        carPlateField.setHint(plateMask.getHint());

        progressBar = activity.findViewById(R.id.progressBar);
        // The spinner is tinted and starts hidden; nothing in this class shows it again.
        progressBar.getIndeterminateDrawable().setColorFilter(AppUtils.getColor(activity, R.color.progressBarTintColor), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        submitButton = activity.findViewById(R.id.fabOK);
        // The click forwards straight to the controller, with no checks done here.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.submitDriver();
            }
        });
    }

    // field numbers follow getFieldText
    public void requestFieldFocus(int selField) {
        // A number outside 1 to 6 leaves focus where it is.
        if (selField == 1) {
            nameField.requestFocus();
        } else if (selField == 2) {
            phoneField.requestFocus();
        } else if (selField == 3) {
            emailField.requestFocus();
        } else if (selField == 4) {
            carModelField.requestFocus();
        } else if (selField == 6) {
            carPlateField.requestFocus();
        } else if (selField == 5) {
            carColorField.requestFocus();
        }
    }

    /**
     * Valid fields get the OK text and hint colors; invalid ones get the error color for both text
     * and hint. The icon always takes the text color. The -1 starting values are replaced in both
     * branches. A number outside 1 to 6 resolves the colors but changes nothing.
     */
    public void setFieldValid(int selField, boolean fieldTextValid) {
        int resTextColor = -1;
        int resTextHintColor = -1;
        if (fieldTextValid) {
            resTextColor = R.color.ColorTintTextOK;
            resTextHintColor = R.color.ColorTintTextHintOK;
        } else {
            resTextColor = R.color.ColorTintTextError;
            resTextHintColor = R.color.ColorTintTextError;
        }
        // ContextCompat turns the resource ids into the color ints the views accept.
        int resTextColorCompat = ContextCompat.getColor(activity, resTextColor);
        int resTextHintColorCompat = ContextCompat.getColor(activity, resTextHintColor);

        if (selField == 1) {
            nameField.setTextColor(resTextColorCompat);
            nameField.setHintTextColor(resTextHintColorCompat);
            nameIcon.setColorFilter(resTextColorCompat, PorterDuff.Mode.SRC_IN);
        } else if (selField == 2) {
            phoneField.setTextColor(resTextColorCompat);
            phoneField.setHintTextColor(resTextHintColorCompat);
            phoneIcon.setColorFilter(resTextColorCompat, PorterDuff.Mode.SRC_IN);
        } else if (selField == 3) {
            emailField.setTextColor(resTextColorCompat);
            emailField.setHintTextColor(resTextHintColorCompat);
            emailIcon.setColorFilter(resTextColorCompat, PorterDuff.Mode.SRC_IN);
        } else if (selField == 4) {
            carModelField.setTextColor(resTextColorCompat);
            carModelField.setHintTextColor(resTextHintColorCompat);
            carModelIcon.setColorFilter(resTextColorCompat, PorterDuff.Mode.SRC_IN);
        } else if (selField == 6) {
            carPlateField.setTextColor(resTextColorCompat);
            carPlateField.setHintTextColor(resTextHintColorCompat);
            carPlateIcon.setColorFilter(resTextColorCompat, PorterDuff.Mode.SRC_IN);
        } else if (selField == 5) {
            carColorField.setTextColor(resTextColorCompat);
            carColorField.setHintTextColor(resTextHintColorCompat);
            carColorIcon.setColorFilter(resTextColorCompat, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows a long-duration snackbar attached to the sv_data view, with white text allowed up to
     * five lines so longer messages wrap instead of being cut short.
     */
    public void showError(String message) {
        Snackbar snackbar = Snackbar
                .make(activity.findViewById(R.id.sv_data), message, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(5);
        snackbar.setActionTextColor(AppUtils.getColor(activity, R.color.ColorTextSnackBarButton));
        snackbar.show();
    }
}
