/*
 * Covers email sign-up, from the join screen through the avatar step. Before each test, a new
 * device opens the join screen in "sign_up" mode, enters a generated email and the password
 * "secret1", and taps begin. It checks that the avatar step is started with that email and shows
 * it. submit proves the name field and button are visible, then types a name and taps. The tests
 * cover these cases: a plain sign-up, a sign-up with a photo that becomes the avatar, a photo that
 * cannot be decoded, the order of the email and password checks on the join screen, and an empty
 * or taken user name.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syledor.tapatalkpro.AppStart;
import com.syledor.tapatalkpro.TestSupport;
import com.syledor.tapatalkpro.activity.forum.newtopic.TopicAttachmentTest;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivityTest;
import com.syledor.tapatalkpro.directory.onboarding.ObUploadAvatarActivity;
import com.syledor.tapatalkpro.settings.TapatalkAccountSettingsActivityTest;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up with email and password on the join screen, then pick the user name on the avatar step. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * The avatar step that fillJoinScreen opens for the current test.
     */
    private Activity avatarStep;

    /** The join screen of a new device, opened for sign up. */
    public static Activity signUpScreen() throws Exception {
        // Every caller, including other test classes, gets a new-device state before the join
        // screen opens.
        ObEntryActivityTest.newDevice();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ObJoinActivity.class);
        intent.putExtra("function", "sign_up");
        return AppStart.show(intent);
    }

    @Before
    public void fillJoinScreen() throws Exception {
        Activity join = signUpScreen();
        String email = "newbie" + System.nanoTime() % 100000 + "@127.0.0.1";
        ((EditText) join.findViewById(R.id.ob_login_username_et)).setText(email);
        ((EditText) join.findViewById(R.id.ob_login_password_et)).setText("secret1");
        join.findViewById(R.id.ob_login_begin_button).performClick();
        // Read without waiting, so an accepted email is expected to start the avatar step within
        // the click itself.
        Intent next = shadowOf(join).getNextStartedActivity();
        assertEquals(ObUploadAvatarActivity.class.getName(), next.getComponent().getClassName());
        // The avatar step receives the email through the "email" extra.
        assertEquals(email, next.getStringExtra("email"));
        avatarStep = AppStart.show(next);
    }

    private void submit(String username) {
        assertTrue(avatarStep.findViewById(R.id.onboarding_avatar_username).getGlobalVisibleRect(new Rect()));
        assertTrue(avatarStep.findViewById(R.id.onboarding_avatar_btn).getGlobalVisibleRect(new Rect()));
        ((EditText) avatarStep.findViewById(R.id.onboarding_avatar_username)).setText(username);
        avatarStep.findViewById(R.id.onboarding_avatar_btn).performClick();
    }

    @Test
    public void signUpCreatesRegisteredAccount() throws Exception {
        // The name takes its own nanoTime suffix, which can differ from the one in the email.
        submit("newbie" + System.nanoTime() % 100000);
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        // Only the prefix is checked, because the suffix is not kept in a variable.
        assertTrue(UserSession.getInstance().getUsername().startsWith("newbie"));
        assertTrue(UserSession.getInstance().isRegistered());
    }

    @Test
    public void signUpWithPhotoCreatesAccount() throws Exception {
        TopicAttachmentTest.photoInMediaStore("me.jpg");
        // Permissions are granted up front so that the camera button goes straight to its choice
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        avatarStep.findViewById(R.id.onboarding_avatar_camera_img).performClick();
        // Item 0 of the dialog leads to the photo picker that pickFirstPhoto answers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TopicAttachmentTest.pickFirstPhoto(avatarStep);
        String name = "photo" + System.nanoTime() % 100000;
        submit(name);
        assertTrue(TestSupport.idleUntil(() -> UserSession.getInstance().isLoggedIn(), 15000));
        assertEquals(name, UserSession.getInstance().getUsername());
        // The password is the "secret1" typed in fillJoinScreen, so signing in proves the account
        // was made with it.
        assertTrue(TapatalkAccountSettingsActivityTest.signsIn(name, "secret1"));
        // the photo is the account's avatar, kept on the directory
        assertTrue(FacebookSignInTest.avatarKept());
    }

    /**
     * NATIVE graphics mode makes bitmap decoding real, so a file whose bytes are not an image
     * actually fails to decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadablePhotoEndsSignUpWithAnError() throws Exception {
        // a photo file whose bytes are no image: the upload answers with the error, nothing crashes
        Files.write(TopicAttachmentTest.photoInMediaStore("broken.jpg").toPath(), "no image".getBytes());
        // Same permission grant and picker path as the photo test, this time with the broken file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        avatarStep.findViewById(R.id.onboarding_avatar_camera_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TopicAttachmentTest.pickFirstPhoto(avatarStep);
        submit("broken" + System.nanoTime() % 100000);
        // The failure comes back asynchronously as the network_error toast, so the toast text is
        // polled until it matches.
        assertTrue(TestSupport.idleUntil(() -> avatarStep.getString(R.string.network_error)
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        // No session is created when the avatar upload fails.
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void emailTypedBeforePasswordEnablesSignUp() throws Exception {
        Activity join = signUpScreen();
        EditText email = join.findViewById(R.id.ob_login_username_et);
        EditText password = join.findViewById(R.id.ob_login_password_et);
        View signUp = join.findViewById(R.id.ob_login_begin_button);
        // a registered email stays refused when the user moves on to the password
        email.requestFocus();
        // Setting the text while the email field has focus starts the directory check of the
        // email.
        email.setText("demo@127.0.0.1");
        TextView tip = join.findViewById(R.id.ob_login_error_tip_tv);
        // Waits for the exact tip text, not just a visible tip.
        assertTrue(TestSupport.idleUntil(() -> tip.isShown()
                && "This email is already registered".contentEquals(tip.getText()), 5000));
        password.requestFocus();
        password.setText("secret1");
        // the directory's answers have come in by then
        TestSupport.idleUntil(() -> false, 1000);
        assertFalse(signUp.isEnabled());
        // a free email, typed first, then the password: the button turns on
        email.requestFocus();
        email.setText("newbie" + System.nanoTime() % 100000 + "@127.0.0.1");
        // Index 2 of getCompoundDrawables is the right-hand drawable. Its appearance marks the
        // email as accepted, and the test waits for it before moving to the password.
        assertTrue(TestSupport.idleUntil(() -> email.getCompoundDrawables()[2] != null, 5000));
        password.requestFocus();
        password.setText("secret2");
        // The button turns on only once both the accepted email and the password are in place.
        assertTrue(TestSupport.idleUntil(signUp::isEnabled, 5000));
    }

    @Test
    public void takenOrEmptyUsernameIsRefused() throws Exception {
        // The empty name is refused locally, so the toast is checked without waiting.
        submit("");
        assertEquals(avatarStep.getString(R.string.tapatalkid_updateusername_empty), ShadowToast.getTextOfLatestToast());
        // "demo" is already registered, so this time the refusal comes from the directory.
        submit("demo");
        // the directory's answer names the fault under the field
        TextView tip = avatarStep.findViewById(R.id.onboarding_avatar_username_error_tip);
        assertTrue(TestSupport.idleUntil(() -> tip.isShown()
                && "This user name is taken".contentEquals(tip.getText()), 5000));
        // Neither refusal creates a session.
        assertFalse(UserSession.getInstance().isLoggedIn());
    }
}
