/*
 * Web view for one ad that lets the user report it and that sends fraud reports. Its constructor
 * installs ExpandTouchListener, whose swipe counting brings the report icon up or takes it down.
 * Tapping that icon leads through askToReport and a reason dialog to sendReportEmail, which opens
 * a send intent carrying the ad's ids, its click URL or rich media data, and a screenshot.
 * reportFraud instead packs the ad's data into a map for FraudReportTask. The package's helper
 * classes share state with it through the package-private fields reportIcon, buttonAttached and
 * banner.
 */
package com.smaato.soma.report;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.smaato.soma.AdResponse;
import com.smaato.soma.BaseView;
import com.smaato.soma.R;
import com.smaato.soma.SafeTask;
import com.smaato.soma.core.AdResponseImpl;
import com.smaato.soma.core.network.fraud.FraudReportTask;
import com.smaato.soma.measurements.FraudesType;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ReportableAdView extends WebView {
   /**
    * Cast to AdResponseImpl wherever ad details are read.
    */
   private AdResponse adController;
   ImageView reportIcon;
   /**
    * True while the report icon is in the view; it flips swipe counting from up to down and gates
    * showing or removing the icon.
    */
   boolean buttonAttached = false;
   BaseView banner;
   private boolean userClicked = false;
   /**
    * Set when reportFraud starts building a report and never cleared in this class, so each view
    * sends at most one fraud report.
    */
   private boolean reportInProgress;

   public ReportableAdView(Context context, AdResponse adResponse, BaseView baseView) {
      super(context);
      this.banner = baseView;
      this.adController = adResponse;
      if (this.buttonAttached) {
         (new ReportIconTask(this)).execute();
      }

      this.setOnTouchListener(new ExpandTouchListener(this, context, baseView));
   }

   final void showReportIcon() {
      (new ReportIconTask(this)).execute();
   }

   final void showReportDialog(Context context) {
      (new ReportDialogTask(this, context)).execute();
   }

   final void startBannerAnimation() {
      // On API level 19 and below the animation message is sent 500 ms later through the view's
      // message queue; on newer levels it is sent at once.
      if (Build.VERSION.SDK_INT <= 19) {
         this.postDelayed(new Runnable() {
            public void run() {
               ReportableAdView.this.sendAnimationMessage();
            }
         }, 500L);
      } else {
         this.sendAnimationMessage();
      }

   }

   private void sendAnimationMessage() {
      Message message = this.banner.getBannerAnimatorHandler().obtainMessage(101);
      this.banner.getBannerAnimatorHandler().sendMessage(message);
   }

   /**
    * First step of the user report: a cancelable yes/no prompt, where yes leads through
    * ReportConfirmListener to showReportDialog.
    */
   protected void askToReport(final Context context) {
      (new SafeTask() {
         public Object process() throws Exception {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.report_ad_message);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.yes, new ReportConfirmListener(ReportableAdView.this, context));
            builder.setNegativeButton(R.string.no, null);
            builder.show();
            return null;
         }
      }).execute();
   }

   protected void sendReportEmail(final Context context, final String reason) {
      (new SafeTask() {
         public Object process() throws Exception {
            Intent intent = new Intent("android.intent.action.SEND");
            // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("android.intent.extra.EMAIL", new String[]{"adqualitysupport@adsdk.example"});
            intent.putExtra("android.intent.extra.SUBJECT", "Ad Report");
            // Only the time of day is included, formatted for GMT in the default locale's style.
            DateFormat timeFormat = DateFormat.getTimeInstance();
            timeFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            String time = timeFormat.format(new Date());
            StringBuilder report = (new StringBuilder("Publisher Id : ")).append(ReportableAdView.this.banner.getAdSettings().getPublisherId());
            report.append("\nAdSpace Id : ").append(ReportableAdView.this.banner.getAdSettings().getAdspaceId());
            report.append("\nSession Id : ").append(((AdResponseImpl)ReportableAdView.this.adController).getSessionId());
            report.append("\nTime : ").append(time).append("\n");
            // The chosen reason is placed into the @REASON placeholder of a fixed sentence.
            String reasonText = "I'm reporting this ad for the following reason: @REASON. Thanks for taking care. \nPlease find all info below : \n".replace("@REASON", reason);
            report.append(reasonText);
            StringBuilder details;
            // ordinal 7 is the rich media ad type
            if(((AdResponseImpl)ReportableAdView.this.adController).getAdType().ordinal() != 7) {
               // Non-rich-media ads are identified by their click URL, rich media by the markup
               // from getRichMediaData.
               details = report.append("Text Ad Click Url : ");
               String clickUrl = ((AdResponseImpl)ReportableAdView.this.adController).getClickUrl();
               details.append(clickUrl);
            } else {
               details = report.append("Rich Media Tag : ");
               String richMediaTag = ((AdResponseImpl)ReportableAdView.this.adController).getRichMediaData();
               details.append(richMediaTag);
            }

            String text = report.toString();
            intent.putExtra("android.intent.extra.TEXT", text);
            // A screenshot of the ad is saved to the device's image store and attached as the
            // stream extra.
            Uri screenshot = ReportableAdView.this.getScreenShotUri();
            intent.putExtra("android.intent.extra.STREAM", screenshot);
            intent.setType("plain/text");
            context.startActivity(intent);
            return null;
         }
      }).execute();
   }

   public void reportFraud(FraudesType type, String redirectUrl, List<String> traces) {
      try {
         if(this.adController != null && !this.reportInProgress) {
            this.reportInProgress = true;
            HashMap params = new HashMap();
            params.put("adspace", String.valueOf(this.banner.getAdSettings().getAdspaceId()));
            params.put("publisher", String.valueOf(this.banner.getAdSettings().getPublisherId()));
            params.put("sdk", "sdkandroid_7-2-1");
            // Each missing value is sent as an empty string instead of being left out, so the map
            // always has the same keys.
            String adMarkup = "";
            if(((AdResponseImpl)this.adController).getRichMediaData() != null) {
               adMarkup = ((AdResponseImpl)this.adController).getRichMediaData();
            }

            params.put("admarkup", adMarkup);
            // An explicit redirectUrl argument takes priority over the one stored in the ad
            // response.
            String redirect = "";
            if(redirectUrl != null) {
               redirect = redirectUrl;
            } else if(((AdResponseImpl)this.adController).getRedirectUrl() != null) {
               redirect = ((AdResponseImpl)this.adController).getRedirectUrl();
            }

            params.put("redirecturl", redirect);
            String clickUrl = "";
            if(((AdResponseImpl)this.adController).getClickUrl() != null) {
               clickUrl = ((AdResponseImpl)this.adController).getClickUrl();
            }

            params.put("clickurl", clickUrl);
            params.put("type", type.toString());
            if(traces != null) {
               params.put("traces", traces);
            } else if(params.get("redirecturl") != null) {
               ArrayList redirectTraces = new ArrayList();
               redirectTraces.add((String)params.get("redirecturl"));
               params.put("traces", redirectTraces);
            }

            String sci = "";
            if(((AdResponseImpl)this.adController).getSci() != null) {
               sci = ((AdResponseImpl)this.adController).getSci();
            }

            params.put("sci", sci);
            FraudReportTask reportTask = new FraudReportTask(((AdResponseImpl)this.adController).getSessionId());
            HashMap[] requests = new HashMap[]{params};
            reportTask.execute(requests);
         }

      } catch (Exception ignored) {
         ;
      }
   }

   public boolean isUserClicked() {
      return this.userClicked;
   }

   protected Uri getScreenShotUri() {
      return (Uri)(new SafeTask() {
         public Object process() throws Exception {
            // The bitmap covers the whole page, not only the visible part: the content height is
            // multiplied by the current scale. Example: a content height of 600 at scale 1.5 gives
            // a bitmap 900 pixels tall and as wide as the view.
            float scale = ReportableAdView.this.getScale();
            int height = (int)((float)ReportableAdView.this.getContentHeight() * scale);
            Bitmap bitmap = Bitmap.createBitmap(ReportableAdView.this.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            ReportableAdView.this.draw(canvas);
            ContentResolver resolver = ReportableAdView.this.getContext().getContentResolver();
            // The title ends with the current time in milliseconds, so each saved screenshot gets
            // its own name.
            StringBuilder title = new StringBuilder("sBitmapDrawableBitmapDrawablecreenshot").append(System.currentTimeMillis());
            // insertImage stores the image in the shared media store and returns its content URI
            // as a string, which is parsed here.
            String imageUrl = MediaStore.Images.Media.insertImage(resolver, bitmap, title.toString(), (String)null);
            return Uri.parse(imageUrl);
         }
      }).execute();
   }

   public void setButtonAttached(boolean buttonAttached) {
      this.buttonAttached = buttonAttached;
   }

   public void setUserClicked(boolean userClicked) {
      this.userClicked = userClicked;
   }

   /**
    * Turns raw touches into left and right swipe callbacks through a GestureDetector.
    */
   public abstract static class SwipeListener implements View.OnTouchListener {
      private GestureDetector gestureDetector;

      public SwipeListener(Context context) {
         this.gestureDetector = new GestureDetector(context, new ScrollDetector());
      }

      public abstract void onSwipeLeft();

      public abstract void onSwipeRight();

      public boolean onTouch(View view, MotionEvent event) {
         this.gestureDetector.onTouchEvent(event);
         // Returning false leaves the event for the view itself; ExpandTouchListener overrides
         // onTouch and returns its own result after calling this.
         return false;
      }

      // Reports a swipe direction only once until the direction changes
      private final class ScrollDetector extends GestureDetector.SimpleOnGestureListener {
         /**
          * 1 after a right swipe, -1 after a left one, 0 before any. It persists across gestures,
          * so a second swipe in the same direction is not reported until one in the other
          * direction comes between.
          */
         int scrollState;

         private ScrollDetector() {
            this.scrollState = 0;
         }

         public boolean onDown(MotionEvent event) {
            return true;
         }

         public boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
            boolean handled;
            try {
               // distanceX is the change since the previous scroll event, not since the gesture
               // began, so a single event must move more than 50 pixels. Example: from state 0,
               // distanceX 60 calls onSwipeRight and sets state 1; a following 70 calls nothing,
               // and then -55 calls onSwipeLeft.
               if(distanceX > 50.0F && this.scrollState <= 0) {
                  SwipeListener.this.onSwipeRight();
                  this.scrollState = 1;
               } else if(distanceX < -50.0F && this.scrollState >= 0) {
                  SwipeListener.this.onSwipeLeft();
                  this.scrollState = -1;
               }

               handled = true;
               return handled;
            } catch (Exception e) {
               handled = false;
            }

            return handled;
         }
      }
   }
}
