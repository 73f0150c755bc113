/*
 * Checks the first start of Login. It starts TutorialController for a result, the tutorial shows
 * the login text, and its start button finishes it with RESULT_OK.
 */
package com.galraria.fsf_library.Screens.Tutorial.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.solranor.fsfbase.View.Login;
import com.solranor.fsfpasb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialControllerTest {

    @Test
    public void theFirstStartShowsTheTutorialWhichReturns() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Each test begins with a fresh application, so this Login sees a first start and launches
        // the tutorial for a result.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(TutorialController.class.getName(), started.getComponent().getClassName());

        TutorialController tutorial = Robolectric.buildActivity(TutorialController.class, started).setup().get();
        assertEquals(tutorial.getString(R.string.tutorial_login), ((TextView) tutorial.findViewById(R.id.tv_tutorial_text)).getText().toString());
        // The start button both finishes the tutorial and sets RESULT_OK, the result Login gets
        // back.
        tutorial.findViewById(R.id.bt_tutorial_start).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
    }
}
