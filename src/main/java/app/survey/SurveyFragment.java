package app.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.solranor.fsfpasb.R;

import java.util.HashMap;
import java.util.Map;

import app.core.AppSession;
import app.core.ServerUrl;

/**
 * A form page of the server, opened with the guardian's token: the password change form, or,
 * after showSurvey(), the school's survey that the call flow asks the guardian to answer.
 */
public class SurveyFragment extends Fragment {

    /**
     * The password form is the default. showSurvey must be called before onCreateView to take
     * effect.
     */
    private String page = "v1/user/changePasswordPage";

    public static SurveyFragment newInstance() {
        return new SurveyFragment();
    }

    /** Shows the school's survey instead of the password form. */
    public void showSurvey() {
        page = "v1/survey/surveyPage";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        WebView webView = rootView.findViewById(R.id.wv_page);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of opening a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        Map<String, String> headers = new HashMap<>();
        // These headers go only with this first load. Pages reached later from it are requested
        // without them.
        headers.put("Authorization", "Bearer " + AppSession.getInstance().getOrLoadUser(getActivity()).getToken());
        webView.loadUrl(ServerUrl.getBaseUrl(getActivity()) + page, headers);
        return rootView;
    }
}
