// Stand-in for com.facebook.CallbackManager (Facebook SDK).
package com.facebook;

import android.content.Intent;

/**
 * Takes the activity results of Facebook screens. The stand-in SDK opens none, so no result is
 * ever its own and each is passed over.
 */
public interface CallbackManager {

    /** Returns true when the result belonged to a Facebook screen. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
