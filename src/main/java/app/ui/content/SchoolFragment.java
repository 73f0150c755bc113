/*
 * Shows the school description from the session user data as an HTML page in a WebView, under a
 * title taken from the schoolName string resource. The body text is colored with the app's main
 * text color. onCreateView inflates the layout, sets up the optional banner and loads the page
 * once. onResume refreshes the banner and finishes the host activity when the session asks for a
 * new login.
 */
package app.ui.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfpasb.R;

import util.AppUtils;
import app.banner.BannerController;
import util.SessionManager;

public class SchoolFragment extends Fragment implements MenuActivity.MenuHandler{

    private Activity activity;
    /**
     * Null when banners are disabled, and onResume skips the refresh in that case.
     */
    private BannerController bannerAds;

    private WebView webView;

    private void loadSchoolInfo() {

        // Masking removes the alpha byte and %06x zero-pads, so 0xFF00AA11 becomes "#00aa11" and
        // the CSS color is always six lowercase hex digits.
        String ColorMainText = String.format("#%06x", AppUtils.getColor(activity,R.color.ColorMainText) & 0x00FFFFFF);
        String TextHead = "<html><head><style type=\"text/css\">" + "body{color: " + ColorMainText +"; min-height: 300px;}</style></head>";
        // The school text is joined in as raw HTML, so any markup in it is rendered rather than
        // shown as text.
        String TextBody = "<body>" + SessionManager.getInstance().getUserData().getTexts().getSchoolText() + "</body></html>";
        String TextHTML = TextHead + TextBody;

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The settings above are applied before loading so they take effect for this page.
        webView.loadDataWithBaseURL(null, TextHTML, "text/html", "utf-8", null);
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static SchoolFragment newInstance() {
        return new SchoolFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept for loadSchoolInfo's color lookup, the title text and onResume's finish call.
        activity = getActivity();

        View rootView = inflater.inflate(R.layout.school_info, container, false);

        TextView txtTopo = rootView.findViewById(R.id.tv_titulo_colegio);
        // The title comes from a fixed string resource, not from the session data shown below it.
        txtTopo.setText(activity.getBaseContext().getText(R.string.schoolName));

        ImageView iv_banner = rootView.findViewById(R.id.iv_banner);
        if(BannerController.isBannerEnabled()){
            bannerAds = new BannerController(activity, iv_banner);
            bannerAds.showOrFetchBanner();
        }
        webView = rootView.findViewById(R.id.wv_colegio);

        loadSchoolInfo();

        return rootView;
    }

    @Override
    public void handleOptionsItem(MenuItem item){
    }

    @Override
    public boolean inflateOptionsMenu(Menu menu, Activity activity) {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so a forced login requested elsewhere closes the host when this
        // screen returns.
        if(SessionManager.getInstance().isForceLogin()) {
            activity.finish();
        }

        if(bannerAds != null) {
            bannerAds.showOrFetchBanner();
        }
    }

}
