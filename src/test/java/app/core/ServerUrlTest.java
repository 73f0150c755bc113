package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppPreferences;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ServerUrlTest {

    @Test
    public void chosenSchoolAddressOutlivesARestartAndLogoutFallsBackToTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        new AppPreferences().save("http://127.0.0.1:8089/escola/", AppUtils.getAddressKey(), context);
        ServerUrl.setBaseUrl("");   // a new process: nothing in memory
        assertEquals("http://127.0.0.1:8089/escola/", ServerUrl.getBaseUrl(context));

        new AppPreferences().putValue("", AppUtils.keyServerUrl(), context);
        ServerUrl.setServerUrl("");
        assertEquals("http://127.0.0.1:8089/", ServerUrl.getBaseUrl(context));
    }
}
