package com.syledor.tapatalkpro.api;

import android.content.Context;
import android.net.Uri;

import com.syledor.tools.net.net.okhttp.OkTkAjaxAction;
import com.syledor.tools.request.BaseUrls;

import outline.support.StringHelper;

public class GoogleSuggestionSaver {

    private Context context;

    /**
     * Only the application context is kept, so the saver does not hold on to the caller's context.
     */
    public GoogleSuggestionSaver(Context c) {
        this.context = c.getApplicationContext();
    }

    public void saveSuggestion(String bookmarkHead, String suggetsHead) {
        OkTkAjaxAction okTkAction = new OkTkAjaxAction(context);
        // The keyword and the suggestion are encoded and appended as query parameters after the URL
        // built by BaseUrls.
        String url = StringHelper.append(new StringBuilder(BaseUrls.buildUrlWithDefaults(context, "http://apis.forumapp.example/save_google_suggestion")),
                "&keyword=", Uri.encode(bookmarkHead), "&google_suggestion=", Uri.encode(suggetsHead));
        okTkAction.getObject(url, null);
    }


}
