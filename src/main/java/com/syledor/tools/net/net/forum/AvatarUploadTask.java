/*
 * Uploads avatar files on a background thread and hands the outcome to the engine's callback on
 * the UI thread. doInBackground runs the uploader against the engine's forum status and wraps the
 * outcome in an EngineResponse tagged with the upload_avatar_x method. It copies the uploader's
 * raw upload result onto the engine on both the success and the failure path. onPostExecute then
 * delivers that response.
 */
package com.syledor.tools.net.net.forum;

import android.os.AsyncTask;

import com.syledor.tapatalkpro.activity.forum.ForumActivity;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.AvatarUploader;

import java.util.ArrayList;

class AvatarUploadTask extends AsyncTask {
   final TapatalkEngine engine;
   final ForumActivity activity;
   final ArrayList files;

   AvatarUploadTask(TapatalkEngine tapatalkengine, ForumActivity forumactivity, ArrayList arraylist) {
      super();
      this.engine = tapatalkengine;
      this.activity = forumactivity;
      this.files = arraylist;
   }

   protected Object doInBackground(Object[] params) {
      String[] args = (String[])params;
      AvatarUploader avataruploader = new AvatarUploader(this.activity);
      EngineResponse engineresponse = new EngineResponse();

      try {
         Object result = avataruploader.upload(this.engine.forumStatus, this.files);
         engineresponse.setMethod("upload_avatar_x");
         engineresponse.setResponse(result);
         engineresponse.setSuccess(true);
      } catch (Exception exception) {
         exception.printStackTrace();
         TapatalkEngine tapatalkengine = this.engine;
         String s = avataruploader.getUploadResult();
         tapatalkengine.uploadResult = s;
         exception.printStackTrace();
         engineresponse.setMethod("upload_avatar_x");
         String errorMessage = EngineResponse.defaultErrorMsg(this.engine.context, "upload_avatar_x", this.engine.forumStatus.tapatalkForum, exception);
         engineresponse.setErrorMessage(errorMessage);
         engineresponse.setSuccess(false);
         return engineresponse;
      }

      TapatalkEngine tapatalkengine = this.engine;
      String s = avataruploader.getUploadResult();
      tapatalkengine.uploadResult = s;
      return engineresponse;
   }

   protected void onPostExecute(Object result) {
      EngineResponse engineresponse = (EngineResponse)result;
      // Delivery is skipped when no callback is set or the callback reports cancelled. Exceptions
      // thrown by the callback are printed and swallowed.
      if(this.engine.callback != null && !this.engine.callback.isCancelled()) {
         try {
            this.engine.callback.onResponse(engineresponse);
         } catch (Exception exception) {
            exception.printStackTrace();
         }
      }

   }
}
