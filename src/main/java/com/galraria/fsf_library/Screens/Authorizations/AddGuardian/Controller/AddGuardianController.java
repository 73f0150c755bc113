package com.galraria.fsf_library.Screens.Authorizations.AddGuardian.Controller;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Gson.GetDefaultJSON;
import com.google.gson.Gson;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

import app.core.AppSession;
import app.core.ServerUrl;
import app.util.VolleyRequest;

/**
 * Adds a guardian (name, document, e-mail) to the student at extra "studentPosition"; "typeAuto"
 * is the kind of authorization. On success the guardian lists reload ("UPDATE_GUARDIANS").
 */
public class AddGuardianController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_guardian);
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        int studentPosition = getIntent().getIntExtra("studentPosition", 0);
        values.add(AppSession.getInstance().getOrLoadUser(getApplicationContext()).getStudents().get(studentPosition).getStudentID());
        keys.add("studentID");
        values.add(((EditText) findViewById(R.id.guardianNameInput)).getText().toString());
        keys.add("name");
        values.add(((EditText) findViewById(R.id.guardianDocInput)).getText().toString());
        keys.add("document");
        values.add(((EditText) findViewById(R.id.guardianEmailInput)).getText().toString());
        keys.add("email");
        values.add(getIntent().getIntExtra("typeAuto", 1) + "");
        keys.add("typeAuto");

        VolleyRequest request = new VolleyRequest(this);
        request.setToken(AppSession.getInstance().getOrLoadUser(getApplicationContext()).getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onStart() {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String response) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                GetDefaultJSON json = new Gson().fromJson(response, GetDefaultJSON.class);
                if (json.getInfoReturn().getReturnID() == 1) {
                    sendBroadcast(new android.content.Intent("UPDATE_GUARDIANS"));
                    Toast.makeText(AddGuardianController.this, R.string.guardian_added, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(AddGuardianController.this, json.getInfoReturn().getReturnDescr(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                Toast.makeText(AddGuardianController.this, R.string.request_error, Toast.LENGTH_LONG).show();
            }
        });
        request.request(ServerUrl.getBaseUrl(getApplicationContext()) + "v1/guardian/addGuardian", values, keys);
    }
}
