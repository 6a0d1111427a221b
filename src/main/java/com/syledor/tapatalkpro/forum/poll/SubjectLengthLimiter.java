/*
 * Caps the poll subject at 100 characters. On each text change, a longer text is cut to its first
 * 100 characters, written back with the cursor at the end, and a toast names the limit.
 */
package com.syledor.tapatalkpro.forum.poll;

import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import rx.functions.Action1;

class SubjectLengthLimiter implements Action1 {
    final CreatePollActivity activity;
    SubjectLengthLimiter(CreatePollActivity activity) { this.activity = activity; }

    @Override
    public void call(Object o) {
        CharSequence charSequence = (CharSequence) o;
        String text  = charSequence.toString();
        int    limit = 100;
        // For example, pasting 120 characters leaves only the first 100.
        if (text.length() > limit) {
            StringUtils
                .showToast(activity.getString(R.string.poll_text_input_max,
                    limit));
            text = text.substring(0, limit);
            // Writing back fires another change event, but the text is now exactly 100 characters,
            // so it passes without looping.
            activity.subjectInput.setText(text);
            activity.subjectInput.setSelection(text.length());
        }
    }
}
