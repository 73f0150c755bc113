package com.galraria.fsf_library.Screens.Tutorial.Controller;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.solranor.fsfpasb.R;

/**
 * First-run tutorial. Started by CallFlowController.startTutorial for a result with the extras
 * isCallTutorial, isChooseSchool, customType and isQuickPickupApp; it shows the tutorial page of
 * that kind and returns RESULT_OK when the user starts.
 */
public class TutorialController extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        boolean isCallTutorial = getIntent().getBooleanExtra("isCallTutorial", false);
        boolean isChooseSchool = getIntent().getBooleanExtra("isChooseSchool", false);
        TextView text = findViewById(R.id.tv_tutorial_text);
        // isCallTutorial wins when both flags are set; with neither, the login text shows.
        if (isCallTutorial) {
            text.setText(R.string.tutorial_call);
        } else if (isChooseSchool) {
            text.setText(R.string.tutorial_choose_school);
        } else {
            text.setText(R.string.tutorial_login);
        }
        Button start = findViewById(R.id.bt_tutorial_start);
        start.setOnClickListener(v -> {
            // Only this button returns RESULT_OK; leaving with back gives RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        });
    }
}
