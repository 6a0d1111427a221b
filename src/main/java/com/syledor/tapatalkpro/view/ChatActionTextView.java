/*
 * Chat message text view that makes its text selectable, installs a ChatTextActionModeCallback for
 * the selection menu and a ChatTextLongClickListener for long presses, all wired up in the
 * three-argument constructor.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;

public class ChatActionTextView extends TtfTypeTextView {
    public ChatActionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        // Both helpers set up here receive this view as their only argument.
        actionModeCallback=new com.syledor.tapatalkpro.view.ChatTextActionModeCallback(this);
        this.setCustomSelectionActionModeCallback(actionModeCallback);
        this.setTextIsSelectable(true);
        this.setOnLongClickListener(new ChatTextLongClickListener(this));
    }
    OnFlagClickListener onFlagClickListener;
    public OnFlagClickListener getOnFlagClickListener() {
        return null;
    }

    public void setOnFlagClickListener(OnFlagClickListener onFlagClickListener) {

    }

    Context context;
    ActionMode.Callback actionModeCallback;
    public static interface OnFlagClickListener
    {
    }

}
