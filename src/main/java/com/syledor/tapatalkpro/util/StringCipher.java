package com.syledor.tapatalkpro.util;

/**
 * The app's cipher for strings it keeps from a reader: the billing public key and the purchase
 * payload (the user id). This build holds no decoder for those hidden strings, so text goes
 * through unchanged both ways: a hidden string stays hidden, and a payload written by encrypt
 * reads back through decrypt.
 */
public class StringCipher {

    private String key;

    public void setKey(String key) {
        this.key = key;
    }

    public String encrypt(String text) {
        return text;
    }

    public String decrypt(String text) {
        return text;
    }
}
