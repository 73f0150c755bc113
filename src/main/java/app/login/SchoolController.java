package app.login;

import android.app.Activity;
import android.view.KeyEvent;

import com.solranor.fsfbase.beans.SchoolsBeans;

import java.util.ArrayList;

public class SchoolController {
    private Activity activity;
    private SchoolSearcher sync;
    private SchoolSearcher.SchoolListener syncListener;
    private SchoolListener listener;

    public SchoolController(Activity activity) {
        this.activity = activity;
        sync = new SchoolSearcher();
        syncListener = new SchoolSearcher.SchoolListener() {
            @Override
            public void onError(String text, int code) {
                if (listener != null) { listener.onError2(text, code); }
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
        sync.setListener(syncListener);
    }

    public void saveSchool(Activity activity, SchoolsBeans cs) { sync.selectSchool(activity, cs); }

    public int getSchoolCount() {
        return sync.getPageSize();
    }

    public boolean isSyncing() {
        return sync.isFullPage();
    }

    public void requestSchool(String link) {
        sync.searchSchools(activity, link);
    }

    public void requestSchoolUpdate(String lastUpdate) {
        sync.loadNextPage(activity, lastUpdate);
    }

    public void onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoginFlow.exitRequested = true;
            activity.finish();
        }
    }

    public void setListener(SchoolListener listener) {
        this.listener = listener;
    }


    public interface SchoolListener {
        void onError2(String text, int code);

        void onSchoolsLoaded(ArrayList<SchoolsBeans> updatedSchools);

        void onSchoolsUpdated(ArrayList<SchoolsBeans> schools);
    }
}
