/*
 * Pairs one TapatalkForum with its push switch as serializable properties; pushEnabled is false
 * until set.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * A followed forum with whether its push notifications are on.
 */
public class PushSettingForum implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Serialized with this bean, so TapatalkForum must be serializable too.
     */
    private TapatalkForum forum;
    private boolean pushEnabled;

    public TapatalkForum getForum() {
        return forum;
    }

    public void setForum(TapatalkForum forum) {
        this.forum = forum;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }
}
