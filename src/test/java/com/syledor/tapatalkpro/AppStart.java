package com.syledor.tapatalkpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.ics.slidingMenu.ForumHomeTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command. Robolectric, the app's host here, creates TapatalkApp; the stand-in servers start in
 * this JVM with the app pointed at them (as in the tests). It starts the manifest's launcher Activity, or the
 * Activity named by -Dstart.activity with the extras of -Dstart.extras (key=value,key=value; strings), as the
 * app itself would start it; -Dstart.forum=guest (or a user name) adds the stand-in forum as the start flow
 * gives it to the forum home ("forumId", "tapatalkforum"). An Activity that starts another and finishes hands
 * on to it; the screen reached, and a dialog it shows, are printed as their texts and saved as
 * target/screen.png.
 * Not a test of its own (surefire runs it only when named with -Dtest=AppStart); see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.servers();
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String user = System.getProperty("start.forum");
        if (user != null) {
            TapatalkForum forum = ForumHomeTest.forum("guest".equals(user) ? null : user);
            intent.putExtra("forumId", String.valueOf(forum.getId()));
            intent.putExtra("tapatalkforum", forum);
        }
        Activity activity = show(intent);
        // The screen's own requests answer, or its dialog shows.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : texts(activity.getWindow().getDecorView(), new ArrayList<String>())) {
            System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View shown = dialog.getWindow().getDecorView();
            System.out.println("Dialog:");
            for (String text : texts(shown, new ArrayList<String>())) {
                System.out.println("  " + text);
            }
            canvas.translate((root.getWidth() - shown.getWidth()) / 2f, (root.getHeight() - shown.getHeight()) / 2f);
            shown.draw(canvas);
        }
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /** Starts the Activity of the intent and follows the ones it hands on to; returns the screen reached. */
    public static Activity show(Intent intent) throws ClassNotFoundException {
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 5; hop++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            intent = activity.isFinishing() ? next : null;
        }
        return activity;
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view, List<String> into) {
        if (!view.isShown()) return into;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) into.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), into);
        }
        return into;
    }
}
