/*
 * Shows the terms as inline HTML, built from two string resources, in a web view and reveals the
 * agree button. A tap posts an empty form with the session token to the agree-terms endpoint. On
 * success, the stored user's settings are marked as agreed and, when the session holds a geofence
 * object, state 1 is reported to it. On failure, a connection-error snackbar appears. The progress
 * bar covers the request and is hidden on either outcome.
 */
package app.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.solranor.fsfbase.beans.UserBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

import app.core.AppSession;
import app.core.ServerUrl;
import app.util.VolleyRequest;
import util.SessionManager;

/**
 * First screen of a guardian who has not agreed to the terms yet (the menu is locked meanwhile):
 * how the app works and the terms of use, with an agree button. Once the server has the agreement,
 * the session user keeps it and the session's state listener gets state 1, which unlocks the menu
 * and opens the call screen.
 */
public class HelpFragment extends Fragment {

    private Activity activity;
    private View rootView;
    private ProgressBar progressBar;

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept for the request callbacks, which run after this method returns.
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        WebView webView = rootView.findViewById(R.id.wv_page);
        // A null base URL and inline markup mean nothing is fetched from the network to show the
        // terms.
        webView.loadDataWithBaseURL(null, "<html><body><h3>" + getString(R.string.lane_termsAndUse_title) + "</h3><p>"
                + getString(R.string.lane_termsAndUser_content) + "</p></body></html>", "text/html", "utf-8", null);
        View agreeButton = rootView.findViewById(R.id.bt_agreeTerms);
        agreeButton.setVisibility(View.VISIBLE);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAgreement();
            }
        });
        return rootView;
    }

    private void sendAgreement() {
        progressBar.setVisibility(View.VISIBLE);
        VolleyRequest request = new VolleyRequest(activity);
        // The request carries the token of the user that AppSession returns.
        request.setToken(AppSession.getInstance().getOrLoadUser(activity).getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                // The response body is not read: any success marks the agreement on the user read
                // from SessionManager, which is then written back with setUser.
                UserBeans user = SessionManager.getInstance().getUser(activity);
                user.getSettings().setAgreeTerms(1);
                SessionManager.getInstance().setUser(activity, user);
                // Without a geofence object the flag is saved, but no state change is reported.
                if (AppSession.getInstance().getGeofence() != null) {
                    AppSession.getInstance().getGeofence().onLocationStateChanged(1);
                }
            }

            @Override
            public void onError(int status, VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(rootView, getString(R.string.tv_erro_conectar), Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onStart() {
            }
        });
        // Empty value and key lists, so the request carries nothing but the token set above.
        request.request(ServerUrl.getBaseUrl(activity) + "v1/user/agreeTerms", new ArrayList<String>(), new ArrayList<String>());
    }
}
