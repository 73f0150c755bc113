/*
 * Shows the guardian's QR code page. Each time the view is created, it asks the server for the
 * page address using the session token and loads that address into a WebView with JavaScript
 * enabled. A returnID of 0 loads the address; any other ID shows the server's description in a
 * long Snackbar. A transport error shows an indefinite Snackbar whose action repeats the whole
 * request. The menu methods add nothing and always allow going back.
 */
package qrgenerator;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.beans.QrCodeGenerator.GetQrCodeGeneratorInfo;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

import app.core.ServerUrl;
import app.util.VolleyRequest;
import util.SessionManager;

/**
 * The guardian's own QR code: the server answers with the address of a page showing the code,
 * which is shown in a WebView for the school to scan.
 */
public class QrGeneratorFragment extends Fragment implements MenuActivity.MenuHandler {

    private Activity activity;
    private View rootView;
    private WebView webView;
    private ProgressBar progressBar;

    public static QrGeneratorFragment newInstance() {
        return new QrGeneratorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is stored before loadQrCode runs, because the request and the server
        // address both need it.
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = rootView.findViewById(R.id.wv_page);
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = rootView.findViewById(R.id.progressBar);
        loadQrCode();
        return rootView;
    }

    private void loadQrCode() {
        progressBar.setVisibility(View.VISIBLE);
        VolleyRequest request = new VolleyRequest(activity);
        // The token is read from SessionManager's user data, not from AppSession as the
        // student-app service does.
        request.setToken(SessionManager.getInstance().getUserData().getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                GetQrCodeGeneratorInfo info = new Gson().fromJson(response, GetQrCodeGeneratorInfo.class);
                // 0 means success; the reply then carries the page address.
                if (info.getInfoReturn().getReturnID() == 0) {
                    webView.loadUrl(info.getWebviewQrCode());
                } else {
                    Snackbar.make(rootView, info.getInfoReturn().getReturnDescr(), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(int status, VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(rootView, getString(R.string.tv_erro_conectar), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.tv_erro_conectar_tentar_novamente), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The retry calls loadQrCode again, which shows the progress bar
                                // once more and sends a new request.
                                loadQrCode();
                            }
                        }).show();
            }

            @Override
            public void onStart() {
            }
        });
        // The request sends no parameters, so both lists are empty.
        request.request(ServerUrl.getBaseUrl(activity) + "v1/qrcode/getQrCodeGenerator", new ArrayList<String>(), new ArrayList<String>());
    }

    @Override
    public boolean inflateOptionsMenu(Menu menu, Activity activity) {
        // Returns true without adding any item to the menu.
        return true;
    }

    @Override
    public void handleOptionsItem(MenuItem item) {
    }

    @Override
    public boolean canGoBack() {
        return true;
    }
}
