package com.syledor.tapatalkpro.cache;

import java.io.Serializable;

/**
 * A topic subscription made on this device, kept with the forum until the server's lists show it;
 * an unsubscribe made here marks it rather than dropping it.
 */
public class LocalSubscribeTopic implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean unsubscribed;

    public boolean isUnsubscribed() {
        return unsubscribed;
    }
}
