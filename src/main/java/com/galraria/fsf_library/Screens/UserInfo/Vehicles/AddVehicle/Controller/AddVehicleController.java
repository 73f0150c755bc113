/*
 * Collects a vehicle's model, plate and colour on one screen and posts them to the server's
 * setVehicle endpoint. onCreate reads the launching bundle and fills the colour grid. When a
 * vehicle is passed in, it also prefills the inputs and marks that vehicle's colour. Grid taps and
 * the save button both work through the shared colorID field, via selectColor and save. save
 * checks the three inputs, builds parallel key and value lists and sends them with the session
 * user's token, showing the progress bar until the server answers.
 */
package com.galraria.fsf_library.Screens.UserInfo.Vehicles.AddVehicle.Controller;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesBeans;
import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesColorBeans;
import com.galraria.fsf_library.Beans.Gson.GetDefaultJSON;
import com.google.gson.Gson;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

import app.color.VehicleColorAdapter;
import app.core.AppSession;
import app.core.ServerUrl;
import app.util.VolleyRequest;

/**
 * Adds a vehicle, or edits "vehicleSelected" from the "bundleInfo" extra: model, plate and one of
 * "arrayVehiclesColors". The first vehicle becomes the default. Result 2 means saved.
 */
public class AddVehicleController extends AppCompatActivity {
    private ArrayList<VehiclesColorBeans> colors;
    private VehiclesBeans vehicle;
    private boolean isFirstVehicle;
    private VehicleColorAdapter colorAdapter;
    /**
     * -1 means no colour has been picked yet, and save refuses to send while it holds this value.
     * A new vehicle therefore needs a grid tap before it can be saved.
     */
    private int colorID = -1;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_vehicle);
        Bundle bundle = getIntent().getBundleExtra("bundleInfo");
        // Without a bundle every input keeps its empty default: no colours, no vehicle to edit,
        // and isFirstVehicle false.
        colors = bundle == null ? null : (ArrayList<VehiclesColorBeans>) bundle.getSerializable("arrayVehiclesColors");
        // Falls back to an empty list so the adapter and the click handler below always have a
        // list to read; the grid then shows nothing.
        if (colors == null) colors = new ArrayList<>();
        vehicle = bundle == null ? null : (VehiclesBeans) bundle.getParcelable("vehicleSelected");
        isFirstVehicle = bundle != null && bundle.getBoolean("isFirstVehicle");

        colorAdapter = new VehicleColorAdapter(this, colors);
        GridView colorGrid = findViewById(R.id.colorGrid);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so the tapped cell
                // maps to its colour bean.
                selectColor(colors.get(position).getId());
            }
        });
        if (vehicle != null) {
            ((EditText) findViewById(R.id.vehicleModelInput)).setText(vehicle.getModel());
            ((EditText) findViewById(R.id.vehiclePlateInput)).setText(vehicle.getPlate());
            // Editing goes through selectColor so the stored colour counts as chosen, and saving
            // without touching the grid keeps it.
            selectColor(vehicle.getColor_id());
        }
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Sets the id that save sends and hands the same id to the adapter. notifyDataSetChanged then
     * redraws the grid with the new choice.
     */
    private void selectColor(int id) {
        colorID = id;
        colorAdapter.setSelectedColorId(id);
        colorAdapter.notifyDataSetChanged();
    }

    private void save() {
        String model = ((EditText) findViewById(R.id.vehicleModelInput)).getText().toString();
        String plate = ((EditText) findViewById(R.id.vehiclePlateInput)).getText().toString();
        // Only empty text counts as missing, so a model made of spaces passes.
        if (model.isEmpty() || plate.isEmpty() || colorID == -1) {
            Toast.makeText(this, R.string.vehicle_fill_fields, Toast.LENGTH_LONG).show();
            return;
        }
        // keys and values are parallel lists: each value is added just before its key, so index i
        // of one matches index i of the other. Keep that pairing when adding a field.
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        // A new vehicle sends "0" as its id, while an edited one sends its own, for example id 17
        // as "17".
        values.add(vehicle == null ? "0" : vehicle.getId() + "");
        keys.add("vehicleID");
        values.add(model);
        keys.add("model");
        values.add(plate);
        keys.add("plate");
        values.add(colorID + "");
        keys.add("colorID");
        // isDefault is "1" only when the screen was launched with isFirstVehicle true.
        values.add(isFirstVehicle ? "1" : "0");
        keys.add("isDefault");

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
                // Here returnID 0 is the success code: the activity reports its result and closes.
                // Any other id shows the server's description and leaves the form open for another
                // try.
                if (json.getInfoReturn().getReturnID() == 0) {
                    setResult(2);
                    finish();
                } else {
                    Toast.makeText(AddVehicleController.this, json.getInfoReturn().getReturnDescr(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                // Request failures show a generic message, and the form stays filled so the user
                // can save again.
                Toast.makeText(AddVehicleController.this, R.string.request_error, Toast.LENGTH_LONG).show();
            }
        });
        request.request(ServerUrl.getBaseUrl(getApplicationContext()) + "v1/vehicle/setVehicle", values, keys);
    }
}
