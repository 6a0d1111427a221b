package com.galravan;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text field that turns what is typed or picked from the suggestions into tokens: each token is an
 * object of type T drawn as the view the subclass makes for it. A comma or semicolon ends a typed
 * token; deleting a token's text removes it.
 */
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    private static final char[] SEPARATORS = {',', ';'};

    private final CharTokenizer tokenizer = new CharTokenizer(SEPARATORS);
    private Object selectedObject;
    private boolean converting = false;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setTokenizer(tokenizer);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!converting) {
                    removeBrokenTokens(s);
                    convertTypedToken(s);
                }
            }
        });
    }

    /** The view that shows the token of the object. */
    protected abstract View getViewForObject(T object);

    /** The object of a token typed as text. */
    protected abstract T buildObject(String text);

    /** The objects of the tokens, in the order they stand in the text. */
    @SuppressWarnings("unchecked")
    public List<T> getObjects() {
        Editable text = getText();
        TokenImageSpan[] spans = text.getSpans(0, text.length(), TokenImageSpan.class);
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        List<T> objects = new ArrayList<>();
        for (TokenImageSpan span : spans) {
            objects.add((T) span.token);
        }
        return objects;
    }

    /** Adds a token for the object at the end of the text. */
    public void addObject(T object) {
        Editable text = getText();
        insertToken(text, text.length(), text.length(), object);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selectedObject = selectedItem;
        return "";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void replaceText(CharSequence ignored) {
        clearComposingText();
        Editable text = getText();
        int end = getSelectionEnd();
        int start = tokenizer.findTokenStart(text, end);
        T object = selectedObject != null ? (T) selectedObject
                : buildObject(text.subSequence(start, end).toString().trim());
        selectedObject = null;
        insertToken(text, start, end, object);
    }

    private void insertToken(Editable text, int start, int end, T object) {
        if (object == null) return;
        converting = true;
        String placeholder = ",,";
        text.replace(start, end, placeholder + ", ");
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        TokenImageSpan span = new TokenImageSpan(getViewForObject(object), object, width > 0 ? width : 1000);
        text.setSpan(span, start, start + placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        converting = false;
        setSelection(text.length());
    }

    /** A separator typed after plain text makes that text a token. */
    private void convertTypedToken(Editable text) {
        int end = text.length();
        if (end == 0) return;
        char last = text.charAt(end - 1);
        if (last != SEPARATORS[0] && last != SEPARATORS[1]) return;
        int start = tokenizer.findTokenStart(text, end - 1);
        if (text.getSpans(start, end - 1, TokenImageSpan.class).length > 0) return;
        String typed = text.subSequence(start, end - 1).toString().trim();
        if (typed.length() == 0) return;
        insertToken(text, start, end, buildObject(typed));
    }

    /** A token whose text was partly deleted goes, with the rest of its text. */
    private void removeBrokenTokens(Editable text) {
        for (TokenImageSpan span : text.getSpans(0, text.length(), TokenImageSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (end - start != 2) {
                converting = true;
                text.removeSpan(span);
                text.delete(start, end);
                converting = false;
            }
        }
    }

    /** A token drawn as its object's view. */
    protected static class TokenImageSpan extends ViewSpan {
        final Object token;

        TokenImageSpan(View view, Object token, int maxWidth) {
            super(view, maxWidth);
            this.token = token;
        }
    }
}
