/*
 * Lets the user pick a bus stop for the selected students, first for the outbound trip and then,
 * in a second instance of this screen, for the return trip. Stops arrive through the
 * BuslineListener callbacks, get a no-transport entry put first, and are shown through
 * BusStopAdapter, while filterStops narrows the list by text. A return-mode pick saves both stop
 * ids through BuslineController. A successful save finishes the screen with result 2, which each
 * earlier screen in the chain passes back through onActivityResult.
 */
package com.solranor.fsfbase.SchoolBus.ChooseStudentBusStop.Controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.solranor.fsfbase.beans.SchoolBus.BuslineStops;
import com.solranor.fsfpasb.R;

import app.schoolbus.BuslineController;

import java.text.Normalizer;
import java.util.ArrayList;

import busstopview.ChooseBusStopView;

public class ChooseStudentBusStopController extends AppCompatActivity implements BuslineController.BuslineListener {
    private ArrayList<String[]> selectedStudents;
    private boolean returnType;
    /**
     * Outbound stop id received from the previous screen, or 0 if none was passed; it is paired
     * with chosenStopId when saving.
     */
    private int previousStopId;
    private int chosenStopId;
    private ArrayList<BuslineStops> allStops;
    private ArrayList<BuslineStops> filteredStops;
    private BuslineController busLineService;
    private BusStopAdapter adapter;
    private ChooseBusStopView view;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2 means the choices were saved by a later screen, so this one closes too and
        // forwards the same code.
        if(resultCode == 2) {
            setResult(2);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        selectedStudents =
                (ArrayList<String[]>) intent.getExtras().getSerializable("studentChoosed");
        returnType = intent.getExtras().getBoolean("isReturnType");
        previousStopId = intent.getExtras().getInt("previousBusStop",0);

        busLineService = new BuslineController(this);
        busLineService.setListener(this);

        view = new ChooseBusStopView(this,this);
        view.setUp(returnType);

        allStops = new ArrayList<BuslineStops>();
        filteredStops = new ArrayList<BuslineStops>();

        // Starts with an empty list; rows appear only once onBuslinesLoaded supplies stops.
        adapter =
                new BusStopAdapter(this, new ArrayList<BuslineStops>(), selectedStudents,returnType);

        view.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Rebuilds filteredStops from allStops so the positions passed to onStopSelected match the
     * rows shown.
     */
    public void filterStops(String constraint) {
        filteredStops.clear();

        // Lower-cases and strips accents from the query, e.g. "São" becomes "sao"; the stop fields
        // are compared the same way.
        constraint =
                Normalizer.normalize(constraint.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

        // A stop matches when its busline name, address or stop name contains the normalized
        // query. An empty query matches every stop with a non-null busline name or stop name,
        // including the no-transport entry.
        for (BuslineStops valor : allStops) {
            if ((valor.getBuslineName() != null &&
                    plain(valor.getBuslineName()).contains(constraint)) ||
                    (valor.getBuslineName() != null && valor.getAddress() != null &&
                            plain(valor.getAddress()).contains(constraint)) ||
                    (valor.getName() != null && plain(valor.getName()).contains(constraint))) {
                filteredStops.add(valor);
            }
        }
        adapter.setStops(filteredStops);
        adapter.notifyDataSetChanged();
    }

    private static String plain(String text) {
        return Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * The position indexes filteredStops, which holds the same rows in the same order as the
     * adapter shows.
     */
    public void onStopSelected(int position) {
        BuslineStops stop = filteredStops.get(position);
        // An outbound pick does not save yet: it opens this screen again in return mode, passing
        // the picked stop id as previousBusStop and using request code 1.
        if(!returnType){
            Intent intent = new Intent(this, ChooseStudentBusStopController.class);
            intent.putExtra("studentChoosed", selectedStudents);
            intent.putExtra("isReturnType", true);
            intent.putExtra("previousBusStop",stop.getId());
            startActivityForResult(intent,1);
        }else {
            // Kept in a field so that handleResult can repeat the save with the same pair of ids.
            chosenStopId =stop.getId();
            busLineService.saveBuslineChoices(selectedStudents, previousStopId, chosenStopId);
        }

    }

    /**
     * Result 1 reloads the stops and result 2 retries the save with the last chosen ids. These
     * match the last argument given to showMessage in onError and onConnectionError.
     */
    public void handleResult(int resultCode) {
        if (resultCode == 1) {
            loadStops();
        } else if (resultCode == 2) {
            busLineService.saveBuslineChoices(selectedStudents, previousStopId, chosenStopId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        view.refresh();
    }

    public void loadStops() {
        view.showLoading(true);
        busLineService.loadBuslines(returnType);
    }

    @Override
    public void onError(String errorMsg, int errorCode) {
        view.showMessage(getString(R.string.tv_erro_conectar)
                , getString(R.string.tv_erro_conectar_tentar_novamente)
                , 0, 1);
        view.showLoading(false);

    }

    @Override
    public void onBuslinesLoaded(ArrayList<BuslineStops> stops) {
        view.showLoading(false);
        BuslineStops studentNoTransport = new BuslineStops();
        studentNoTransport.setId(-1);
        studentNoTransport.setName(getString(R.string.schoolbus_title_studentDontGoWithBus));
        allStops.clear();
        allStops.add(studentNoTransport);
        allStops.addAll(stops);

        // filteredStops is refilled with the same items even though the adapter gets allStops, so
        // onStopSelected positions line up before any filter runs.
        filteredStops.clear();
        filteredStops.add(studentNoTransport);
        filteredStops.addAll(stops);

        adapter.setStops(allStops);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveResult(int resultCode) {
        if (resultCode == 1) {
            setResult(2);
            finish();
        } else {
            view.showMessage(getString(R.string.schoolbus_chooseBusStopError) + " " + resultCode, ""
                    , 0, 0);
            view.showLoading(false);
        }
    }

    @Override
    public void onConnectionError(String errorMsg, int errorCode) {
        view.showMessage(getString(R.string.tv_erro_conectar)
                , getString(R.string.tv_erro_conectar_tentar_novamente)
                , 0, 2);
        view.showLoading(false);
    }
}
