package com.syledor.tapatalkpro;

import android.app.Activity;
import android.content.Context;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start: the launcher sends a new user into onboarding, whose first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void newUserReachesOnboarding() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TapatalkApp);
        // The session is a process-wide singleton; this test's fresh app has no signed-in user.
        UserSession.getInstance().load();
        Activity shown = AppStart.show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(ObEntryActivity.class, shown.getClass());
        assertTrue(AppStart.texts(shown.getWindow().getDecorView(), new ArrayList<String>())
                .contains(app.getString(com.tapatalk.kontrolkalemicomforum.R.string.ob_welcome_start_text)));
    }
}
