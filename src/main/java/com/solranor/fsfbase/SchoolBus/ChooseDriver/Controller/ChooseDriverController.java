/*
 * Lets the user pick a school-bus driver for the students passed in the "studentChoosed" extra, or
 * pick no transport. onCreate joins the students' ids, builds the adapter and asks DriverService
 * for drivers. The service answers through the Listener callbacks, and onDriversLoaded puts a
 * placeholder with id -1 first in both lists. A real driver opens SetBusStopController, the add
 * menu opens RegisterDriverController, and the placeholder saves no transport directly. A save
 * code of 1 or less, or result 2 from a child screen, sets result 2 and finishes, so a finished
 * choice closes the chain of screens.
 */
package com.solranor.fsfbase.SchoolBus.ChooseDriver.Controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.solranor.fsfbase.SchoolBus.RegisterDriver.Controller.RegisterDriverController;
import com.solranor.fsfbase.SchoolBus.SetBusStop.Controller.SetBusStopController;
import com.solranor.fsfbase.beans.SchoolBus.BusStop;
import com.solranor.fsfbase.beans.SchoolBus.DriverBeans;
import com.solranor.fsfpasb.R;

import java.text.Normalizer;
import java.util.ArrayList;

import services.DriverService;
import util.AppUtils;
import views.ChooseDriverView;

public class ChooseDriverController extends AppCompatActivity implements DriverService.Listener, DriverAdapter.OnDriverActionListener
{
    private DriverService driverService;
    private ChooseDriverView chooseDriverView;
    private DriverAdapter driverAdapter;
    /**
     * Each entry is one student as a string array, and index 3 holds the id used for the driver
     * query.
     */
    private ArrayList<String[]> students;
    private BusStop preDropOffStop,preBoardingStop;
    /**
     * allDrivers holds the full load and filteredDrivers the search hits; positions reported by
     * the adapter index filteredDrivers.
     */
    private ArrayList<DriverBeans> allDrivers, filteredDrivers;
    /**
     * Row whose call waits on the permission request; onRequestPermissionsResult replays it.
     */
    private int pendingPosition = 0;
    private String studentIds ="";

    @Override
    public void handleResponseCode(int responseCode)
    {
        // Any code of 1 or less counts as a successful no-transport save.
        if(responseCode <=1)
        {
            setResult(2);
            finish();
        }
        else
        {
            chooseDriverView.showLoading(false);
            chooseDriverView.showMessage(getString(R.string.tv_erro_desconhecido), 0);
        }
    }

    @Override
    public void onSelectDriver(View v,int pos)
    {
        DriverBeans db = filteredDrivers.get(pos);

        // Id -1 is the placeholder row added in onDriversLoaded.
        if(db.getId() == -1)
        {
            chooseDriverView.showLoading(true);
            driverService.saveNoTransport(students);
        }
        else
        {
            Intent i = new Intent(this, SetBusStopController.class);
            i.putExtra("studentChoosed", students);
            i.putExtra("driverChoosed", db.getId());
            i.putExtra("preBoardingStop", preBoardingStop);
            i.putExtra("preDropOffStop", preDropOffStop);
            // onActivityResult checks only the result code, so this request code 1 and the
            // registration's code 2 are handled alike.
            startActivityForResult(i , 1);
        }
    }

    /**
     * This method filter the drivers with the given name or some
     * information regards the car.
     * @param name The name or car info to be used in the filter
     */
    public void filterDrivers(String name)
    {
        filteredDrivers.clear();

        // Example: "José" becomes "josé", NFD splits the "é" into "e" plus a combining accent, and
        // the ASCII filter drops the accent, leaving "jose". That then matches "JOSE" or "José" in
        // a driver's name.
        name = name.toLowerCase();

        // Remove acentos
        name = Normalizer.normalize(name, Normalizer.Form.NFD);
        // Accents are stripped from the query and, in the loop, from the driver fields alike.
        name = name.replaceAll("[^\\p{ASCII}]", "");

        for(DriverBeans db : allDrivers)
        {
            // A driver is added at most once because || stops at the first field that matches.
            if(plain(db.getName()).contains(name)||plain(db.getCarModel()).contains(name)||plain(db.getEmail()).contains(name))
            {
                filteredDrivers.add(db);
            }
        }

        // The adapter now reads filteredDrivers, so positions reported by clicks match this list.
        driverAdapter.setDrivers(filteredDrivers);
        driverAdapter.notifyDataSetChanged();
    }

    private static String plain(String text)
    {
        // Same steps as the query gets in filterDrivers, so both sides are compared in lowercase
        // without accents.
        return Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    public void reloadDrivers()
    {
        chooseDriverView.showLoading(true);

        // Both lists are emptied, and the adapter shows the empty allDrivers until onDriversLoaded
        // refills them.
        allDrivers.clear();
        filteredDrivers.clear();

        driverService.loadDrivers(studentIds);
        driverAdapter.setDrivers(allDrivers);
        driverAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadError(String error, int errorCode)
    {
        chooseDriverView.showLoading(false);
        chooseDriverView.showMessage(getString(R.string.tv_erro_conectar), 0);
    }

    @Override
    public void onDriversLoaded(ArrayList<DriverBeans> listDriver)
    {
        chooseDriverView.showLoading(false);
        allDrivers.clear();
        filteredDrivers.clear();

        // Placeholder row with id -1. The adapter draws it as the no-transport card, and
        // onSelectDriver turns it into a no-transport save.
        DriverBeans db = new DriverBeans();
        db.setId(-1);
        allDrivers.add(db);
        filteredDrivers.add(db);

        allDrivers.addAll(listDriver);
        filteredDrivers.addAll(listDriver);
        // Here allDrivers and filteredDrivers hold the same rows in the same order, so click
        // positions still line up with filteredDrivers.
        driverAdapter.setDrivers(allDrivers);
        driverAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCallDriver(View v, int pos)
    {
        String phoneNumber = filteredDrivers.get(pos).getPhone();
        // The 1 is the request code that onRequestPermissionsResult checks. When callDriver
        // returns false, the row is kept so the call can be retried there.
        if(!driverService.callDriver(this, 1, phoneNumber))
        {
            pendingPosition = pos;
        }
    }

    @Override
    public void onMailDriver(View v, int pos)
    {
        String email = filteredDrivers.get(pos).getEmail();
        driverService.mailDriver(this, email);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passes result 2 from either child screen up to this screen's caller and closes this
        // screen as well.
        if(resultCode == 2)
        {
            setResult(2);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        driverService = new DriverService(this);
        driverService.setListener(this);

        chooseDriverView = new ChooseDriverView(this, this);
        chooseDriverView.initView();

        Intent intent = getIntent();
        studentIds = "";

        // Unchecked cast: the caller must put an ArrayList of String arrays under
        // "studentChoosed".
        students = (ArrayList<String[]>) intent.getExtras().getSerializable("studentChoosed");

        // Joins each student's id at index 3 with commas; ids "12" and "7" give "12,7".
        for(String[] s : students)
        {
            if (!studentIds.equals(""))
            {
                studentIds += "," + s[3];
            }
            else
            {
                studentIds += s[3];
            }
        }

        // Both stops are only forwarded unchanged to the child screens.
        preDropOffStop = intent.getExtras().getParcelable("preDropOffStop");
        preBoardingStop = intent.getExtras().getParcelable("preBoardingStop");

        allDrivers = new ArrayList<>();
        filteredDrivers = new ArrayList<>();
        float density = getResources().getDisplayMetrics().density;

        // The adapter starts on allDrivers, which stays empty until the first load returns.
        driverAdapter = new DriverAdapter(allDrivers,this,density);
        driverAdapter.setListener(this);

        chooseDriverView.setAdapter(driverAdapter);

        driverService.loadDrivers(studentIds);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuItem item = menu.add(0, Menu.FIRST, 0, R.string.schoolbus_chooseDriver_addNewDriver);
        item.setIcon(android.R.drawable.ic_input_add);
        // mutate gives this icon its own drawable state, so the tint does not change other users
        // of the shared system icon.
        item.getIcon().mutate().setColorFilter(AppUtils.getColor(this, R.color.ColorTintAppBar), PorterDuff.Mode.SRC_IN);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case Menu.FIRST:
            {
                Intent i = new Intent(this, RegisterDriverController.class);
                i.putExtra("studentChoosed", students);
                i.putExtra("driverChoosed", -1);
                i.putExtra("preBoardingStop", preBoardingStop);
                i.putExtra("preDropOffStop", preDropOffStop);
                // Request code 2; onActivityResult handles its result the same way as the bus-stop
                // screen's.
                startActivityForResult(i, 2);
            }
            break;

            case android.R.id.home:
            {
                finish();
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == 1)
        {
            // If request is cancelled, the result arrays are empty.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Retries the call for the remembered row, with no view.
                onCallDriver(null, pendingPosition);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        chooseDriverView.refresh();
    }

    @Override
    public void onSaveError(String error, int errorCode)
    {
        // Stops the spinner and shows the same message as a load failure.
        chooseDriverView.showLoading(false);
        chooseDriverView.showMessage(getString(R.string.tv_erro_conectar), 0);
    }
}
