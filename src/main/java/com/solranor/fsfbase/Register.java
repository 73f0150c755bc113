/*
 * Runs a registration screen that collects a name and an email, checks them locally, and posts
 * them to the server's guardian registration endpoint. onCreate styles the window and form from
 * colour resources and wires the submit button, the keyboard "send" action and a
 * keyboard-visibility listener. Those paths call validateFields and then sendRegistration.
 * sendRegistration locks the form, builds the URL and parameter lists in the shared fields, and
 * posts them. Its callback maps the returned code to a snackbar and unlocks the form, or on a
 * connection error clears the session and offers a retry. onResume closes the screen once the
 * session reports a login.
 */
package com.solranor.fsfbase;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solranor.fsfbase.beans.GetDefaultJSON;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

import util.ActivityHelper;
import app.util.VolleyRequest;
import util.AppUtils;
import app.util.DocumentValidator;
import app.core.ServerUrl;
import util.SessionManager;

public class Register extends Activity implements OnClickListener {

    private EditText nameField, emailField, documentField;
    private Button submitButton;
    private ProgressBar progressBar;

    /**
     * Parallel lists that buildParams rebuilds on every send: the name at each index labels the
     * value at the same index.
     */
    private ArrayList<String> paramValues, paramNames;
    /**
     * Assigned by buildRequestUrl just before each post, so it is empty until the first send.
     */
    private String requestUrl;
    private VideoView videoView;

    private LinearLayout logoLayout;
    /**
     * Gates setupVideo in onResume and stopPlayback in onPause; onCreate assigns it on both
     * branches of the background-colour check.
     */
    private boolean videoEnabled;
    /**
     * Holds the last keyboard state the listener acted on, so margins change only on a real open
     * or close transition and not when the same state is reported again.
     */
    private boolean keyboardOpen = false;


    /**
     * Checks run in order: name present, email present, email format. The first failure shows its
     * snackbar and returns false, so only one message appears at a time. Only length is tested, so
     * a name of one space passes. The document field is never checked.
     */
    private boolean validateFields() {
        if (nameField.getText().toString().length() < 1) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_fill_name), Snackbar.LENGTH_LONG);
            TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
            text.setTextColor(Color.WHITE);
            snackbar.show();
            return false;
        }
        if (emailField.getText().toString().length() < 1) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_fill_email), Snackbar.LENGTH_LONG);
            TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
            text.setTextColor(Color.WHITE);
            snackbar.show();
            return false;
        }
        // Reached only with a non-empty email, so the validator never receives an empty string.
        if (!DocumentValidator.isValidEmail(emailField.getText().toString())) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_email_invalid), Snackbar.LENGTH_LONG);
            TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
            text.setTextColor(Color.WHITE);
            snackbar.show();
            return false;
        }
        return true;
    }

    private void sendRegistration() {
        // Hiding the button and disabling the fields blocks a second submit while a request is in
        // flight; both onSuccess and onError undo all four changes.
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.INVISIBLE);
        nameField.setEnabled(false);
        documentField.setEnabled(false);
        emailField.setEnabled(false);
        // The URL and parameters are rebuilt from the current field text on every call, so a retry
        // sends whatever the user has edited since.
        buildRequestUrl();
        buildParams();
        VolleyRequest request = new VolleyRequest(this);
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onStart() {
                Log.i(AppUtils.tag(), "Inicio da Conexao!");
            }

            @Override
            public void onSuccess(String response) {
                Log.i(AppUtils.tag(), "Conexao = " + response);
                Log.i(AppUtils.tag(), response);
                Gson gson = new Gson();
                GetDefaultJSON json = null;
                try {
                    json = gson.fromJson(response, GetDefaultJSON.class);
                } catch (JsonParseException e) {
                    Log.v(AppUtils.tag(), e.toString());
                }
                // An empty, malformed or info-less body counts as the unknown error (-99).
                int returnID = json == null || json.getInfoReturn() == null ? -99 : json.getInfoReturn().getReturnID();
                Log.v(AppUtils.tag(), "Return " + returnID);
                // The branches map codes to messages: -99 unknown error, 1 registered, -1 user
                // already exists, -2 or -3 no guardian. Any other code shows nothing, though the
                // form is still unlocked below.
                if (returnID == -99) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_unknown_error_tryagain), Snackbar.LENGTH_LONG);
                    TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
                    text.setTextColor(Color.WHITE);
                    snackbar.show();
                } else if (returnID ==  1) {
                    // The success snackbar stays until the user taps OK, and that action finishes
                    // the activity. The message may run up to ten lines.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_register), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.bt_ok), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
                    text.setMaxLines(10);
                    snackbar.setActionTextColor(AppUtils.getColor(Register.this, R.color.ColorTextSnackBarButton));
                    snackbar.show();
                } else if (returnID == -1) {
                    // The ":document_name" placeholder in the message is replaced with the
                    // document name held by the session; the OK action only dismisses.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_user_already_exist).replace(":document_name", SessionManager.getInstance().getDocumentName()), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.bt_ok), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
                    text.setMaxLines(10);
                    snackbar.setActionTextColor(AppUtils.getColor(Register.this, R.color.ColorTextSnackBarButton));
                    snackbar.show();
                } else if (returnID == -2 || returnID == -3) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_no_guardian), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.bt_ok), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
                    text.setTextColor(Color.WHITE);
                    text.setMaxLines(10);
                    snackbar.setActionTextColor(AppUtils.getColor(Register.this, R.color.ColorTextSnackBarButton));
                    snackbar.show();
                }
                // This runs after every branch, including success, so the form is usable again
                // while the indefinite success snackbar waits for OK.
                progressBar.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                nameField.setEnabled(true);
                documentField.setEnabled(true);
                emailField.setEnabled(true);

            }

            @Override
            public void onError(int responseCode, VolleyError error) {
                progressBar.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                nameField.setEnabled(true);
                documentField.setEnabled(true);
                emailField.setEnabled(true);
                SessionManager sess = SessionManager.getInstance();
                sess.clearSession();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_erro_conectar), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.tv_erro_conectar_tentar_novamente), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying checks the fields again, as they may have been edited since.
                        if (validateFields()) {
                            sendRegistration();
                        }
                    }
                });
                TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
                text.setTextColor(Color.WHITE);
                snackbar.setActionTextColor(AppUtils.getColor(Register.this, R.color.ColorTextSnackBarButton));
                snackbar.show();
            }
        });
        // Posts the parallel lists built above; the listener was attached to this request before
        // the call.
        request.post(requestUrl, paramValues, paramNames);
    }

    /**
     * Order is name, document, email. The document field is hidden in onCreate but is still read,
     * so its current text is sent.
     */
    private void buildParams() {
        paramValues = new ArrayList<>();
        paramNames = new ArrayList<>();
        paramValues.add(nameField.getText().toString());
        paramNames.add("name");
        // Dots and hyphens are stripped, e.g. "1.2-3" becomes "123"; other characters pass through
        // unchanged.
        String doc = documentField.getText().toString().replace(".", "").replace("-", "");
        paramValues.add(doc);
        paramNames.add("document");
        paramValues.add(emailField.getText().toString());
        paramNames.add("email");

    }

    private void buildRequestUrl() {
        // The path is appended to the base URL as-is, with no separator added.
        requestUrl = ServerUrl.getBaseUrl(getBaseContext()) + "v1/guardian/registerGuardian";
    }

    private void setupVideo() {
        videoView = findViewById(R.id.videoViewBG);
        // This drawable stays visible behind the video until the player is prepared; onPrepared
        // then makes the view transparent.
        videoView.setBackground(getResources().getDrawable(R.drawable.background));
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video_background_movie_2);
        videoView.setVideoURI(video);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the prepared player, so the clip restarts by itself instead of
                // ending.
                mp.setLooping(true);
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
                videoView.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.v(AppUtils.tag(), "Error loading Video = " + what + " " + extra);
                // After any playback error, setup is retried every 1000 ms with no limit. Each
                // retry re-reads the view and re-registers both listeners.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupVideo();
                    }
                }, 1000);
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls a completion listener.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {

        // The soft keyboard is hidden for any click, before the view id is checked.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        switch (v.getId()) {

            // Only the submit button acts; it runs the same validate-then-send path as the
            // keyboard send action.
            case (R.id.bt_enviar):
                if (validateFields()) {
                    sendRegistration();
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        ImageView imageViewBG = findViewById(R.id.imageViewBG);
        // Masking drops the alpha byte before converting to hex: 0xFF111111 becomes 0x111111,
        // which is "111111". Because toHexString adds no leading zeros, 0xFF000000 gives just "0".
        String backgroundColor = Integer.toHexString(AppUtils.getColor(Register.this, R.color.ColorBackgroundLoginScreen) & 0x00ffffff);
        if (backgroundColor.equals("111111")) {
            // Only the "111111" background colour loads the login image; both branches keep full
            // opacity.
            imageViewBG.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.image_background_login));
            imageViewBG.setAlpha(1.0f);
            videoEnabled = false;
        } else {
            imageViewBG.setAlpha(1.0f);
            videoEnabled = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Status-bar colour needs API 21, hence the version check.
            window.setStatusBarColor(Color.BLACK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = this.getWindow();
            // From API 28, content may extend into the display cutout on the short edges.
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        View decorView = getWindow().getDecorView();
        int flag = View.SYSTEM_UI_FLAG_FULLSCREEN;
        // setSystemUiVisibility replaces the whole flag set, so after this call the flags are
        // fullscreen, stable layout, layout fullscreen and immersive.
        decorView.setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

        nameField = findViewById(R.id.et_nome);
        documentField = findViewById(R.id.et_cpf);
        // The hint takes its ":document_name" placeholder from the session, as the "user exists"
        // message does.
        documentField.setHint(getString(R.string.tv_cpf).replace(":document_name", SessionManager.getInstance().getDocumentName()));
        emailField = findViewById(R.id.et_email);

        documentField.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        // SRC_IN tints the spinner drawable with the resource colour while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(AppUtils.getColor(this, R.color.progressBarTintColor), android.graphics.PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        submitButton = findViewById(R.id.bt_enviar);
        submitButton.setOnClickListener(this);

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard send action runs the same validate-then-send path as the button.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (validateFields()) {
                        sendRegistration();
                    }
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // still runs.
                return false;
            }
        });
        // Any background other than "111111" gives all three fields the rounded white-screen
        // style.
        if (!backgroundColor.equals("111111")) {
            emailField.setBackground(getResources().getDrawable(R.drawable.rounded_edittext_whitescreen));
            nameField.setBackground(getResources().getDrawable(R.drawable.rounded_edittext_whitescreen));
            documentField.setBackground(getResources().getDrawable(R.drawable.rounded_edittext_whitescreen));
        }
        logoLayout = findViewById(R.id.ll_popupLogo);
        // The full ARGB value, alpha included, is compared, so the logo hides only for that exact
        // translucent colour.
        String logoLayoutBackgroundColor = Integer.toHexString(AppUtils.getColor(Register.this, R.color.ColorBackgroundLogo)).toLowerCase();
        if (logoLayoutBackgroundColor.equals("77ffffff")) {
            logoLayout.setVisibility(View.GONE);
        }
        ActivityHelper.registerKeyboardListener(this, new ActivityHelper.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isVisible) {
                // When the keyboard opens, the logo's top margin and the form's bottom margin drop
                // to zero, freeing vertical space.
                if (isVisible && !keyboardOpen) {
                    keyboardOpen = true;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoLayout.getLayoutParams();
                    params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
                    logoLayout.setLayoutParams(params);
                    LinearLayout layoutDados = findViewById(R.id.ll_popupEdit);
                    LinearLayout.LayoutParams paramsEdit = (LinearLayout.LayoutParams) layoutDados.getLayoutParams();
                    paramsEdit.setMargins(paramsEdit.leftMargin, paramsEdit.topMargin, paramsEdit.rightMargin, 0);
                    layoutDados.setLayoutParams(paramsEdit);
                } else if (!isVisible && keyboardOpen) {
                    keyboardOpen = false;
                    // 40 dp is converted with the system display density: at density 2.0 this is
                    // 80 px, at 2.75 it is 110 px. Closing the keyboard restores 40 dp, whatever
                    // the layout's first margin was.
                    int valueInPx = (int) (40 * getResources().getSystem().getDisplayMetrics().density);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) logoLayout.getLayoutParams();
                    params.setMargins(params.leftMargin, valueInPx, params.rightMargin, params.bottomMargin);
                    logoLayout.setLayoutParams(params);
                    LinearLayout layoutDados = findViewById(R.id.ll_popupEdit);
                    LinearLayout.LayoutParams paramsEdit = (LinearLayout.LayoutParams) layoutDados.getLayoutParams();
                    paramsEdit.setMargins(paramsEdit.leftMargin, paramsEdit.topMargin, paramsEdit.rightMargin, valueInPx);
                    layoutDados.setLayoutParams(paramsEdit);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped only when video was enabled.
        if (videoEnabled) videoView.stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionManager sess = SessionManager.getInstance();
        // finish() does not return early, so the video check below still runs on a screen that is
        // closing.
        if (sess.isLoggedIn()) {
            finish();
        }
        if (videoEnabled) setupVideo();
    }
}
