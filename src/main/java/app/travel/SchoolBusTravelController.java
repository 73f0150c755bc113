/*
 * Follows one school bus travel over a socket and passes map updates to a TravelView. start reads
 * a list position from the launching intent and stores the travel id. It then opens a SocketClient
 * and sends a registration naming the session's travel ids. Socket updates go to the view only for
 * session travels that match both the followed id and the update's id. refreshMarkers draws the
 * bus and its stops from stored session data. Every step is also written through logMessage; start
 * must run before stop or refreshMarkers, because socket and travelId are set there.
 */
package app.travel;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.solranor.fsfbase.beans.SchoolBus.RegisterSocketBeans;
import com.solranor.fsfbase.beans.SchoolBus.SocketUpdateBeans;
import com.solranor.fsfbase.beans.SchoolBus.TravelBeans;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import util.AppUtils;
import app.core.ServerUrl;
import util.SessionManager;

public class SchoolBusTravelController implements SocketClient.SocketListener {

    private SocketClient socket;
    private Activity activity;
    /**
     * May be null; every callback that reaches it checks for null first.
     */
    private TravelView listener;

    // pendingPosition: list position passed in the intent; travelId: travel being followed
    private int pendingPosition = 0, travelId;

    public SchoolBusTravelController(Activity activity) {
        this.activity = activity;
    }

    public void start(int id) {
        // Defaults to 0 when the intent has no position extra.
        pendingPosition = this.activity.getIntent().getIntExtra("position",0);
        travelId = id;
        logMessage("FSF - TravelController Screen");

        // Each start builds a new client; stop closes whichever one start created last.
        socket = new SocketClient(activity);

        openSocket();
    }

    public void stop() {
        socket.close();
    }

    private void openSocket() {
        socket.close();


        logMessage("Openning Socket ");


        RegisterSocketBeans registerSocketBeans = new RegisterSocketBeans();
        registerSocketBeans.setAction("registerGuardian");
        // The school name is the last segment of the server URL, so "host/path/schoolA" gives
        // "schoolA"; split drops trailing empty strings, so a trailing slash still yields
        // "schoolA".
        String[] serverUrlParts = ServerUrl.getServerUrl(activity.getBaseContext()).split("/");
        registerSocketBeans.setSchoolName(serverUrlParts[serverUrlParts.length - 1]);
        String travelIds = "";
        int travelID = 0;
        // Only repeats next to each other are dropped, so ids 5, 5, 7 give "5, 7" while 5, 7, 5
        // give "5, 7, 5". A travel id of 0 is never added, because travelID starts at 0.
        for (TravelBeans travelBeans : SessionManager.getInstance().getTravels()) {
            if (travelID != travelBeans.getTravelID()) {
                if (!travelIds.equals("")) {
                    travelIds += ", ";
                }
                travelIds += (travelBeans.getTravelID());
                travelID = travelBeans.getTravelID();
            }
        }
        registerSocketBeans.setToken(SessionManager.getInstance().getUser().getToken());
        registerSocketBeans.setTravelID(travelIds);
        Gson gson = new Gson();
        String message = gson.toJson(registerSocketBeans);
        // The logs name the travels only: the message carries the user's session token.
        Log.i(AppUtils.getLogTag(), "Param Socket: " + travelIds);
        logMessage("Sending Socket " + travelIds);
        // Passing this routes the socket's responses, updates, errors and status changes to the
        // callbacks below.
        socket.send(message, this);


    }

    @Override
    public void onSocketResponse(String message) {
        // Plain responses are only logged; updates arrive through onSocketUpdate.
        logMessage("On Socket response  " + message);
    }

    @Override
    public void onSocketUpdate(String message) {
        logMessage("On Socket response  " + message);
        Gson gson = new Gson();
        SocketUpdateBeans result = gson.fromJson(message, SocketUpdateBeans.class);
        // The loop runs by index so the view gets each matching travel's position. For example, if
        // the followed id is 12, the update carries 12, and travels 0 and 3 have id 12,
        // updateTravel is called twice.
        for (int i = 0; i < SessionManager.getInstance().getTravels().size(); i++) {
            TravelBeans travel = SessionManager.getInstance().getTravels().get(i);
            // Ids of 0 or below in an update are ignored, as are updates that arrive while no
            // listener is set.
            if (travel.getTravelID() == travelId && travel.getTravelID() == result.getTravelID() && result.getTravelID() > 0 && listener!=null) {
                listener.updateTravel(result, i, i == pendingPosition);
            }
        }
    }

    @Override
    public void onSocketError(int errorCode) {
        Log.i(AppUtils.getLogTag(), "errorCode:" + errorCode);
        logMessage("Socket Error = " + (errorCode));
    }

    @Override
    public void onSocketStatusChanged(int status) {
        // Status changes are neither logged nor passed on while no listener is set.
        if (listener != null) {
            logMessage("Change Socket Status = " + status);
            listener.onStatusChanged(status);
        }
    }

    public void setListener(TravelView listener) {
        this.listener = listener;
    }

    public interface TravelView {
        void showStop(double lat, double lng, String stopName);

        void showBus(double lat, double lng, String busLineName, String driver, boolean isSelected);

        void updateTravel(SocketUpdateBeans serverResponse, int index, boolean isSelected);

        void onStatusChanged(int status);
    }

    public void refreshMarkers() {
        int schoolBusModel = SessionManager.getInstance().getUser().getSettings().getSchoolBusModel();
        for (int i = 0; i < SessionManager.getInstance().getTravels().size(); i++) {
            TravelBeans travel = SessionManager.getInstance().getTravels().get(i);
            // Each matching travel gets one bus marker at its last known position, then a boarding
            // stop and a landing stop; the bus is marked selected when its index equals
            // pendingPosition.
            if (travel.getTravelID() == travelId && listener != null) {
                String busLine = travel.getBusLineName();
                if (schoolBusModel == 0) {
                    busLine = travel.getBusLineName();
                }
                listener.showBus(travel.getLastLatitudeBus(), travel.getLastLongitudeBus(), busLine, travel.getDriverName(), i == pendingPosition);
                listener.showStop(travel.getBoardLatitude(), travel.getBoardLongitude(), travel.getBoardName());
                listener.showStop(travel.getLandLatitude(), travel.getLandLongitude(), travel.getLandName());

            }
        }

    }

    // Writes the message to logcat and appends it to a daily log file
    private void logMessage(String message) {
        try {
            Log.v(AppUtils.getLogTag(), message);
            // The timestamp uses the device's default time zone, so the file for a day follows
            // local midnight.
            Date curDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateTime = format.format(curDate);

            // The leading newline keeps each appended entry on its own line.
            message = "\n[" + dateTime + "]" + " : " + message;
            String date = dateTime.split(" ")[0];
            // The date part alone names the file, as in "yyyy-MM-dd_log_location.log", so each
            // calendar day gets a separate file.
            String filename = date + "_log_location.log";

            // MODE_APPEND adds to the app's private file rather than replacing it, and
            // try-with-resources closes the stream even when write fails.
            try (FileOutputStream outputStream = activity.getApplicationContext().openFileOutput(filename, Context.MODE_APPEND)) {
                outputStream.write(message.getBytes());
            }
        } catch (Exception e) {
            Log.e(AppUtils.getLogTag(), "Erro ao gravar arquivo de texto");
            Log.v(AppUtils.getLogTag(), "makeGeofenceLog Exception = " + e.toString());
        }
    }
}
