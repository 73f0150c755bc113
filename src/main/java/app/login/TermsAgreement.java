/*
 * Tells the server that the logged-in user accepted the terms by posting an empty form carrying
 * the session user's token. The outcome is recorded in the "termsAndUse" preference as "1" on
 * success and "0" on any error, so the stored value follows the last attempt. Statuses -1 to -5
 * are also logged by Volley error kind.
 */
package app.login;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import app.util.VolleyRequest;
import util.AppPreferences;
import util.AppUtils;
import app.core.ServerUrl;
import util.SessionManager;

public class TermsAgreement {
    /**
     * Serves as the context for the request and the preference writes; its base context is used to
     * build the server URL.
     */
    private Activity activity;

    public TermsAgreement(Activity activity) {
        this.activity = activity;
    }

    /**
     * Requires a user in SessionManager, whose token is read when the request is built. The reply
     * body is only logged.
     */
    public void sendAgreement() {
        String URL = ServerUrl.getBaseUrl(activity.getBaseContext()) + "v1/user/agreeTerms";
        VolleyRequest agreeTermsReq = new VolleyRequest(activity);
        agreeTermsReq.setToken(SessionManager.getInstance().getUser().getToken());
        agreeTermsReq.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String webserviceReturn) {
                Log.i(AppUtils.getLogTag(), webserviceReturn);
                new AppPreferences().setPref(activity, "termsAndUse", "termsAndUse", "1");
            }

            @Override
            public void onError(int status, VolleyError erro) {
                // Written on every error, so a failed send overwrites an earlier "1".
                new AppPreferences().setPref(activity, "termsAndUse", "termsAndUse", "0");

                Log.i(AppUtils.getLogTag(), "Error send Agree "+status );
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
        agreeTermsReq.post(URL, a_valores, a_chaves);
    }
}
