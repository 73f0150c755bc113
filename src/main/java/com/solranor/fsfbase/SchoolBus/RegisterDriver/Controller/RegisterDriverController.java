/*
 * Collects a new driver's details, checks them, and hands them on to the bus stop setup screen.
 * The students and the preset boarding and drop-off stops arrive as extras and are passed on
 * unchanged. submitDriver checks the six form fields, marks each one valid or invalid, and reports
 * only the first failure. When every check passes it builds a DriverBeans object through
 * DriverFactory and starts SetBusStopController. A result of 2 from that screen finishes this one
 * with the same code.
 */
package com.solranor.fsfbase.SchoolBus.RegisterDriver.Controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.solranor.fsfbase.SchoolBus.SetBusStop.Controller.SetBusStopController;
import com.solranor.fsfbase.beans.SchoolBus.BusStop;
import com.solranor.fsfbase.beans.SchoolBus.DriverBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

import app.driver.DriverFactory;
import app.driver.register.RegisterDriverView;
import util.SessionManager;

public class RegisterDriverController extends AppCompatActivity {
    private ArrayList<String[]> selectedStudents;
    private BusStop boardingStop;
    private BusStop dropOffStop;
    private RegisterDriverView form;
    private DriverFactory driverFactory;

    /**
     * Empty or null input is rejected before the pattern runs; otherwise the whole text must match
     * Android's email pattern.
     */
    private static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == 2) {
            setResult(2);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        selectedStudents = (ArrayList<String[]>) intent.getExtras().getSerializable("studentChoosed");
        dropOffStop = intent.getExtras().getParcelable("preDropOffStop");
        boardingStop = intent.getExtras().getParcelable("preBoardingStop");

        form = new RegisterDriverView(this,this);
        form.setUp();

        driverFactory = new DriverFactory(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fields 1 to 6 hold name, phone, email, car model, car color and plate, as the hint strings
     * used for each show. Every field is checked and marked even after a failure, so all bad
     * fields are highlighted at once, while only the first gets the message and focus.
     */
    public void submitDriver() {
        // True while every check so far has passed; it turns false on the first failed check.
        boolean valid = true;

        // The template's %s is filled with the name of the first failing field only; later
        // failures leave the message alone because valid is already false.
        String errorMsg = getString(R.string.schoolbus_registerDriver_infoNotFill);
        // The name needs at least 6 characters after trimming, e.g. "  Ab  " trims to 2 characters
        // and fails.
        if(form.getFieldText(1).trim().length() < 6) {
            valid = false;
            errorMsg = errorMsg.replace
                    ("%s", getString(R.string.schoolbus_registerDriver_nameHint));
            form.showError(errorMsg);
            form.requestFieldFocus(1);
            form.setFieldValid(1,false);
        }else{
            form.setFieldValid(1,true);
        }

        // The phone must be at least as long as the session setting getMaxPhoneNo; with a setting
        // of 9, an 8-digit number fails.
        if(form.getFieldText(2).trim().length() <
                SessionManager.getInstance().getConfig().getSettings().getMaxPhoneNo()){
            if(valid) {
                valid = false;
                errorMsg = errorMsg.replace
                        ("%s", getString(R.string.schoolbus_registerDriver_phoneHint));
                form.showError(errorMsg);
                form.requestFieldFocus(2);
            }
            form.setFieldValid(2,false);
        }else{
            form.setFieldValid(2,true);
        }

        // An empty email gets the generic missing-field message; the format check below runs on
        // the same text and sets the field's final mark.
        if(form.getFieldText(3).trim().equals("")){
            if(valid) {
                valid = false;
                errorMsg = errorMsg.replace
                        ("%s", getString(R.string.schoolbus_registerDriver_emailHint));
                form.showError(errorMsg);
                form.requestFieldFocus(3);
            }
            form.setFieldValid(3,false);
        }else{
            form.setFieldValid(3,true);
        }


        // A non-empty but malformed email gets its own not-correct message instead of the
        // template, but only when every earlier field passed.
        if(!isValidEmail(form.getFieldText(3))){
            if(valid) {
                valid = false;
                form.showError(getString(R.string.schoolbus_registerDriver_emailNotCorrect));
                form.requestFieldFocus(3);
            }
            form.setFieldValid(3,false);
        }else{
            form.setFieldValid(3,true);
        }

        // Car model needs 6 trimmed characters and car color needs 3.
        if(form.getFieldText(4).trim().length() < 6){
            if(valid) {
                valid = false;
                errorMsg = errorMsg.replace
                        ("%s", getString(R.string.schoolbus_registerDriver_carModelHint));
                form.showError(errorMsg);
                form.requestFieldFocus(4);
            }
            form.setFieldValid(4,false);
        }else{
            form.setFieldValid(4,true);
        }

        if(form.getFieldText(5).trim().length() < 3){
            if(valid) {
                valid = false;
                errorMsg = errorMsg.replace
                        ("%s", getString(R.string.schoolbus_registerDriver_carColorHint));
                form.showError(errorMsg);
                form.requestFieldFocus(5);
            }
            form.setFieldValid(5,false);
        }
        else{
            form.setFieldValid(5,true);
        }

        // The plate follows the same configured-length rule as the phone, using getMaxPlateNo.
        if(form.getFieldText(6).trim().length() <
                SessionManager.getInstance().getConfig().getSettings().getMaxPlateNo()){
            if(valid) {
                valid = false;
                errorMsg = errorMsg.replace
                        ("%s", getString(R.string.schoolbus_registerDriver_carPlateHint));
                form.showError(errorMsg);
                form.requestFieldFocus(6);
            }
            form.setFieldValid(6,false);
        }else{
            form.setFieldValid(6,true);
        }
        if (!valid) {
            return;
        }

        // The driver is built from the untrimmed field texts, so spaces around the values are
        // passed on to DriverFactory.
        DriverBeans driver = driverFactory.createDriver(
                form.getFieldText(1)
                , form.getFieldText(2)
                , form.getFieldText(3)
                , form.getFieldText(4)
                , form.getFieldText(5)
                , form.getFieldText(6));

        Intent intent = new Intent(this, SetBusStopController.class);
        intent.putExtra("studentChoosed", selectedStudents);
        // The id extra is -1 and the new driver is sent whole under driverBeansChoosed, next to
        // the students and the two preset stops received in onCreate.
        intent.putExtra("driverChoosed", -1);
        intent.putExtra("driverBeansChoosed", driver);
        intent.putExtra("preBoardingStop", boardingStop);
        intent.putExtra("preDropOffStop", dropOffStop);
        startActivityForResult(intent,1);
    }
}
