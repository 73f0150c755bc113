/*
 * Runs a login screen whose fields change with a login mode and account type read from
 * SessionManager and with the activity's own loginState step. User actions (button taps, the
 * keyboard Send key, an OAuth web page redirect and SMS consent results) call methods on a
 * LoginFlow presenter and switch the screen into a loading state. The presenter answers through
 * the LoginCallback methods, which either move loginState forward or show a Snackbar, and then
 * call refreshLoginViews to redraw and re-enable the form for the current step. onCreate builds
 * the presenter before reading its deep-link action, and onResume asks the presenter for the login
 * state each time the screen returns.
 */
package com.solranor.fsfbase.View;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.snackbar.Snackbar;
import com.hbb20.CountryCodePicker;
import com.solranor.applink.AppLinkApplication;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.beans.GetForgetPasswordJson;
import com.solranor.fsfbase.util.FontAwesomeTextView;
import com.solranor.fsfpasb.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.login.LoginFlow;
import app.pickup.CallFlowController;

import app.core.AppLogger;
import app.core.ServerUrl;

import util.ActivityHelper;
import util.AppPreferences;
import util.AppUtils;
import util.SessionManager;

public class Login extends Activity implements View.OnClickListener, LoginFlow.LoginCallback
{

    /**
     * Container of the change-school button; showLoadingState hides it with INVISIBLE, so it keeps
     * its space in the layout.
     */
    public LinearLayout ll_popupBtChange;
    /**
     * Bound to R.id.svDados, the same view every Snackbar in this class anchors to. It is hidden
     * while a request runs and shown again by refreshLoginViews or the result callbacks.
     */
    public LinearLayout ll_popupEdit;
    private EditText etEmail;
    private TextView lblEmail;
    private TextView lblPhone;
    private TextView lblPassword;
    /**
     * Holds a password, an e-mail code or an SMS code depending on loginState; every submission
     * path reads the secret from this one field.
     */
    private EditText etPassword;
    /**
     * Registered with ccp in onCreate, so ccp.getFullNumber returns the picked country code joined
     * with the digits typed here.
     */
    private EditText etPhone;
	private Button btLogin;
	/**
	 * Bound to bt_esqueceu_senha. It sends a forgot-password request, or for account type 3
	 * re-runs the account check; its text and visibility are set per step in refreshLoginViews.
	 */
	private Button btChange;
	/**
	 * Shares one branch in onClick with btChangePhone; both step loginState back and forth between
	 * the e-mail and phone entry paths.
	 */
	private Button btEnterWithOther;
	private Button btSendSMSAgain;
	private Button btChangePhone;
	private FontAwesomeTextView btnChangeSecureText;
    private ProgressBar progressBar;
    private CountryCodePicker ccp;
    private VideoView videoView;
    /**
     * Gates playVideoBackground in onResume and stopPlayback in onPause; onCreate sets it to false
     * on both branches of the background-color check.
     */
    private boolean hasVideoBackground;
    /**
     * Created at the start of onCreate; onPause still checks it for null before use.
     */
    private LoginFlow presenter;
    private LinearLayout llPopupLogo;
    /**
     * True while the keyboard-up margins are applied, so adjustPopupMargins changes the layout
     * only once per keyboard show or hide even if the listener reports the same state again.
     */
    private boolean layoutAdjusted = false;
    // SMS login mode: 0 e-mail/password, 1 phone number, 2 SMS code.
    // Account type 3: 0 e-mail, 1 password, 2 e-mail code, 3 phone number, 4 SMS code, 5 password after phone.
    private int loginState = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy under the same SDK check, which keeps
     * the two calls paired.
     */
    BroadcastReceiver smsReceiver;
    private LinearLayout llButtonLayers;
    /**
     * Overlay holding the OAuth WebView; the close button, a captured token and the back key each
     * hide it.
     */
    private RelativeLayout llOAuthLogin;
    private WebView webViewOAuthLogin;

    /**
     * Recolors a background drawable in place for the three drawable types it knows; any other
     * drawable type is left unchanged.
     */
    private void setDrawableColor(Drawable drawable, int color) {
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable)drawable).getPaint().setColor(color);
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable)drawable).setColor(color);
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable)drawable).setColor(color);
        }
    }

	@Override
	public void onClick(View v) 
	{
        // Any tap first dismisses the soft keyboard from whichever view has focus; with no focused
        // view this step is skipped.
        View viewFocus = getCurrentFocus();
        if (viewFocus!=null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
        }
        switch (v.getId()){
            case R.id.btnCloseOAuth:
                llOAuthLogin.setVisibility(View.GONE);
                break;
            // The OAuth settings and URL are applied again on every tap, so each opening reloads
            // the login page from SessionManager.getOAuth2Url.
            case R.id.llButtonLayers:
                setupOAuthWebView();
                llOAuthLogin.setVisibility(View.VISIBLE);
                break;
            // Both buttons toggle the entry path. In login mode 1: 0 goes to 1 (with a
            // phone-number hint request), 1 goes to 0, and 2 goes to 1. Otherwise: 0 goes to 3, 1
            // or 2 goes to 0, 3 goes to 0, and 4 or 5 goes to 3. For example, in mode 0 a tap in
            // state 4 (SMS code) returns to state 3 (phone entry). Fields are cleared only where
            // shown, and refreshLoginViews then redraws the form.
            case R.id.bt_EnterWithOther:
            case R.id.bt_ChangePhone:
                switch (SessionManager.getInstance().getLoginMode()){
                    case 1:
                        switch (loginState){
                            case 0:
                                loginState=1;
                                // Request code 787978 comes back to onActivityResult, which writes
                                // the chosen credential id into ccp as the full phone number.
                                presenter.requestPhoneHint(this, 787978);
                                etEmail.setText("");
                                etPhone.setText("");
                                break;
                            case 1:
                                loginState=0;
                                break;
                            case 2:
                                loginState=1;
                                break;
                        }
                        break;
                    default:
                        switch (loginState){
                            case 0:
                                loginState=3;
                                etEmail.setText("");
                                etPhone.setText("");
                                break;
                            case 1:
                            case 2:
                                loginState=0;
                                break;
                            case 3:
                                loginState=0;
                                etEmail.setText("");
                                etPhone.setText("");
                                break;
                            case 4:
                                loginState=3;
                                break;
                            case 5:
                                loginState=3;
                                break;
                        }
                    break;
                }
                refreshLoginViews();
				break;
			// Clears the selected school and logs out before opening ChooseSchool with request
			// code 886326; a RESULT_OK reply resets loginState to 0 in onActivityResult.
			case R.id.bt_changeStudent:
		        SessionManager.getInstance().setSelectedSchool("");
		        presenter.logoutUser();
		        if (AppLinkApplication.getInstance() != null) {
		            AppLinkApplication.getInstance().setChoosingSchool(true);
		        }
				startActivityForResult(new Intent(this, ChooseSchool.class), 886326);
				break;
			// Account type 3 reuses the account check from submitLoginRequest, which sends the
			// e-mail in state 0 and the formatted phone in any other state. Other account types
			// need a non-empty e-mail. An empty one shows a Snackbar whose action calls
			// resendPasswordEmail, and it returns before the loading state so the form stays
			// usable.
			case R.id.bt_esqueceu_senha:
                if (SessionManager.getInstance().getAccountType() == 3) {
                    submitLoginRequest();
                }else{
                    if(etEmail.getText().toString().equals("")) {
                        Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_fill_email_user), Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.tv_erro_conectar_tentar_novamente), this::resendPasswordEmail);
                        ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                        snack.setActionTextColor(AppUtils.getColor(this, R.color.ColorTextSnackBarButton));
                        snack.show();
                        return;
                    }else{
                        presenter.forgotPassword(etEmail.getText().toString());
                    }
                }
                // Reached only after a request has been sent; the matching callback ends the
                // loading state through refreshLoginViews.
                showLoadingState();
				break;
			case R.id.bt_login:
                attemptLogin();
				break;
		}

	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
        // The presenter and its callback must exist before handleDeepLink runs, and before any
        // later step that can trigger a callback.
        presenter = new LoginFlow(this);
        presenter.setCallback(this);

        // The returned action picks the initial screen in the branch further down; values other
        // than 1 to 4 leave the layout as inflated.
        int pageAction = presenter.handleDeepLink();

        ImageView imageViewBG = (ImageView) findViewById(R.id.imageViewBG);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.BLACK);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // The color's alpha byte is masked off and the rest turned into hex without leading zeros,
        // so 0xFF111111 gives "111111". Only that value loads the background image; the same
        // string later picks the edit-text backgrounds.
        String strColor = Integer.toHexString(AppUtils.getColor(this, R.color.ColorBackgroundLoginScreen) & 0x00ffffff);

        if (strColor.equals("111111")) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.image_background_login);
            imageViewBG.setImageDrawable(drawable);
            imageViewBG.setAlpha(1.00f);
            hasVideoBackground=false;
        } else {
            imageViewBG.setAlpha(1.00f);
            hasVideoBackground=false;
        }

        // Launching from a notification with tpNotificacao set to 1 marks the session as opened
        // from a notification.
        checkNotificationExtra(getIntent());

        // Also reapplied on every keyboard show or hide through adjustPopupMargins.
        hideSystemUi();

        ll_popupEdit = (LinearLayout) findViewById(R.id.svDados);

        // Restores the last e-mail saved under "emailLogin"; an empty stored value leaves the
        // field as inflated.
        AppPreferences prefs = new AppPreferences();
        String lastEmail = prefs.getValue("emailLogin",this);
        etEmail = (EditText) findViewById(R.id.et_email);
        etEmail.setOnEditorActionListener(this::onEmailEditorAction);
        if(!lastEmail.equals(""))
            etEmail.setText(lastEmail);

        lblPassword = (TextView) findViewById(R.id.lblPassword);
        lblEmail = (TextView) findViewById(R.id.lblEmail);
        lblPhone = (TextView) findViewById(R.id.lblPhone);


		etPassword = (EditText) findViewById(R.id.et_senha);
        etPassword.setOnEditorActionListener(this::onPasswordEditorAction);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPhone.setOnEditorActionListener(this::onPhoneEditorAction);
        // Links the phone field to the picker, so ccp.getFullNumber and ccp.setFullNumber read and
        // write through both views.
        ccp.registerCarrierNumberEditText( etPhone );
        etPhone.setInputType( InputType.TYPE_CLASS_NUMBER );
        // Only digits, space, dash, dot, parentheses and plus can be typed; formatPhoneNumber
        // later removes spaces, parentheses and dashes.
        etPhone.setKeyListener(DigitsKeyListener.getInstance("0123456789 -.()+"));
        if(!strColor.equals("111111")) {
            etEmail.setBackground(this.getResources().getDrawable( R.drawable.rounded_edittext_whitescreen ));
            etPhone.setBackground(this.getResources().getDrawable( R.drawable.rounded_edittext_whitescreen ));
            etPassword.setBackground(this.getResources().getDrawable( R.drawable.rounded_edittext_whitescreen ));
        }

        llPopupLogo = (LinearLayout) findViewById(R.id.ll_popupLogo);

		// Unlike the background check, the alpha byte is kept here, so a logo color of 0x77FFFFFF
		// yields "77ffffff" and hides the logo container.
		String strColorLogo = Integer.toHexString(AppUtils.getColor(this, R.color.ColorBackgroundLogo));

        if (strColorLogo.equalsIgnoreCase("77ffffff")) {
            llPopupLogo.setVisibility(View.GONE);
        }

        btLogin = (Button) findViewById(R.id.bt_login);
		btLogin.setOnClickListener(this);

		ll_popupBtChange = (LinearLayout) findViewById(R.id.popupBtChange);

		((Button) findViewById(R.id.bt_changeStudent)).setVisibility(View.INVISIBLE);

        btChange = (Button) findViewById(R.id.bt_esqueceu_senha);
		btChange.setOnClickListener(this);

        btnChangeSecureText = (FontAwesomeTextView) findViewById(R.id.btnChangeSecureText);
        btnChangeSecureText.setOnClickListener(this::togglePasswordVisibility);

        btSendSMSAgain = (Button) findViewById(R.id.bt_SendSMSAgain);
        btSendSMSAgain.setOnClickListener(this::resendSms);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(AppUtils.getColor(this, R.color.progressBarTintColor), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        btEnterWithOther = (Button) findViewById(R.id.bt_EnterWithOther);
        btEnterWithOther.setOnClickListener(this);

        btChangePhone = (Button) findViewById(R.id.bt_ChangePhone);
        btChangePhone.setOnClickListener(this);

        // Stays hidden until refreshLoginViews shows it on the plain e-mail and password form when
        // the OAuth2 type is 1.
        llButtonLayers = (LinearLayout) findViewById(R.id.llButtonLayers);
        llButtonLayers.setOnClickListener(this);
        llButtonLayers.setVisibility(View.GONE);

        ((Button) findViewById(R.id.btnCloseOAuth)).setOnClickListener(this);

        llOAuthLogin = (RelativeLayout) findViewById(R.id.llOAuthLogin);
        llOAuthLogin.setVisibility(View.GONE);
        webViewOAuthLogin = (WebView) findViewById(R.id.webViewOAuthLogin);

        // On Android P and later, the window is asked to lay out into a display cutout along the
        // short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Action 1 hides the form and shows the loading state without drawing any step. Action 4
        // offers the tutorial and the driver warning. Action 3 opens ChooseSchool unless the
        // tutorial was just started. Action 2 shows only the warning. Actions 2 to 4 then call
        // refreshLoginViews to draw the current step.
        if (pageAction==1){
            ll_popupEdit.setVisibility(View.INVISIBLE);
            showLoadingState();
        }else if (pageAction==4){
            showTutorialIfFirstRun();
            showDriverWarning();
            refreshLoginViews();
        } else  if (pageAction==3){
            if (!showTutorialIfFirstRun()) {
                startActivityForResult(new Intent(this, ChooseSchool.class), 886326);
            }
            showDriverWarning();
            refreshLoginViews();
        } else if (pageAction==2) {
            showDriverWarning();
            refreshLoginViews();
        }

        // The listener reports keyboard visibility, and adjustPopupMargins reshapes the layout for
        // it.
        ActivityHelper.registerKeyboardListener(this, this::adjustPopupMargins);

        // Handles SMS Retriever broadcasts. On SUCCESS it compares the broadcast's package with
        // this app's package and, when they match, starts the consent intent with request code
        // 787979. onActivityResult then extracts the code and submits it. TIMEOUT is only logged,
        // and other statuses are ignored.
        smsReceiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
					Bundle extras = intent.getExtras();
					Status smsRetrieverStatus = (Status)extras.get(SmsRetriever.EXTRA_STATUS);

					int statusCode = smsRetrieverStatus.getStatusCode();
					switch (smsRetrieverStatus.getStatusCode()) {
						case CommonStatusCodes.SUCCESS:
							String messageSender = Login.this.getApplicationContext().getPackageName();
							String ourSender = intent.getPackage();

							if (ourSender.equals(messageSender)){
								// Ask the user for consent to read the SMS
								Intent messageIntent = (Intent)extras.get(SmsRetriever.EXTRA_CONSENT_INTENT);
								startActivityForResult(messageIntent, 787979);
							}
							break;
						case CommonStatusCodes.TIMEOUT:
							Log.v(AppUtils.getLogTag(), statusCode+" = TimeOut");
							// Waiting for SMS timed out
							break;
					}

			    }
			};
        // Registered with SmsRetriever.SEND_PERMISSION, so only a sender holding that permission
        // can deliver the broadcast; this happens only on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null, 0);
	}

    /**
     * Configures the overlay WebView, loads the OAuth URL from SessionManager and installs a
     * client that watches each navigation for the returned authorization code.
     */
    private void setupOAuthWebView() {
        webViewOAuthLogin.getSettings().setBuiltInZoomControls(false);
        webViewOAuthLogin.getSettings().setAllowFileAccess(false);
        webViewOAuthLogin.getSettings().setAllowContentAccess(true);
        webViewOAuthLogin.getSettings().setDomStorageEnabled(true);
        webViewOAuthLogin.getSettings().setJavaScriptEnabled(true);
        webViewOAuthLogin.getSettings().setTextZoom(100);
        webViewOAuthLogin.getSettings().setPluginState(WebSettings.PluginState.ON);
        webViewOAuthLogin.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webViewOAuthLogin.loadUrl(SessionManager.getInstance().getOAuth2Url());
        webViewOAuthLogin.setVisibility(View.VISIBLE);
        webViewOAuthLogin.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                AppLogger.log("TAG", "onLoadResource");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppLogger.log("TAG", "onPageFinished");
            }
            // A navigation is captured when its host is the OAuth host or one of its subdomains,
            // the URL lacks "mainsite", and a "code" query parameter is present. For example, a
            // redirect ending in "?code=abc" hides the overlay, logs in with "abc" and returns
            // true so the WebView does not load it. Every other URL returns false and loads
            // normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                boolean isOAuthHost = host != null
                        && (host.equalsIgnoreCase("oauth-login.example")
                            || host.toLowerCase(Locale.ROOT).endsWith(".oauth-login.example"));
                if (isOAuthHost&&(!url.contains("mainsite"))){
                    String strToken = uri.getQueryParameter("code");
                    if (strToken != null) {
                        llOAuthLogin.setVisibility(View.GONE);
                        presenter.loginWithToken(strToken);
                        showLoadingState();
                        return true;
                    }
                }
                return false;
            }

        });
    }

    /**
     * The dialog appears only while the presenter reports the warning as pending; pressing agree
     * records it through onDriverWarningAgree.
     */
    private void showDriverWarning(){
        if (presenter.isDriverWarningPending()){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.FSFAlertDialogTheme);
            builder.setTitle(getString(R.string.tv_warning));
            builder.setMessage(getString(R.string.tv_driver_warning));

            builder.setPositiveButton(getString(R.string.bt_agree), this::onDriverWarningAgree);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Starts the tutorial only when there is no app token, the "tutorial1" preference in
     * "loadInfo" is still "0", and the SDK is Lollipop or later. It then stores "1" so the
     * tutorial starts once. Returning true lets the deep-link action 3 path skip opening
     * ChooseSchool.
     */
    private boolean showTutorialIfFirstRun() {
        AppPreferences prefsLoadInfo = new AppPreferences();
        if ((SessionManager.getInstance().getAppToken().equals(""))&&(prefsLoadInfo.getPref(this, "loadInfo", "tutorial1", "0").equals("0"))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                CallFlowController controller = new CallFlowController( this );
                controller.startTutorial(this,false,false,0,false,886327);
                prefsLoadInfo.setPref(this, "loadInfo", "tutorial1", "1");
                return true;
            }
        }
        return false;
    }

    /**
     * Public so it can be called from onResume's state-1 case and from the network-error branch of
     * onLoginResult.
     */
    public void showTokenError(){
        Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_msg_token_error), Snackbar.LENGTH_LONG);
        ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snack.show();
    }

    private static void onRetryClick(View view) {

    }

    /**
     * Marks the warning as shown in the presenter before closing, so showDriverWarning does not
     * show it again while it is no longer pending.
     */
    private void onDriverWarningAgree(DialogInterface dialogInterface, int i) {
        presenter.markDriverWarningShown();
        dialogInterface.dismiss();
    }


    /**
     * Looping keeps the background moving. Clearing the background color to 0 removes the
     * placeholder drawable set in playVideoBackground so the video shows through.
     */
    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        // We can start video playing
        mediaPlayer.setLooping(true);
        videoView.setVisibility(View.VISIBLE);
        videoView.start();
        videoView.setBackgroundColor(0);
    }


    /**
     * Schedules playVideoBackground again after 1000 ms on a Handler bound to the current thread.
     * Returning true marks the error as handled, so MediaPlayer does not go on to report
     * completion.
     */
    private boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        // Occurs when an video file could not be played
        Log.v(AppUtils.getLogTag(), "Error loading Video = "+what+" "+extra);
        final Handler handler = new Handler();
        handler.postDelayed(Login.this::playVideoBackground, 1000);
        return true;
    }

	/**
	 * A missing extras bundle or a missing key counts as 0 and leaves the flag unchanged.
	 */
	private void checkNotificationExtra(Intent intent) {
		if (intent.getExtras() != null && intent.getExtras().getInt("tpNotificacao", 0) == 1) {
			SessionManager.getInstance().setNotificationOpen(true);
		}
	}

    /**
     * Hides the form and buttons, shows the spinner and disables every input. Only
     * refreshLoginViews undoes this, re-enabling fields according to the current step.
     */
    public void showLoadingState() {
        ll_popupEdit.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        btLogin.setVisibility(View.INVISIBLE);
        ll_popupBtChange.setVisibility(View.INVISIBLE);
        btChange.setVisibility(View.INVISIBLE);
        etPassword.setEnabled(false);
        btnChangeSecureText.setEnabled(false);
        etEmail.setEnabled(false);
        etPhone.setEnabled(false);
        ccp.setEnabled(false);
    }

    /**
     * Checks only the field that the current step will submit and stops at the first empty one
     * with a Snackbar. Mode 1 checks the phone in state 1 and the code in state 2, and passes
     * state 0. Account type 3 checks the e-mail in state 0, the phone in state 3, and the password
     * field in states 1, 2, 4 and 5. Other accounts need both e-mail and password.
     */
    private boolean validateFields() {
        if ((SessionManager.getInstance().getLoginMode()==1)) {
            if (loginState == 1) {
                if (etPhone.getText().length() <= 0) {
                    Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.login_fillPhone), Snackbar.LENGTH_LONG);
                    ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snack.show();
                    return false;
                }
            } else if (loginState == 2) {
                if (etPassword.getText().length() <= 0) {
                    Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.login_fillCode), Snackbar.LENGTH_LONG);
                    ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snack.show();
                    return false;
                }
            }
        }else{
            if (SessionManager.getInstance().getAccountType() == 3) {
                switch (loginState) {
                    case 0:
                        if (etEmail.getText().length() <= 0) {
                            Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_fill_email_user), Snackbar.LENGTH_LONG);
                            ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                            snack.show();
                            return false;
                        }
                    break;
                    case 3:
                        if (etPhone.getText().length() <= 0) {
                            Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.login_fillPhone), Snackbar.LENGTH_LONG);
                            ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                            snack.show();
                            return false;
                        }
                    break;
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                        if (etPassword.getText().length() <= 0) {
                            Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.login_fillCode), Snackbar.LENGTH_LONG);
                            ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                            snack.show();
                            return false;
                        }
                    break;
                }
            }
            else {
                if (etEmail.getText().length() <= 0) {
                    Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_fill_email_user), Snackbar.LENGTH_LONG);
                    ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snack.show();
                    return false;
                }
                if (etPassword.getText().length() <= 0) {
                    Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_fill_password), Snackbar.LENGTH_LONG);
                    ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                    snack.show();
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * The Send key on the phone field submits only for account type 3; for other accounts it just
     * hides the keyboard. Returning true consumes the action, and any other action returns false
     * to allow default handling.
     */
    private boolean onPhoneEditorAction(TextView ignored, int actionId, KeyEvent keyEvent) {
        boolean didComplete = false;

        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (SessionManager.getInstance().getAccountType() == 3) {
                attemptLogin();
            }
            InputMethodManager inputManager = (InputMethodManager) this.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
            didComplete = true;
        }

        return didComplete;
    }

    /**
     * The Send key on the password field submits in every mode, because this field is the last
     * entry of each step that shows it.
     */
    private boolean onPasswordEditorAction(TextView ignored, int actionId, KeyEvent keyEvent) {
        boolean didComplete = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            attemptLogin();
            InputMethodManager inputManager = (InputMethodManager) this.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
            didComplete = true;
        }
        return didComplete;
    }

    /**
     * The Send key on the e-mail field submits only for account type 3, where the e-mail alone
     * starts the account check.
     */
    private boolean onEmailEditorAction(TextView ignored, int actionId, KeyEvent keyEvent) {
        boolean didComplete = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (SessionManager.getInstance().getAccountType() == 3) {
                attemptLogin();
            }
            InputMethodManager inputManager = (InputMethodManager) this.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
            didComplete = true;
        }
        return didComplete;
    }

    /**
     * Removes spaces, parentheses and dashes, then prepends "55"; other characters are kept as
     * typed. For example, "(11) 9999-0000" becomes "551199990000".
     */
    private String formatPhoneNumber(String phone) {
        return "55"+phone
                .replace(" ","")
				.replace("(","")
				.replace(")","")
                .replace("-","");
    }

    /**
     * Validation runs first and aborts on a missing field. Mode 1 sends the SMS in state 1 and
     * submits the number with the code in state 2; any state other than 0 stops there. Account
     * type 3 sends states 0 and 3 to the account check. States 2 and 4 log in by code, and states
     * 4 and 5 use the formatted phone as the username. For example, state 4 with "(11) 9999-0000"
     * and code "123456" submits ("551199990000", "123456", true, false).
     */
    private void attemptLogin() {
        if (!validateFields()) {
            return;
        }

        switch (SessionManager.getInstance().getLoginMode()){
            case 1:
        		if ((loginState==1)){
                    // The full number from ccp carries the picked country code, unlike
                    // formatPhoneNumber's fixed prefix used by the other account paths.
                    presenter.sendSmsLogin(ccp.getFullNumber());
                    showLoadingState();
                    return;
                }else
                if (loginState==2)
                {
                    presenter.submitCredentials(ccp.getFullNumber(), etPassword.getText().toString(), true, true);
                    showLoadingState();
                    return;
                }else
                if (loginState!=0)
                {
                    return;
                }
                break;
            default:
                break;
        }


        boolean loginByCode = false;
        String strUsername = etEmail.getText().toString();
        if (SessionManager.getInstance().getAccountType() == 3) {
            if ((loginState==0)||(loginState==3)) {
                submitLoginRequest();
                return;
            }else
            if ((loginState == 2)||
                (loginState == 4)) {
                loginByCode = true;
            }
        }
        if ((loginState==4)||
            (loginState==5)){
            strUsername = formatPhoneNumber(etPhone.getText().toString());
        }

        presenter.submitCredentials(strUsername, etPassword.getText().toString(), loginByCode, false);
        showLoadingState();
	}

    /**
     * Loads the bundled video from an android.resource URI built from the package name and raw
     * resource id. Playback begins only in onVideoPrepared, and on failure onVideoError calls this
     * method again after a delay.
     */
    private void playVideoBackground() {
        videoView = (VideoView) findViewById(R.id.videoViewBG);
        videoView.setBackground(getResources().getDrawable(R.drawable.background));
		String path = "android.resource://" + this.getPackageName() + "/" + R.raw.video_background_movie_2;
        Uri uri = Uri.parse(path);
        // Just loads the video into the UI
        videoView.setVideoURI(uri);

        videoView.setOnPreparedListener(this::onVideoPrepared);

        videoView.setOnErrorListener(this::onVideoError);
    }



    @Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            unregisterReceiver(smsReceiver);
	}

	/**
	 * Records any notification flag, then finishes and restarts with the new intent, so a fresh
	 * instance runs onCreate and handleDeepLink with it.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		checkNotificationExtra(intent);
		finish();
		startActivity(intent);
	}

	/**
	 * Stops the background video and locks fingerprint use whenever the screen leaves the
	 * foreground.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (hasVideoBackground) {
            videoView.stopPlayback();
        }
        if (presenter!=null) {
            presenter.lockFingerprint();
        }
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
	}

	/**
	 * Acts on the presenter's state code. 1 shows a token error and redraws the form; 2 closes the
	 * screen; 3 clears the password and shows the loading state; 4 clears the password, redraws
	 * and offers the driver warning. Any other code changes nothing before the video check.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

        switch (presenter.checkLoginState()){
            case 1:
                showTokenError();
                clearPasswordField();
                refreshLoginViews();
                break;
            case 2:
			    finish();
                break;
            case 3:
                clearPasswordField();
                ll_popupEdit.setVisibility(View.INVISIBLE);
                showLoadingState();
                break;
            case 4:
                clearPasswordField();
                refreshLoginViews();
                showDriverWarning();
                break;
        }
        if (hasVideoBackground) {
            playVideoBackground();
        }
	}


    /**
     * Immersive fullscreen flags that let content lay out behind the system bars.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }


    /**
     * Dispatches on the request codes started in this class. 886326 (ChooseSchool) resets to state
     * 0 on OK. 787978 (phone hint) fills ccp from the credential id. 787979 (SMS consent) extracts
     * the code, puts it in the code field and submits it. Non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==886326)
        {
            switch (resultCode){
                case RESULT_OK:
                    loginState = 0;
                    refreshLoginViews();
                    break;
                default:
                    break;
            }
        }else if (requestCode==787978){
            if(resultCode==RESULT_OK){
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                ccp.setFullNumber(credential.getId());
            }
        } else if (requestCode==787979){
            if (resultCode==RESULT_OK){
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                String code = presenter.extractCode(message);
                Log.v(AppUtils.getLogTag(), "SMS code received");
                etPassword.setText(code);
                // Submits the same way as mode 1 state 2 in attemptLogin, using the full number
                // and both flags set to true.
                presenter.submitCredentials(ccp.getFullNumber(), etPassword.getText().toString(), true, true);
                showLoadingState();
            }
        }
    }

    /**
     * Back first closes an open OAuth overlay and leaves the activity only when the overlay is
     * hidden.
     */
    @Override
    public void onBackPressed() {
        if (llOAuthLogin.getVisibility()==View.VISIBLE) {
            llOAuthLogin.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * When the keyboard appears, the logo's top and bottom margins and the edit panel's bottom
     * margin are zeroed to free space. When it hides, the edit panel's bottom margin becomes 40
     * dp. This panel is R.id.ll_popupEdit, a different view from the ll_popupEdit field, which is
     * bound to svDados.
     */
    private void adjustPopupMargins(boolean showKeyboard) {
        hideSystemUi();
        if (showKeyboard && !layoutAdjusted) {
                layoutAdjusted = true;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llPopupLogo.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, 0);
                llPopupLogo.setLayoutParams(layoutParams);

                LinearLayout popupEdit = (LinearLayout) findViewById(R.id.ll_popupEdit);
                layoutParams = (LinearLayout.LayoutParams) popupEdit.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
                popupEdit.setLayoutParams(layoutParams);

        } else if (!showKeyboard && layoutAdjusted) {
                layoutAdjusted = false;

                // Converts 40 dp to pixels with the system display density and truncates, so a
                // density of 2.75 gives 110 px.
                int px = (int) (40 * Resources.getSystem().getDisplayMetrics().density);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llPopupLogo.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
                llPopupLogo.setLayoutParams(layoutParams);

                LinearLayout popupEdit = (LinearLayout) findViewById(R.id.ll_popupEdit);
                layoutParams = (LinearLayout.LayoutParams) popupEdit.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, px);
                popupEdit.setLayoutParams(layoutParams);
        }
    }

    /**
     * Action for the resend-SMS button; it sends a new code to the number currently in ccp.
     */
    private void resendSms(View view) {
        presenter.sendSmsLogin(ccp.getFullNumber());
        showLoadingState();
    }

    /**
     * Any input type other than exactly TYPE_TEXT_VARIATION_VISIBLE_PASSWORD switches to visible
     * text, and the icon string swaps to match. The visible state is then masked again with text
     * class plus password variation.
     */
    private void togglePasswordVisibility(View view) {
        int passwordVisibility = etPassword.getInputType();
        if (passwordVisibility != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            btnChangeSecureText.setText(R.string.icon_eye_closed);
        }else{
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            btnChangeSecureText.setText(R.string.icon_eye);
        }
    }

    /**
     * Snackbar action from the forgot-password branch; it sends the request only if the user has
     * filled the e-mail since the Snackbar appeared, and otherwise does nothing.
     */
    private void resendPasswordEmail(View view) {
        if(!etEmail.getText().toString().equals("")) {
            presenter.forgotPassword(etEmail.getText().toString());
            showLoadingState();
        }
    }

    /**
     * Asks the presenter whether the account exists, passing the e-mail in state 0 and the
     * formatted phone with an empty e-mail in every other state. The answer arrives in
     * onPasswordCheck, or in onPasswordCheckError on failure.
     */
    private void submitLoginRequest() {
        if (loginState == 0) {
            presenter.checkUserAccount(etEmail.getText().toString(), "");
        }else{
            presenter.checkUserAccount("", formatPhoneNumber(etPhone.getText().toString()));
        }
        showLoadingState();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Opens the server-supplied forgot-password URL in whatever app handles ACTION_VIEW for it.
     */
    private void openForgetPasswordUrl(GetForgetPasswordJson info, DialogInterface dialog, int which) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(info.getInfo().getUrlForgetPass()));
        startActivity(i);
    }

    /**
     * Guarded because onResume can call it and the field is bound only in onCreate.
     */
    public void clearPasswordField() {
        if (etPassword!=null) {
            etPassword.setText("");
        }
    }

    /**
     * Retry action of the onPasswordCheckError Snackbar; it repeats the account check for
     * whichever step loginState holds at tap time.
     */
    private void retryLogin(View view) {
        submitLoginRequest();
    }

    /**
     * Retry action of the onTokenError Snackbar.
     */
    private void retryConnection(View view) {
        presenter.refreshSession();
    }

    /**
     * Retry action of the onSmsError Snackbar; unlike retryConnection it also enters the loading
     * state.
     */
    private void retryPhoneLogin(View view) {
        presenter.sendSmsLogin(ccp.getFullNumber());
        showLoadingState();
    }

    /**
     * Redraws the form for the current login mode, account type and loginState, and re-enables
     * inputs that showLoadingState disabled; each result callback relies on this. There are three
     * layouts: mode 1 (states 0 to 2), account type 3 (states 0 to 5), and the plain e-mail and
     * password form. Each of them hides the progress bar. A state outside its branch's cases
     * leaves the fields as they were.
     */
    public void refreshLoginViews(){
        if (ll_popupEdit!=null) {
            ll_popupEdit.setVisibility(View.VISIBLE);
        }
        if (SessionManager.getInstance().getLoginMode() == 1) {
            llButtonLayers.setVisibility(View.GONE);
            btSendSMSAgain.setVisibility(View.GONE);
            btChangePhone.setVisibility(View.GONE);
            switch (loginState){
                case 0:
                    progressBar.setVisibility(View.GONE);
                    btLogin.setVisibility(View.VISIBLE);
                    btLogin.setText(getString(R.string.bt_ok));
                    btChange.setVisibility(View.VISIBLE);
                    btChange.setText(getString(R.string.tv_forget_password));
                    btEnterWithOther.setVisibility(View.VISIBLE);
                    lblEmail.setVisibility(View.VISIBLE);
                    lblEmail.setText(getString(R.string.tv_email_user));
                    etEmail.setHint(getString(R.string.Email_Login_Placeholder));
                    etEmail.setVisibility(View.VISIBLE);
                    etEmail.setEnabled(true);
                    lblPassword.setVisibility(View.VISIBLE);
                    lblPassword.setText(getString(R.string.tv_password));
                    etPassword.setHint(getString(R.string.Password_Login_Placeholder));
                    etPassword.setVisibility(View.VISIBLE);
                    // Returning to state 0 restores masked input and empties the field, since
                    // state 2 left an SMS code in it as visible text.
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etPassword.setEnabled(true);
                    etPassword.setText("");
                    btnChangeSecureText.setEnabled(true);
                    btnChangeSecureText.setVisibility(View.VISIBLE);
                    lblPhone.setVisibility(View.GONE);
                    etPhone.setVisibility(View.GONE);
                    ccp.setVisibility(View.GONE);
                    btEnterWithOther.setVisibility(View.VISIBLE);
                    btEnterWithOther.setText(getString(R.string.login_enterWithPhone));
                    break;
                case 1:
                    btLogin.setVisibility(View.VISIBLE);
                    btLogin.setText(getString(R.string.bt_next));
                    lblEmail.setVisibility(View.GONE);
                    etEmail.setVisibility(View.GONE);
                    lblPhone.setVisibility(View.VISIBLE);
                    lblPhone.setText(getString(R.string.login_sms_title_phone_number));
                    etPhone.setHint(getString(R.string.Phone_Login_Placeholder));
                    etPhone.setEnabled(true);
                    etPhone.setVisibility(View.VISIBLE);
                    // Set so the keyboard shows a Send key, which onPhoneEditorAction handles.
                    etPhone.setImeOptions(EditorInfo.IME_ACTION_SEND);
                    ccp.setEnabled(true);
                    ccp.setVisibility(View.VISIBLE);
                    lblPassword.setVisibility(View.GONE);
                    lblPassword.setText(getString(R.string.login_enterWithPhone));
                    etPassword.setEnabled(true);
                    etPassword.setVisibility(View.GONE);
                    btnChangeSecureText.setEnabled(true);
                    btnChangeSecureText.setVisibility(View.GONE);
                    btEnterWithOther.setVisibility(View.VISIBLE);
                    btEnterWithOther.setText(getString(R.string.login_enterWithEmail));
                    btChange.setVisibility(View.GONE);
                    break;
                case 2:
                    btLogin.setVisibility(View.VISIBLE);
                    btLogin.setText(getString(R.string.bt_next));
                    btEnterWithOther.setVisibility(View.GONE);
                    lblEmail.setVisibility(View.GONE);
                    etEmail.setVisibility(View.GONE);
                    lblPhone.setText(getString(R.string.login_sms_title_phone_number));
                    lblPhone.setVisibility(View.VISIBLE);
                    etPhone.setEnabled(false);
                    etPhone.setVisibility(View.VISIBLE);
                    ccp.setEnabled(false);
                    ccp.setVisibility(View.VISIBLE);
                    lblPassword.setVisibility(View.VISIBLE);
                    lblPassword.setText(getString(R.string.login_typeSMSCode));
                    etPassword.setEnabled(true);
                    etPassword.setHint(getString(R.string.Password_Login_Placeholder));
                    etPassword.setVisibility(View.VISIBLE);
                    // The SMS code is shown as visible text rather than masked.
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btnChangeSecureText.setEnabled(true);
                    btnChangeSecureText.setVisibility(View.GONE);
                    btSendSMSAgain.setVisibility(View.VISIBLE);
                    btChangePhone.setVisibility(View.VISIBLE);
                    btChangePhone.setText(getString(R.string.login_changeSMS));
                    btEnterWithOther.setVisibility(View.GONE);
                    btEnterWithOther.setText(getString(R.string.login_changeSMS));
                    btChange.setVisibility(View.GONE);
                    btChange.setText(getString(R.string.login_sendNewSMSCode));
                    break;
                default:
                    break;
            }
            progressBar.setVisibility(View.GONE);
        }else{
            if (SessionManager.getInstance().getAccountType() == 3) {
                ccp.setVisibility(View.GONE);
                llButtonLayers.setVisibility(View.GONE);
                btSendSMSAgain.setVisibility(View.GONE);
                btChangePhone.setVisibility(View.GONE);
                switch (loginState){
                    case 0:
                        btLogin.setVisibility(View.VISIBLE);
                        btLogin.setText(getString(R.string.bt_next));
                        lblEmail.setVisibility(View.VISIBLE);
                        lblEmail.setText(getString(R.string.tv_email_user));
                        etEmail.setHint(getString(R.string.Email_Login_Placeholder));
                        etEmail.setEnabled(true);
                        etEmail.setVisibility(View.VISIBLE);
                        // The Send key on the e-mail field triggers the account check through
                        // onEmailEditorAction.
                        etEmail.setImeOptions(EditorInfo.IME_ACTION_SEND);
                        lblPhone.setVisibility(View.GONE);
                        etPhone.setVisibility(View.GONE);
                        lblPassword.setVisibility(View.GONE);
                        etPassword.setEnabled(true);
                        etPassword.setVisibility(View.GONE);
                        btnChangeSecureText.setEnabled(true);
                        btnChangeSecureText.setVisibility(View.GONE);
                        btEnterWithOther.setVisibility(View.VISIBLE);
                        btEnterWithOther.setText(getString(R.string.login_enterWithPhone));
                        btChange.setVisibility(View.GONE);
                        break;
                    case 1:
                        btLogin.setVisibility(View.VISIBLE);
                        btLogin.setText(getString(R.string.bt_ok));
                        lblEmail.setVisibility(View.VISIBLE);
                        etEmail.setEnabled(false);
                        etEmail.setVisibility(View.VISIBLE);
                        lblPhone.setVisibility(View.GONE);
                        etPhone.setVisibility(View.GONE);
                        lblPassword.setVisibility(View.VISIBLE);
                        lblPassword.setText(getString(R.string.tv_password));
                        etPassword.setEnabled(true);
                        etPassword.setHint(getString(R.string.Password_Login_Placeholder));
                        etPassword.setVisibility(View.VISIBLE);
                        btnChangeSecureText.setEnabled(true);
                        btnChangeSecureText.setVisibility(View.VISIBLE);
                        btEnterWithOther.setVisibility(View.VISIBLE);
                        btEnterWithOther.setText(getString(R.string.login_changeEmail));
                        btChange.setVisibility(View.GONE);
                        break;
                    case 2:
                        btLogin.setVisibility(View.VISIBLE);
                        btLogin.setText(getString(R.string.bt_ok));
                        lblEmail.setVisibility(View.VISIBLE);
                        etEmail.setEnabled(false);
                        etEmail.setVisibility(View.VISIBLE);
                        lblPhone.setVisibility(View.GONE);
                        etPhone.setVisibility(View.GONE);
                        lblPassword.setVisibility(View.VISIBLE);
                        lblPassword.setText(getString(R.string.login_typeEmailCode));
                        etPassword.setEnabled(true);
                        etPassword.setHint(getString(R.string.Password_Login_Placeholder));
                        etPassword.setVisibility(View.VISIBLE);
                        btnChangeSecureText.setEnabled(true);
                        btnChangeSecureText.setVisibility(View.VISIBLE);
                        btEnterWithOther.setVisibility(View.VISIBLE);
                        btEnterWithOther.setText(getString(R.string.login_changeEmail));
                        btChange.setVisibility(View.GONE);
                        break;
                    case 3:
                        btLogin.setVisibility(View.VISIBLE);
                        btLogin.setText(getString(R.string.bt_next));
                        lblEmail.setVisibility(View.GONE);
                        etEmail.setVisibility(View.GONE);
                        lblPhone.setVisibility(View.VISIBLE);
                        lblPhone.setText(getString(R.string.login_enterWithPhone));
                        etPhone.setHint(getString(R.string.Phone_Login_Placeholder));
                        etPhone.setEnabled(true);
                        etPhone.setVisibility(View.VISIBLE);
                        etPhone.setImeOptions(EditorInfo.IME_ACTION_SEND);
                        lblPassword.setVisibility(View.GONE);
                        lblPassword.setText(getString(R.string.login_enterWithPhone));
                        etPassword.setEnabled(true);
                        etPassword.setVisibility(View.GONE);
                        btnChangeSecureText.setEnabled(true);
                        btnChangeSecureText.setVisibility(View.GONE);
                        btEnterWithOther.setVisibility(View.VISIBLE);
                        btEnterWithOther.setText(getString(R.string.login_enterWithEmail));
                        btChange.setVisibility(View.GONE);
                        break;
                    // The resend button stays hidden on entry to this step; the 30-second timer in
                    // onPasswordCheck shows it later if the step has not changed.
                    case 4:
                        btLogin.setVisibility(View.VISIBLE);
                        btLogin.setText(getString(R.string.bt_next));
                        btEnterWithOther.setVisibility(View.VISIBLE);
                        lblEmail.setVisibility(View.GONE);
                        etEmail.setVisibility(View.GONE);
                        lblPhone.setText(getString(R.string.login_enterWithPhone));
                        lblPhone.setVisibility(View.VISIBLE);
                        etPhone.setEnabled(false);
                        etPhone.setVisibility(View.VISIBLE);
                        lblPassword.setVisibility(View.VISIBLE);
                        lblPassword.setText(getString(R.string.login_typeSMSCode));
                        etPassword.setEnabled(true);
                        etPassword.setHint(getString(R.string.Password_Login_Placeholder));
                        etPassword.setVisibility(View.VISIBLE);
                        btnChangeSecureText.setEnabled(true);
                        btnChangeSecureText.setVisibility(View.VISIBLE);
                        btEnterWithOther.setVisibility(View.VISIBLE);
                        btEnterWithOther.setText(getString(R.string.login_changeSMS));
                        btChange.setVisibility(View.GONE);
                        btChange.setText(getString(R.string.login_sendNewSMSCode));
                        break;
                    case 5:
                        btLogin.setVisibility(View.VISIBLE);
                        btLogin.setText(getString(R.string.bt_ok));
                        lblEmail.setVisibility(View.GONE);
                        etEmail.setVisibility(View.GONE);
                        etEmail.setEnabled(false);
                        lblPhone.setText(getString(R.string.login_enterWithPhone));
                        lblPhone.setVisibility(View.VISIBLE);
                        etPhone.setHint(getString(R.string.Phone_Login_Placeholder));
                        etPhone.setEnabled(false);
                        etPhone.setVisibility(View.VISIBLE);
                        etPhone.setImeOptions(EditorInfo.IME_ACTION_SEND);
                        lblPassword.setVisibility(View.VISIBLE);
                        lblPassword.setText(getString(R.string.tv_password));
                        etPassword.setEnabled(true);
                        etPassword.setHint(getString(R.string.Password_Login_Placeholder));
                        etPassword.setVisibility(View.VISIBLE);
                        btnChangeSecureText.setEnabled(true);
                        btnChangeSecureText.setVisibility(View.VISIBLE);
                        btEnterWithOther.setVisibility(View.VISIBLE);
                        btEnterWithOther.setText(getString(R.string.login_changeSMS));
                        btChange.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                progressBar.setVisibility(View.GONE);
            }else {
                progressBar.setVisibility(View.GONE);
                ccp.setVisibility(View.GONE);
                btLogin.setVisibility(View.VISIBLE);
                btSendSMSAgain.setVisibility(View.GONE);
                btLogin.setText(getString(R.string.bt_ok));
                btChange.setVisibility(View.VISIBLE);
                btChange.setText(getString(R.string.tv_forget_password));
                btEnterWithOther.setVisibility(View.GONE);
                btChangePhone.setVisibility(View.GONE);
                lblEmail.setVisibility(View.VISIBLE);
                lblEmail.setText(getString(R.string.tv_email_user));
                etEmail.setHint(getString(R.string.Email_Login_Placeholder));
                etEmail.setVisibility(View.VISIBLE);
                etEmail.setEnabled(true);
                lblPassword.setVisibility(View.VISIBLE);
                lblPassword.setText(getString(R.string.tv_password));
                etPassword.setHint(getString(R.string.Password_Login_Placeholder));
                etPassword.setVisibility(View.VISIBLE);
                etPassword.setEnabled(true);
                btnChangeSecureText.setEnabled(true);
                btnChangeSecureText.setVisibility(View.VISIBLE);
                lblPhone.setVisibility(View.GONE);
                etPhone.setVisibility(View.GONE);
                // Only OAuth2 type 1 shows the button that opens the OAuth overlay.
                if (SessionManager.getInstance().getOAuth2Type() == 1) {
                    llButtonLayers.setVisibility(View.VISIBLE);
                }
                else {
                    llButtonLayers.setVisibility(View.GONE);
                }
            }
        }

        // When the server base URL contains this substring, the selected school code picks the
        // fill color for both the change-school and login buttons; any other code uses the
        // login-button color resource.
        if (ServerUrl.getBaseUrl(getBaseContext()).contains("avenues")){
            Button buttonLogin = (Button) findViewById(R.id.bt_changeStudent);
            String schoolCode = SessionManager.getInstance().getSelectedSchool(getBaseContext());
            if (schoolCode.equals("avenuesny")) {
                setDrawableColor(buttonLogin.getBackground(), Color.parseColor("#ECB642"));
                setDrawableColor(btLogin.getBackground(), Color.parseColor("#ECB642"));
            } else if(schoolCode.equals("avenuesstudiohamptons")){
                setDrawableColor(buttonLogin.getBackground(), Color.parseColor("#544A8D"));
                setDrawableColor(btLogin.getBackground(), Color.parseColor("#544A8D"));
            } else {
                setDrawableColor(buttonLogin.getBackground(), ContextCompat.getColor(getBaseContext(),R.color.ColorButtonLoginBackground));
                setDrawableColor(btLogin.getBackground(), ContextCompat.getColor(getBaseContext(),R.color.ColorButtonLoginBackground));
            }
        }
    }


    /**
     * Opens the menu screen and keeps this activity, restoring its form for when the user returns.
     */
    @Override
    public void onPickupLoginSucceeded() {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        refreshLoginViews();
    }

    /**
     * Maps the result code to a message: -2 means no student, the network error code shows the
     * token error, -95 is a fingerprint connection error, and -94 is an expired SMS code. Any
     * other non-zero code means not logged in, shown as an invalid SMS code in mode 1 state 2.
     * Failures redraw the form, and any exception during handling shows a generic error and
     * reveals the form.
     */
    @Override
    public void onLoginResult(int result, String message) {
        try {
            if (result == -2) {
                Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_user_without_student), Snackbar.LENGTH_LONG);
                ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snack.show();
                ll_popupEdit.setVisibility(View.VISIBLE);
                refreshLoginViews();
            } else if (result == AppUtils.getNetworkErrorCode()) {
                ll_popupEdit.setVisibility(View.VISIBLE);
                showTokenError();
                refreshLoginViews();
            } else if (result == -95) {
                ll_popupEdit.setVisibility(View.VISIBLE);
                Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.fingerprint_conection_error), Snackbar.LENGTH_LONG);
                ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snack.show();
                refreshLoginViews();
            } else
                if (result == -94) { //SMS Code Expired
                ll_popupEdit.setVisibility(View.VISIBLE);
                Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.login_sms_code_expired), Snackbar.LENGTH_LONG);
                ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snack.show();
                refreshLoginViews();
            } else if (result != 0) {
                ll_popupEdit.setVisibility(View.VISIBLE);
                String strMsg = getString(R.string.tv_user_not_logged);
                if ((SessionManager.getInstance().getLoginMode()==1)&&(loginState==2)){
                    strMsg = getString(R.string.login_sms_code_invalid);
                }
                Snackbar snack = Snackbar.make(findViewById(R.id.svDados), strMsg, Snackbar.LENGTH_LONG);
                ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snack.show();
                refreshLoginViews();
            } else {
                // When fingerprint setup is not started, the password is cleared, the pending
                // login is cancelled and the device is registered for push. Mode 1 goes back to
                // state 0 so the next visit starts at e-mail entry.
                if (!presenter.tryFingerprintSetup()) {
					etPassword.setText("");
                    presenter.cancelPendingLogin();
                    presenter.registerPushDevice();
                }
                if (SessionManager.getInstance().getLoginMode() == 1) {
                    loginState = 0;
                }
            }
        }catch (Exception ex){
            Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_unknown_error_tryagain), Snackbar.LENGTH_LONG);
            ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snack.show();
            Log.v(AppUtils.getLogTag(), ex.toString());
            ll_popupEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A cancelled fingerprint prompt just brings the form back.
     */
    @Override
    public void onFingerprintLoginCancelled() {
        refreshLoginViews();
    }

    /**
     * The form is redrawn after the message so the user can retry.
     */
    @Override
    public void onPickupLoginFailed(int requestCode, int resultCode, String msg) {
        Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_unknown_error_tryagain), Snackbar.LENGTH_LONG);
        ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snack.show();
        Log.v(AppUtils.getLogTag(), msg);
        ll_popupEdit.setVisibility(View.VISIBLE);
        refreshLoginViews();
    }

    /**
     * The indefinite Snackbar stays until dismissed or its retry is tapped, which calls
     * retryLogin.
     */
    @Override
    public void onPasswordCheckError(int errorType, String msg) {
        refreshLoginViews();
        Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_erro_conectar), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.tv_erro_conectar_tentar_novamente), this::retryLogin);
        ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snack.setActionTextColor(AppUtils.getColor(this, R.color.ColorTextSnackBarButton));
        snack.show();
        Log.v(AppUtils.getLogTag(), "Network Error " + errorType);
    }

    /**
     * Retry refreshes the session through the presenter.
     */
    @Override
    public void onTokenError(int errorType, String msg) {
        refreshLoginViews();
        Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_erro_conectar), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.tv_erro_conectar_tentar_novamente), this::retryConnection);
        ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snack.setActionTextColor(AppUtils.getColor(this, R.color.ColorTextSnackBarButton));
        snack.show();
        Log.v(AppUtils.getLogTag(), "Network Error " + errorType);
    }

    /**
     * Retry resends the SMS to the number now in ccp.
     */
    @Override
    public void onSmsError(int errorType, String msg) {
        refreshLoginViews();
        Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_erro_conectar), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.tv_erro_conectar_tentar_novamente), this::retryPhoneLogin);
        ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snack.setActionTextColor(AppUtils.getColor(this, R.color.ColorTextSnackBarButton));
        snack.show();
        Log.v(AppUtils.getLogTag(), "Network Error " + errorType);
    }

    /**
     * In state 1, result 0 moves to code entry silently, 1 (wait before resending) also moves to
     * state 2 with a message, and -1 (phone not found) or anything else stays in state 1 with a
     * message. In state 2 it only reports the outcome of a resend. Every call clears the code
     * field and redraws.
     */
    @Override
    public void onSmsSent(int result, String message) {
        String strMsg;
        if (loginState==1) {
            if (result == 0) {
                loginState = 2;
            } else {
                int resultId = R.string.tv_erro_desconhecido;
                if (result == -1) {
                    resultId = R.string.login_phoneNotFound;
                } else
                if (result == 1) {
                    resultId = R.string.login_sms_wait_send_again;
                    loginState = 2;
                }
                strMsg = getString(resultId);
                Snackbar snack = Snackbar.make(findViewById(R.id.svDados), strMsg, Snackbar.LENGTH_LONG);
                ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snack.setActionTextColor(AppUtils.getColor(this, R.color.ColorTextSnackBarButton));
                snack.show();
            }
        }else
            if (loginState==2){
            strMsg = getString(R.string.tv_erro_desconhecido);
            if (result == 0) {
                strMsg = getString(R.string.login_send_sms_ok);
            } else if (result == -1) {
                strMsg = getString(R.string.login_phoneNotFound);
            } else if (result == 1) {
                strMsg = getString(R.string.login_sms_wait_send_again);
            }
            Snackbar snack = Snackbar.make(findViewById(R.id.svDados), strMsg, Snackbar.LENGTH_LONG);
            ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snack.setActionTextColor(AppUtils.getColor(this, R.color.ColorTextSnackBarButton));
            snack.show();
        }
        etPassword.setText("");
        refreshLoginViews();
    }

    /**
     * From state 0 (e-mail), result 0 goes to e-mail code entry (2), 1 goes to password entry (1),
     * and anything else reports not found. From states 3 or 4 (phone), 0 goes to SMS code entry
     * (4) and starts the resend timer, 1 goes to password after phone (5), and anything else
     * reports not found. Every call clears the code field and redraws.
     */
    @Override
    public void onPasswordCheck(int result, String message) {
        if (loginState==0){
            if (result == 0) {
                loginState = 2;
            }else if (result == 1) {
                loginState = 1;
            }else {
                Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.login_phoneNotFound), Snackbar.LENGTH_LONG);
                ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snack.setActionTextColor(AppUtils.getColor(this, R.color.ColorTextSnackBarButton));
                snack.show();
            }
        }else
        if (loginState==3 || loginState==4){
            if (result ==0){
                loginState = 4;
                // The timer fires once after 30000 ms on a background thread, so the UI change is
                // posted with runOnUiThread. Because it re-checks loginState, leaving state 4
                // within the 30 seconds keeps the button hidden. The cancel call ends the timer
                // thread after that single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    private void showResendButton() {
                        if (loginState==4){
                            btChange.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void run() {
                        runOnUiThread(this::showResendButton);
                        timer.cancel();
                    }
                }, 1000*30);
            } else if (result == 1){
                loginState = 5;
            }else{
                Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.login_phoneNotFound), Snackbar.LENGTH_LONG);
                ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
                snack.setActionTextColor(AppUtils.getColor(this, R.color.ColorTextSnackBarButton));
                snack.show();
            }
        }
        etPassword.setText("");
        refreshLoginViews();
    }

    /**
     * -1 reports an unknown user, 0 reports that a new password was sent, and 1 shows a dialog
     * built from server data. Any other value offers a retry action that only dismisses the
     * Snackbar. Every call ends with refreshLoginViews, which undoes the loading state started by
     * the forgot button.
     */
    @Override
    public void onForgotPasswordResult(int result, String msg) {
        if (result == -1) {
            Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_user_not_found), Snackbar.LENGTH_LONG);
            ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snack.show();
        } else if (result == 1) {
            GetForgetPasswordJson info = SessionManager.getInstance().getForgetPasswordInfo();
            String strMsg = getString(R.string.txt_TextForgetPass);
            // The default text switches to its URL variant when the server sends a non-empty URL.
            // A non-null server text for the device language replaces either one: for example,
            // with language "pt" and a Portuguese text present, that text is shown.
            if ((info.getInfo().getUrlForgetPass() != null) && (!info.getInfo().getUrlForgetPass().equals("")))
               strMsg = getString(R.string.txt_TextForgetPassURL);
            if (Locale.getDefault().getLanguage().equals("pt")) {
                if (info.getInfo().getTextForgetPassword() != null)
                    strMsg = info.getInfo().getTextForgetPassword();
            }else{
                if (info.getInfo().getTextForgetPasswordEn() != null)
                    strMsg = info.getInfo().getTextForgetPasswordEn();
            }
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.FSFAlertDialogTheme)
                    .create();
            dialog.setTitle("");
            dialog.setMessage(strMsg);
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.buttonPopup_CloseChangePass), Login::dismissDialog);
            // The positive button that opens the URL exists only when a non-empty URL is present,
            // so the neutral close button alone remains otherwise.
            if ((info.getInfo().getUrlForgetPass() != null) && (!info.getInfo().getUrlForgetPass().equals("")))
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.buttonPopup_OKChangePass), (dialogInterface, which) -> openForgetPasswordUrl(info, dialogInterface, which));
            dialog.show();
        } else if (result == 0) {
            Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_new_password), Snackbar.LENGTH_LONG);
            ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snack.show();
        } else {
            Snackbar snack = Snackbar.make(findViewById(R.id.svDados), getString(R.string.tv_erro_conectar), Snackbar.LENGTH_INDEFINITE)
                    .setAction(getString(R.string.tv_erro_conectar_tentar_novamente), Login::onRetryClick);
            ((TextView) snack.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snack.setActionTextColor(AppUtils.getColor(this, R.color.ColorTextSnackBarButton));
            snack.show();
        }
        refreshLoginViews();
    }
}
