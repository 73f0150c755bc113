/*
 * Exercises the car-link service that the app starts after login, with the car side driven through
 * SyncProxy. Tests push HMI levels, GPS positions, soft-button presses, voice commands and menu
 * choices into the proxy, then inspect the RPC requests the service sent back. Each test logs in
 * through the real Login screen and opens the menu with its call fragment. Only after that does it
 * build the service, from the intent found in the application's started-services queue. The said
 * helpers reduce the sent Speak and AlertMessage requests to their text, so most checks compare
 * the last thing spoken with a string resource, and call effects are read from the stub server's
 * call log.
 */
package com.solranor.applink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.menuOpened;
import static android.os.Looper.getMainLooper;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfbase.View.Login;
import com.solranor.fsfpasb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.attendance.LaneCallFragment;
import app.ids.ResourceIdsSeven;
import enums.HmiLevel;
import proxy.RPCRequest;
import proxy.RPCStruct;
import proxy.SyncProxy;
import rpc.AlertMessage;
import rpc.Choice;
import rpc.CreateChoiceSet;
import rpc.PerformInteraction;
import rpc.PutFile;
import rpc.SetAppIcon;
import rpc.Show;
import rpc.SoftButton;
import rpc.Speak;
import rpc.VoiceCommandRequest;
import start.Host;
import stubserver.StubServer;

/** The car head unit, played through the SyncProxy stand-in, on the service the app starts from its menu. */
@RunWith(RobolectricTestRunner.class)
public class AppLinkServiceTest {
    /**
     * The tests treat these coordinates as being at the school. The far-away test uses a different
     * pair.
     */
    private static final double SCHOOL_LATITUDE = -23.5505, SCHOOL_LONGITUDE = -46.6333;
    private static StubServer server;
    private ActivityController<MenuActivity> menu;
    private ServiceController<AppLinkService> service;
    /**
     * The proxy the service created, captured after the service starts. Every check on what the
     * car received reads from it.
     */
    private SyncProxy car;

    @Before
    public void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Before
    public void freshRun() {
        Host.reset();
        // Bluetooth is enabled and a sticky battery broadcast of level 80 on a scale of 100 (80%)
        // is sent before the service starts, so both have values if the service reads them.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Both sound resources are registered by their android.resource URI with
        // ShadowMediaPlayer, so a MediaPlayer given either one in the test has media info to use.
        for (int sound : new int[]{ResourceIdsSeven.primarySound, ResourceIdsSeven.secondarySound}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo());
        }
    }

    @After
    public void carOff() {
        // The service is null if a test failed before connecting the car.
        if (service != null) service.destroy();
    }

    /** Logs Ana in, opens the menu with its call screen, and connects the car to the service the app started. */
    private void loggedInWithTheCar() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.et_senha)).setText("senha123");
        login.findViewById(R.id.bt_login).performClick();
        Host.idleUntil(() -> menuOpened(login));
        // The menu is built from the intent the login actually started, so it gets the same extras
        // the app passed.
        menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // The main looper clock moves on 400 ms so that delayed posts run before the check for the
        // call fragment.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        // The call screen must have its view before the car connects.
        Host.idleUntil(() -> callScreen() != null && callScreen().getView() != null);
        connectCar();
    }

    private void connectCar() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        // The test fails here if the next started service is not AppLinkService.
        assertEquals(AppLinkService.class.getName(), started.getComponent().getClassName());
        // The service is created, then started with flags 0 and start id 1. The proxy exists only
        // after this, so getLast is read afterwards.
        service = Robolectric.buildService(AppLinkService.class, started).create().startCommand(0, 1);
        car = SyncProxy.getLast();
    }

    private LaneCallFragment callScreen() {
        return (LaneCallFragment) menu.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** What the car said aloud (spoken and alerted), in order. */
    private List<String> said() {
        // Collects the text of each ttsChunks entry, in send order, from Speak and AlertMessage
        // requests only. Other request types are skipped.
        List<String> texts = new ArrayList<>();
        for (RPCRequest r : car.getSent()) {
            if (r instanceof Speak || r instanceof AlertMessage) {
                for (Object chunk : (List<?>) r.get("ttsChunks")) texts.add((String) ((RPCStruct) chunk).get("text"));
            }
        }
        return texts;
    }

    private String lastSaid() {
        List<String> texts = said();
        // Returns null when nothing has been spoken. The waits call text(...).equals(lastSaid()),
        // so null just gives false.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void inTheForegroundTheWelcomeAndTheCallButtonAndInTheBackgroundTheImages() {
        loggedInWithTheCar();
        // In the background the test waits for SetAppIcon. Then the PutFile names must include the
        // three image files, and the icon that was set must be the app icon file.
        car.hmiStatus(HmiLevel.HMI_BACKGROUND);
        Host.idleUntil(() -> !car.getSent(SetAppIcon.class).isEmpty());
        List<String> files = new ArrayList<>();
        for (PutFile file : car.getSent(PutFile.class)) files.add((String) file.get("fileName"));
        assertTrue(files.toString(), files.contains("ford_appicon.png") && files.contains("ford_chamafilho_icon.png") && files.contains("lucas.png"));
        assertEquals("ford_appicon.png", car.getSent(SetAppIcon.class).get(0).get("fileName"));

        // At full HMI the welcome is the last thing spoken, the first soft button of the latest
        // Show carries the call label, and the first voice-command request includes the call-child
        // phrase.
        car.hmiStatus(HmiLevel.HMI_FULL);
        assertEquals(text(R.string.Speak_BemVindo), lastSaid());
        Show screen = car.getSent(Show.class).get(car.getSent(Show.class).size() - 1);
        assertEquals(text(R.string.Chamar), ((SoftButton) ((List<?>) screen.get("softButtons")).get(0)).get("text"));
        assertTrue(((List<?>) car.getSent(VoiceCommandRequest.class).get(0).get("voiceCommands")).contains(text(R.string.Chamar_Filho)));
    }

    @Test
    public void theDriverCallsAllChildrenNearTheSchool() {
        loggedInWithTheCar();
        car.hmiStatus(HmiLevel.HMI_FULL);
        car.setVehicleGps(SCHOOL_LATITUDE, SCHOOL_LONGITUDE);
        // At the school position, soft button 1000 leads to a PerformInteraction. The first choice
        // set lists one entry per child and then an entry for all of them.
        car.pressSoftButton(1000);
        Host.idleUntil(() -> !car.getSent(PerformInteraction.class).isEmpty());
        List<String> menuNames = new ArrayList<>();
        for (Object choice : (List<?>) car.getSent(CreateChoiceSet.class).get(0).get("choiceSet")) {
            menuNames.add((String) ((Choice) choice).get("menuName"));
        }
        assertEquals("[Filho 1 - Lucas Souza, Filho 2 - Marina Souza, Todos]", menuNames.toString());

        // The count is taken before the choice, so the +2 counts only the calls made by choice
        // 2002, which matches the two children in the menu.
        int calls = server.calls().size();
        car.choose(2002);
        Host.idleUntil(() -> text(R.string.Speak_Todos_Filhos_Chamados).equals(lastSaid()));
        assertEquals(text(R.string.Speak_Todos_Filhos_Chamados), lastSaid());
        assertEquals(calls + 2, server.calls().size());
    }

    @Test
    public void farFromSchoolIsToldAndLoggedOutTheDriverIsAskedToLogInOnTheOpenedLogin() {
        loggedInWithTheCar();
        car.hmiStatus(HmiLevel.HMI_FULL);
        // A position away from the school coordinates. Voice command 1000 then gets the
        // far-from-school message.
        car.setVehicleGps(-22.9068, -43.1729);
        car.voiceCommand(1000);
        Host.idleUntil(() -> text(R.string.Speak_LongeUnidadeEscolar).equals(lastSaid()));
        assertEquals(text(R.string.Speak_LongeUnidadeEscolar), lastSaid());

        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        menu.pause().stop().destroy();
        // With the menu gone, going to full HMI opens Login, and the call button then asks the
        // driver to log in.
        car.hmiStatus(HmiLevel.HMI_FULL);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Login.class.getName(), opened.getComponent().getClassName());
        car.pressSoftButton(1000);
        assertEquals(text(R.string.Speak_Realizar_Login), lastSaid());

        Login login = Robolectric.buildActivity(Login.class, opened).setup().get();
        // After the change-student click on the Login that was opened, the same voice command asks
        // for the school code instead.
        login.onClick(login.findViewById(R.id.bt_changeStudent));
        car.voiceCommand(1000);
        assertEquals(text(R.string.Speak_Inserir_Codigo_Escola), lastSaid());
    }

    @Test
    public void aCarCallWhileTheMenuShowsTheAgendaFindsNoOneToCall() {
        loggedInWithTheCar();
        // The agenda replaces the call screen. A call at the school coordinates then gets the
        // far-from-school message.
        menu.get().onNavigationItemSelected(((NavigationView) menu.get().findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_agenda));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        car.hmiStatus(HmiLevel.HMI_FULL);
        car.setVehicleGps(SCHOOL_LATITUDE, SCHOOL_LONGITUDE);
        car.pressSoftButton(1000);
        Host.idleUntil(() -> text(R.string.Speak_LongeUnidadeEscolar).equals(lastSaid()));
        assertEquals(text(R.string.Speak_LongeUnidadeEscolar), lastSaid());
    }

    @Test
    public void aCallThatFailsInTransportOneAlreadyQueuedAndOneTheServerRefusesAreToldToTheDriver() throws Exception {
        loggedInWithTheCar();
        car.hmiStatus(HmiLevel.HMI_FULL);
        car.setVehicleGps(SCHOOL_LATITUDE, SCHOOL_LONGITUDE);
        car.pressSoftButton(1000);
        Host.idleUntil(() -> !car.getSent(PerformInteraction.class).isEmpty());
        // The server is stopped between the menu and the choice, so the call fails in transport
        // and the driver hears the connection error.
        server.stop();
        car.choose(2000);
        Host.idleUntil(() -> text(R.string.ErroConexao).equals(lastSaid()));
        assertEquals(text(R.string.ErroConexao), lastSaid());

        // A new server on the same port starts with an empty call log. The first call is waited
        // for as one recorded call, and a second identical call gets the already-queued message.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        car.pressSoftButton(1000);
        car.choose(2000);
        Host.idleUntil(() -> server.calls().size() == 1);
        car.pressSoftButton(1000);
        car.choose(2000);
        Host.idleUntil(() -> text(R.string.Speak_Todos_Filhos_Na_Fila).equals(lastSaid()));
        assertEquals(text(R.string.Speak_Todos_Filhos_Na_Fila), lastSaid());

        // Logs the user off directly over HTTP with the token the server stored, outside the app.
        // The next call then asks the driver to log in.
        HttpURLConnection logoff = (HttpURLConnection) new URL(server.baseUrl() + "v1/user/doLogoff").openConnection();
        logoff.setRequestMethod("POST");
        logoff.setRequestProperty("Authorization", "Bearer " + server.user("ana@example.com").get("token").getAsString());
        assertEquals(200, logoff.getResponseCode());
        car.pressSoftButton(1000);
        car.choose(2000);
        Host.idleUntil(() -> text(R.string.Speak_Realizar_Login).equals(lastSaid()));
        assertEquals(text(R.string.Speak_Realizar_Login), lastSaid());
        // getRefused is empty, so the proxy refused none of the requests, including the choice
        // sets created again on each button press.
        assertTrue("the children's menu, opened again, is a set of its own", car.getRefused().isEmpty());
    }
}
