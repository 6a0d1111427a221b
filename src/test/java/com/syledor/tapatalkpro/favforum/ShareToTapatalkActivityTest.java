/*
 * Checks that text shared from another app reaches the share screen. sharedText builds an
 * ACTION_SEND text intent limited to this app's package, resolves it through the package manager,
 * and asserts that the manifest routes it to ShareToTapatalkActivity. It returns the intent with
 * that class set explicitly. A signed-in user sees the share screen holding the text, titled with
 * the share string, with two tabs. On a new device, the same intent lands on ObEntryActivity
 * instead.
 */
package com.syledor.tapatalkpro.favforum;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivity;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.google.android.material.tabs.TabLayout;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Text shared from another app reaches the share screen, which offers people and groups to share to. */
@RunWith(RobolectricTestRunner.class)
public class ShareToTapatalkActivityTest {

    /** The SEND intent another app sends, resolved through the manifest's intent filter. */
    static Intent sharedText() {
        // The type "text/plain" and EXTRA_TEXT are what the intent filter must match for the share
        // screen to be chosen.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
        // Restricts resolution to this app's own activities.
        send.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when no filter matches, so a removed filter makes the next
        // line fail.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
        assertEquals(ShareToTapatalkActivity.class.getName(), target.activityInfo.name);
        // Setting the class explicitly makes AppStart.show start exactly the resolved activity.
        return send.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
    }

    @Test
    public void sharedTextOpensShareTabs() throws Exception {
        ObEntryActivityTest.signIn("demo");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity share = AppStart.show(sharedText());
        assertEquals(ShareToTapatalkActivity.class, share.getClass());
        // The share screen stores the shared text in the ShareData singleton, where the tabs can
        // read it.
        assertEquals("Look at this", ShareData.getInstance().getText());
        // titled for what is shared: text, not an image
        assertEquals(share.getString(R.string.share), String.valueOf(((AppCompatActivity) share).getSupportActionBar().getTitle()));
        // Two tabs to share into: people followed and groups.
        assertEquals(2, ((TabLayout) share.findViewById(R.id.tablayout)).getTabCount());
    }

    @Test
    public void signedOutUserIsSentToOnboarding() throws Exception {
        ObEntryActivityTest.newDevice();
        Activity shown = AppStart.show(sharedText());
        // Without a session, the share intent is redirected to onboarding.
        assertEquals(ObEntryActivity.class, shown.getClass());
    }
}
