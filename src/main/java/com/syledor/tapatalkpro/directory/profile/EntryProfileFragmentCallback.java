/*
 * Wraps an EntryProfileFragment so the adapter, its holders and its listeners can reach it through
 * the callback interface.
 */
package com.syledor.tapatalkpro.directory.profile;

class EntryProfileFragmentCallback implements EntryProfileAdapter.ProfileAdapterCallback {
    EntryProfileFragmentCallback(EntryProfileFragment infragment) {
        fragment = infragment;
    }

    final EntryProfileFragment fragment;
}
