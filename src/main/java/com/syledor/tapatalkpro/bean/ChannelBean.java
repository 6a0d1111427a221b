package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * A chat channel a follow target is reached through; FollowUserLoader.setTarget reports none yet.
 */
public class ChannelBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
