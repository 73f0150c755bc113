/*
 * Hosts one student fragment full screen: KinshipFragment when showScreen is 2, otherwise
 * SingleStudentFragment, both given the studentPosition extra. The fragment is added only on first
 * creation. onResume closes this screen when the session manager has a pending logout.
 */
package com.galraria.fsf_library.Screens.Structure;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.guardian.KinshipFragment;
import app.student.SingleStudentFragment;
import util.SessionManager;

import com.solranor.fsfpasb.R;

/**
 * Shows one student's screen full size: extra "showScreen" 1 is the pick-up history, 2 the
 * guardians, of the student at "studentPosition". "showActionBar" false hides the toolbar.
 */
public class ManageFsfFullScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_fsf_full_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The Up arrow is enabled even when the toolbar is hidden below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!getIntent().getBooleanExtra("showActionBar", true)) {
            toolbar.setVisibility(View.GONE);
        }
        // On recreation the fragment manager restores the fragment already placed, so adding
        // another is skipped.
        if (savedInstanceState != null) return;

        int studentPosition = getIntent().getIntExtra("studentPosition", 0);
        Fragment fragment;
        // Any value other than 2, including a missing extra, shows the student's pick-up screen.
        if (getIntent().getIntExtra("showScreen", 1) == 2) {
            KinshipFragment kinshipFragment = KinshipFragment.newInstance();
            kinshipFragment.setSelectedIndex(studentPosition);
            fragment = kinshipFragment;
        } else {
            SingleStudentFragment singleStudentFragment = SingleStudentFragment.newInstance();
            singleStudentFragment.setStudentPosition(studentPosition);
            fragment = singleStudentFragment;
        }
        // replace leaves only this fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fullScreenContainer, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen opened from here found the session expired and closed: this one closes too.
        if (SessionManager.getInstance().isLogoutPending()) finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
