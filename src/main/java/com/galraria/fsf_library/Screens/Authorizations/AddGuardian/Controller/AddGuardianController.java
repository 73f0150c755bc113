/*
 * Gathers the guardian form from DocumentScreen, checks it and posts it to
 * v1/guardian/addGuardian. onCreate sends the next button and any keyboard action to save, and any
 * other click to the gallery picker. A picked image comes back in onActivityResult and is shown on
 * the screen; save later reads that bitmap and encodes it as "photo". A server returnID of 1
 * counts as success, and any other value shows the server's description. A network error offers a
 * retry that runs save again from the start.
 */
package com.galraria.fsf_library.Screens.Authorizations.AddGuardian.Controller;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Gson.GetDefaultJSON;
import com.google.gson.Gson;
import com.solranor.fsfpasb.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.core.AppSession;
import app.core.ServerUrl;
import app.pickup.AppConfig;
import app.storage.BannerStorage;
import app.util.DocumentValidator;
import app.util.VolleyRequest;
import ui.document.DocumentScreen;

/**
 * Adds a guardian (photo, name, document, e-mail) to the student at extra "studentPosition" on
 * the DocumentScreen form; "typeAuto" is the kind of authorization. The document (with the
 * school's CPF mask) and the e-mail are checked before anything is sent. On success the guardian
 * lists reload ("UPDATE_GUARDIANS").
 */
public class AddGuardianController extends AppCompatActivity {
    /**
     * Request code for the gallery pick; onActivityResult ignores results with any other code.
     */
    private static final int PICK_IMAGE = 1;
    private DocumentScreen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new DocumentScreen(this);
        // Every click other than the next button opens the gallery, so any other view setupViews
        // wires to this listener acts as a photo picker.
        screen.setupViews(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.document_next_button) {
                    save();
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
                }
            }
        }, new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action triggers save, whatever its actionId; returning true consumes
                // the event.
                save();
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, empty data or another request code leaves the screen's current image
        // as it is.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        // try-with-resources closes the stream; if opening or decoding throws, the generic request
        // error is shown instead.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            screen.showImage(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            screen.showMessage(getString(R.string.request_error));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run before anything is built; the first one that fails shows its message and
     * stops the save.
     */
    private void save() {
        // The document is checked only where the school's CPF mask keeps the field numeric.
        if (AppConfig.enabled && AppSession.getInstance().getOrLoadUser(getApplicationContext()).getSettings().getValidateCPFMask() != 0
                && !DocumentValidator.isValidDocument(screen.getCpfText())) {
            screen.showMessage(getString(R.string.guardian_doc_invalid));
            return;
        }
        // The e-mail check runs in every configuration, unlike the document check.
        if (!DocumentValidator.isValidEmail(screen.getEmailText())) {
            screen.showMessage(getString(R.string.tv_email_invalid));
            return;
        }
        // keys and values are parallel lists, where the key at index i names the value at index i,
        // so each add must stay paired with its key.
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        // Without the extra, position 0, the first student, is used.
        int studentPosition = getIntent().getIntExtra("studentPosition", 0);
        values.add(AppSession.getInstance().getOrLoadUser(getApplicationContext()).getStudents().get(studentPosition).getStudentID());
        keys.add("studentID");
        values.add(screen.getNameText());
        keys.add("name");
        values.add(screen.getCpfText());
        keys.add("document");
        values.add(screen.getEmailText());
        keys.add("email");
        // typeAuto defaults to 1 and is sent as text, so 1 becomes "1".
        values.add(getIntent().getIntExtra("typeAuto", 1) + "");
        keys.add("typeAuto");
        // The photo field is only sent when an image was picked.
        if (screen.getBitmap() != null) {
            values.add(BannerStorage.encodeBitmap(screen.getBitmap()));
            keys.add("photo");
        }

        VolleyRequest request = new VolleyRequest(this);
        request.setToken(AppSession.getInstance().getOrLoadUser(getApplicationContext()).getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onStart() {
                screen.setLoading(true);
            }

            @Override
            public void onSuccess(String response) {
                // Loading is hidden before parsing, whatever the outcome.
                screen.setLoading(false);
                GetDefaultJSON json = new Gson().fromJson(response, GetDefaultJSON.class);
                // Only returnID 1 counts as success.
                if (json.getInfoReturn().getReturnID() == 1) {
                    // This broadcast lets open guardian lists reload before this screen closes.
                    sendBroadcast(new Intent("UPDATE_GUARDIANS"));
                    Toast.makeText(AddGuardianController.this, R.string.guardian_added, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    screen.showMessage(json.getInfoReturn().getReturnDescr());
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                screen.setLoading(false);
                // The retry calls save again, so validation runs and the request is rebuilt from
                // the current field values.
                screen.showRetrySnackbar(getString(R.string.request_error), new Callable<Void>() {
                    @Override
                    public Void call() {
                        save();
                        return null;
                    }
                });
            }
        });
        request.request(ServerUrl.getBaseUrl(getApplicationContext()) + "v1/guardian/addGuardian", values, keys);
    }
}
