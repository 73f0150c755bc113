/*
 * Checks that agreeing to the terms finishes the screen with result code 1, marks the session as
 * accepted, and is recorded in the stub server's settings for the user. The server is started
 * inside the test and stopped in a finally block, so a failed assertion does not leave the port
 * bound.
 */
package com.solranor.fsfbase.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;
import com.solranor.fsfbase.beans.UserBeans;
import com.solranor.fsfpasb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.Host;
import stubserver.StubServer;
import util.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class TermsAndUseScreenTest {

    @Test
    public void agreeingIsSentAndKept() {
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        try {
            TermsAndUseScreen screen = Robolectric.buildActivity(TermsAndUseScreen.class).setup().get();
            // A user holding only a token is stored after setup; the server's record for the
            // account checked below is reached through that token.
            SessionManager.getInstance().setUser(screen, new Gson().fromJson("{\"token\":\"tok-bruno-0001\"}", UserBeans.class));
            screen.findViewById(R.id.bt_agreeTerms).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(1, shadowOf(screen).getResultCode());
            // Finishing happens at once, but the session flag is waited for, since it can be set
            // later on the main looper.
            Host.idleUntil(() -> SessionManager.getInstance().hasAcceptedTerms());
            assertTrue(SessionManager.getInstance().hasAcceptedTerms());
            assertEquals(1, server.user("bruno@example.com").getAsJsonObject("settings").get("agreeTerms").getAsInt());
        } finally {
            server.stop();
        }
    }
}
