/*
 * Sends two kinds of requests to the school-bus server through VolleyRequest and reports the
 * outcomes to one optional listener. loadBuslines asks for either the going or the return
 * buslines. It parses the reply with Gson and passes the stop list on when the return ID is 1. On
 * the invalid-session code it marks the session expired and finishes the activity instead.
 * saveBuslineChoices sends one going stop and one return stop for a group of students, then
 * reports the server's return ID as is. Both read the token from SessionManager before sending,
 * and each callback checks the listener when the reply arrives, so results are dropped if none is
 * set by then.
 */
package app.schoolbus;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solranor.fsfbase.beans.GetDefaultJSON;
import com.solranor.fsfbase.beans.PostProcessingEnabler;
import com.solranor.fsfbase.beans.SchoolBus.BuslineStops;
import com.solranor.fsfbase.beans.SchoolBus.GetSchoolBuslines;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.VolleyRequest;
import util.AppUtils;
import app.core.ServerUrl;
import util.SessionManager;

public class BuslineController {

    private Activity activity;
    /**
     * May be null; every callback below checks it before use.
     */
    private BuslineListener listener;


    public interface  BuslineListener{
        void onError(String msg, int error);
        void onBuslinesLoaded(ArrayList<BuslineStops> busStops);
        void onSaveResult(int resultId);
        void onConnectionError(String msg, int error);
    }

    public BuslineController(Activity activity){
        this.activity = activity;
    }

    public void setListener(BuslineListener listener){
        this.listener = listener;
    }

    /**
     * The flag is sent as "1" or "0" under the tag isReturnBuslines.
     */
    public void loadBuslines(boolean getReturnBuslines){

        // dataVal and dataTag are parallel lists: the value at index i is sent under the tag at
        // index i.
        ArrayList<String> dataVal = new ArrayList<>();
        ArrayList<String> dataTag = new ArrayList<>();
        dataVal.add(getReturnBuslines? "1":"0");
        dataTag.add("isReturnBuslines");

        //Obter a URL do Servidor de Conexao
        String URL = ServerUrl.getServerUrl(activity.getBaseContext()) +"v1/guardianSB/getSchoolBuslines";

        VolleyRequest request = new VolleyRequest(activity);
        request.setToken(SessionManager.getInstance().getSession().getToken());
        request.setListener(new VolleyRequest.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.v(AppUtils.getLogTag(), "Log Connection Success ");

                //Transformar o Json retornado em GSON
                Gson gson = new GsonBuilder()
                        .registerTypeAdapterFactory(new PostProcessingEnabler())
                        .create();

                GetSchoolBuslines getSchoolBuslines = gson.fromJson(response, GetSchoolBuslines.class);

                Log.v(AppUtils.getLogTag(), "" + getSchoolBuslines.getInfoReturn().getReturnID() + " " + getSchoolBuslines.getInfoReturn().getReturnDescr());

                //Sucesso, pode continuar
                if (getSchoolBuslines.getInfoReturn().getReturnID() == 1) {
                    if(listener != null)
                        listener.onBuslinesLoaded(getSchoolBuslines.getInfo().getBusStop());
                }

                //Session invalida, deslogar e fechar a tela
                else if (getSchoolBuslines.getInfoReturn().getReturnID() == AppUtils.getInvalidSessionCode()) {
                    SessionManager.getInstance().setSessionExpired(true);
                    activity.finish();
                }

                //Erro desconhecido
                else {
                    // Any other return ID is reported with code -99 and a fixed message.
                    if(listener != null)
                        listener.onError("Unknown error", -99);
                }
            }

            @Override
            public void onError(int error, VolleyError exc) {
                Log.v(AppUtils.getLogTag(), "Log Connection Error Code = " + error + " - " + exc.getLocalizedMessage());

                // Transport failures while loading go to onError, the same callback used for
                // unknown server replies.
                if(listener != null)
                    listener.onError(exc.getMessage(), error);
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getLogTag(), "Inicio da Conexao!");
            }
        });

        request.send(URL, dataVal, dataTag);
    }

    /**
     * Each entry in studentsData must have at least four elements, because index 3 is read as the
     * student's idFSF. All students get the same two stop IDs.
     */
    public void saveBuslineChoices(ArrayList<String[]> studentsData, int busStopGoingID,  int busStopReturnID){

        JSONArray students = new JSONArray();

        for (String studentData[] : studentsData) {
            JSONObject student = new JSONObject();

            // If a put fails, the trace is printed and the student object is still appended,
            // possibly missing fields.
            try {
                student.put("idFSF", studentData[3]);
                student.put("buslineStopIDGoing", busStopGoingID);
                student.put("buslineStopIDReturn", busStopReturnID);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            students.put(student);
        }

        // The body has the form {"students":[{idFSF, buslineStopIDGoing, buslineStopIDReturn},
        // ...]}. An empty studentsData gives {"students":[]}.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("students", students);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<String> dataVal = new ArrayList<>();
        ArrayList<String> dataTag = new ArrayList<>();
        Log.v(AppUtils.getLogTag(), "Send Info =" + jsonObj.toString());
        // The whole JSON document travels as one value under the tag infoData.
        dataVal.add(jsonObj.toString());
        dataTag.add("infoData");

        //Obter a URL do Servidor de Conexao
        String URL = ServerUrl.getServerUrl(activity.getBaseContext()) + "v1/guardianSB/setBuslinesChoosed";

        VolleyRequest request = new VolleyRequest(activity);
        request.setToken(SessionManager.getInstance().getSession().getToken());
        request.setListener(new VolleyRequest.ApiResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.i(AppUtils.getLogTag(), response);

                //Transformar o Json retornado em GSON
                Gson gson = new Gson();
                GetDefaultJSON getDefJson = gson.fromJson(response, GetDefaultJSON.class);

                // The return ID is forwarded without being checked, so the listener decides what
                // counts as success.
                if(listener != null)
                    listener.onSaveResult(getDefJson.getInfoReturn().getReturnID());
            }

            @Override
            public void onError(int error, VolleyError exc) {
                Log.v(AppUtils.getLogTag(), "Log Connection Error Code = " + error + " - " + exc.getLocalizedMessage());

                // Unlike loadBuslines, transport failures here go to onConnectionError, not
                // onError.
                if (listener != null)
                    listener.onConnectionError(exc.getMessage(), error);
            }

            @Override
            public void onStart() {
                Log.i(AppUtils.getLogTag(), "Inicio da Conexao!");
            }
        });

        request.send(URL, dataVal, dataTag);
    }
}
