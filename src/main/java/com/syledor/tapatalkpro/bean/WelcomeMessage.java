package com.syledor.tapatalkpro.bean;

import android.widget.LinearLayout;

/**
 * A forum's welcome message as its feed card shows it: an id that tells messages apart, the
 * message text, and the layout its views were built into (kept so a rebind reuses them).
 */
public class WelcomeMessage {

    private final String id;
    private final String data;
    private transient LinearLayout contentLayout;

    public WelcomeMessage(String id, String data) {
        this.id = id == null ? "" : id;
        this.data = data == null ? "" : data;
    }

    public String getId() {
        return id;
    }

    /** The message text (forum markup). */
    public String getData() {
        return data;
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public void setContentLayout(LinearLayout contentLayout) {
        this.contentLayout = contentLayout;
    }
}
