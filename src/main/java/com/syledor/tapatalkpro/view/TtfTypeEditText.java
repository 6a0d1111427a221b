package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text input. A screen can take over copy, cut and paste (e.g. to turn emoji image
 * spans into their text codes) through an OnClipBoardEventListener.
 */
public class TtfTypeEditText extends AppCompatEditText {

    /**
     * Each method returns true when it handled the clipboard action itself; false lets the
     * EditText do its default.
     */
    public interface OnClipBoardEventListener {
        boolean onCopy();

        boolean onPaste();

        boolean onCut();
    }

    private OnClipBoardEventListener clipBoardEventListener;

    public TtfTypeEditText(Context context) {
        super(context);
    }

    public TtfTypeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TtfTypeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClipBoardEventListener(OnClipBoardEventListener listener) {
        this.clipBoardEventListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (clipBoardEventListener != null) {
            switch (id) {
                case android.R.id.copy:
                    if (clipBoardEventListener.onCopy()) return true;
                    break;
                case android.R.id.paste:
                    if (clipBoardEventListener.onPaste()) return true;
                    break;
                case android.R.id.cut:
                    if (clipBoardEventListener.onCut()) return true;
                    break;
                default:
                    break;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * Sets up a message input: several lines, sentences capitalised, Enter makes a new line.
     */
    public void initInput() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        setHorizontallyScrolling(false);
    }

    /**
     * Drops the keyboard's pending composition, so text set by code next is not merged with it.
     */
    public void clearInputState() {
        clearComposingText();
    }
}
