/*
 * Shows the terms of use in a WebView styled with the app's text and background colours, with an
 * optional ad banner, and closes once the user agrees. Agreeing sends the agreement through
 * TermsAgreement, returns result 1 and finishes. The screen also finishes on resume if the session
 * already records accepted terms, and the back key does nothing.
 */
package com.solranor.fsfbase.View;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solranor.fsfpasb.R;

import app.login.TermsAgreement;
import util.AppUtils;
import app.banner.BannerController;
import util.SessionManager;

public class TermsAndUseScreen extends AppCompatActivity {

    /**
     * Set only when banners are enabled, so onResume checks it for null.
     */
    private BannerController adBanner;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_termsanduse);

        // Finds the toolbar view inside the activity layout
        Toolbar toolbar = findViewById(R.id.toolbar);

        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");

            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        ImageView adImageBanner = findViewById(R.id.iv_banner);
        if (BannerController.isBannerEnabled()) {
            adBanner = new BannerController(this, adImageBanner);
            adBanner.showOrFetchBanner();
        }

        TextView tvTitle = findViewById(R.id.tv_page_title);

        if (tvTitle != null) {
            tvTitle.setText(getBaseContext().getText(R.string.lane_termsAndUse_title));
        }

        WebView wvTerm = findViewById(R.id.wv_terms);

        if (wvTerm != null) {
            // The alpha byte is masked off to get a six-digit CSS hex color, so 0x0000ff gives
            // "#0000ff".
            String colorCode = String.format("#%06x", AppUtils.getColor(this, R.color.ColorMainText) & 0x00ffffff);
            String backCode = String.format("#%06x", AppUtils.getColor(this, R.color.ColorBackgroundScreen) & 0x00ffffff);
            // The terms text from resources is placed as raw HTML inside the styled body.
            String content = "<html><head><style type=\"text/css\">body{color: " + colorCode + "; background-color: " + backCode + " }</style></head>" +
                             "<body>" + getString(R.string.lane_termsAndUser_content) + "</body></html>";

            wvTerm.getSettings().setBuiltInZoomControls(false);
            wvTerm.getSettings().setAllowFileAccess(true);
            wvTerm.getSettings().setAllowContentAccess(true);
            wvTerm.getSettings().setDomStorageEnabled(true);
            wvTerm.getSettings().setJavaScriptEnabled(true);


            // With a null base URL the string is loaded as in-memory content with no page origin.
            wvTerm.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }

        Button btAgree = findViewById(R.id.bt_agreeTerms);
        btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsAgreement termsAgreement = new TermsAgreement(TermsAndUseScreen.this);
                termsAgreement.sendAgreement();
                // Returns result code 1 to the activity that started this screen before closing.
                setResult(1);
                finish();
            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
        // Finishes if acceptance is already recorded, for example when coming back to this screen
        // after agreeing.
        if (SessionManager.getInstance().hasAcceptedTerms()) {
            finish();
        }
        if (adBanner != null) {
            adBanner.showOrFetchBanner();
        }
    }


    /**
     * Empty override, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }

}
