/*
 * The same visibility-gated, load-once scheme for recycler lists. loadData runs when visible and
 * created and not yet loaded, or whenever forced.
 */
package app.base;

import android.os.Bundle;

public abstract class LazyRecyclerFragment extends RecyclerFragment {
    private boolean visible;    // visible to user
    private boolean created;
    private boolean loaded;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
        loadIfReady();
    }

    protected boolean loadIfReady() {
        return loadIfNeeded(false);
    }

    /**
     * Lets subclasses mark creation themselves instead of waiting for onActivityCreated. Nothing
     * here resets loaded, so only force reloads.
     */
    protected void setCreated(boolean created) {
        this.created = created;
    }

    protected boolean loadIfNeeded(boolean force) {
        if ((visible && created && !loaded) || force) {
            loadData();
            loaded = true;
            return true;
        }
        return false;
    }

    public abstract void loadData();
}
