/*
 * Checks the photo flow for a guardian who has agreed to the terms. The call screen shows a photo
 * hint, and its button opens AddPhotoGuardian, which starts a gallery pick for a result. The test
 * answers with a content URI that serves a 40x30 PNG. It waits for the activity to finish, then
 * checks the toast, the server's statusPhoto of 2 and the width of the stored photo. Finally, a
 * fresh menu no longer shows the hint.
 */
package com.galraria.fsf_library.Screens.Authorizations.AddPhotoGuardian.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import start.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPhotoGuardianTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Bruno, once he has agreed to the terms, is asked for his photo on the call screen until he sends one. */
    @Test
    public void ownPhotoIsKeptServedAndEndsTheCallScreenHint() throws IOException {
        // Agreeing to the terms on the server comes first, since the hint is expected only once
        // the terms are agreed.
        Host.post(server, "bruno@example.com", "v1/user/agreeTerms", "");
        MenuActivity menu = Host.menuOf(server, "bruno@example.com");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lanePhotoHintLayout).getVisibility());
        menu.findViewById(R.id.mainMainErrorButton).performClick();
        AddPhotoGuardian photo = Robolectric.buildActivity(AddPhotoGuardian.class, shadowOf(menu).getNextStartedActivity()).setup().get();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x30 RGB image is written as PNG bytes in memory.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver returns these bytes for the URI, as it would for a gallery item.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        ShadowActivity.IntentForResult gallery = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The result carries the URI as its data, the shape of a gallery pick result.
        shadowOf(photo).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Host.idleUntil(photo::isFinishing);
        assertEquals(photo.getString(R.string.photo_sent), ShadowToast.getTextOfLatestToast());

        JsonObject bruno = server.user("bruno@example.com");
        assertEquals(2, bruno.get("statusPhoto").getAsInt());
        // The server keeps a URL for the photo. Reading it back at width 40 shows the uploaded
        // image kept its size.
        assertEquals(40, ImageIO.read(new URL(bruno.get("userPhoto").getAsString())).getWidth());

        // A new menu loads the user again, now with a photo.
        menu = Host.menuOf(server, "bruno@example.com");
        assertTrue(menu.findViewById(R.id.lanePhotoHintLayout).getVisibility() != View.VISIBLE);
    }
}
