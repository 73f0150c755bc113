/*
 * Runs the app's login start-up: handleDeepLink reads the launch link and stored settings into
 * SessionManager, then starts a fingerprint or token login, and checkLoginState decides what to do
 * when the screen comes back. LoginService and CallFlowController report results to this object,
 * which stores or clears the saved token and forwards each result to the LoginCallback. After a
 * successful login, tryFingerprintSetup and registerPushDevice register the fingerprint token and
 * the device. handleDeepLink must run before the fingerprint methods on API 23 and up, because
 * only it creates fingerprintManager.
 */
package app.login;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.pickup.CallFlowController;
import app.pickup.CallResultListener;

import com.solranor.applink.AppLinkApplication;
import com.solranor.fsfbase.Firebase.FirebaseNotificationReceiver;
import com.solranor.fsfbase.beans.UserBeans;
import com.solranor.fsfbase.util.FingerprintLoginManager;

import java.util.List;

import app.util.AnalyticsTracker;

import util.AppPreferences;
import util.AppUtils;
import app.core.ServerUrl;
import util.SessionManager;

public class LoginFlow implements LoginService.LoginListener, CallResultListener {
    /**
     * Static so another screen can set it: SchoolController sets it on the back key, and
     * checkLoginState reads it, resets it and returns 2.
     */
    public static boolean exitRequested;
    private AppPreferences prefs;
    Activity activity;
    private LoginService service;
    /**
     * Loaded by handleDeepLink from the stored token, or replaced by the token in the launch link;
     * a fingerprint login replaces it with the token saved by the fingerprint manager.
     */
    private String token;
    private FingerprintLoginManager fingerprintManager;
    private LoginCallback callback;
    /**
     * Set by handleDeepLink only when the link's school code differs from the stored one; cleared
     * by cancelPendingLogin. While it is set, checkLoginState may start a token login.
     */
    private boolean awaitingLogin = false;

    /**
     * The service reports back through this object, so every LoginListener result lands in the
     * methods below. setCallback must be called before any result arrives, because they all call
     * callback.
     */
    public LoginFlow(Activity activity) {
        this.activity = activity;
        service = new LoginService(activity);
        service.setListener(this);
        prefs = new AppPreferences();
        FirebaseNotificationReceiver.registerToken(this.activity);
    }

    private void startFingerprintLogin() {
        // On API 22 and lower no fingerprint manager exists, so the stored token is used at once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            service.loginWithToken(token, isFingerprintAvailable());
        } else if (fingerprintManager.checkAvailability() > 0 && fingerprintManager.isFingerPrintLoginEnabled()) {
            // On success the token saved with the fingerprint replaces the field, and that token
            // is sent. On cancel the screen is told, so it can show the password form.
            fingerprintManager.setListener(new FingerprintLoginManager.FingerprintLoginListener() {
                @Override
                public void onSuccess() {
                    token = fingerprintManager.getSavedToken(false);
                    service.loginWithFingerprint(token);
                }

                @Override
                public void onCancel() {
                    callback.onFingerprintLoginCancelled();
                }
            });
            if (fingerprintManager.authenticateForLogin(activity, "FSFKeyFP") < 0) {
                // No usable key (one that a new fingerprint invalidated): the password form, once
                // the screen is built.
                new Handler(Looper.getMainLooper()).post(callback::onFingerprintLoginCancelled);
            }
        } else {
            // The sensor is missing or fingerprint login is off, so the plain token login runs.
            service.loginWithToken(token, isFingerprintAvailable());
        }
    }

    /**
     * Blanks the stored user data and token, so the next start finds no token and handleDeepLink
     * returns 4. The server URL and school code are kept.
     */
    private void clearStoredCredentials() {
        prefs.putValue("", AppUtils.keyUserData(), activity);
        prefs.putValue("", AppUtils.keyToken(), activity);
    }

    // Returns 1 after a pending logout, 2 when exit was requested, 3 when a token login started, 4 when no token is stored, else 0.
    public int checkLoginState() {
        // A pending logout wins over every other case. It is cleared here, so it is handled only
        // once.
        if (SessionManager.getInstance().isLogoutPending()) {
            SessionManager.getInstance().setLogoutPending(false);
            clearStoredCredentials();
            return 1;
        } else if (exitRequested) {
            exitRequested = false;
            return 2;
        } else if (!exitRequested) {
            SessionManager.getInstance().setLogoutPending(false);
            // A token login is tried only after a link with a new school code, and only when both
            // an adt school code and a stored server URL exist. The stored URL becomes the base
            // URL first. If any check fails, the result is 0.
            if (awaitingLogin) {
                if (!SessionManager.getInstance().getAdtSchoolCode().equals("")) {
                    String serverUrl = prefs.getValue(AppUtils.keyServerUrl(), activity);
                    if (!serverUrl.equals("")) {
                        ServerUrl.setBaseUrl(serverUrl);
                        // token comes from handleDeepLink, so that method must have run before
                        // this point.
                        if (!token.equals("")) {
                            service.loginWithToken(token, isFingerprintAvailable());
                            return 3;
                        }
                        return 4;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The fingerprint flag goes with every login request. It is false on API 22 and lower, and
     * false when no sensor is usable.
     */
    public void loginWithToken(String token) { service.loginWithToken(token, isFingerprintAvailable()); }

    public void refreshSession() {
        // Sends the service's last request again. What that is depends on which call ran last.
        service.repeatLastRequest();
    }

    public void markDriverWarningShown() {
        // Stores "1" under "driverWarning" in the "loadInfo" preferences. From then on,
        // isDriverWarningPending returns false.
        prefs.setPref(activity, "loadInfo", "driverWarning", "1");
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public void registerPushDevice() {
        // The controller reports back through onLoginFailed and onLoginSucceeded below.
        CallFlowController callController = new CallFlowController(activity);
        callController.setResultListener(this);
        SessionManager.getInstance().loadUser(activity);
        // The identifier is the last path part of the server URL. For example, ".../api/abc" gives
        // "abc". Java's split drops trailing empty strings, so ".../api/abc/" also gives "abc".
        String[] splitted = ServerUrl.getServerUrl(activity.getApplicationContext()).split("/");
        String codIdentifier = splitted[splitted.length - 1];
        UserBeans user = SessionManager.getInstance().getUser();
        // With no loaded user, nothing is registered and the controller gets no login call.
        if (user == null) { return; }
        callController.login(codIdentifier, user.getGuardianDocument(), "0", SessionManager.getInstance().getDeviceId());
        callController.setSchoolId(0);
        // Data is prepared only when the user's send-logs value is exactly 1.
        if (SessionManager.getInstance().getUser().getSendLogs() == 1) {
            callController.prepareData();
        }
    }

    public void checkUserAccount(String email, String phone) {
        service.checkUserHasPassword(email, phone);
    }

    /**
     * Each LoginService result is passed straight to the callback, unchanged.
     */
    @Override
    public void onPasswordCheck(int result, String text) {
        callback.onPasswordCheck(result, text);
    }

    @Override
    public void onSmsSent(int result, String text) {
        callback.onSmsSent(result, text);
    }

    @Override
    public void onForgotPasswordResult(int result, String text) {
        callback.onForgotPasswordResult(result, text);
    }

    @Override
    public void onTokenError(int result, String text) {
        callback.onTokenError(result, text);
    }

    @Override
    public void onPasswordCheckError(int result, String text) {
        callback.onPasswordCheckError(result, text);
    }

    @Override
    public void onSmsError(int result, String text) {
        callback.onSmsError(result, text);
    }

    /**
     * These two come from the CallFlowController started in registerPushDevice. They reach the
     * screen as pickup login results.
     */
    @Override
    public void onLoginFailed(int requestCode, int resultCode, String text) {
        callback.onPickupLoginFailed(requestCode, resultCode, text);
    }

    @Override
    public void onLoginSucceeded() {
        callback.onPickupLoginSucceeded();
    }

    @Override
    public void onLoginResult(int result, String text) {
        // Only result 0 keeps the credentials. -2, the app's login error code, -95 and any other
        // nonzero result all clear the stored user data and token. For example, result 5 ends in
        // clearStoredCredentials. The callback is told in every case.
        if (result == -2) {
            clearStoredCredentials();
        } else if (result == AppUtils.loginErrorCode()) {
            clearStoredCredentials();
        } else if (result == -95) {
            clearStoredCredentials();
        } else if (result == 0) {
            // On success the user's new token and email are saved, so the next start can log in
            // with that token.
            SessionManager.getInstance().getUser().getTexts().checkEmptyText(activity);
            prefs.putValue(SessionManager.getInstance().getUser().getToken(), AppUtils.keyToken(), activity);
            prefs.putValue(SessionManager.getInstance().getUser().getUserEmail(), "emailLogin", activity);
        } else {
            clearStoredCredentials();
        }
        callback.onLoginResult(result, text);
    }

    /**
     * Returns true only on API 23 and up, with a usable sensor, when the user was never asked and
     * authenticateForSetup returns more than 0. In that case registerPushDevice runs later from
     * the listener, on success or on cancel. On every other path this method does not call it.
     */
    public boolean tryFingerprintSetup() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return false;
        } else if (fingerprintManager.checkAvailability() > 0 && !fingerprintManager.isAskedFingerPrintLogin()) {
            fingerprintManager.setListener(new FingerprintLoginManager.FingerprintLoginListener() {
                @Override
                public void onSuccess() {
                    AnalyticsTracker.getInstance().trackEvent(activity.getApplicationContext(), "login_add_fingerprint", "uiAction", SessionManager.getInstance().getUser().getUserID());
                    fingerprintManager.saveToken(SessionManager.getInstance().getUser().getTokenFP(), false);
                    registerPushDevice();
                }

                @Override
                public void onCancel() {
                    registerPushDevice();
                }
            });
            return fingerprintManager.authenticateForSetup(activity, "FSFKeyFP") > 0;
        } else if (fingerprintManager.checkAvailability() > 0 && fingerprintManager.isFingerPrintLoginEnabled()) {
            fingerprintManager.saveToken(SessionManager.getInstance().getUser().getTokenFP(), false);
        }
        return false;
    }

    public void logoutUser() {
        // Clears only the server URL and school code, after turning off the geofence. The token
        // and user data stay.
        new CallFlowController(activity).disableGeofence();
        prefs.putValue("", AppUtils.keyServerUrl(), activity);
        prefs.putValue("", AppUtils.keySchoolCode(), activity);
    }

    public void cancelPendingLogin() {
        awaitingLogin = false;
    }

    public void forgotPassword(String email) {
        service.forgotPassword(email);
    }

    public String extractCode(String message) {
        return service.extractCode(message);
    }

    public void requestPhoneHint(Activity hintActivity, int requestCode) {
        service.requestPhoneHint(hintActivity, requestCode);
    }

    /**
     * True only on API 23 and up when checkAvailability returns more than 0.
     */
    public boolean isFingerprintAvailable() {
        boolean available = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (fingerprintManager.checkAvailability() > 0) {
                available = true;
            }
        }
        return available;
    }

    public boolean isDriverWarningPending() {
        // Pending only while no adt school code is set and the stored flag is still "0". "0" is
        // also the default when the flag is missing.
        if (SessionManager.getInstance().getAdtSchoolCode().equals("") && prefs.getPref(activity, "loadInfo", "driverWarning", "0").equals("0")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 1 when a token login starts and 4 when no token is available. It also loads the
     * session settings from storage, so it should run before the other login methods.
     */
    public int handleDeepLink() {
        String codEscola;
        String tipo;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            fingerprintManager = new FingerprintLoginManager(activity);
        }
        this.token = prefs.getValue(AppUtils.keyToken(), activity);
        Uri uri = activity.getIntent().getData();
        // The link's host is the link type, the first path part is the school code and the second
        // path part, if any, is the token. For example, host "x" with path "/123/abc" gives type
        // x, school 123 and token abc. With only "/123" the token becomes "", so the method
        // returns 4.
        if (uri != null && uri.getPathSegments().size() >= 1) {

            List<String> params = uri.getPathSegments();
            tipo = uri.getHost();
            codEscola = params.get(0);

            if (params.size() > 1) {
                this.token = params.get(1);
            } else {
                this.token = "";
            }
            SessionManager.getInstance().setLinkType(tipo);
            SessionManager.getInstance().setSchoolCode(codEscola);
            SessionManager.getInstance().setLinkToken(this.token);
            Log.v(AppUtils.logTag(), "Tipo = " + tipo + " codEscola = " + codEscola);
            String oldEscola = prefs.getValue(AppUtils.keySchoolCode(), activity);
            AppPreferences prefs = new AppPreferences();
            // Any link clears the stored user data and token. A link for a different school also
            // clears the server URL and sets awaitingLogin.
            prefs.putValue("", AppUtils.keyUserData(), activity);
            prefs.putValue("", AppUtils.keyToken(), activity);
            if (!codEscola.equals(oldEscola)) {
                prefs.putValue("", AppUtils.keyServerUrl(), activity);
                awaitingLogin = true;
            }
            if (this.token != "" && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                fingerprintManager = new FingerprintLoginManager(activity);
            }
        }
        AppLinkApplication application = AppLinkApplication.getInstance();
        if (application != null) {
            application.startProxy();
            application.markLoginShown();
        }
        SessionManager.getInstance().setLogoutPending(false);
        // If the stored last-call value cannot be parsed, the error is only logged and the
        // session's last-call time stays as it was.
        try {
            String lastCall = prefs.getValue(AppUtils.keyLastCall(), activity);
            if (lastCall != null && !lastCall.equals("")) {
                long time = Long.parseLong(lastCall);
                SessionManager.getInstance().setLastCallTime(time);
            } else {
                SessionManager.getInstance().setLastCallTime(0);
            }
        } catch (Exception e) {
            Log.v(AppUtils.logTag(), "Number Exception = " + e.toString());
        }
        prefs.getValue(AppUtils.keyServerUrl(), activity);
        String adtSchoolCode = prefs.getValue(AppUtils.keyAdtSchoolCode(), activity);
        SessionManager.getInstance().setAdtSchoolCode(adtSchoolCode);
        // These settings load in order. If any parse fails, the rest are skipped and quad time
        // becomes 0. For example, a bad arrival distance leaves the beacon, battery, ticket and
        // bus video settings unloaded.
        try {
            int quadTime = Integer.parseInt(prefs.getValue(AppUtils.keyQuadTime(), activity));
            SessionManager.getInstance().setQuadTime(quadTime);
            int arrivalDistance = Integer.parseInt(prefs.getValue(AppUtils.keyArrivalDistance(), activity));
            SessionManager.getInstance().setArrivalDistance(arrivalDistance);
            String useBecon = prefs.getValue(AppUtils.keyUseBeacon(), activity);
            SessionManager.getInstance().setUseBeacon(useBecon);
            String battery = prefs.getValue(AppUtils.keyBattery(), activity);
            SessionManager.getInstance().setBattery(Integer.parseInt(battery));
            String ticketEnabled = prefs.getValue(AppUtils.keyTicketEnabled(), activity);
            SessionManager.getInstance().setTicketEnabled(ticketEnabled);
            String busVideo = prefs.getValue(AppUtils.keyBusVideo(), activity);
            SessionManager.getInstance().setBusVideo(busVideo);
        } catch (Exception e) {
            SessionManager.getInstance().setQuadTime(0);
        }


        // The token may come from the link, not from storage.
        if (!token.equals("")) {
            startFingerprintLogin();
            return 1;
        }
        return 4;
    }

    public void sendSmsLogin(String phone) {
        service.sendSmsLogin(phone);
    }

    public void submitCredentials(String email, String password, boolean isContact, boolean isSmsLogin) {
        service.loginWithPassword(email, password, isFingerprintAvailable(), isContact, isSmsLogin);
    }

    public void lockFingerprint() {
        // The manager exists only after handleDeepLink ran on API 23 and up, hence the null check.
        if (fingerprintManager != null) {
            fingerprintManager.onLoginToggled(true);
        }
    }

    /**
     * Implemented by the login screen. Every result from the service, the call controller and the
     * fingerprint prompt reaches the screen through this interface.
     */
    public interface LoginCallback {
        void onPasswordCheck(int result, String text);

        void onSmsSent(int result, String text);

        void onForgotPasswordResult(int result, String text);

        void onTokenError(int result, String text);

        void onPasswordCheckError(int result, String text);

        void onSmsError(int result, String text);

        void onPickupLoginFailed(int requestCode, int resultCode, String text);

        void onPickupLoginSucceeded();

        void onLoginResult(int result, String text);

        void onFingerprintLoginCancelled();
    }
}
