/*
 * Covers the screens of the drawer menu activity against one stub server shared by the whole
 * class. The menu helper builds the activity from the user record Host.userInfo returns, with
 * agreeTerms set to 0, so those activities start on the help screen. Tests open drawer items
 * through Host.open and wait on adapters, web views and snackbars that fill asynchronously. Some
 * tests change server state, such as logging off or agreeing to the terms, and the session-ending
 * test restarts the server at its end so that later tests find the sessions again.
 */
package com.solranor.fsfbase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.open;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.galraria.fsf_library.Geofence.GeofenceManager;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solranor.fsfbase.QrcodeReader.Controller.QrCodeScanController;
import com.solranor.fsfbase.View.Login;
import com.solranor.fsfbase.beans.ScheduleBeans;
import com.solranor.fsfbase.util.FingerprintLoginManager;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import app.ui.content.AgendaFragment;
import start.Host;
import stubserver.StubServer;
import util.AppPreferences;
import util.AppUtils;
import util.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A user who has not agreed to the terms yet starts on the help screen. */
    private MenuActivity menu(String email) throws IOException {
        JsonObject user = Host.userInfo(server, email);
        user.getAsJsonObject("settings").addProperty("agreeTerms", 0);
        return Host.menuOf(user);
    }

    @Test
    public void drawerShowsWhatTheSettingsAllowAndBackStaysOnTheHelpScreen() throws IOException {
        // The first menu is built straight from the server record, without the terms change. The
        // second goes through the helper. The six listed items must show for the first user and be
        // hidden for the second, while the agenda shows for the second.
        Menu ana = ((NavigationView) Host.menuOf(server, "ana@example.com").findViewById(R.id.nav_view)).getMenu();
        MenuActivity activity = menu("bruno@example.com");
        Menu bruno = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.nav_autorizacoes, R.id.nav_schoolBus, R.id.nav_studentApp, R.id.nav_qrCodeReader,
                R.id.nav_qrCodeGenerator, R.id.nav_historico}) {
            assertTrue(ana.findItem(id).isVisible());
            assertFalse(bruno.findItem(id).isVisible());
        }
        assertTrue(bruno.findItem(R.id.nav_agenda).isVisible());
        // On the help screen, back returns false and does not finish the activity.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agendaShowsTheDayEventsOpensOneAndAnEmptyDay() throws IOException {
        MenuActivity activity = menu("ana@example.com");
        AgendaFragment agenda = (AgendaFragment) open(activity, R.id.nav_agenda);
        ListView events = activity.findViewById(R.id.lv_eventos);
        // Today's two events arrive asynchronously, so the test waits for both.
        Host.idleUntil(() -> events.getAdapter().getCount() == 2);
        assertEquals("Reunião de pais", ((ScheduleBeans) events.getAdapter().getItem(0)).getTitle());

        // Tapping the second event opens CalendarDetail, which shows that event's hour.
        shadowOf(events).performItemClick(1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        CalendarDetail screen = Robolectric.buildActivity(CalendarDetail.class, detail).setup().get();
        assertEquals("14:00", ((TextView) screen.findViewById(R.id.tv_detail_hour)).getText().toString());

        // Tomorrow comes from the clock so the test works on any date. The month is +1 because
        // Calendar counts months from 0, so a date in March gives "3". Day, month and year are
        // passed as unpadded strings.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        agenda.onDateSelected("" + tomorrow.get(Calendar.DAY_OF_MONTH), "" + (tomorrow.get(Calendar.MONTH) + 1), "" + tomorrow.get(Calendar.YEAR));
        // An empty day shows a single placeholder row whose title is the no-events text.
        assertEquals(1, events.getAdapter().getCount());
        assertEquals(activity.getString(R.string.tv_without_events_list), ((ScheduleBeans) events.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void agendaOfATellMeSchoolOpensItsPage() throws IOException {
        MenuActivity activity = menu("bruno@example.com");
        open(activity, R.id.nav_agenda);
        activity.findViewById(R.id.bt_goToTellme).performClick();
        // For this user the agenda shows a button that opens a page on the stub server, read from
        // the application's next started activity.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8089/files/tellme.html", page.getDataString());
    }

    @Test
    public void bulletinListsTheSchoolNewsAndOpensOne() throws IOException {
        MenuActivity activity = menu("ana@example.com");
        open(activity, R.id.nav_noticias);
        ListView list = activity.findViewById(R.id.lv_noticias);
        // The adapter is set only once the news has loaded.
        Host.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        DetailNewsletter detail = Robolectric.buildActivity(DetailNewsletter.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Vacinação", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
    }

    /** Ana's session ends on another phone: the bulletin, then (after a new login, whose school screen stays) the agenda end on Login. */
    @Test
    public void anEndedSessionEndsBulletinAndAgendaOnTheLogin() throws IOException {
        // The loop runs once for the bulletin and once for the agenda. Each pass resets, logs in
        // through Login, opens the school screen (which keeps the activity open), then logs off on
        // the server and opens the item, which must finish the menu.
        for (int item : new int[]{R.id.nav_noticias, R.id.nav_agenda}) {
            Host.reset();
            ActivityController<Login> login = Host.typeAndLogin("ana@example.com", "senha123");
            Host.idleUntil(() -> Host.menuOpened(login.get()));
            MenuActivity activity = Host.next(login.get(), MenuActivity.class);
            open(activity, R.id.nav_colegio);
            assertFalse(activity.isFinishing());
            Host.post(server, "ana@example.com", "v1/user/doLogoff", "");
            open(activity, item);
            Host.idleUntil(activity::isFinishing);
            assertTrue(activity.isFinishing());
            // Resuming the Login shows the token-error snackbar, and the stored token is now
            // empty.
            login.pause().resume();
            Host.waitFor(() -> Host.snackbar(login.get()) != null);
            assertEquals(activity.getString(R.string.tv_msg_token_error), Host.snackbar(login.get()));
            assertEquals("", new AppPreferences().getValue(AppUtils.keyToken(), activity));
        }
        // The logoffs ended the session on the shared server, so it is restarted for the tests
        // that follow.
        server.stop();
        server = StubServer.start(StubServer.DEFAULT_PORT); // Ana's session back, for the other tests
    }

    @Test
    public void contactsAndSchoolShowTheUserTexts() throws IOException {
        MenuActivity activity = menu("ana@example.com");
        open(activity, R.id.nav_contatos);
        // The contacts web view is loaded with data holding the contact text from the user record.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.wv_contactInfo)).getLastLoadDataWithBaseURL().data.contains("secretaria@escolaexemplo.example"));

        // The bulletin is selected directly, with no idle, so the school is opened right after it.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_noticias));
        open(activity, R.id.nav_colegio); // within 300 ms of the bulletin: the school is shown
        assertEquals(activity.getString(R.string.schoolName), ((TextView) activity.findViewById(R.id.tv_titulo_colegio)).getText().toString());
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.wv_colegio)).getLastLoadDataWithBaseURL().data.contains("Rua das Flores"));
    }

    @Test
    public void settingsToggleNotificationsAndSixTapsSendTheLogs() throws IOException {
        // The fingerprint sensor is set up before the menu exists, so the fingerprint switch can
        // turn on. The result is checked through a new FingerprintLoginManager, which reads the
        // stored state rather than the switch.
        Host.fingerprintSensor();
        MenuActivity activity = menu("ana@example.com");
        open(activity, R.id.nav_configuracoes);
        ((CompoundButton) activity.findViewById(R.id.sw_fingerprint)).setChecked(true);
        assertTrue(new FingerprintLoginManager(activity).isFingerPrintLoginEnabled());
        activity.findViewById(R.id.bt_privacyTerms).performClick();
        assertEquals("http://127.0.0.1:8089/files/privacy.html", shadowOf(activity).getNextStartedActivity().getDataString());
        ((CompoundButton) activity.findViewById(R.id.sw_notifications)).setChecked(false);
        assertFalse(new GeofenceManager(activity).isNotificationFenceActive());
        Host.idleUntil(() -> Host.snackbar(activity) != null);
        assertEquals(activity.getString(R.string.settings_notificationsOff), Host.snackbar(activity));

        // Six taps on the version text send the logs. The hidden status text changes when that is
        // done, and the last call the server recorded has type logs.
        for (int i = 0; i < 6; i++) {
            activity.findViewById(R.id.tv_version).performClick();
        }
        TextView status = activity.findViewById(R.id.tv_hiddenStatus);
        Host.idleUntil(() -> status.getText().toString().equals(activity.getString(R.string.settings_logsSent)));
        assertEquals(activity.getString(R.string.settings_logsSent), status.getText().toString());
        assertEquals("logs", server.calls().get(server.calls().size() - 1).get("type").getAsString());
    }

    @Test
    public void qrReaderSendsTheScannedCodeAndGeneratorShowsTheGuardianCode() throws IOException {
        MenuActivity activity = menu("ana@example.com");
        open(activity, R.id.nav_qrCodeReader);
        activity.findViewById(R.id.bt_readQrCode).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The scanner is only created, then given a decoded QR result directly. Its result is
        // passed to the menu by hand, because Robolectric does not deliver it.
        QrCodeScanController scanner = Robolectric.buildActivity(QrCodeScanController.class, scan).create().get();
        scanner.handleResult(new Result("FSF-GATE-A", null, null, BarcodeFormat.QR_CODE));
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        TextView result = activity.findViewById(R.id.tv_qrResult);
        // The result field shows the text the app gets back for the scanned code, and it fills
        // asynchronously.
        Host.idleUntil(() -> result.getText().toString().equals("Portão A"));
        assertEquals("Portão A", result.getText().toString());

        open(activity, R.id.nav_qrCodeGenerator);
        WebView page = activity.findViewById(R.id.wv_page);
        Host.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The generator loads a page on the server with a guardian query parameter.
        assertEquals(server.baseUrl() + "files/qrcode.html?guardian=201", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void helpScreenAgreementUnlocksTheMenu() throws IOException {
        MenuActivity activity = menu("bruno@example.com");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer stays locked closed until the terms are agreed to. Agreeing unlocks it,
        // stores 1 on the server, and a MenuActivity built afterwards with no intent starts
        // unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        activity.findViewById(R.id.bt_agreeTerms).performClick();
        Host.idleUntil(() -> drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(1, server.user("bruno@example.com").getAsJsonObject("settings").get("agreeTerms").getAsInt());
        DrawerLayout again = Robolectric.buildActivity(MenuActivity.class).setup().get().findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, again.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void changePasswordAndSurveyOpenTheServerFormsWithTheToken() throws IOException {
        MenuActivity activity = menu("bruno@example.com");
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_baia));
        open(activity, R.id.nav_changePassword); // within 300 ms of the call screen: the form is shown
        WebView form = activity.findViewById(R.id.wv_page);
        assertEquals(server.baseUrl() + "v1/user/changePasswordPage", shadowOf(form).getLastLoadedUrl());
        // The form request carries the user's token as a Bearer Authorization header.
        assertEquals("Bearer tok-bruno-0001", shadowOf(form).getLastAdditionalHttpHeaders().get("Authorization"));

        // A location-state change with the value 8 switches the page to the survey URL once the
        // clock moves on 400 ms.
        activity.onLocationStateChanged(8);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(server.baseUrl() + "v1/survey/surveyPage", shadowOf((WebView) activity.findViewById(R.id.wv_page)).getLastLoadedUrl());
    }

    @Test
    public void logoutTellsTheServerAndOldLogsAreDeleted() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Log names start with a yyyy-MM-dd date. Creating the menu deletes the file with the old
        // date and keeps today's.
        File old = new File(dir, "2000-01-01_log_location.log");
        File recent = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_log_location.log");
        assertTrue(old.createNewFile() && recent.createNewFile());
        Host.reset();
        // The Login is built before the menu so that, after the logout, resuming it can show the
        // token error.
        ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
        MenuActivity activity = menu("carla@example.com");
        assertFalse(old.exists());
        assertTrue(recent.exists());

        open(activity, R.id.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is run until idle so the logout's queued work finishes before the
        // finishing and session checks.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // The server clears the token asynchronously, so the test waits until it is an empty
        // string.
        Host.idleUntil(() -> server.user("carla@example.com").get("token").getAsString().isEmpty());
        assertEquals("", server.user("carla@example.com").get("token").getAsString());
        login.pause().resume();
        Host.idleUntil(() -> Host.snackbar(login.get()) != null);
        assertEquals(activity.getString(R.string.tv_msg_token_error), Host.snackbar(login.get()));
        assertEquals("", new AppPreferences().getValue(AppUtils.keyUserData(), activity));

        // A user record whose token is empty makes the menu finish as soon as it is built.
        assertTrue(Host.menuOf(JsonParser.parseString("{\"token\": \"\"}").getAsJsonObject()).isFinishing());
    }
}
