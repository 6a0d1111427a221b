/*
 * Implements the tokenizer that MultiAutoCompleteTextView uses to split its text into tokens at
 * any of a given set of separator characters. findTokenStart and findTokenEnd locate the token
 * around the cursor, and terminateToken closes a completed token by appending a separator and a
 * space. The separator list is filled once in the constructor and only read afterwards.
 */
package com.galravan;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;

public class CharTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    ArrayList<Character> separators;

    /**
     * Stores each separator in order, duplicates included; terminateToken reads index 0 and 1, so
     * the array must not be empty.
     */
    CharTokenizer(char[] possibleSeparators) {
        this.separators = new ArrayList<>(possibleSeparators.length);
        for (char c : possibleSeparators) {
            this.separators.add(Character.valueOf(c));
        }
    }

    @Override // android.widget.MultiAutoCompleteTextView.Tokenizer
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;
        while (i > 0 && !this.separators.contains(Character.valueOf(text.charAt(i - 1)))) {
            i--;
        }
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }
        return i;
    }

    @Override // android.widget.MultiAutoCompleteTextView.Tokenizer
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();
        while (i < len) {
            if (!this.separators.contains(Character.valueOf(text.charAt(i)))) {
                i++;
            } else {
                return i;
            }
        }
        return len;
    }

    @Override // android.widget.MultiAutoCompleteTextView.Tokenizer
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();
        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }
        if (i > 0 && this.separators.contains(Character.valueOf(text.charAt(i - 1)))) {
            return text;
        }
        char sep = ' ';
        // A leading space separator is passed over when another exists; separators {' ', ','}
        // append ", ".
        if (this.separators.size() > 1 && this.separators.get(0).charValue() == ' ') {
            sep = this.separators.get(1).charValue();
        } else {
            sep = this.separators.get(0).charValue();
        }
        String ending = sep + " ";
        if (text instanceof Spanned) {
            SpannableString sp = new SpannableString(((Object) text) + ending);
            // Copies the original spans onto the same range so the token keeps its styling.
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
            return sp;
        }
        return text + ending;
    }
}
