/*
 * Connects a school picker screen to a SchoolSearcher. Search and next-page requests go to the
 * searcher with the held activity, and the searcher's error, first-page and next-page results are
 * passed on to the listener set here. The back key also ends the screen and marks an exit for the
 * login flow.
 */
package app.login;

import android.app.Activity;
import android.view.KeyEvent;

import com.solranor.fsfbase.beans.SchoolsBeans;

import java.util.ArrayList;

public class SchoolController {
    private Activity activity;
    private SchoolSearcher searcher;
    private SchoolSearcher.SchoolListener searcherListener;
    private SchoolListener listener;

    public SchoolController(Activity activity) {
        this.activity = activity;
        searcher = new SchoolSearcher();
        // Each relay checks for null, so results that arrive before setListener are dropped.
        searcherListener = new SchoolSearcher.SchoolListener() {
            @Override
            public void onError(String text, int code) {
                if (listener != null) { listener.onSearchError(text, code); }
            }

            @Override
            public void onFirstPage(ArrayList<SchoolsBeans> schools) {
                if (listener != null) { listener.onSchoolsLoaded(schools); }
            }

            @Override
            public void onNextPage(ArrayList<SchoolsBeans> schools) {
                if (listener != null) { listener.onSchoolsUpdated(schools); }
            }
        };
        searcher.setListener(searcherListener);
    }

    /**
     * Uses the activity passed in here, not the one held by the controller.
     */
    public void saveSchool(Activity activity, SchoolsBeans cs) { searcher.selectSchool(activity, cs); }

    public int getPageSize() {
        return searcher.getPageSize();
    }

    public boolean isFullPage() {
        return searcher.isFullPage();
    }

    public void requestSchool(String pattern) {
        searcher.searchSchools(activity, pattern);
    }

    public void requestSchoolUpdate(String pattern) {
        searcher.loadNextPage(activity, pattern);
    }

    public void onKeyEvent(int keyCode, KeyEvent event) {
        // Setting the static flag before finish makes the next LoginFlow.checkLoginState return 2
        // and clear the flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginFlow.exitRequested = true;
            activity.finish();
        }
    }

    public void setListener(SchoolListener listener) {
        this.listener = listener;
    }


    public interface SchoolListener {
        void onSearchError(String text, int code);

        void onSchoolsLoaded(ArrayList<SchoolsBeans> updatedSchools);

        void onSchoolsUpdated(ArrayList<SchoolsBeans> schools);
    }
}
