/*
 * Stand-in for the car head-unit SDK (Ford SYNC AppLink proxy), which is not served.
 * It records every request the app sends to the head unit and lets a run play the car and its
 * driver: HMI status, soft-button press, voice command, vehicle GPS, a choice in the menu, and the
 * transport closing. Answers the head unit gives by itself (file upload, vehicle data) come back
 * on the main looper, like the SDK's dispatcher hands them to the app. Like the head unit, it
 * refuses a choice set whose id it already holds (until that set is deleted).
 */
package proxy;

import android.os.Handler;
import android.os.Looper;

import com.ford.syncV4.exception.SyncException;
import com.ford.syncV4.exception.SyncExceptionCause;

import enums.AudioStreamingState;
import enums.ButtonName;
import enums.DriverDistractionState;
import enums.HmiLevel;
import enums.Language;
import enums.ProxyCloseReason;
import enums.SystemContext;
import enums.TextAlignment;
import rpc.ButtonEvent;
import rpc.ChoiceResponse;
import rpc.CreateChoiceSet;
import rpc.DeleteChoiceSet;
import rpc.GetVehicleData;
import rpc.GpsData;
import rpc.OnCommand;
import rpc.OnDriverDistraction;
import rpc.OnHMIStatus;
import rpc.PerformInteraction;
import rpc.PutFile;
import rpc.PutFileResponse;
import rpc.Show;
import rpc.VehicleDataResponse;
import transport.TcpParams;

import java.util.ArrayList;
import java.util.List;

public class SyncProxy {
    private static SyncProxy last;

    private final ProxyListener listener;
    private final SystemCapabilities capabilities = new SystemCapabilities();
    private final List<RPCRequest> sent = new ArrayList<>();
    private final List<RPCRequest> refused = new ArrayList<>();
    private final List<Object> choiceSets = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean disposed;
    private GpsData vehicleGps;
    private PerformInteraction pendingInteraction;

    /**
     * Marks itself connected at once. appName, isMediaApp, appId and tcpParams are ignored,
     * whereas the SDK opens the transport and registers the app.
     */
    public SyncProxy(ProxyListener listener, String appName, boolean isMediaApp, String appId,
                     TcpParams tcpParams) throws SyncException {
        if (listener == null) {
            throw new SyncException("Listener must not be null", SyncExceptionCause.INVALID_ARGUMENT);
        }
        this.listener = listener;
        connected = true;
        last = this;
    }

    /**
     * language, hmiLanguage, callbackToUIThread and preRegister are ignored, whereas the SDK
     * registers in those languages and can call back on the UI thread.
     */
    public SyncProxy(ProxyListener listener, String appName, boolean isMediaApp, Language language,
                     Language hmiLanguage, String appId, boolean callbackToUIThread,
                     boolean preRegister) throws SyncException {
        this(listener, appName, isMediaApp, appId, null);
    }

    /** The proxy created last (the one the car is talking to). */
    public static SyncProxy getLast() {
        return last;
    }

    public boolean getIsConnected() {
        return connected && !disposed;
    }

    public void sendRpc(RPCRequest request) throws SyncException {
        checkOpen();
        sent.add(request);
        final int id = request.getCorrelationId() == null ? -1 : request.getCorrelationId();
        if (request instanceof PutFile) {
            final boolean ok = request.get("bulkData") != null;
            post(() -> listener.onPutFileResponse((PutFileResponse) new PutFileResponse()
                    .answer(id, ok, ok ? "SUCCESS" : "INVALID_DATA")));
        } else if (request instanceof GetVehicleData) {
            final GpsData gps = vehicleGps;
            VehicleDataResponse response = new VehicleDataResponse();
            response.answer(id, gps != null, gps != null ? "SUCCESS" : "DATA_NOT_AVAILABLE");
            response.setGps(gps);
            post(() -> listener.onGetVehicleDataResponse(response));
        } else if (request instanceof PerformInteraction) {
            pendingInteraction = (PerformInteraction) request;
        } else if (request instanceof CreateChoiceSet) {
            if (choiceSets.contains(request.get("choiceSetId"))) refused.add(request);
            else choiceSets.add(request.get("choiceSetId"));
        } else if (request instanceof DeleteChoiceSet) {
            choiceSets.remove(request.get("choiceSetId"));
        }
    }

    public void show(String mainText1, String mainText2, TextAlignment alignment, int correlationId)
            throws SyncException {
        Show show = new Show();
        show.setMainField1(mainText1);
        show.setMainField2(mainText2);
        show.put("alignment", alignment);
        show.setCorrelationId(correlationId);
        sendRpc(show);
    }

    /**
     * Only checks the connection: nothing is sent or recorded, unlike the SDK, which sends a
     * SetDisplayLayout request.
     */
    public void setDisplayLayout(String layout, int correlationId) throws SyncException {
        checkOpen();
    }

    public SystemCapabilities getSystemCapabilities() {
        return capabilities;
    }

    public void dispose() throws SyncException {
        if (disposed) {
            throw new SyncException("Proxy already disposed", SyncExceptionCause.SYNC_PROXY_DISPOSED);
        }
        disposed = true;
        connected = false;
    }

    public void reconnect() throws SyncException {
        if (disposed) {
            throw new SyncException("Proxy disposed", SyncExceptionCause.SYNC_PROXY_DISPOSED);
        }
        connected = true;
    }

    private void checkOpen() throws SyncException {
        if (!getIsConnected()) {
            throw new SyncException("Proxy not connected", SyncExceptionCause.SYNC_CONNECTION_FAILED);
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    // ---- what the head unit received ----

    public List<RPCRequest> getSent() {
        return sent;
    }

    /** The requests the head unit refused (a choice set id it already holds). */
    public List<RPCRequest> getRefused() {
        return refused;
    }

    /** The requests of one type, in the order sent. */
    @SuppressWarnings("unchecked")
    public <T extends RPCRequest> List<T> getSent(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (RPCRequest r : sent) if (type.isInstance(r)) out.add((T) r);
        return out;
    }

    // ---- the car and its driver ----

    public void hmiStatus(HmiLevel level) {
        OnHMIStatus status = new OnHMIStatus();
        status.setHmiLevel(level);
        status.setSystemContext(SystemContext.SYSCTXT_MAIN);
        status.setAudioStreamingState(AudioStreamingState.AUDIBLE);
        listener.onOnHMIStatus(status);
    }

    public void pressSoftButton(int softButtonId) {
        ButtonEvent event = new ButtonEvent();
        event.setButtonName(ButtonName.CUSTOM_BUTTON);
        event.setCustomButtonId(softButtonId);
        listener.onButtonEvent(event);
    }

    public void voiceCommand(int commandId) {
        OnCommand command = new OnCommand();
        command.setCommandId(commandId);
        listener.onOnCommand(command);
    }

    /** The vehicle's GPS position from now on; null when the car has no fix. */
    public void setVehicleGps(Double latitude, Double longitude) {
        if (latitude == null || longitude == null) {
            vehicleGps = null;
            return;
        }
        vehicleGps = new GpsData();
        vehicleGps.setLatitude(latitude);
        vehicleGps.setLongitude(longitude);
    }

    /** The driver picks a choice of the open interaction; null lets it time out. */
    public void choose(Integer choiceId) {
        if (pendingInteraction == null) {
            throw new IllegalStateException("No interaction is open on the head unit");
        }
        int id = pendingInteraction.getCorrelationId() == null ? -1 : pendingInteraction.getCorrelationId();
        pendingInteraction = null;
        ChoiceResponse response = new ChoiceResponse();
        response.answer(id, choiceId != null, choiceId != null ? "SUCCESS" : "TIMED_OUT");
        if (choiceId != null) response.setChoiceID(choiceId);
        listener.onChoiceResponse(response);
    }

    public void driverDistraction(DriverDistractionState state) {
        OnDriverDistraction notification = new OnDriverDistraction();
        notification.setState(state);
        listener.onOnDriverDistraction(notification);
    }

    /** The transport drops (car off, Bluetooth gone): the app is told why. */
    public void closeTransport(SyncExceptionCause cause) {
        connected = false;
        listener.onProxyClosed("Transport closed", new SyncException("Transport closed", cause),
                ProxyCloseReason.TRANSPORT_ERROR);
    }
}
