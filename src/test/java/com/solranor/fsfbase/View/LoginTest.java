/*
 * Tests the login screen under Robolectric against a stub HTTP server, covering password, deep
 * link, OAuth, SMS and two-step sign-in plus the error snackbars. The server is started once for
 * the class and stopped after it, so any server setting a test changes, such as cut replies, must
 * be put back in a finally block. Before each test Host.reset returns the device to a returning
 * user's state. Most tests act through views, then let Host.idleUntil pump the main looper until a
 * snackbar, dialog or started menu activity appears. They assert afterwards, because idleUntil
 * gives up silently at its time limit.
 */
package com.solranor.fsfbase.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.menuOpened;
import static start.Host.typeAndLogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.solranor.fsfpasb.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before each test, so that preferences, the session and the snackbar manager left by an
     * earlier test do not carry over.
     */
    @Before
    public void freshRun() {
        Host.reset();
    }

    /**
     * Counts live threads that are Volley NetworkDispatcher instances. For example, if 4 exist
     * before the login, the test waits until the count is 4 or fewer again.
     */
    private static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void emailAndPasswordReachTheMenu() {
        // Taken before the login screen is built, so any dispatcher threads its request starts
        // count as extra.
        long before = requestThreads();
        Login login = typeAndLogin("ana@example.com", "senha123").get();
        Host.idleUntil(() -> menuOpened(login) && requestThreads() <= before); // each request's threads end with its reply
        // Checked again, since idleUntil returns without failing when its condition never holds.
        assertTrue(menuOpened(login));
        assertTrue(requestThreads() <= before);
    }

    @Test
    public void aReplyCutShortIsAConnectionError() {
        // Changes state on the shared server; the finally block clears it so later tests get whole
        // replies even if an assertion here fails.
        server.cutReplies(true);
        try {
            Login login = typeAndLogin("ana@example.com", "senha123").get();
            Host.idleUntil(() -> Host.snackbar(login) != null);
            // A truncated reply must show the connection-error text, not the wrong-credentials
            // one.
            assertEquals(login.getString(R.string.tv_erro_conectar), Host.snackbar(login));
        } finally {
            server.cutReplies(false);
        }
    }

    @Test
    public void aWrongPasswordIsAnswered() {
        Login login = typeAndLogin("ana@example.com", "errada").get();
        Host.idleUntil(() -> Host.snackbar(login) != null);
        // After a rejected password, the login and forgot-password buttons must still be visible
        // so the user can try again.
        assertEquals(login.getString(R.string.tv_user_not_logged), Host.snackbar(login));
        assertTrue(login.findViewById(R.id.bt_login).isShown());
        assertTrue(login.findViewById(R.id.bt_esqueceu_senha).isShown());
    }

    @Test
    public void anEmptyFieldIsAsked() {
        // The email is empty while the password is filled, so only the email check can produce
        // this snackbar.
        Login login = typeAndLogin("", "senha123").get();
        Host.idleUntil(() -> Host.snackbar(login) != null);
        assertEquals(login.getString(R.string.tv_fill_email_user), Host.snackbar(login));
    }

    @Test
    public void aDeepLinkLogsInWithItsToken() {
        // Only the URI is supplied and nothing is typed, so the menu can only be reached through
        // what the link carries.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fsfpasb://login/escolaexemplo/link-ana-0001"));
        Login login = Robolectric.buildActivity(Login.class, link).setup().get();
        Host.idleUntil(() -> menuOpened(login));
        assertTrue(menuOpened(login));
    }

    @Test
    public void theOAuthRedirectLogsIn() {
        // Set before the activity is built, so both values are already in the session when setup
        // runs its lifecycle.
        Host.session().setOAuth2Type(1);
        Host.session().setOAuth2Url(server.baseUrl() + "oauth/authorize");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The click must load the configured authorize URL in the embedded WebView, which the
        // shadow records as its last loaded URL.
        login.findViewById(R.id.llButtonLayers).performClick();
        android.webkit.WebView web = login.findViewById(R.id.webViewOAuthLogin);
        assertEquals(server.baseUrl() + "oauth/authorize", shadowOf(web).getLastLoadedUrl());
        // No page really navigates here, so the callback URL with its code is handed directly to
        // the WebView's client, as a redirect would do.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://oauth-login.example/callback?code=oauth-code-ana");
        Host.idleUntil(() -> menuOpened(login));
        assertTrue(menuOpened(login));
    }

    @Test
    public void forgotPasswordShowsTheSchoolsPage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("carla@example.com");
        login.findViewById(R.id.bt_esqueceu_senha).performClick();
        Host.idleUntil(() -> Host.dialogText() != null);
        // Compared as a literal string, not a resource, so the dialog text must match it exactly.
        assertEquals("Change your password on the school's site.", Host.dialogText());
        Host.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it for the URL check.
        Host.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(server.baseUrl() + "files/reset.html", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void smsLoginWithThePickedNumberAndTheReceivedCode() {
        // SMS login is switched on before setup, so the screen is built in that mode.
        Host.session().setUseSmsLogin(1);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.bt_EnterWithOther).performClick();
        // The number picker is started through an IntentSender. Its request code is read back so
        // the picker's result, a credential holding the number, is delivered to that same code.
        int picker = shadowOf(login).getLastIntentSenderRequest().requestCode;
        shadowOf(login).callOnActivityResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(Credential.EXTRA_KEY, new Credential.Builder("+5511912345678").build()));
        login.findViewById(R.id.bt_login).performClick();
        // The resend button appearing shows that the code step has been reached.
        Host.idleUntil(() -> login.findViewById(R.id.bt_SendSMSAgain).isShown());
        ((EditText) login.findViewById(R.id.et_senha)).setText("00000");
        login.findViewById(R.id.bt_login).performClick();
        String invalid = login.getString(R.string.login_sms_code_invalid);
        Host.idleUntil(() -> invalid.equals(Host.snackbar(login)));
        assertEquals(invalid, Host.snackbar(login));
        assertTrue(login.findViewById(R.id.bt_SendSMSAgain).isShown() && login.findViewById(R.id.bt_ChangePhone).isShown());
        // The stub server's last message is looked up by the number without its leading plus, and
        // assertTrue requires the delivery call to report success.
        assertTrue(SmsRetriever.deliverSms(login, server.lastMessage("5511912345678")));
        Host.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        // The app starts the consent activity for a result. Replying RESULT_OK with the message
        // copied from that request's extra acts as the user allowing it.
        ShadowActivity.IntentForResult consent = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(consent.intent, Activity.RESULT_OK, new Intent()
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, consent.intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)));
        Host.idleUntil(() -> menuOpened(login));
        assertTrue(menuOpened(login));
    }

    /**
     * NATIVE graphics gives real font data, so hasGlyph tells whether each code point of the
     * toggle's label can be drawn, both before and after the click.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePasswordEyeShowsThePasswordInLettersTheFontsHave() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TextView eye = login.findViewById(R.id.btnChangeSecureText);
        assertTrue(eye.getText().codePoints().allMatch(c -> eye.getPaint().hasGlyph(new String(Character.toChars(c)))));
        eye.performClick();
        // One click must switch the password field to the visible-password input type.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) login.findViewById(R.id.et_senha)).getInputType());
        assertTrue(eye.getText().codePoints().allMatch(c -> eye.getPaint().hasGlyph(new String(Character.toChars(c)))));
    }

    @Test
    public void anAccountLookupLeadsToThePasswordStep() {
        // Type 3 makes login two steps: the email alone is sent first, and the password field is
        // awaited before the second click.
        Host.session().setSingleSignOnType(3);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("ana@example.com");
        login.findViewById(R.id.bt_login).performClick();
        Host.idleUntil(() -> login.findViewById(R.id.et_senha).isShown());
        ((EditText) login.findViewById(R.id.et_senha)).setText("senha123");
        login.findViewById(R.id.bt_login).performClick();
        Host.idleUntil(() -> menuOpened(login));
        assertTrue(menuOpened(login));
    }
}
