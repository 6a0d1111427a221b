package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * Base of the entries in the user's forum list (forums, interest tags, chat rooms), ordered by
 * listOrder.
 */
public abstract class ForumListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract long getListOrder();

    public abstract void setListOrder(long listOrder);

    public void setListOrder(int listOrder) {
        setListOrder((long) listOrder);
    }
}
