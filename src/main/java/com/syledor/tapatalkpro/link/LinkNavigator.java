package com.syledor.tapatalkpro.link;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import app.base.BaseActivity;

/**
 * Opens links: web addresses in a text become spans that resolve through the app's deep links,
 * and a plain url opens in the browser.
 */
public class LinkNavigator {

    /**
     * Turns the web addresses of the text into link spans of {@code linkColor} (0 keeps the
     * default) that open through {@link DeepLinkHandler}, relative to the forum url.
     */
    public static void linkify(Spannable text, BaseActivity activity, String forumUrl, int linkColor) {
        Linkify.addLinks(text, Linkify.WEB_URLS);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new MyClickSpan(span.getURL(), activity, forumUrl, linkColor), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Makes the link spans of the view's text clickable. */
    public static void linkify(TextView view) {
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Opens the url in the browser. */
    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Opens a link found in a post: in the app when it is one of its links, else in the browser. */
    public static void openLink(Activity activity, String url) {
        if (activity instanceof BaseActivity) {
            new MyClickSpan(url, (BaseActivity) activity, "", 0).onClick(null);
        } else {
            openUrl(activity, url);
        }
    }
}
