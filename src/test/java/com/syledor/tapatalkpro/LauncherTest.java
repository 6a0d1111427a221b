/*
 * Runs the launcher through AppStart.show and waits up to ten seconds for an alert dialog, which
 * must be the invalid-licence one while the launcher stays open and has started nothing. Clicking
 * the dialog's positive button must then finish the launcher and leave no config cached.
 */
package com.syledor.tapatalkpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.syledor.tapatalkpro.api.RebrandingManager;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the launcher runs the rebranded app's start flow, which asks the licence server (the directory
 * stand-in, which always refuses) for the forum's config and ends in the invalid-licence dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void unlicensedStartShowsInvalidLicence() throws Exception {
        // servers() sets the directory host property, so it must run before the launcher is built
        // and makes its first request.
        TestSupport.servers();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TapatalkApp);
        Activity launcher = AppStart.show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.byo_invalid_license), shadowOf(dialog).getTitle().toString());
        // The launcher neither finishes nor hands on to another Activity while the dialog is up,
        // so show stopped at the launcher itself.
        assertFalse(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        // The refusal leaves no rebranding config in the cache.
        assertNull(new RebrandingManager().getCachedConfig());
    }
}
