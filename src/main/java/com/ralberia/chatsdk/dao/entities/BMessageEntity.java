package com.ralberia.chatsdk.dao.entities;

import android.graphics.Color;

import java.util.Random;

/**
 * Message helpers shared by the chat message model.
 */
public abstract class BMessageEntity extends Entity {

    private static final Random random = new Random();

    /** A random opaque colour, used when a sender has no bubble colour of its own. */
    public static int randomColor() {
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }
}
