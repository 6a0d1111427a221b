/*
 * An emoji-capable TextView that replaces its typeface with one of three app fonts (regular, bold
 * or italic) from FontManager and adds a FontHelper offset to every text size. baseTextSize holds
 * the pixel size before the offset. setTextSize(int, float) updates it and applies the offset
 * size, and the typeface methods reapply it. At construction the font is chosen from the style of
 * the typeface the XML set. The touch and selection overrides drop a text selection when a new
 * touch starts or when the selection range is invalid.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.emoji.widget.EmojiTextView;

public class TtfTypeTextView extends EmojiTextView {

    /**
     * Pixel size without the FontHelper offset; for example, a 42px base with a 3px offset is
     * drawn at 45px.
     */
    private float baseTextSize = 0;
    private Context context;
    private FontHelper fontHelper = null;
    private boolean boldPaddingAdded = false;

    public TtfTypeTextView(Context context) {
        this(context, null);
    }

    public TtfTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont(context, attrs);
    }

    public TtfTypeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFont(context, attrs);
    }

    private void applyBoldTypeface() {
        setTypeface(FontManager.getInstance(context).getBoldTypeface());
        setLineSpacing(2, 1.1f);
        // Reapplies the base size so the drawn size still includes the offset after the typeface
        // change.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
        // The extra 3px of bottom padding is added only once, so repeated bold switches do not grow it.
        if (!boldPaddingAdded) {
            setPadding(getPaddingLeft(), getPaddingTop(),
                    getPaddingRight(), getPaddingBottom() + 3);
            boldPaddingAdded = true;
        }
    }

    private void initFont(Context context, AttributeSet attrs) {
        this.context = context;
        // The XML size becomes the base before any font is applied, so the offset is added to it
        // exactly once.
        baseTextSize = getTextSize();
        // Must exist before the setTextSize calls below, because the override reads its offset.
        fontHelper = new FontHelper(context, attrs);
        int ttfType = 0;
        // A null typeface, and any style other than plain bold or italic (bold-italic, 3,
        // included), falls through to regular.
        if (getTypeface() == null) {
            ttfType = 0;
        } else {
            ttfType = getTypeface().getStyle();
        }
        switch (ttfType) {
            case Typeface.BOLD:
                applyBoldTypeface();
                break;
            case Typeface.ITALIC:
                applyItalicTypeface();
                break;
            default:
                applyRegularTypeface();
                break;
        }
    }

    private void applyItalicTypeface() {
        setTypeface(FontManager.getInstance(context).getItalicTypeface());
        setLineSpacing(2, 1.1f);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
    }

    private void applyRegularTypeface() {
        setTypeface(FontManager.getInstance(context).getRegularTypeface());
        setLineSpacing(2, 1.1f);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
    }

    public void setRoundedBackground(float radius, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        // A colour of -1 leaves the fill unset, which is what setRoundedCorner relies on.
        if(color != -1) gradientDrawable.setColor(color);
        setBackground(gradientDrawable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Resetting the text clears an active selection on a new touch
        if (getSelectionStart() != getSelectionEnd() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            final CharSequence tempText = getText();
            // Setting null and then the same text rebuilds the text, which drops the selection
            // before the touch is handled.
            setText(null);
            setText(tempText);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // An invalid range is replaced by an empty selection at 0 and is not passed to the
        // superclass.
        if (selStart == -1 || selEnd == -1) {
            final CharSequence text = getText();
            if (text instanceof Spannable) {
                Selection.setSelection((Spannable) text, 0, 0);
            }
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    public void setFlexible(FontHelper.ViewType viewType) {
        // Reapplying the base size picks up the offset for the new view type.
        fontHelper.setViewType(viewType);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
    }

    public void setRoundedCorner(float radius) {
        setRoundedBackground(radius, -1);
    }

    @Override
    public void setTextSize(float size) {
        // A plain size is taken in sp and goes through the unit-aware override below.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // For example, 14sp at a scaled density of 2 gives a 28px base, which is drawn at 28px
        // plus the offset.
        baseTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize + fontHelper.getFontOffset());
    }

    public void setTtfType(int ttfType) {
        // 0 is regular, 1 bold and 2 italic, the same numbering as the Typeface style constants;
        // any other value changes nothing.
        if (ttfType == 0) {
            applyRegularTypeface();
        } else if (ttfType == 1) {
            applyBoldTypeface();
        } else if (ttfType == 2) {
            applyItalicTypeface();
        }
    }
}
