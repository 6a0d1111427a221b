/*
 * Colours each case-insensitive occurrence of a search keyword in a piece of text with the theme's
 * search-highlight colour, then puts the result into a TextView.
 */
package com.syledor.tapatalkpro.forum.search;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import app.base.ForumToolbarActivity;
import com.syledor.tapatalkpro.theme.ThemeManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordHighlighter {
    private Pattern pattern;
    private Context mContext;

    KeywordHighlighter(Context context, String keyword) {
        mContext = context;
        // The keyword is matched literally, not as a regular expression
        pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
    }

    void highlightMatches(TextView textView, CharSequence text) {
        // Only a ForumToolbarActivity context can supply the highlight colour. With any other
        // context the TextView is left untouched and is not even given the plain text.
        if (mContext instanceof ForumToolbarActivity) {
            SpannableString highlighted = new SpannableString(text);
            Matcher matcher = pattern.matcher(text);

            // Each match gets its own span. For example, keyword "ab" in "Abcab" colours ranges
            // 0–2 and 3–5.
            while (matcher.find()) {
                final int start = matcher.start();
                final int end = matcher.end();

                // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either
                // edge of a match.
                highlighted.setSpan(
                        new ForegroundColorSpan(
                                ThemeManager.getInstance()
                                        .getSearchHighlightColor((ForumToolbarActivity) mContext)),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textView.setText(highlighted);
        }
    }
}
