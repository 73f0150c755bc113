/*
 * Shows one bulletin from the session's list, reusing the agenda detail layout. The title and the
 * bulletin's formatted date fill its two text views, and the bulletin text, wrapped in a minimal
 * HTML page, fills the web view.
 */
package com.solranor.fsfbase;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solranor.fsfbase.beans.BulletinBeans;
import com.solranor.fsfpasb.R;

import util.SessionManager;

/**
 * One bulletin, the one at the position the bulletin list saved in the session: title, date and
 * its HTML text.
 */
public class DetailNewsletter extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar keeps a fixed section title rather than the bulletin's own title.
        getSupportActionBar().setTitle(R.string.menu_newsletter);

        SessionManager session = SessionManager.getInstance();
        // The saved selection is an index into the session's bulletin list, so the list must still
        // hold that position when this screen opens.
        BulletinBeans bulletin = session.getBulletins().get(session.getSelectedBulletin());
        ((TextView) findViewById(R.id.tv_detail_title)).setText(bulletin.getTitle());
        ((TextView) findViewById(R.id.tv_detail_hour)).setText(bulletin.getDateTimeZone());
        ((WebView) findViewById(R.id.wv_detail)).loadDataWithBaseURL(null, "<html><body>" + bulletin.getText() + "</body></html>", "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen; every other menu item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
