/*
 * Opens the gallery, decodes the chosen image and uploads it. onCreate starts the picker only on
 * first creation, so a recreated activity does not open a second picker. A cancelled pick, or an
 * image that cannot be read, closes the activity with no request sent. After any server reply or
 * network error the activity shows a toast and closes, so each launch sends at most one upload.
 */
package com.galraria.fsf_library.Screens.Authorizations.AddPhotoGuardian.View;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Gson.AddStudentPhotoJson;
import com.google.gson.Gson;
import com.solranor.fsfpasb.R;

import java.io.InputStream;
import java.util.ArrayList;

import app.core.AppSession;
import app.core.ServerUrl;
import app.storage.BannerStorage;
import app.util.VolleyRequest;

/**
 * Picks a photo from the gallery and sends it as the guardian's photo, or, with extra
 * "isStudentPhoto", as the photo of the student "studentID". Success is broadcast as
 * "UPDATE_STUDENT_PHOTO" or "UPDATE_GUARDIANS" so the open screens reload.
 */
public class AddPhotoGuardian extends AppCompatActivity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_photo);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are ignored and the activity stays open.
        if (requestCode != PICK_IMAGE) return;
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // A read failure takes the same path as a cancelled pick.
                bitmap = null;
            }
        }
        // The bitmap is also null when decodeStream could not decode the data.
        if (bitmap == null) {
            finish();
            return;
        }
        upload(bitmap);
    }

    private void upload(Bitmap bitmap) {
        // This one flag picks the extra field sent, the endpoint and the broadcast action.
        final boolean isStudentPhoto = getIntent().getBooleanExtra("isStudentPhoto", false);
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        values.add(BannerStorage.encodeBitmap(bitmap));
        keys.add("photo");
        if (isStudentPhoto) {
            // studentID is only sent for a student photo; a guardian photo request carries just
            // the photo and the token.
            values.add(getIntent().getStringExtra("studentID"));
            keys.add("studentID");
        }
        VolleyRequest request = new VolleyRequest(this);
        request.setToken(AppSession.getInstance().getOrLoadUser(getApplicationContext()).getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                AddStudentPhotoJson json = new Gson().fromJson(response, AddStudentPhotoJson.class);
                // Only returnID 1 counts as success; otherwise the server's description is shown.
                if (json.getInfoReturn().getReturnID() == 1) {
                    sendBroadcast(new Intent(isStudentPhoto ? "UPDATE_STUDENT_PHOTO" : "UPDATE_GUARDIANS"));
                    Toast.makeText(AddPhotoGuardian.this, R.string.photo_sent, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AddPhotoGuardian.this, json.getInfoReturn().getReturnDescr(), Toast.LENGTH_LONG).show();
                }
                // The activity closes in both branches; a failed upload must be started again from
                // the caller.
                finish();
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // There is no retry: an error toast is shown and the activity closes.
                Toast.makeText(AddPhotoGuardian.this, R.string.request_error, Toast.LENGTH_LONG).show();
                finish();
            }
        });
        String path = isStudentPhoto ? "v1/student/addStudentPhoto" : "v1/guardian/addGuardianPhoto";
        request.request(ServerUrl.getBaseUrl(getApplicationContext()) + path, values, keys);
    }
}
