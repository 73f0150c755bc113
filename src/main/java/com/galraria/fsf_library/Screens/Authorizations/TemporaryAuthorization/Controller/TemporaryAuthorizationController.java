/*
 * One button reads the title and text fields, shows the progress bar and hands the values to
 * TemporaryAuthSender, with this activity as its callback. onSuccess hides the bar, shows a toast
 * and closes. onFailure hides the bar and keeps the form open, so the user can press send again.
 */
package com.galraria.fsf_library.Screens.Authorizations.TemporaryAuthorization.Controller;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solranor.fsfpasb.R;

import app.core.AppSession;
import app.guardian.TemporaryAuthSender;

/**
 * Sends a temporary authorization (title and text) for the student at extra "studentPosition"
 * through TemporaryAuthSender.
 */
public class TemporaryAuthorizationController extends AppCompatActivity implements TemporaryAuthSender.AuthCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temporary_authorization);
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time; without the extra it is 0, the first
                // student.
                int studentPosition = getIntent().getIntExtra("studentPosition", 0);
                TemporaryAuthSender sender = new TemporaryAuthSender(TemporaryAuthorizationController.this);
                sender.setCallback(TemporaryAuthorizationController.this);
                // The bar is shown before sending, and both callbacks hide it again.
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                // The fields are sent exactly as typed, with no checks here, so empty strings are
                // passed on.
                sender.sendTemporaryAuthorization(
                        AppSession.getInstance().getOrLoadUser(getApplicationContext()).getStudents().get(studentPosition).getStudentID(),
                        ((EditText) findViewById(R.id.authTitleInput)).getText().toString(),
                        ((EditText) findViewById(R.id.authTextInput)).getText().toString());
            }
        });
    }

    @Override
    public void onSuccess() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        Toast.makeText(this, R.string.temporary_auth_sent, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onFailure() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        // The activity stays open with the typed text, so the user can send again.
        Toast.makeText(this, R.string.request_error, Toast.LENGTH_LONG).show();
    }
}
