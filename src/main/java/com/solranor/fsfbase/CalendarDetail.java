/*
 * Shows the agenda event held as the session's selected schedule. Its title goes to the toolbar
 * and the header, its hour below that, and its description is wrapped in a minimal HTML page for
 * the web view.
 */
package com.solranor.fsfbase;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solranor.fsfbase.beans.ScheduleBeans;
import com.solranor.fsfpasb.R;

import util.SessionManager;

/**
 * One agenda event, the one the agenda saved in the session: title, hour and description.
 */
public class CalendarDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The event is read from the session, not from the intent, so the agenda must store it
        // there before starting this screen.
        ScheduleBeans schedule = SessionManager.getInstance().getSelectedSchedule();
        getSupportActionBar().setTitle(schedule.getTitle());
        ((TextView) findViewById(R.id.tv_detail_title)).setText(schedule.getTitle());
        ((TextView) findViewById(R.id.tv_detail_hour)).setText(schedule.getHour());
        ((WebView) findViewById(R.id.wv_detail)).loadDataWithBaseURL(null, "<html><body>" + schedule.getDescription() + "</body></html>", "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only closes this screen, which returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
