/*
 * Shows the user's name, e-mail and phone from AppSession. The vehicles button, or the
 * showVehicles extra on first creation, hides that layout and places VehiclesFragment in the
 * container. Activity results are passed on to whatever fragment is in that container. savePhone
 * posts the new number to v1/user/changePhone; on success it writes the number into both the
 * AppSession user and the SessionManager user, returns result 2 and closes.
 */
package com.galraria.fsf_library.Screens.UserInfo.MainUserInfo.Controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Beans.UserBeans;
import com.galraria.fsf_library.Beans.Gson.GetDefaultJSON;
import com.google.gson.Gson;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

import app.core.AppSession;
import app.core.ServerUrl;
import app.util.VolleyRequest;
import app.vehicles.VehiclesFragment;
import util.SessionManager;

/**
 * The guardian's own data. Extra "showVehicles" opens the vehicle list at once ("selectVehicles":
 * picking one returns it, result 2 with bundleInfo.vehicleSelected); "isChangePhone" lets the
 * phone number be changed, in both sessions' users.
 */
public class MainUserInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_user_info);
        // The user is read once, only for display.
        UserBeans user = AppSession.getInstance().getOrLoadUser(getApplicationContext());
        ((TextView) findViewById(R.id.userNameText)).setText(user.getUserName());
        ((TextView) findViewById(R.id.userEmailText)).setText(user.getUserEmail());
        ((EditText) findViewById(R.id.userPhoneInput)).setText(user.getUserPhone());
        boolean changePhone = getIntent().getBooleanExtra("isChangePhone", false);
        // The phone can only be edited and saved when isChangePhone is set.
        findViewById(R.id.userPhoneInput).setEnabled(changePhone);
        findViewById(R.id.savePhoneButton).setVisibility(changePhone ? View.VISIBLE : View.GONE);
        findViewById(R.id.savePhoneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhone(((EditText) findViewById(R.id.userPhoneInput)).getText().toString());
            }
        });
        findViewById(R.id.vehiclesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens the list in browse mode, so no vehicle is returned from it.
                showVehicles(false);
            }
        });
        // Only on first creation; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null && getIntent().getBooleanExtra("showVehicles", false)) {
            showVehicles(getIntent().getBooleanExtra("selectVehicles", false));
        }
    }

    private void showVehicles(boolean select) {
        VehiclesFragment fragment = VehiclesFragment.newInstance();
        if (select) fragment.setReturnResult();
        // The user info layout is hidden so the vehicle fragment in the container is the only
        // content shown.
        findViewById(R.id.userInfoLayout).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.userInfoContainer, fragment).commit();
    }

    /** The vehicle screens are started by the activity: their results go back to the fragment. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the vehicle list was never shown there is no fragment, and nothing is passed on.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.userInfoContainer);
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }

    private void savePhone(final String phone) {
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        values.add(phone);
        keys.add("phone");
        VolleyRequest request = new VolleyRequest(this);
        request.setToken(AppSession.getInstance().getOrLoadUser(getApplicationContext()).getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                GetDefaultJSON json = new Gson().fromJson(response, GetDefaultJSON.class);
                // This endpoint reports success as returnID 0.
                if (json.getInfoReturn().getReturnID() == 0) {
                    // Both stored users get the new phone number, so the two sessions agree.
                    UserBeans user = AppSession.getInstance().getOrLoadUser(getApplicationContext());
                    user.setUserPhone(phone);
                    AppSession.getInstance().setUser(getApplicationContext(), user);
                    com.solranor.fsfbase.beans.UserBeans appUser = SessionManager.getInstance().getUser(getApplicationContext());
                    appUser.setUserPhone(phone);
                    SessionManager.getInstance().setUser(getApplicationContext(), appUser);
                    // Result 2 tells the caller the phone number was changed.
                    setResult(2);
                    finish();
                } else {
                    Toast.makeText(MainUserInfoActivity.this, json.getInfoReturn().getReturnDescr(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // The screen stays open with the typed number, so the user can save again.
                Toast.makeText(MainUserInfoActivity.this, R.string.request_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart() {
            }
        });
        request.request(ServerUrl.getBaseUrl(getApplicationContext()) + "v1/user/changePhone", values, keys);
    }
}
