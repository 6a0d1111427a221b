/*
 * Keeps one shared instance holding sans-serif typefaces in regular, bold and italic, built once
 * in the private constructor and handed out by the getters. getInstance is synchronized, so
 * concurrent first calls still create a single instance.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's text typefaces (regular, bold, italic), made once and shared by all text views.
 */
public class FontManager {

    /**
     * Created on the first getInstance call and reused from then on.
     */
    private static FontManager instance;

    private final Typeface regular;
    private final Typeface bold;
    private final Typeface italic;

    private FontManager() {
        regular = Typeface.create("sans-serif", Typeface.NORMAL);
        bold = Typeface.create("sans-serif", Typeface.BOLD);
        italic = Typeface.create("sans-serif", Typeface.ITALIC);
    }

    public static synchronized FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * Returns the same typeface as getRegularTypeface.
     */
    public Typeface getTypeface() {
        return regular;
    }

    public Typeface getRegularTypeface() {
        return regular;
    }

    public Typeface getBoldTypeface() {
        return bold;
    }

    public Typeface getItalicTypeface() {
        return italic;
    }
}
