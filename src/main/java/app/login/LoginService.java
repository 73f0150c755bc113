/*
 * Builds form posts for the login flows and sends them with VolleyRequest, turning the JSON
 * replies parsed by Gson into calls on one LoginListener. Password, token and fingerprint logins
 * and password recovery all go through sendRequest. sendRequest remembers the last parameters for
 * repeatLastRequest and picks the reply parser from the forgotMode flag, which each of those entry
 * points sets just before calling it. Logoff, SMS code sending and the has-password check each
 * post directly with their own callbacks. A successful login updates SessionManager and, when the
 * server's SMS-login setting differs from the session's, AppPreferences too.
 */
package app.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solranor.fsfbase.beans.GetForgetPasswordJson;
import com.solranor.fsfbase.beans.GetLoginJson;
import com.solranor.fsfbase.beans.LoginSms;
import com.solranor.fsfbase.beans.PostProcessingEnabler;
import com.solranor.fsfbase.beans.UserBeans;
import com.solranor.fsfbase.beans.UserHasPassword;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.util.AnalyticsTracker;
import app.util.VolleyRequest;
import util.AppPreferences;
import util.AppUtils;
import app.core.ServerUrl;
import util.SessionManager;
import util.TokenHasher;

/**
 * Sends the login related requests (login, logoff, password recovery, SMS login) to the server.
 */
public class LoginService {
    /**
     * Receives every reply. The callbacks call it with no null check, so setListener must run
     * before the first reply arrives.
     */
    private LoginListener listener;
    private Context context;
    /**
     * True only while a password recovery request is being sent or repeated; it selects
     * handleForgotPasswordResponse over handleLoginResponse.
     */
    private boolean forgotMode;

    /**
     * Parameters of the last request sent through sendRequest, kept for repeatLastRequest. Values
     * and keys are parallel lists matched by index. Before any request they are empty and the path
     * is "", so a repeat at that point posts nothing to the bare base URL.
     */
    ArrayList<String> lastValues = new ArrayList<>();
    ArrayList<String> lastKeys = new ArrayList<>();
    String lastPath = "";

    public LoginService(Context ctx) {
        context = ctx;
    }

    /**
     * Each success method gets the server's return id and description. Each error method gets the
     * request status and the Volley error message.
     */
    public interface LoginListener {
        void onPasswordCheck(int status, String message);

        void onPasswordCheckError(int status, String message);

        void onLoginResult(int status, String message);

        void onTokenError(int status, String message);

        void onSmsSent(int status, String message);

        void onSmsError(int status, String message);

        void onForgotPasswordResult(int status, String message);
    }

    /**
     * The lists are stored by reference, not copied, so a caller that changes them later also
     * changes what repeatLastRequest sends.
     */
    private void sendRequest(ArrayList<String> values, ArrayList<String> keys, String path) {
        lastValues = values;
        lastKeys = keys;
        lastPath = path;
        String URL_VALIDACAO = ServerUrl.getBaseUrl(context) + path;
        Log.v(AppUtils.getLogTag(), "URL = " + URL_VALIDACAO);
        // Copied into a final local so the callback uses the mode that was current at send time,
        // even if another request changes forgotMode before this reply arrives.
        final boolean forgot = forgotMode;

        VolleyRequest loginReq = new VolleyRequest(context);
        loginReq.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String webserviceReturn) {
                // The reply is parsed according to the mode its request was sent in, so the flag
                // must be set before sendRequest is called.
                if(forgot) {
                    handleForgotPasswordResponse(webserviceReturn);
                } else {
                    handleLoginResponse(webserviceReturn);
                }
            }

            @Override
            public void onError(int status, VolleyError erro) {
                // A failure of any request sent here, in either mode, is reported through
                // onTokenError after SessionManager has handled it.
                SessionManager.getInstance().handleRequestError();
                listener.onTokenError(status, erro.getMessage());
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getLogTag(), "Inicio da Conexao!");
            }
        });
        loginReq.post(URL_VALIDACAO, values, keys);
    }

    private void handleForgotPasswordResponse(String webserviceReturn) {
        Gson json = new Gson();
        GetForgetPasswordJson retorno = json.fromJson(webserviceReturn, GetForgetPasswordJson.class);
        Log.v(AppUtils.getLogTag(), retorno.getInfoReturn().getReturnID() + " " + retorno.getInfoReturn().getReturnDescr());
        // The parsed reply is stored in SessionManager before the listener is told, so the
        // listener can already read it there.
        SessionManager.getInstance().setForgetPasswordResult(retorno);
        listener.onForgotPasswordResult(retorno.getInfoReturn().getReturnID(), retorno.getInfoReturn().getReturnDescr());
    }

    private void handleLoginResponse(String webserviceReturn) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(new PostProcessingEnabler());
        Gson gson = gsonBuilder.create();
        // Unlike the plain Gson used for the other replies, this parser has PostProcessingEnabler
        // registered as a type adapter factory.
        GetLoginJson retorno = gson.fromJson(webserviceReturn, GetLoginJson.class);
        Log.v(AppUtils.getLogTag(), retorno.getInfoReturn().getReturnID() + " " + retorno.getInfoReturn().getReturnDescr());
        // A reply without a user skips this block but still reaches setUser, with null as the
        // user, and then the listener.
        if (retorno.getUserBeans() != null) {
            retorno.getUserBeans().setWaitingArea(retorno.getUserBeans().getWaitingArea());
            AnalyticsTracker.getInstance().setUserId(retorno.getUserBeans().getUserID());

            // The SMS-login flag, phone mask and phone maximum are saved to preferences and to the
            // session only when the server's flag differs from the session's. A changed mask or
            // maximum is not stored here while the flag stays the same.
            if( SessionManager.getInstance().getUseSmsLogin() != retorno.getUserBeans().getSettings().getUse_sms_login() ) {
                UserBeans ub = retorno.getUserBeans();
                AppPreferences prefs = new AppPreferences();
                // The flag and the maximum are stored as strings by concatenating them with "".
                prefs.save( ub.getSettings().getUse_sms_login() + "", AppUtils.getUseSmsLoginKey(), context);
                prefs.save(ub.getSettings().getMaskPhone(), AppUtils.getPhoneMaskKey(), context);
                prefs.save(ub.getSettings().getMaxPhoneNo() + "", AppUtils.getPhoneMaxNumberKey(), context);
                SessionManager.getInstance().setUseSmsLogin(ub.getSettings().getUse_sms_login());
                SessionManager.getInstance().setPhoneMask(ub.getSettings().getMaskPhone());
                SessionManager.getInstance().setPhoneMaxNumber(ub.getSettings().getMaxPhoneNo() + "");
            }
        }
        SessionManager.getInstance().setUser(context, retorno.getUserBeans());
        listener.onLoginResult(retorno.getInfoReturn().getReturnID(), retorno.getInfoReturn().getReturnDescr());
    }

    /**
     * Posts an empty form that carries the token of the user currently in SessionManager, so a
     * user must be present. The outcome is only logged, and the listener is never called.
     */
    public void logoff() {
        String URL = ServerUrl.getBaseUrl(context) + "v1/user/doLogoff";
        VolleyRequest logoffReq = new VolleyRequest(context);
        logoffReq.setToken(SessionManager.getInstance().getUser().getToken());
        logoffReq.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String webserviceReturn) {
                Log.i(AppUtils.getLogTag(), "Do Logoff = " + webserviceReturn);
            }

            @Override
            public void onError(int status, VolleyError erro) {
                // Statuses -1 to -5 each log the name of a Volley error kind; any other status is
                // ignored.
                if (status == -1) {
                    Log.d(AppUtils.getLogTag(), "VolleyConnection TimeoutError");
                } else if (status == -2) {
                    Log.d(AppUtils.getLogTag(), "VolleyConnection NoConnectionError");
                } else if (status == -3) {
                    Log.d(AppUtils.getLogTag(), "VolleyConnection AuthFailureError");
                } else if (status == -4) {
                    Log.d(AppUtils.getLogTag(), "VolleyConnection ServerError");
                } else if (status == -5) {
                    Log.d(AppUtils.getLogTag(), "VolleyConnection ParseError");
                }
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getLogTag(), "Inicio da Conexao!");
            }
        });
        ArrayList<String> a_valores = new ArrayList<>();
        ArrayList<String> a_chaves = new ArrayList<>();
        logoffReq.post(URL, a_valores, a_chaves);
    }

    /**
     * Setting forgotMode routes the reply to handleForgotPasswordResponse and then to
     * onForgotPasswordResult.
     */
    public void forgotPassword(String email) {
        ArrayList<String> a_valores = new ArrayList<>();
        ArrayList<String> a_chaves = new ArrayList<>();
        a_valores.add(email);
        a_chaves.add("email");

        AnalyticsTracker.getInstance().trackEvent(context, "forget_password", "uiAction", "");
        forgotMode = true;
        sendRequest(a_valores, a_chaves, "v1/user/forgetPassword");
    }

    /**
     * Looks for the English phrase first, then Portuguese, then Spanish, and returns the first
     * space-delimited word after the first match, or "" when none is present. For "Your code is
     * 4821 to sign in", splitting on "code is " gives "Your " and "4821 to sign in", and the first
     * word of the second part is "4821".
     */
    public String extractCode(String msg) {
        String userWord;
        if (msg.contains("code is ")) {
            userWord = "code is ";
        } else if (msg.contains("c\u00f3digo \u00e9 ")) {
            userWord = "c\u00f3digo \u00e9 ";
        } else if (msg.contains("c\u00f3digo es ")) {
            userWord = "c\u00f3digo es ";
        } else {
            return "";
        }
        // String.split treats the phrase as a regular expression. The three phrases contain only
        // letters and spaces, so they match literally.
        String[] strs = msg.split(userWord);
        String[] strs2 = strs[1].split(" ");
        return strs2[0];
    }

    /**
     * Opens the Google Play services phone-number hint picker. The chosen number comes back to the
     * activity's onActivityResult under request code phoneHint. If the picker cannot be launched,
     * the stack trace is printed and nothing else happens.
     */
    public void requestPhoneHint(Activity activity, int phoneHint) {
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Credentials.getClient(activity).getHintPickerIntent(hintRequest);
        try {
            activity.startIntentSenderForResult(intent.getIntentSender(), phoneHint, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * tpTokenFP is "2" when useFP is set and "0" otherwise, while loginWithFingerprint always
     * sends "1"; the remaining fields match that method. The locale goes as Locale.toString, for
     * example "pt_BR", and deviceType is always "0".
     */
    public void loginWithToken(String newToken, boolean useFP) {
        ArrayList<String> a_valores = new ArrayList<>();
        ArrayList<String> a_chaves = new ArrayList<>();
        a_valores.add(newToken);
        a_chaves.add("tokenLogin");

        if (useFP) {
            a_valores.add("2");
        } else {
            a_valores.add("0");
        }
        a_chaves.add("tpTokenFP");

        a_valores.add(SessionManager.getInstance().getGcmToken());
        Log.v(AppUtils.getLogTag(), "TOKEN = " + SessionManager.getInstance().getGcmToken());
        a_chaves.add("gcm");

        a_valores.add(Locale.getDefault().toString());
        a_chaves.add("locale");

        a_valores.add("0");
        a_chaves.add("deviceType");

        AnalyticsTracker.getInstance().trackEvent(context, "login_token", "uiAction", "Token");
        forgotMode = false;
        sendRequest(a_valores, a_chaves, "v1/user/login");
    }

    public void loginWithFingerprint(String newToken) {
        ArrayList<String> a_valores = new ArrayList<>();
        ArrayList<String> a_chaves = new ArrayList<>();
        a_valores.add(newToken);
        a_chaves.add("tokenLogin");

        a_valores.add("1");
        a_chaves.add("tpTokenFP");

        a_valores.add(SessionManager.getInstance().getGcmToken());
        Log.v(AppUtils.getLogTag(), "TOKEN = " + SessionManager.getInstance().getGcmToken());
        a_chaves.add("gcm");

        a_valores.add(Locale.getDefault().toString());
        a_chaves.add("locale");

        a_valores.add("0");
        a_chaves.add("deviceType");

        AnalyticsTracker.getInstance().trackEvent(context, "login_token_fingerprint", "uiAction", "Token");
        forgotMode = false;
        sendRequest(a_valores, a_chaves, "v1/user/login");
    }

    /**
     * With isSMSLogin, the email argument is sent as the phone and pass as the SMS code; otherwise
     * they are sent as email and password. isContact sends loginByCode as "1", and useFP sends
     * tpTokenFP as "2"; each is "0" otherwise.
     */
    public void loginWithPassword(String email, String pass, boolean useFP, boolean isContact, boolean isSMSLogin) {
        ArrayList<String> a_valores = new ArrayList<>();
        ArrayList<String> a_chaves = new ArrayList<>();

        if (isSMSLogin) {
            a_valores.add(email);
            a_chaves.add("phone");

            a_valores.add(pass);
            a_chaves.add("smsCode");

            a_valores.add("1");
            a_chaves.add("isSMSLogin");
        } else {
            a_valores.add(email);
            a_chaves.add("email");

            a_valores.add(pass);
            a_chaves.add("password");

            a_valores.add("0"); // Informa o servidor que o usuario fez acesso utilizando a senha de email
            a_chaves.add("isSMSLogin");
        }

        a_valores.add(SessionManager.getInstance().getGcmToken());
        Log.v(AppUtils.getLogTag(), "TOKEN = " + SessionManager.getInstance().getGcmToken());
        a_chaves.add("gcm");

        if (useFP) {
            a_valores.add("2");
        } else {
            a_valores.add("0");
        }
        a_chaves.add("tpTokenFP");

        a_valores.add(Locale.getDefault().toString());
        a_chaves.add("locale");

        a_valores.add("0");
        a_chaves.add("deviceType");

        if (isContact) {
            a_valores.add("1");
        } else {
            a_valores.add("0");
        }
        a_chaves.add("loginByCode");

        AnalyticsTracker.getInstance().trackEvent(context, "login_password", "uiAction", "");
        forgotMode = false;
        sendRequest(a_valores, a_chaves, "v1/user/login");
    }

    /**
     * Resends the stored parameters with the current forgotMode. That mode still matches them,
     * because only the four senders set it, each right before calling sendRequest.
     */
    public void repeatLastRequest() {
        sendRequest(lastValues, lastKeys, lastPath);
    }


    /**
     * Posts the phone, a token and its creation time to the SMS login endpoint, and replies
     * through onSmsSent or onSmsError. It bypasses sendRequest, so it is not remembered for
     * repeatLastRequest and does not depend on forgotMode.
     */
    public void sendSmsLogin(String phone) {
        ArrayList<String> a_valores = new ArrayList<>();
        ArrayList<String> a_chaves = new ArrayList<>();

        // One Date feeds both formats, so the hashed timestamp and generated_at describe the same
        // second.
        Date now = new Date();
        // The hashed form runs day, four-digit year, month, 24-hour hours, minutes and seconds,
        // with no separators.
        String format = "ddyyyyMMHHmmss";
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        String timestamp = formatter.format(now);
        String secret = "YOUR_SMS_TOKEN_SECRET";
        // The token is TokenHasher's hash of the compact timestamp, the separator "_@@_" and the
        // secret string, joined in that order.
        String token = TokenHasher.hash(timestamp + "_@@_" + secret);

        // generated_at uses the readable format. Both formats use the default locale.
        format = "yyyy-MM-dd HH:mm:ss";
        formatter = new SimpleDateFormat(format, Locale.getDefault());
        timestamp = formatter.format(now);

        a_valores.add(phone);
        a_chaves.add("phone");

        a_valores.add(token);
        a_chaves.add("token");

        a_valores.add(timestamp);
        a_chaves.add("generated_at");

        AnalyticsTracker.getInstance().trackEvent(context, "sendSMSLogin", "uiAction", "");

        // Consent listening starts before the request is posted, so it is already running when the
        // SMS is sent.
        startSmsConsent();

        String URL_VALIDACAO = ServerUrl.getBaseUrl(context) + "v1/user/smsLogin";
        Log.v(AppUtils.getLogTag(), "URL = " + URL_VALIDACAO);

        VolleyRequest smsLoginReq = new VolleyRequest(context);
        smsLoginReq.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String webserviceReturn) {
                Gson json = new Gson();
                LoginSms retorno = json.fromJson(webserviceReturn, LoginSms.class);
                listener.onSmsSent(retorno.getInfoReturn().getReturnID(), retorno.getInfoReturn().getReturnDescr());
            }

            @Override
            public void onError(int status, VolleyError erro) {
                SessionManager.getInstance().handleRequestError();
                listener.onSmsError(status, erro.getMessage());
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getLogTag(), "Inicio da Conexao!");
            }
        });
        smsLoginReq.post(URL_VALIDACAO, a_valores, a_chaves);
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public void startSmsConsent() {
        // Starts listening for an incoming SMS with the user's consent, from any sender
        SmsRetriever.getClient(context).startSmsUserConsent(null);
    }

    /**
     * A non-empty email takes precedence. The phone is sent only when email equals "", so exactly
     * one of the two is posted.
     */
    public void checkUserHasPassword(final String email, final String phone) {
        ArrayList<String> a_valores = new ArrayList<>();
        ArrayList<String> a_chaves = new ArrayList<>();
        if(!email.equals("")) {
            a_valores.add(email);
            a_chaves.add("email");
            AnalyticsTracker.getInstance().trackEvent(context, "User_has_password_phone", "uiAction", "");
        } else {
            a_valores.add(phone);
            a_chaves.add("phone");
            AnalyticsTracker.getInstance().trackEvent(context, "User_has_password_email", "uiAction", "");
        }

        String URL_VALIDACAO = ServerUrl.getBaseUrl(context) + "v1/user/userHasPassword";
        Log.v(AppUtils.getLogTag(), "URL = " + URL_VALIDACAO);

        VolleyRequest passReq = new VolleyRequest(context);
        passReq.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String webserviceReturn) {
                Gson json = new Gson();
                UserHasPassword retorno = json.fromJson(webserviceReturn, UserHasPassword.class);
                listener.onPasswordCheck(retorno.getInfoReturn().getReturnID(), retorno.getInfoReturn().getReturnDescr());
            }

            @Override
            public void onError(int status, VolleyError erro) {
                SessionManager.getInstance().handleRequestError();
                listener.onPasswordCheckError(status, erro.getMessage());
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getLogTag(), "Inicio da Conexao!");
            }
        });
        passReq.post(URL_VALIDACAO, a_valores, a_chaves);
    }

}
