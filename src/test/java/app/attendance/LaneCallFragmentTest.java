/*
 * Robolectric tests of the lane call screen that run the whole app through Host against a local
 * StubServer, started once for the class and shared by every test. The static helpers set up the
 * device (location fix, permissions, battery, sound playback), log a guardian in and wait for the
 * call fragment, lay out and fetch student cards, tap views while advancing the main looper, and
 * read posted notifications and the summary WebView's HTML. Other test classes can reuse the
 * public ones. Most tests call deviceAt before callScreen, so the screen starts with a location
 * fix already in place. Each test records the server's call count first and checks later counts
 * against it, because the server keeps calls from earlier tests.
 */
package app.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galraria.fsf_library.Beans.Beans.StudentBeans;
import com.galraria.fsf_library.Geofence.GeofenceManagerTest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.solranor.fsfbase.MenuActivity;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import app.bridge.StudentJsBridge;
import app.bridge.VaccineJsBridge;
import app.core.AppSession;
import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LaneCallFragmentTest {
    /**
     * Static so the class-level start and stop share it; one test stops it and assigns a new
     * instance, and stopServer then stops whichever instance is current.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The device's location: allowed, switched on and at the given point. */
    public static void deviceAt(double latitude, double longitude) {
        Context context = RuntimeEnvironment.getApplication();
        // Both fine and background location are granted up front, so the app's permission checks
        // pass without a runtime request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The fix carries the current time, so it is a recent reading rather than one from the
        // epoch.
        here.setTime(System.currentTimeMillis());
        // The provider is switched on before the fix is stored, so the app finds an enabled GPS
        // provider with a last known location.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Every media source reports a 500 ms length and no preparation delay, so the shadow
        // player can prepare and play without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0)); // the result sounds
        // A sticky broadcast at level 80 of scale 100 (80 %) lets any registerReceiver(null,
        // ACTION_BATTERY_CHANGED) read a battery value.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Logs the guardian in as login leaves the sessions and opens the menu, whose start screen is the call screen. */
    public static MenuActivity callScreen(JsonObject user) {
        // Host.menuOf performs the login and opens the menu activity for this user.
        MenuActivity activity = Host.menuOf(user);
        // lane(activity) is checked twice because it is null until the fragment is committed, and
        // its view exists only after onCreateView.
        waitFor(() -> lane(activity) != null && lane(activity).getView() != null);
        return activity;
    }

    /**
     * Returns null while the container is empty and throws ClassCastException if it holds another
     * fragment.
     */
    static LaneCallFragment lane(MenuActivity activity) {
        return (LaneCallFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Measures and lays out the recycler at a fixed 1080 by 400 pixels so it creates and binds
     * view holders, since without a layout findViewHolderForAdapterPosition returns null; a
     * position outside the laid-out area still yields null and this throws NullPointerException.
     */
    public static View card(MenuActivity activity, int position) {
        RecyclerView cards = activity.findViewById(R.id.laneStudentRecycler);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 400);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void tap(MenuActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the main-looper tasks due within one second, so dialogs, animations and short
        // delays posted by the click complete before the test checks the screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The texts of the notifications shown (posted under random ids, so in no order). */
    static List<String> notifications() {
        List<String> texts = new java.util.ArrayList<>();
        // Reads the content text of every notification the shadow NotificationManager holds; a
        // notification without content text would throw here.
        for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(shadowOf(n).getContentText().toString());
        }
        return texts;
    }

    /**
     * Returns the HTML last passed to loadDataWithBaseURL on the tip WebView, which the shadow
     * records without rendering; it throws NullPointerException if nothing was loaded that way.
     */
    static String summary(MenuActivity activity) {
        WebView tip = activity.findViewById(R.id.laneTipWebView);
        return shadowOf(tip).getLastLoadDataWithBaseURL().data;
    }

    /**
     * A guardian with two students sees both cards, two waiting-area markers and a banner that
     * opens its link, and a tap on a card marks the student as selected in the session.
     */
    @Test
    public void callScreenShowsTheStudentsTheWaitingAreasAndTheBanner() throws Exception {
        // The same point the call test uses as inside both waiting areas.
        deviceAt(-23.5505, -46.6333);
        MenuActivity activity = callScreen(Host.userInfo(server, "ana@example.com"));

        RecyclerView cards = activity.findViewById(R.id.laneStudentRecycler);
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("Lucas Souza", ((TextView) card(activity, 0).findViewById(R.id.laneCardName)).getText().toString());
        assertNotNull(((android.widget.ImageView) card(activity, 1).findViewById(R.id.laneCardPhoto)).getDrawable());
        SupportMapFragment map = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.laneMapContainer);
        // Map markers appear only after the map is ready, so this polls until both areas are
        // drawn.
        waitFor(() -> map.getMap().getMarkers().size() == 2);
        assertEquals("Estacionamento", map.getMap().getMarkers().get(1).getTitle());

        // the banner made for this screen's size, shown and counted
        waitFor(() -> activity.findViewById(R.id.laneBannerImage).getVisibility() == View.VISIBLE);
        // The banner path ends in banner-0.png through banner-5.png, one variant per screen size;
        // the pattern accepts any prefix before /files/.
        assertTrue(AppSession.getInstance().getBannerData().getBanner().matches(".*/files/banner-[0-5]\\.png"));
        activity.findViewById(R.id.laneBannerImage).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(opened.getAction())) opened = shadowOf(activity).getNextStartedActivity();
        // The link points at the promo page on the stub server.
        assertEquals("http://127.0.0.1:8089/files/promo.html", opened.getDataString());

        // a tap on a card selects the student
        card(activity, 0).performClick();
        // The selection is kept on the session's student object, not only shown on the card.
        assertTrue(AppSession.getInstance().getUser().getStudents().get(0).isSelected());
        // After a selection the main button still shows the call-students text.
        assertEquals(activity.getString(R.string.lane_call_students), ((Button) activity.findViewById(R.id.mainButtonCallStudents)).getText().toString());
    }

    /** Pedro (gate area) can be called, Julia has no covid report today, Rafael waits in the parking lot, which calls only at fixed minutes. */
    @Test
    public void callRunsTheRulesTheCountdownAndAnswersASecondCallAsQueued() throws Exception {
        deviceAt(-23.5505, -46.6333); // inside both waiting areas
        MenuActivity activity = callScreen(Host.userInfo(server, "teste@example.com"));
        // Taken after the login so that only calls made by this test are counted from here.
        int before = server.calls().size();

        // The second card is the student without today's covid report, so the tap opens the
        // restriction dialog and leaves the student unselected.
        card(activity, 1).performClick();
        assertEquals(activity.getString(R.string.S_Call_Restricted_Other), Host.dialogText());
        assertFalse(AppSession.getInstance().getUser().getStudents().get(1).isSelected());
        // Dismissed so that the next dialog lookups see the dialogs opened later, not this one.
        ShadowDialog.getLatestDialog().dismiss();

        // nobody selected: the students the rules allow, then the second screen counts down and sends by itself
        tap(activity, R.id.mainButtonCallStudents);
        // The bottom bar holds the second screen, which counts down and then sends on its own.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.laneBottomBar).getVisibility());
        // Exactly one request reaches the server, and the tip layout shows its result.
        waitFor(() -> server.calls().size() == before + 1 && activity.findViewById(R.id.laneTipLayout).getVisibility() == View.VISIBLE);
        // Only student id 5 goes into that request; the parking-lot student is listed in the
        // summary below with the area's time rule instead of being sent.
        assertEquals("5", server.calls().get(before).get("studentID").getAsString());
        assertTrue(notifications().contains(activity.getString(R.string.S_Call_Result_Success)));
        String html = summary(activity);
        // The HTML is passed as the failure message, so a mismatch shows the whole summary.
        assertTrue(html, html.contains("Pedro Teste") && html.contains("Rafael Teste") && html.contains("O estacionamento só chama às 11h e às 17h30."));

        // Pedro again, at a gate picked in the list: already queued
        card(activity, 2).performClick(); // Rafael off
        tap(activity, R.id.mainButtonCallStudents);
        // With the parking-lot student deselected, the list holds one row, and clicking it opens
        // the gate picker.
        ListView list = activity.findViewById(R.id.laneStudentList);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The picked gate name is stored on the session's student.
        assertEquals("Portão B", AppSession.getInstance().getUser().getStudents().get(0).getGateSelectedName());
        tap(activity, R.id.mainButtonConfirmCall);
        waitFor(() -> summary(activity).contains("queue"));
        // The server's call count is still the one from the first call.
        assertEquals(before + 1, server.calls().size());
        // Notifications are posted under random ids, so the check scans all of them for one ending
        // with the expected number and prints the list on failure.
        assertTrue(notifications().toString(), notifications().stream().anyMatch(text -> text.endsWith("5511900000000")));
        assertTrue(summary(activity).contains("Pedro Teste"));
    }

    /**
     * An emergency call made before any normal call is rejected, and only the rejection is shown;
     * after a normal call, a confirmed emergency call goes out for the students of that call and
     * succeeds.
     */
    @Test
    public void emergencyCallFollowsTheLastCall() throws Exception {
        deviceAt(-23.5505, -46.6333);
        MenuActivity activity = callScreen(Host.userInfo(server, "ana@example.com"));
        int before = server.calls().size();
        tap(activity, R.id.mainButtonEmergencyCall);
        // Confirms the emergency dialog.
        Host.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String rejected = activity.getString(R.string.S_Call_Result_Rejected);
        waitFor(() -> rejected.equals(Host.snackbar(activity)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // One more second of looper time passes, and the rejected text must still be the snackbar,
        // so no later result replaced it.
        assertEquals("no other result follows the server's", rejected, Host.snackbar(activity));
        card(activity, 0).performClick();
        tap(activity, R.id.mainButtonCallStudents);
        tap(activity, R.id.mainButtonConfirmCall);
        // Waits for the normal call to reach the server and for the loading bar to be hidden, so
        // the emergency call below follows a finished call.
        waitFor(() -> server.calls().size() == before + 1 && !activity.findViewById(R.id.laneLoadingBar).isShown());

        tap(activity, R.id.mainButtonEmergencyCall);
        assertEquals(activity.getString(R.string.S_Emergency_Confirm), Host.dialogText());
        Host.dialogButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.calls().size() == before + 2);
        assertEquals("emergency", server.calls().get(before + 1).get("type").getAsString());
        // studentsIDs is JSON text inside a string field, so the id is matched with its quotes.
        assertTrue(server.calls().get(before + 1).get("studentsIDs").getAsString().contains("\"301\""));
        waitFor(() -> activity.getString(R.string.S_Call_Result_Success).equals(Host.snackbar(activity)));
        assertEquals(activity.getString(R.string.S_Call_Result_Success), Host.snackbar(activity));
    }

    /**
     * Location switched off stops a call before anything is sent; the server's refusal text, a
     * lost connection with its retry action, and a session ended elsewhere are each shown in a
     * snackbar.
     */
    @Test
    public void locationOffARefusedCallNoConnectionAndAnEndedSessionAreAnsweredOnScreen() throws Exception {
        // About 167 m south and 173 m west of the point the other tests use (0.0015° of latitude ×
        // 111.2 km, and 0.0017° of longitude × 111.2 km × cos 23.55°).
        deviceAt(-23.5520, -46.6350);
        MenuActivity activity = callScreen(Host.userInfo(server, "teste@example.com"));
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        int before = server.calls().size();
        // This turns off the device-wide location switch, while the GPS provider stays enabled.
        shadowOf(lm).setLocationEnabled(false);
        // Selects the third card, the parking-lot student.
        card(activity, 2).performClick();
        tap(activity, R.id.mainButtonCallStudents);
        // The action panel appears instead of a request, and the server count is unchanged.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.laneActionPanel).getVisibility());
        assertEquals(before, server.calls().size());

        // location back on: Rafael's waiting area calls only at fixed minutes, and the server's text says so
        shadowOf(lm).setLocationEnabled(true);
        tap(activity, R.id.mainButtonCallStudents);
        waitFor(() -> Host.snackbar(activity) != null);
        // The server's own refusal text is shown word for word, both as a snackbar and as a
        // notification.
        assertEquals("O estacionamento só chama às 11h e às 17h30.", Host.snackbar(activity));
        assertTrue(notifications().contains("O estacionamento só chama às 11h e às 17h30."));
        assertEquals(before, server.calls().size());

        // no connection: the retry snackbar, whose action sends the call again once the server is back
        server.stop();
        tap(activity, R.id.mainButtonCallStudents);
        waitFor(() -> activity.getString(R.string.S_Connection_Error_Title).equals(Host.snackbar(activity)));
        // Restarted on the same port, so the address the app already uses reaches it again.
        server = StubServer.start(StubServer.DEFAULT_PORT);
        // The snackbar's action sends the same call again, and the server answers with the
        // parking-lot refusal.
        activity.findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> "O estacionamento só chama às 11h e às 17h30.".equals(Host.snackbar(activity)));

        // the session ended on another phone: the server refuses the call, each student with -3
        Host.post(server, "teste@example.com", "v1/user/doLogoff", "");
        tap(activity, R.id.mainButtonCallStudents);
        waitFor(() -> activity.getString(R.string.call_session_expired_student).equals(Host.snackbar(activity)));
        server.stop();
        server = StubServer.start(StubServer.DEFAULT_PORT); // the session back, for the other tests
    }

    /** The device's gallery: the picked image is a file on the device. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the file
         * before any query reaches it.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            // Nothing to prepare; returning true reports a successful start.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // a document provider has no file path column
            MatrixCursor cursor = new MatrixCursor(new String[]{uri.getPath().startsWith("/images") ? MediaStore.Images.Media.DATA : "_display_name"});
            // The single row always holds the file's absolute path, under the data column for
            // /images URIs and under the display-name column otherwise.
            cursor.addRow(new Object[]{picture.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Read-only access to the same file, so the app can read the bytes through the
            // resolver even when it gets no path.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns no URI and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The school's page sends the covid form and asks for the vaccine proof, as its buttons do. */
    @Test
    public void gamificationPageSendsTheCovidFormAndTheVaccineProof() throws Exception {
        // Same point as the other tests, so the call screen loads with a location fix.
        deviceAt(-23.5505, -46.6333);
        MenuActivity activity = callScreen(Host.userInfo(server, "diego@example.com"));
        WebView page = activity.findViewById(R.id.laneWebView);
        // The embedded page is loaded with this guardian's id, and its query string continues
        // after the '&'.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.baseUrl() + "v1/gamification/getInfoGamification?guardianID=207&"));

        ((StudentJsBridge) shadowOf(page).getJavascriptInterface("fsfStudentHandler"))
                .postMessage("{\"type\": 0, \"students\": [{\"student\": 302, \"covidStatus\": 1, \"restriction\": 0}]}");
        // The session's first student is the one with id 302 in the message.
        StudentBeans marina = AppSession.getInstance().getUser().getStudents().get(0);
        // covidStatus 1 from the page becomes the student's covid level.
        assertEquals(1, marina.getStudentCovidLevel());
        // The report's timestamp is recorded in the UTC time zone.
        assertEquals("UTC", marina.getLastCovidReport().getTimezone());

        // storage refused for good: the photo step is cancelled, not asked again
        VaccineJsBridge vaccine = (VaccineJsBridge) shadowOf(page).getJavascriptInterface("chooseVaccine");
        // Asks for student 302's vaccine proof, which first requests storage permission.
        vaccine.postMessage("302", "1");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Both requested permissions come back as -1, the value of
        // PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No second request follows: the last request is still the same object.
        assertEquals(asked, shadowOf(activity).getLastRequestedPermission());
        // The page is told through a javascript: URL that the photo step ended without a picture.
        assertEquals("javascript:setReturnVaccineSend('-90')", shadowOf(page).getLastLoadedUrl());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Gallery.picture = File.createTempFile("proof", ".png");
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Writes an 8 by 8 PNG to a temporary file, so the app has a real image to read.
        javax.imageio.ImageIO.write(image, "png", Gallery.picture);
        // Registers the gallery under the authority used in the picked URIs below.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        // Two rounds: an images URI, answered with a file path column, and a documents URI,
        // answered without one.
        for (String picked : new String[]{"images/1", "documents/1"}) {
            // Resets the last loaded URL, so the wait below sees only this round's javascript:
            // call.
            page.loadUrl("about:blank");
            vaccine.postMessage("302", "1");
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            while (!Intent.ACTION_PICK.equals(pick.getAction())) pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Hands the content URI back as the picked image.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/" + picked)));
            waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
            assertEquals("javascript:setReturnVaccineSend('0')", shadowOf(page).getLastLoadedUrl());
        }
    }

    /** Ana calls from 10 km away before the library's login has stored the waiting areas: the call is scheduled, and its wake-up runs. */
    @Test
    public void aCallFromAwayBeforeTheAreasAreStoredIsScheduled() throws Exception {
        MenuActivity activity = callScreen(Host.userInfo(server, "ana@example.com"));
        GeofenceManagerTest.scheduleFromTheCallScreen(activity);
        // The schedule is stored as text under "ScheduleStudents", with "" when nothing was
        // stored.
        String schedule = RuntimeEnvironment.getApplication().getSharedPreferences("GeofencePrefs", Context.MODE_PRIVATE).getString("ScheduleStudents", "");
        assertTrue(schedule, schedule.contains("\"301\"") && schedule.contains("\"302\""));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // Fires the next scheduled alarm; if none was scheduled, peekNextScheduledAlarm returns
        // null.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Runs the work the alarm posted; the test passes as long as that work runs without
        // throwing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
