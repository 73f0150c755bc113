/*
 * Tests fingerprint login with Robolectric's fingerprint shadow and a fresh stub server for each
 * test. Each test first enrols through a password login that accepts the prompt. It then builds
 * new login screens to see whether the prompt returns, logs in or stays away. The sensor shadow
 * returned by the enrolment is reused to feed later successes. Its authenticationSucceeds throws
 * IllegalStateException when nothing listens, which is how a closed prompt is detected.
 */
package com.solranor.fsfbase.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static start.Host.menuOpened;

import android.app.DialogFragment;
import android.app.Fragment;

import com.solranor.fsfbase.View.Login;
import com.solranor.fsfpasb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;

import start.DeviceKeyStore;
import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginManagerTest {
    /**
     * Started before and stopped after each test, not once per class.
     */
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Looked up by tag in the platform fragment manager; null means no prompt is on screen.
     */
    private static Fragment prompt(Login login) {
        return login.getFragmentManager().findFragmentByTag("FingerPrintFragment");
    }

    /** A device with one finger enrolled, on which Ana logs in with her password and enrols it at the prompt. */
    private static ShadowFingerprintManager enrolAtLogin() {
        // Reset runs before anything else so no session from another test remains, and the key
        // store is installed before any login can make a key.
        Host.reset();
        DeviceKeyStore.install();
        ShadowFingerprintManager sensor = Host.fingerprintSensor();
        Login login = Host.typeAndLogin("ana@example.com", "senha123").get();
        Host.idleUntil(() -> prompt(login) != null);
        // Accepting the prompt that follows the password login is what enrols; the menu must open
        // after it.
        sensor.authenticationSucceeds();
        Host.idleUntil(() -> menuOpened(login));
        assertTrue(menuOpened(login));
        return sensor;
    }

    @Test
    public void fingerprintIsEnrolledAfterLoginAndLogsInNextTime() {
        ShadowFingerprintManager sensor = enrolAtLogin();
        // A new login screen with nothing typed: the prompt must appear on its own, and a single
        // success reaches the menu.
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        Host.idleUntil(() -> prompt(next) != null);
        sensor.authenticationSucceeds();
        Host.idleUntil(() -> menuOpened(next));
        assertTrue(menuOpened(next));
    }

    @Test
    public void aCancelledPromptStopsListeningAndANewFingerNeedsThePassword() {
        ShadowFingerprintManager sensor = enrolAtLogin();
        Login cancelled = Robolectric.buildActivity(Login.class).setup().get();
        Host.idleUntil(() -> prompt(cancelled) != null);
        // The prompt's own cancel button closes it.
        prompt(cancelled).getView().findViewById(R.id.cancel_button).performClick();
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds); // the sensor no longer listens
        Login back = Robolectric.buildActivity(Login.class).setup().get();
        Host.idleUntil(() -> prompt(back) != null);
        ((DialogFragment) prompt(back)).getDialog().onBackPressed(); // the back key cancels it too
        Host.idleUntil(() -> back.findViewById(R.id.bt_login).isShown());
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);

        sensor.setDefaultFingerprints(2); // a new finger enrolled: the key made at the prompt is invalidated
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        // With the enrolment invalidated, the screen falls back to the password form and no prompt
        // fragment exists.
        Host.idleUntil(() -> next.findViewById(R.id.bt_login).isShown());
        assertTrue(next.findViewById(R.id.bt_login).isShown());
        assertNull(prompt(next));
    }
}
