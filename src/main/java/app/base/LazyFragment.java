/*
 * Fragment base that defers loadData until the fragment is visible to the user and its activity is
 * created, then runs it once. setUserVisibleHint triggers the check, and loadIfNeeded(true)
 * reloads unconditionally.
 */
package app.base;

import android.os.Bundle;

import com.syledor.tapatalkpro.activity.directory.ics.BaseDirectoryFragment;

public abstract class LazyFragment extends BaseDirectoryFragment {
    protected boolean visible;    // visible to user
    protected boolean loaded;

    public abstract void loadData();

    /**
     * For example, visible=true, attached=true and loaded=false loads and sets loaded. Later calls
     * return false unless force is true.
     */
    public boolean loadIfNeeded(boolean force) {
        if ((visible && attached && !loaded) || force) {
            loadData();
            loaded = true;
            return true;
        }
        return false;
    }

    public BaseActivity baseActivity;
    public boolean attached;
    /** Id of the menu (tab) this fragment shows. */
    private int menuId;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

     public boolean checkLoad() {
        return loadIfNeeded(false);
    }

    /**
     * Sets attached without checking for a load, so a fragment that was already visible waits for
     * the next hint change or an explicit checkLoad.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.baseActivity = (BaseActivity) this.getActivity();
        attached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visible = isVisibleToUser;
        checkLoad();
    }
}
