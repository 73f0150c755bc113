/*
 * Drives the views of a document entry screen for an Activity: setupViews sets the layout, looks
 * up and configures the views and wires in the listeners the caller passes. The other methods then
 * read the typed name, CPF and email, show a chosen photo, toggle a loading state and show
 * snackbars. The view fields stay null until setupViews runs, so it has to come first; only
 * showImage checks for that. The chosen bitmap is kept so the caller can fetch it later through
 * getBitmap.
 */
package ui.document;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.Callable;

import app.banner.BannerController;
import app.pickup.AppConfig;
import app.core.AppLogger;
import app.core.AppSession;
import app.core.LogTags;
import app.ids.R;

public class DocumentScreen {


    private final Activity activity;
    /**
     * Stays null until showImage accepts a non-null bitmap.
     */
    private Bitmap bitmap;

    private ImageView photoView;
    private EditText nameTextView;
    private EditText emailTextView;
    private EditText cpfTextView;
    private ProgressBar progressBar;
    private ImageButton takePhotoButton;
    private FloatingActionButton nextButton;

    /**
     * Created only when banners are enabled, so it may stay null.
     */
    private BannerController presenter;

    public DocumentScreen(Activity activity) {
        this.activity = activity;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getNameText() {
        return this.nameTextView.getText().toString();
    }

    public String getCpfText() {
        return this.cpfTextView.getText().toString();
    }

    public String getEmailText() {
        return this.emailTextView.getText().toString();
    }

    public void setupViews(AppCompatActivity mySelf, View.OnClickListener optionPhotoClick, TextView.OnEditorActionListener actionEmailNext) {
        activity.setContentView(R.layout.document_activity);

        // setStatusBarColor exists only from Lollipop on, so older versions keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(LogTags.getColorCompat(activity, R.color.colorAccent));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        mySelf.setSupportActionBar(toolbar);
        if (mySelf.getSupportActionBar() != null) {
            mySelf.getSupportActionBar().setTitle("");
            mySelf.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Load components
        cpfTextView = activity.findViewById(R.id.document_input_text);

        // The CPF field falls back to plain text input unless AppConfig.enabled is set and the
        // user's CPF mask setting is nonzero; only in that case does it keep the input type set by
        // the layout.
        if (AppConfig.enabled) {
            if (AppSession.getInstance().getUser().getSettings().getValidateCPFMask() == 0)
                    cpfTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            cpfTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        ImageView bannerImageView = activity.findViewById(R.id.bannerImageView);
        if (BannerController.isBannerEnabled()) {
            presenter = new BannerController(activity, bannerImageView);
            presenter.showOrFetchBanner();
        }

        photoView = activity.findViewById(R.id.document_photo_image_view);
        // Hidden until showImage has a photo; INVISIBLE, unlike GONE, still keeps its room in the
        // layout.
        photoView.setVisibility(View.INVISIBLE);
        photoView.setOnClickListener(optionPhotoClick);

        nameTextView = activity.findViewById(R.id.document_name_text_view);

        if (!AppConfig.enabled) {
            // Both hint strings carry a :document_name placeholder, which is replaced by the
            // session's getCpf value; AppConfig.enabled decides which string is used.
            cpfTextView.setHint(activity.getString(R.string.document_field_cpf_format).replace(":document_name", AppSession.getInstance().getCpf()));
        } else {
            cpfTextView.setHint(activity.getString(R.string.document_field_cpf).replace(":document_name", AppSession.getInstance().getCpf()));
        }

        emailTextView = activity.findViewById(R.id.document_email_text_view);
        emailTextView.setOnEditorActionListener(actionEmailNext);

        progressBar = activity.findViewById(R.id.document_progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(LogTags.getColorCompat(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        takePhotoButton = activity.findViewById(R.id.document_take_photo_image_button);
        takePhotoButton.setOnClickListener(optionPhotoClick);

        nextButton = activity.findViewById(R.id.document_next_button);
        nextButton.setRippleColor(LogTags.getColorCompat(activity, R.color.colorPrimaryDark));
        // The same listener serves the photo view, the take photo button and this button, so it
        // has to tell them apart by the clicked view.
        nextButton.setOnClickListener(optionPhotoClick);

        Animation animFadeIn = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_in);

        nextButton.startAnimation(animFadeIn);
    }

    public void release() {
        // Asks the banner to show or fetch again; does nothing when banners were disabled at
        // setup.
        if (presenter != null)
            presenter.showOrFetchBanner();
    }

    public void showImage(Bitmap bitmap) {
        // A null bitmap, or a call before setupViews, leaves the screen and the stored bitmap
        // unchanged.
        if (photoView != null && bitmap != null) {
            AppLogger.logVerbose(LogTags.getAppName(), "test 3.1");
            photoView.setImageBitmap(bitmap);
            photoView.setVisibility(View.VISIBLE);
            // The photo takes the place of the take photo button; tapping the photo still reaches
            // optionPhotoClick.
            takePhotoButton.setVisibility(View.INVISIBLE);
            this.bitmap = bitmap;
        }
    }

    public void showRetrySnackbar(String message, final Callable<Void> action) {
        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or its retry action is
        // tapped.
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.clRoot), message, Snackbar.LENGTH_INDEFINITE)
                .setAction(activity.getString(R.string.document_retry_button),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    action.call();
                                } catch (Exception ex) {
                                    AppLogger.logVerbose(LogTags.getAppName(), "Error call message " + ex.getLocalizedMessage());
                                }
                            }
                        });

        snackbar.setActionTextColor(LogTags.getColorCompat(activity, R.color.colorSnackbarAction));
        snackbar.show();
    }

    public void setLoading(boolean isLoading) {
        // While loading, the three inputs and the photo button are disabled and the next button is
        // hidden; passing false restores each of them.
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            nameTextView.setEnabled(false);
            cpfTextView.setEnabled(false);
            emailTextView.setEnabled(false);
            takePhotoButton.setEnabled(false);
            nextButton.hide();
        } else {
            progressBar.setVisibility(View.GONE);
            nameTextView.setEnabled(true);
            cpfTextView.setEnabled(true);
            emailTextView.setEnabled(true);
            takePhotoButton.setEnabled(true);
            nextButton.show();
        }
    }

    public void showMessage(String message) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.clRoot), message, Snackbar.LENGTH_LONG);
        // Messages over 40 characters get up to 10 lines instead of the snackbar's default line
        // limit.
        if (message.length() > 40) {
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setMaxLines(10);
            snackbar.setActionTextColor(LogTags.getColorCompat(activity, R.color.colorSnackbarAction));
        }
        snackbar.show();
    }
}
