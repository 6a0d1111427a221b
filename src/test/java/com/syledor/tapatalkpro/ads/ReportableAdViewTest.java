package com.syledor.tapatalkpro.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.smaato.soma.BaseView;
import com.smaato.soma.AdType;
import com.smaato.soma.core.AdResponseImpl;
import com.smaato.soma.report.ReportableAdView;
import com.tapatalk.kontrolkalemicomforum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Report an ad: ten swipes reveal the report icon; confirming and picking a reason sends the report email. */
@RunWith(RobolectricTestRunner.class)
public class ReportableAdViewTest {

    static void swipe(ReportableAdView view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void reportSendsEmailWithReason() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseView banner = new BaseView(activity);
        banner.getAdSettings().setPublisherId(1100);
        banner.getAdSettings().setAdspaceId(2200);
        ReportableAdView ad = new ReportableAdView(activity,
                new AdResponseImpl("session-9", AdType.values()[0], "http://127.0.0.1/click", null, null, null), banner);
        activity.setContentView(ad, new ViewGroup.LayoutParams(320, 250));
        ad.layout(0, 0, 320, 250);
        for (int i = 0; i < 10; i++) {
            if (i % 2 == 0) swipe(ad, 250, 100); else swipe(ad, 100, 250);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup iconLayout = (ViewGroup) ad.getChildAt(ad.getChildCount() - 1);
        iconLayout.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reasons != ask);
        RadioGroup group = (RadioGroup) shadowOf(reasons).getView();
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Ad Report", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Publisher Id : 1100") && text.contains("Session Id : session-9")
                && text.contains(activity.getString(R.string.report_ad_reason_misleading))
                && text.contains("http://127.0.0.1/click"));
    }
}
