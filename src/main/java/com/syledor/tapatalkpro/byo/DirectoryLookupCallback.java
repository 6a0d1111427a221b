/*
 * Resolves the shared deferred with false once the account sync finishes, whether or not it
 * succeeded, so handlePurchase always proceeds without a forced token send.
 */
package com.syledor.tapatalkpro.byo;

import com.syledor.tapatalkpro.action.directory.ForumAccountSync;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import org.jdeferred.Deferred;

final class DirectoryLookupCallback implements ForumAccountSync.SyncCallback {
    final Deferred deferred;

    DirectoryLookupCallback(final Deferred deferred) {
        this.deferred = deferred;
    }

    @Override
    public void onSynced(final boolean success, final TapatalkForum tapatalkForum) {
        deferred.resolve(false);
    }
}
