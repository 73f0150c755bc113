/*
 * Hosts the signed-in home screen: a navigation drawer whose items swap the content of
 * frame_container between fragments this activity builds and numbered screens drawn by the
 * CallFlowController presenter. onCreate reads the user's settings from SessionManager to pick the
 * first screen and hide drawer items, then registers this activity with the application singleton
 * as its student list source. The presenter reports back through onLocationStateChanged and
 * onStatusChanged. Students pass in both directions through getStudentsNear and
 * onStudentsSelected, which copy between two StudentBeans types. currentHandler names the fragment
 * that owns the options menu and may veto Back, and it is cleared whenever a presenter screen
 * takes over.
 */
package com.solranor.fsfbase;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.solranor.applink.AppLinkApplication;
import com.solranor.applink.AppLinkService;
import com.solranor.fsfbase.beans.StudentBeans;
import com.solranor.fsfbase.beans.UserBeans;
import com.solranor.fsfbase.util.FingerprintLoginManager;
import com.solranor.fsfpasb.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import app.bridge.BackHandlingFragment;
import util.AppUtils;
import util.ServerRequest;
import util.SessionManager;
import app.login.LoginService;
import app.login.LoginFlow;
import app.pickup.CallFlowController;
import app.pickup.LocationStateListener;
import app.pickup.StatusListener;
import qrgenerator.QrGeneratorFragment;
import qrreader.QrReaderFragment;
import schoolbus.travel.SchoolBusFragment;
import app.ui.content.AgendaFragment;
import app.ui.content.BulletinFragment;
import app.ui.content.ContactsFragment;
import app.ui.content.SchoolFragment;
import app.settings.SettingsFragment.ToggleListener;
import students.StudentListCallback;

public class MenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ToggleListener, LocationStateListener, StudentListCallback, StatusListener {

    /**
     * Counts students whose kinship parses below 2. It is recomputed in onCreate only when the
     * profile allows authorizations and stays 0 otherwise.
     */
    private int authorizedStudentCount = 0;
    /**
     * Created only above API 22 and null below it, so every use first checks the SDK level.
     */
    private FingerprintLoginManager fingerprintManager;
    /**
     * Draws the numbered screens into frame_container and reports location state changes back.
     * resetScreen is called after this activity queues one of its own fragments.
     */
    private CallFlowController presenter;
    /**
     * Drawer item id of the current section. onKeyDown compares it with nav_baia to choose between
     * returning to screen 1 and exiting. -1 matches no drawer item.
     */
    private int selectedItemId;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Holds the fragment waiting for the delayed commit in showFragment, and is null once it has
     * been committed.
     */
    private Fragment currentFragment;
    private Timer timer = new Timer();
    /**
     * Fragment that owns the options menu and the Back veto. It is null while a presenter screen
     * is shown.
     */
    private MenuHandler currentHandler;


    /**
     * A full logout also unregisters the device and tells the server, then clears the session
     * flag. A partial logout only logs off locally. Both take this activity's student list back
     * from the car service before finishing.
     */
    private void logoutAndFinish(boolean fullLogout) {
        LoginService service = new LoginService(this);
        // The local logoff runs first in both modes, before any server request.
        service.logoff();

        if (fullLogout) {
            ServerRequest request = new ServerRequest();
            // The unregister request is sent before the logout request, and both carry an empty
            // body.
            request.send("", AppUtils.getUnregisterDeviceUrl(), this);
            request.send("", AppUtils.getLogoutUrl(), this);
            SessionManager.getInstance().setLoggedIn(false);
        }

        AppLinkApplication application = AppLinkApplication.getInstance();
        application.setStudentList(null);

        finish();
    }

    /**
     * Deletes files in the app's files directory whose name contains .log and starts with a
     * yyyy-MM-dd date that lies before a cutoff of now minus 15 days. Example: run at 10:00, the
     * cutoff is 10:00 fifteen days earlier. A file dated that day parses to its midnight, which is
     * before the cutoff, so it is deleted. A file dated 14 days back is kept.
     */
    private void deleteOldLogs() {
        File dir = getApplicationContext().getFilesDir();
        String[] files = dir.list();
        for (String logFile : files) {
            if (logFile.contains(".log")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Takes the text before the first underscore, or the whole name if there is
                    // none. parse accepts a leading date followed by other text. A name without a
                    // parsable leading date throws ParseException and that file is skipped.
                    Date date = format.parse(logFile.split("_")[0]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.add(Calendar.DAY_OF_YEAR, -15); // 15 dias
                    // Date.compareTo is positive only when the cutoff is later than the file's
                    // date.
                    if (calendar.getTime().compareTo(date) >= 1) {
                        if (getApplicationContext().deleteFile(logFile)) {
                            Log.v(AppUtils.getLogTag(), "File deleted: " + logFile);
                        } else {
                            Log.v(AppUtils.getLogTag(), "Error deleting: " + logFile);
                        }
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The runnable reads the field when it runs, not the argument, so if this is called again
     * within 300 ms, the most recently passed fragment is the one committed. The field is cleared
     * once it is committed, and a later runnable then finds nothing to commit.
     */
    private void showFragment(Fragment fragment) {
        currentFragment = fragment;

        // The Handler binds to the calling thread's Looper, so the call needs a thread with one,
        // and the commit runs on that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentFragment == null) return;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // replace removes every fragment previously added to frame_container before adding
                // this one.
                transaction.replace(R.id.frame_container, currentFragment);
                // No back stack entry is added, so Back never pops this fragment; onKeyDown
                // handles Back itself.
                transaction.commit();
                currentFragment = null;
            }
        }, 300);
    }

    /**
     * Copies each student field by field into the library's StudentBeans type, keeping the order,
     * so an empty input sends an empty list. This activity is set as the presenter's error
     * listener before the list goes out.
     */
    @Override
    public void onStudentsSelected(ArrayList<StudentBeans> list) {
        ArrayList<com.galraria.fsf_library.Beans.Beans.StudentBeans> students = new ArrayList<>();
        for (StudentBeans beans : list) {
            com.galraria.fsf_library.Beans.Beans.StudentBeans student = new com.galraria.fsf_library.Beans.Beans.StudentBeans();
            student.setStudentID(beans.getStudentID());
            student.setPhoto(beans.getPhoto());
            student.setPhotoFileName(beans.getPhotoFileName());
            student.setName(beans.getName());
            student.setGrade(beans.getGrade());
            student.setKinship(beans.getKinship());
            student.setStudentWaitingAreaID(beans.getStudentWaitingAreaID());
            student.setCallCode(beans.getCallCode());
            student.setExitHour(beans.getExitHour());
            student.setSelected(beans.isSelected());
            student.setBitmap(beans.getBitmap());

            students.add(student);
        }

        presenter.setErrorListener(this);
        presenter.sendStudents(students);
    }

    @Override
    public void onStatusChanged(int status) {
        // Passes the status code unchanged to the AppLinkService singleton.
        AppLinkService.getInstance().handleCallResult(status);
    }

    /**
     * The drawer is unlocked for every state, including codes with no branch below. States 8 and 1
     * go to presenter screens, while 11 and 9 open fragments. In the fragment cases resetScreen
     * runs while showFragment is still waiting its 300 ms to commit.
     */
    @Override
    public void onLocationStateChanged(int state) {
        // desloquear paineis
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.setDrawerIndicatorEnabled(true);

        if (state == 8) {
            presenter.showScreen(this, 8, R.id.frame_container);
        } else if (state == 1) {
            presenter.showScreen(this, 1, R.id.frame_container);
        }else if (state == 11) {

            SchoolBusFragment busFragment = SchoolBusFragment.newInstance();
            currentHandler = busFragment;

            showFragment(busFragment);
            presenter.resetScreen();
        }else if (state == 9) {

            // Because -1 is not nav_baia, an allowed Back from the QR generator takes the branch
            // that returns to screen 1 instead of exiting.
            selectedItemId = -1;
            currentHandler = null;

            QrGeneratorFragment fragment = QrGeneratorFragment.newInstance();
            currentHandler = fragment;

            showFragment(fragment);
            presenter.resetScreen();

            // The check marks are moved by hand because this screen was not opened through the
            // drawer.
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.getMenu().findItem(R.id.nav_baia).setChecked(false);
            navigationView.getMenu().findItem(R.id.nav_qrCodeGenerator).setChecked(true);
        }
    }

    /**
     * Mirror of onStudentsSelected: asks the presenter for students near the given coordinates and
     * copies each one into this app's StudentBeans, keeping the order.
     */
    @Override
    public ArrayList<StudentBeans> getStudentsNear(double latitude, double longitude) {
        ArrayList<StudentBeans> beans = new ArrayList<>();
        ArrayList<com.galraria.fsf_library.Beans.Beans.StudentBeans> students = presenter.getNearbyStudents(latitude, longitude);
        // Without the call screen there is no one to call from the car.
        if (students == null) {
            return beans;
        }

        for (com.galraria.fsf_library.Beans.Beans.StudentBeans student : students) {
            StudentBeans bean = new StudentBeans();
            bean.setStudentID(student.getStudentID());
            bean.setPhoto(student.getPhoto());
            bean.setPhotoFileName(student.getPhotoFileName());
            bean.setName(student.getName());
            bean.setGrade(student.getGrade());
            bean.setKinship(student.getKinship());
            bean.setStudentWaitingAreaID(student.getStudentWaitingAreaID());
            bean.setCallCode(student.getCallCode());
            bean.setExitHour(student.getExitHour());
            bean.setSelected(student.isSelected());
            bean.setBitmap(student.getBitmap());

            beans.add(bean);
        }

        return beans;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Every result goes to the fragment currently in frame_container, and super is not called.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The presenter must exist before the settings branches below, which call showScreen on
        // it.
        presenter = new CallFlowController(this);
        presenter.setLocationStateListener(this);

        // Limited to API 23 and up, matching the checks in onToggle and in the settings branch of
        // onNavigationItemSelected.
        if (Build.VERSION.SDK_INT > 22) {
            fingerprintManager = new FingerprintLoginManager(this);
        }

        // regra para pintar a barra de status
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(AppUtils.getColor(this, R.color.ColorFSFBackgroundAppBar));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar indicator match the drawer's current open or closed state.
        drawerToggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        UserBeans user = SessionManager.getInstance().getUser(this);

        // Without settings the user is logged off locally and the activity finishes before any
        // screen is chosen. The return also skips the application registration at the end.
        if (user.getSettings() == null) {
            logoutAndFinish(false);
            return;
        }

        // if user has not agreed with term
        if (user.getSettings().getAgreeTerms() == 0) {
            // Until the terms are accepted, screen 10 is shown and the drawer is locked closed
            // with its indicator hidden. onLocationStateChanged unlocks it later.
            presenter.showScreen(this, 10, R.id.frame_container);
            navigationView.getMenu().getItem(0).setChecked(true);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
        } else {
            // When show_on_the_way is 0, the school bus fragment becomes the start screen and
            // nav_baia is hidden further down. Otherwise screen 1 opens with the first drawer item
            // checked.
            if (user.getSettings().getShow_on_the_way() == 0) {
                SchoolBusFragment busFragment = SchoolBusFragment.newInstance();
                currentHandler = busFragment;
                showFragment(busFragment);
            } else {
                presenter.showScreen(this, 1, R.id.frame_container);
                navigationView.getMenu().getItem(0).setChecked(true);
            }
        }

        // Set to nav_baia even when the bus fragment starts, so an allowed first Back from there
        // takes the exit branch of onKeyDown.
        selectedItemId = R.id.nav_baia;

        // Pefil sem autorização
        if (user.getSettings().getAllowAuth() == 0) {
            navigationView.getMenu().findItem(R.id.nav_autorizacoes).setVisible(false);
        } // Perfil com autorização
        else {
            authorizedStudentCount = 0;
            // If either value is null, the loop is skipped and the authorizations item keeps the
            // visibility set in the menu resource.
            if (SessionManager.getInstance().getStudentInfo() != null && SessionManager.getInstance().getStudentInfo().getStudents() != null) {
                boolean hasAuth = false;
                for (StudentBeans it : SessionManager.getInstance().getStudentInfo().getStudents()) {
                    // Kinship is held as text and parsed on each pass. Example: kinships "0", "1"
                    // and "3" give a count of 2 and show the item. A non-numeric value throws
                    // NumberFormatException.
                    if (Integer.parseInt(it.getKinship()) < 2) {
                        authorizedStudentCount += 1;
                        hasAuth = true;
                    }
                }
                navigationView.getMenu().findItem(R.id.nav_autorizacoes).setVisible(hasAuth);
            }
        }
        // Perfil sem agenda
        if (user.getSettings().getAllowSchedule() == 0) {
            navigationView.getMenu().findItem(R.id.nav_agenda).setVisible(false);
        }

        // Perfil sem boletim
        if (user.getSettings().getAllowBulletin() == 0) {
            navigationView.getMenu().findItem(R.id.nav_noticias).setVisible(false);
        }

        // Perfil sem bus escolar
        if (user.getSettings().getSchoolBus() == 0) {
            navigationView.getMenu().findItem(R.id.nav_schoolBus).setVisible(false);
        }

        // Perfil sem troca de senha
        if (user.getFsfUser() == 0 && user.getSettings().getGetUserPhone() == 1) {
            navigationView.getMenu().findItem(R.id.nav_changePassword).setVisible(false);
        }

        //Perfil sem Comunicacao com o aluno
        if (user.getSettings().getAllowSendStudentNotification() == 0) {
            navigationView.getMenu().findItem(R.id.nav_studentApp).setVisible(false);
        }

        //Perfil sem leitor qr code
        if (user.getSettings().getAllowQrCodeReader() == 0) {
            navigationView.getMenu().findItem(R.id.nav_qrCodeReader).setVisible(false);
        }

        //Perfil sem gerador qr code
        if (user.getSettings().getAllowQrCodeGenerator() == 0) {
            navigationView.getMenu().findItem(R.id.nav_qrCodeGenerator).setVisible(false);
        }

        //Perfil sem chamada
        if (user.getSettings().getShow_on_the_way() == 0) {
            navigationView.getMenu().findItem(R.id.nav_baia).setVisible(false);
        }
        //Perfil bloqueado para Histórico
        if (user.getSettings().getShowNoticeRecord() == 0) {
            navigationView.getMenu().findItem(R.id.nav_historico).setVisible(false);
        }

        //Perfil Covid Free: oculta as demais opções do menu
        if (user.getSettings().getIsCovidFree() == 1) {
            navigationView.getMenu().findItem(R.id.nav_autorizacoes).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_agenda).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_colegio).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_noticias).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_schoolBus).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_studentApp).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_qrCodeReader).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_qrCodeGenerator).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_historico).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_configuracoes).setVisible(false);
        }

        deleteOldLogs();

        // When getInstance returns null, both the proxy start and the registration as student list
        // source are skipped.
        AppLinkApplication application = AppLinkApplication.getInstance();
        if (application != null) {
            application.startProxy();
            application.setStudentList(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With a handler, its inflateOptionsMenu decides whether the menu is shown. Without one,
        // returning true still shows the menu. invalidateOptionsMenu in navigation and Back makes
        // this run again after currentHandler changes.
        if (currentHandler != null && false == currentHandler.inflateOptionsMenu(menu, this)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        timer = null;
        AppLinkApplication application = AppLinkApplication.getInstance();
        // The registration is cleared only if it still points at this activity, so a newer
        // instance that registered itself is not unhooked.
        if (application != null && application.getStudentList() == this) {
            application.setStudentList(null);
        }
    }

    /**
     * Non-Back keys go to the default handling. Back is swallowed by returning false without
     * calling super, unless the fragment in frame_container is a BackHandlingFragment that allows
     * it. From a section other than nav_baia, an allowed Back shows screen 1. From nav_baia it
     * sets LoginFlow.exitRequested and finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!(keyCode == KeyEvent.KEYCODE_BACK)) {
            return super.onKeyDown(keyCode, event);
        }

        // A handler's veto is checked before the fragment in the container is even looked at.
        if (currentHandler != null && !currentHandler.canGoBack()) {
            return false;
        }

        Fragment backHandlingFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (!(backHandlingFragment instanceof BackHandlingFragment)) {
            return false;
        } else if (((BackHandlingFragment) backHandlingFragment).isBackAllowed()) {

            // if fragment different from baia
            if (selectedItemId != R.id.nav_baia) {
                // The handler is cleared because screen 1 is a presenter screen, and the
                // invalidated menu is rebuilt without it.
                invalidateOptionsMenu();
                currentHandler = null;
                presenter.showScreen(this, 1, R.id.frame_container);
                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                navigationView.getMenu().getItem(0).setChecked(true);

                selectedItemId = R.id.nav_baia;

                return false;
            } else {
                LoginFlow.exitRequested = true;
                finish();
            }
        } else {
            return false;
        }
        // Only the exit branch reaches this line, after finish has already been called.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every selection records the item as the current section and clears currentHandler. Fragment
     * branches then set a new handler and call resetScreen after queueing the fragment, while
     * presenter branches leave the handler null. The drawer closes for every item, including
     * logout, and returning true shows the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        invalidateOptionsMenu();

        selectedItemId = item.getItemId();
        currentHandler = null;

        if (id == R.id.nav_baia) {
            presenter.showScreen(this, 1, R.id.frame_container);
        } else if (id == R.id.nav_agenda) {
            AgendaFragment agendaFragment = AgendaFragment.newInstance();
            currentHandler = agendaFragment;

            showFragment(agendaFragment);
            presenter.resetScreen();
        } else if (id == R.id.nav_noticias) {
            BulletinFragment bulletinFragment = BulletinFragment.newInstance();
            currentHandler = bulletinFragment;

            showFragment(bulletinFragment);
            presenter.resetScreen();
        } else if (id == R.id.nav_autorizacoes) {
            presenter.showScreen(this, 2, R.id.frame_container);
        } else if (id == R.id.nav_colegio) {
            SchoolFragment schoolFragment = SchoolFragment.newInstance();
            currentHandler = schoolFragment;

            showFragment(schoolFragment);
            presenter.resetScreen();
        } else if (id == R.id.nav_contatos) {
            ContactsFragment fragment = ContactsFragment.newInstance();
            currentHandler = fragment;

            showFragment(fragment);
            presenter.resetScreen();
        } else if (id == R.id.nav_studentApp) {
            presenter.showScreen(this, 4, R.id.frame_container);
        } else if (id == R.id.nav_historico) {
            presenter.showScreen(this, 3, R.id.frame_container);
        } else if (id == R.id.nav_configuracoes) {
            // Both flags stay false below API 23 because fingerprintManager is only created there.
            boolean available = false, login = false;

            if (Build.VERSION.SDK_INT > 22) {
                // Fingerprint login is offered only when checkAvailability returns a positive
                // value.
                available = fingerprintManager.checkAvailability() > 0;
                login = fingerprintManager.isFingerPrintLoginEnabled();
            }


            String versionCode;

            try {
                // versionName is read into versionCode; if the package lookup fails, "-1" is
                // passed to the settings screen instead.
                versionCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = "-1";
            }

            // This activity is passed as the toggle listener, so the settings switch reaches
            // onToggle.
            presenter.showSettings(this, R.id.frame_container, available, login, versionCode, this);
            presenter.resetScreen();
        } else if (id == R.id.nav_changePassword) {
            presenter.showScreen(this, 6, R.id.frame_container);
        } else if (id == R.id.nav_qrCodeReader) {
            QrReaderFragment fragment = QrReaderFragment.newInstance();
            currentHandler = fragment;

            showFragment(fragment);
            presenter.resetScreen();

        } else if (id == R.id.nav_qrCodeGenerator) {
            QrGeneratorFragment fragment = QrGeneratorFragment.newInstance();
            currentHandler = fragment;

            showFragment(fragment);
            presenter.resetScreen();

        } else if (id == R.id.nav_schoolBus) {
            SchoolBusFragment fragment = SchoolBusFragment.newInstance();
            currentHandler = fragment;

            showFragment(fragment);
            presenter.resetScreen();

        } else if (id == R.id.nav_logout) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.FSFAlertDialogTheme);
            dialog.setTitle(getString(R.string.tv_warning));
            dialog.setMessage(getString(R.string.tv_fechar_app));
            // Yes runs a full logout, which finishes the activity, while No only closes the
            // dialog. Either way the drawer has already closed by the time the user answers.
            dialog.setPositiveButton(getString(R.string.bt_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    logoutAndFinish(true);
                    dialogInterface.dismiss();
                }
            });
            dialog.setNegativeButton(getString(R.string.bt_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.create().show();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The handler sees the item first, its outcome is not checked, and super runs in every
        // case.
        if (currentHandler != null) {
            currentHandler.handleOptionsItem(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(AppUtils.getLogTag(), "Resume Menu Activity");
        // A screen opened from here that found the session expired has closed: the login screen behind takes over.
        if (SessionManager.getInstance().isLogoutPending()) finish();

        AppLinkApplication application = AppLinkApplication.getInstance();
        if (application != null) {
            // On each resume the application is asked to refresh the service's student list,
            // provided the instance exists.
            application.refreshServiceStudentList();
        }
    }

    @Override
    public void onToggle(boolean isChecked) {
        // Does nothing at API 22 and below, where fingerprintManager is never created.
        if (Build.VERSION.SDK_INT > 22) {
            if (isChecked) {
                fingerprintManager.enableFingerPrintLogin();
            } else {
                fingerprintManager.declineFingerPrint();
            }
        }
    }

    /**
     * Implemented by fragments this activity shows itself. When inflateOptionsMenu returns false
     * the options menu is not shown, and when canGoBack returns false Back is swallowed.
     * handleOptionsItem receives each options item before the activity's default handling.
     */
    public interface MenuHandler {
        boolean inflateOptionsMenu(Menu menu, Activity activity);

        void handleOptionsItem(MenuItem item);

        boolean canGoBack();
    }
}
