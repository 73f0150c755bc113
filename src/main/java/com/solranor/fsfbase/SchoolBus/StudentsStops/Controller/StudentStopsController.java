/*
 * Lists the signed-in user's students and their bus stops, and lets the user select some of them
 * to change their stops. StudentStopsModel loads the list and returns it through the listener into
 * the list instance the adapter shares. The edit menu item turns on selection mode, where adapter
 * callbacks add or remove entries in selectedStudents. chooseStop packs those entries into String
 * rows and starts the next screen, picked by the school bus model setting. Result code 2 from that
 * flow leaves selection mode and reloads. Calling a driver needs a permission round trip, with
 * pendingPosition remembering which row to retry.
 */
package com.solranor.fsfbase.SchoolBus.StudentsStops.Controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galraria.fsf_library.Screens.UserInfo.MainUserInfo.Controller.MainUserInfoActivity;
import com.solranor.fsfbase.SchoolBus.ChooseDriver.Controller.ChooseDriverController;
import com.solranor.fsfbase.SchoolBus.ChooseStudentBusStop.Controller.ChooseStudentBusStopController;
import com.solranor.fsfbase.beans.SchoolBus.StudentStopsBeans;
import com.solranor.fsfbase.beans.UserBeans;
import com.solranor.fsfpasb.R;

import java.util.ArrayList;

import stopsmodel.StudentStopsModel;
import stopsview.StudentStopsView;
import util.AppUtils;
import util.SessionManager;

public class StudentStopsController extends AppCompatActivity
        implements StudentStopsModel.StudentStopsListener, StudentsAdapter.StudentsAdapterListener {

    private StudentStopsModel model;
    private ArrayList<StudentStopsBeans> students, selectedStudents;
    private StudentsAdapter adapter;
    private boolean selectionMode;
    private StudentStopsView stopsView;
    /**
     * The row whose driver call was held back, kept so a permission grant can retry it.
     */
    private int pendingPosition = 0;

    //region Start view

    private void handleBack() {
        // Back first leaves selection mode: the list is reloaded, rows stop being selectable and
        // the menu is rebuilt so the edit item shows again. Only outside selection mode does back
        // close the screen.
        if (selectionMode) {
            selectionMode = false;
            refreshStudents();
            adapter.setSelectable(false);
            invalidateOptionsMenu();
            stopsView.setEditMode(false);
        } else
            finish();
    }

    private void showPhoneWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.FSFAlertDialogTheme);
        builder.setTitle("");
        builder.setMessage(getString(R.string.schoolbus_studentStops_guardianWithoutPhone));
        builder.setPositiveButton(getString(R.string.schoolbus_studentStops_changePhone),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the user info screen in its phone change mode.
                        Intent i = new Intent(StudentStopsController.this, MainUserInfoActivity.class);
                        i.putExtra("isChangePhone", true);
                        startActivity(i);
                    }
                });
        builder.setNegativeButton(getString(R.string.schoolbus_studentStops_changePhone_Later),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void chooseStop() {
        if (selectedStudents.size() == 0){
            stopsView.showMessage(getString(R.string.schoolbus_chooseOneStudent),"",0,0);
            return;
        }


        Intent i;

        // School bus model 0 goes to choosing a bus stop; any other value goes to choosing a
        // driver.
        if (SessionManager.getInstance().getUser().getSettings().getSchoolBusModel() == 0)
            i = new Intent(this, ChooseStudentBusStopController.class);
        else
            i = new Intent(this, ChooseDriverController.class);

        ArrayList<String[]> studentsList = new ArrayList<>();
        for (StudentStopsBeans student : selectedStudents) {
            // Only the first four slots are filled: boarding stop id, return stop id (each "0"
            // when missing), name and id. SetBusStopController reads the id from index 3.
            String[] row = new String[100];
            row[0] = student.getStopGoing() == null ? "0" : "" + student.getStopGoing().getId();
            row[1] = student.getStopReturn() == null ? "0" : student.getStopReturn().getId() + "";
            row[2] = student.getName();
            row[3] = student.getIdFSF() + "";
            studentsList.add(row);
        }

        StudentStopsBeans student;
        // With model 1 the first selected student's current stops are passed to prefill the next
        // screens.
        if (SessionManager.getInstance().getUser().getSettings().getSchoolBusModel() == 1) {
            student = selectedStudents.get(0);
            i.putExtra("preBoardingStop", student.getStopGoing());
            i.putExtra("preDropOffStop", student.getStopReturn());
        }

        i.putExtra("studentChoosed", studentsList);
        i.putExtra("isReturnType", false);

        // Request code 1; a result of 2 is handled in onActivityResult.
        startActivityForResult(i, 1);
    }

    public void refreshStudents() {
        this.stopsView.setLoading(true);
        // The list is emptied and the loading state shown at once. The new data arrives later in
        // onStudentsLoaded.
        students.clear();
        model.loadStudents(this);
        adapter.setStudents(students);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadError(String message, final int requestType) {
        this.stopsView.setLoading(false);
        stopsView.showMessage(getString(R.string.tv_erro_conectar),
                getString(R.string.tv_erro_conectar), 0, 1);
    }

    @Override
    public void onStudentsLoaded(ArrayList<StudentStopsBeans> studentsInfo) {
        this.stopsView.setLoading(false);
        // The contents are replaced in place, so the adapter and onSelectionChanged keep indexing
        // the same list instance.
        students.clear();
        students.addAll(studentsInfo);
        adapter.setStudents(students);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCallDriver(View view, int position) {
        String driverPhone = students.get(position).getDriverPhone();
        // When requestCall returns false the position is stored, and a grant for request code 1 in
        // onRequestPermissionsResult calls again for that row.
        boolean dialled = model.requestCall(this, 1, driverPhone);
        if (!dialled)
            pendingPosition = position;
    }

    @Override
    public void onMailDriver(View view, int position) {
        String driverMail = students.get(position).getDriverMail();
        model.mailDriver(this, driverMail);
    }


    //endregion

    @Override
    protected void onActivityResult(int requestType, int result, Intent data) {
        // Result 2 means the stop flow saved the change, so selection mode is left and the list
        // reloaded.
        if (result == 2) {
            handleBack();
            refreshStudents();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    //region Activity fuctions
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen density is handed to the adapter along with the school bus model setting.
        float density = getResources().getDisplayMetrics().density;
        stopsView = new StudentStopsView(this,this);
        stopsView.init();
        model = new StudentStopsModel();
        model.setListener(this);
        students = new ArrayList<>();
        selectedStudents = new ArrayList<>();
        adapter = new StudentsAdapter(students,this,density,SessionManager.getInstance().getUser().getSettings().getSchoolBusModel());
        this.stopsView.setAdapter(adapter);
        adapter.setListener(this);
        model.loadStudents(this);
        selectionMode = false;
        UserBeans user = SessionManager.getInstance().getUser();
        // The warning appears only when the user has no phone stored and the setting's phone flag
        // equals 1.
        boolean needShowPhoneWarning = user.getUserPhone().equals("") && user.getSettings().getGetUserPhone() == 1;
        if (needShowPhoneWarning)
            showPhoneWarning();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The edit item, id 1, is added only outside selection mode; invalidateOptionsMenu re-runs
        // this when the mode changes.
        if(!selectionMode){
            MenuItem editItem = menu.add(0,1,0,R.string.schoolbus_setting_student);
            editItem.setIcon(R.drawable.sb_icon_edit);
            editItem.getIcon().mutate().setColorFilter(AppUtils.getColor(this,R.color.ColorTintAppBar), PorterDuff.Mode.SRC_IN);
            editItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 1:
                // Entering selection mode reloads the list and clears any earlier selection, so no
                // stale entries are carried over.
                refreshStudents();
                adapter.setSelectable(true);
                selectionMode = true;
                invalidateOptionsMenu();
                stopsView.setEditMode(true);
                selectedStudents.clear();
                break;
            case android.R.id.home:
                handleBack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Permission


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Request code 1 matches the one passed to requestCall in onCallDriver.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    onCallDriver(null, pendingPosition);
                break;
            }
        }
    }
    //endregion

    @Override
    public void onResume() {
        super.onResume();
        this.stopsView.refresh();
    }

    @Override
    public void onSelectionChanged(int position, boolean state) {
        // Selection is kept as object references: unchecking removes the bean at that position
        // from the list.
        if (state)
            selectedStudents.add(students.get(position));
        else
            selectedStudents.remove(students.get(position));
    }

    @Override
    public ArrayList<StudentStopsBeans> getSelectedStudents() {
        // Returns the live list, so callers see later selection changes.
        return selectedStudents;
    }

}
