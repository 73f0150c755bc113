/*
 * Reuses the registration layout, but its button starts a call flow through CallFlowController
 * instead of posting a form. onCreate styles the window and fields as the registration screen
 * does, creates the controller, registers this activity for its callbacks and logs in with fixed
 * arguments. A button click requests location permission, starts a call and logs both return
 * values. The login and call callbacks only write to the log. onDestroy stops the controller's
 * location updates.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.solranor.fsfpasb.R;

import java.util.ArrayList;
import java.util.Map;

import app.pickup.CallFlowController;
import app.pickup.CallListener;
import app.pickup.CallResultListener;

import util.ActivityHelper;
import util.AppUtils;
import util.SessionManager;

public class TestCallBackground extends Activity implements OnClickListener, CallResultListener, CallListener {

    private EditText nameField, emailField, documentField;
    private Button submitButton;
    private ProgressBar progressBar;

    private VideoView videoView;

    private LinearLayout logoLayout;
    private boolean videoEnabled;
    private boolean keyboardOpen = false;
    /**
     * Created in onCreate and used by onClick and onDestroy.
     */
    private CallFlowController callFlow;


    /**
     * Same looping background setup as the registration screen.
     */
    private void setupVideo() {
        videoView = findViewById(R.id.videoViewBG);
        videoView.setBackground(getResources().getDrawable(R.drawable.background));
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video_background_movie_2);
        videoView.setVideoURI(video);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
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
                // On any video error the setup is retried after 1000 ms, repeating without limit
                // until the player prepares.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupVideo();
                    }
                }, 1000);
                // True keeps VideoView from showing its own error dialog or calling a completion
                // listener.
                return true;
            }
        });

    }

    @Override
    public void onLoginFailed(int step, int type, String error) {
        // Step, type and message come from the controller and are only logged; the screen itself
        // does not change.
        Log.v("TesteFSFLibrary", "FSF Error login Step = " + step + " Type = " + type + " Msg = " + error);
    }

    @Override
    public void onLoginSucceeded() {
        Log.v("TesteFSFLibrary", " FSF Success login  ");
    }


    @Override
    public void onCallError(int code, String msg) {
        Log.v("TesteFSFLibrary", " Code = " + code + " - msg = " + msg);
    }

    @Override
    public void onClick(View v) {

        // The soft keyboard is hidden for any click before the view id is checked.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        switch (v.getId()) {
            case (R.id.bt_enviar):
                // The permission request runs before startCall. Both return codes are only logged,
                // so the call is attempted whatever the permission result is.
                int permissionResult =  callFlow.requestLocationPermission();
                int startResult = callFlow.startCall("5,9", true, -1);
                // The student listener is registered again after every call start; onCreate
                // already set it once.
                callFlow.setStudentListener(this);
                Log.v("TesteFSFLibrary", " Return = " + startResult + " - " + permissionResult);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.register);
        ImageView imageViewBG = findViewById(R.id.imageViewBG);
        // The same alpha-stripping hex check as registration: 0xFF111111 gives "111111" and
        // selects the login image.
        String backgroundColor = Integer.toHexString(AppUtils.getColor(TestCallBackground.this, R.color.ColorBackgroundLoginScreen) & 0x00ffffff);
        if (backgroundColor.equals("111111")) {
            imageViewBG.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.image_background_login));
            imageViewBG.setAlpha(1.0f);
            videoEnabled = false;
        } else {
            imageViewBG.setAlpha(1.0f);
            videoEnabled = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.BLACK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = this.getWindow();
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        View decorView = getWindow().getDecorView();
        int flag = View.SYSTEM_UI_FLAG_FULLSCREEN;
        // This replaces the flags set in the API 28 block, leaving fullscreen, stable layout,
        // layout fullscreen and immersive.
        decorView.setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

        nameField = findViewById(R.id.et_nome);
        documentField = findViewById(R.id.et_cpf);
        documentField.setHint(this.getString(R.string.tv_cpf).replace(":document_name", SessionManager.getInstance().getDocumentName()));
        emailField = findViewById(R.id.et_email);

        // The name, email and document fields are styled here but never read on this screen.
        documentField.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(AppUtils.getColor(this, R.color.progressBarTintColor), android.graphics.PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        submitButton = findViewById(R.id.bt_enviar);
        submitButton.setOnClickListener(this);

        if (!backgroundColor.equals("111111")) {
            emailField.setBackground(getResources().getDrawable(R.drawable.rounded_edittext_whitescreen));
            nameField.setBackground(getResources().getDrawable(R.drawable.rounded_edittext_whitescreen));
            documentField.setBackground(getResources().getDrawable(R.drawable.rounded_edittext_whitescreen));
        }
        logoLayout = findViewById(R.id.ll_popupLogo);
        // The logo is hidden when its background is the semi-transparent white 77ffffff.
        String logoLayoutBackgroundColor = Integer.toHexString(AppUtils.getColor(TestCallBackground.this, R.color.ColorBackgroundLogo)).toLowerCase();
        if (logoLayoutBackgroundColor.equals("77ffffff")) {
            logoLayout.setVisibility(View.GONE);
        }
        ActivityHelper.registerKeyboardListener(this, new ActivityHelper.KeyboardListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isVisible) {
                // The keyboardOpen guard limits margin changes to real open and close transitions.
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
                    // 40 dp in pixels at the system density, e.g. 120 px at density 3.0.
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
        // The controller is created in onCreate, so a click before this finishes would find
        // callFlow null; listeners are set before login so its callbacks are delivered.
        callFlow = new CallFlowController(this);
        callFlow.setResultListener(this);
        callFlow.setStudentListener(this);
        // Login uses fixed arguments. This class is the registered result listener, and its login
        // callbacks only log.
        callFlow.login("escolaExemplo", "00000000000", "1", "-13");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped only when video was enabled.
        if (videoEnabled) videoView.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates started through the controller are stopped when the activity is
        // destroyed, after the superclass teardown.
        callFlow.stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionManager sess = SessionManager.getInstance();
        // finish() does not end this method, so the video check below still runs.
        if (sess.isLoggedIn()) {
            finish();
        }
        if (videoEnabled) setupVideo();
    }

    @Override
    public void onCallSuccess(int code, ArrayList<Map> students) {

        // Only the code is logged; the students list is not read.
        Log.v("TesteFSFLibrary", " Code = " + code + " - msg = ");
    }
}
