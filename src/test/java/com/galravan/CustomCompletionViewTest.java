package com.galravan;

import android.app.Activity;
import android.text.Editable;

import com.syledor.tapatalkpro.bean.Subforum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The token field: typed names become subforum tokens at a separator; a partly deleted token goes. */
@RunWith(RobolectricTestRunner.class)
public class CustomCompletionViewTest {

    static List<String> names(CustomCompletionView view) {
        List<String> names = new ArrayList<>();
        for (Subforum subforum : view.getObjects()) names.add(subforum.getName());
        return names;
    }

    @Test
    public void typedTextBecomesTokens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomCompletionView view = new CustomCompletionView(activity, null, android.R.attr.autoCompleteTextViewStyle);
        activity.setContentView(view);

        view.getText().append("News,");
        view.getText().append("Help;");
        Subforum picked = new Subforum();
        picked.setName("Games");
        view.addObject(picked);
        assertEquals(List.of("News", "Help", "Games"), names(view));

        // Backspace into the last token removes that whole token.
        Editable text = view.getText();
        int end = 0;
        for (Object span : text.getSpans(0, text.length(), TokenCompleteTextView.TokenImageSpan.class)) {
            end = Math.max(end, text.getSpanEnd(span));
        }
        text.delete(end - 1, text.length());
        assertEquals(List.of("News", "Help"), names(view));
    }
}
