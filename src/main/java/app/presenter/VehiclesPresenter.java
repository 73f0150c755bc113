/*
 * Turns three screen actions into requests through VolleyRequest and routes each reply to one
 * Listener method. reload, selectVehicle and deleteVehicle all go through send, which tags the
 * call with a request number that the reply callback reads later to choose the listener method.
 * The listener is set with setView and may be absent, in which case replies are dropped.
 */
package app.presenter;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesBeans;
import com.galraria.fsf_library.Beans.Beans.Vehicles.VehiclesColorBeans;
import com.galraria.fsf_library.Beans.Gson.GetVehiclesJson;
import com.google.gson.Gson;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

import app.core.AppSession;
import app.core.ServerUrl;
import app.util.VolleyRequest;

/**
 * The guardian's vehicles on the server: the list (with the colours to choose from), the default
 * vehicle and deleting one. Every reply is a GetVehiclesJson; returnID 0 is success. Errors name
 * the request: 0 list, 1 select, 2 delete.
 */
public class VehiclesPresenter {

    public interface Listener {
        void onVehiclesLoaded(ArrayList<VehiclesBeans> vehicles, ArrayList<VehiclesColorBeans> colors);
        void onVehicleDeleted();
        void onRequestError(int returnID, int returnItem, String returnDesc);
        void onVehicleSelected();
    }

    private final Activity activity;
    /**
     * Read when each reply arrives, not when the request is sent, so setView(null) silences
     * replies already in flight.
     */
    private Listener listener;

    public VehiclesPresenter(Activity activity) {
        this.activity = activity;
    }

    public void setView(Listener listener) {
        this.listener = listener;
    }

    /**
     * Passes no vehicle id, so the request carries no form fields.
     */
    public void reload() {
        send("v1/vehicle/getVehicles", 0, null);
    }

    public void selectVehicle(int vehicleID) {
        send("v1/vehicle/selectVehicle", 1, vehicleID + "");
    }

    public void deleteVehicle(int vehicleID) {
        send("v1/vehicle/deleteVehicle", 2, vehicleID + "");
    }

    /**
     * keys and values are parallel lists: a field name and its value sit at the same index. item
     * is final so the anonymous callback can read it when the reply comes.
     */
    private void send(String path, final int item, String vehicleID) {
        ArrayList<String> values = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        if (vehicleID != null) {
            values.add(vehicleID);
            keys.add("vehicleID");
        }
        VolleyRequest request = new VolleyRequest(activity);
        // The token is looked up on each send rather than stored, so every request uses the user
        // AppSession returns at that moment.
        request.setToken(AppSession.getInstance().getOrLoadUser(activity.getApplicationContext()).getToken());
        request.setListener(new VolleyRequest.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (listener == null) return;
                GetVehiclesJson json = new Gson().fromJson(response, GetVehiclesJson.class);
                // A non-zero returnID takes precedence over the request type: the server's id and
                // description go to onRequestError whatever item was sent.
                if (json.getInfoReturn().getReturnID() != 0) {
                    listener.onRequestError(json.getInfoReturn().getReturnID(), item, json.getInfoReturn().getReturnDescr());
                } else if (item == 0) {
                    ArrayList<VehiclesBeans> vehicles = json.getInfo().getVehicle_parents();
                    ArrayList<VehiclesColorBeans> colors = json.getInfo().getColors();
                    // Missing lists in the reply become empty ones, so onVehiclesLoaded never
                    // receives null.
                    listener.onVehiclesLoaded(vehicles == null ? new ArrayList<VehiclesBeans>() : vehicles,
                            colors == null ? new ArrayList<VehiclesColorBeans>() : colors);
                } else if (item == 1) {
                    listener.onVehicleSelected();
                } else {
                    listener.onVehicleDeleted();
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // A transport failure puts the HTTP status code in the returnID slot and a fixed
                // local message in place of a server description.
                if (listener != null) listener.onRequestError(statusCode, item, activity.getString(R.string.request_error));
            }

            @Override
            public void onStart() {
            }
        });
        request.request(ServerUrl.getBaseUrl(activity.getApplicationContext()) + path, values, keys);
    }
}
