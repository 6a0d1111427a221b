/*
 * Screen where the user reorders a forum's home tabs and shows or hides them. onCreate reads the
 * forum id and a serialized tab list from the intent, shows a one-time tip, and wires
 * CustomizationTabAdapter into a RecyclerView through a drag-drop manager. Both the back key and
 * the Done menu item end in saveTabOrderAndExit. That method writes the adapter's current list to
 * the tab-order database, sets the forum's isshow_home_moretab flag to false, calls
 * ForumUtils.notifyTabsChanged and finishes.
 */
package com.syledor.tapatalkpro.activity.forum.tab;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forumdb.TabOrderDbHelper;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.TapatalkTipView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class CustomizationTabsActivity extends BaseActivity {


    private Activity activity;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager dragDropManager;
    private CustomizationTabAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<CustomizationTabBean> tabList;
    private ActionBar actionBar;
    private ForumStatus forumStatus;
    private LinearLayout searchResultLayout;
    TapatalkTipView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);
        activity = this;
        int id = getIntent().getIntExtra("tapatalk_forum_id", 0);
        // saveTabOrderAndExit later dereferences this ForumStatus, so the screen needs a forum id
        // that the manager knows.
        forumStatus = ForumStatusManager.getInstance().getForumStatus(id);

        // May be null; addTabs then leaves the list empty.
        tabList = (ArrayList<CustomizationTabBean>) activity.getIntent().getSerializableExtra("customtablist");
        setContentView(R.layout.recyclerview_layout);

        searchResultLayout = findViewById(R.id.searchresult_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        tipView = findViewById(R.id.tip_view);

        applyBackgroundColor();

        SharedPreferences preferences =  PreferenceUtil.getAppPreferences(activity);

        // The tip shows until the preference is stored as false; the default of true means a first
        // visit sees it.
        boolean isFirstShowCustomTab = preferences.getBoolean("show_tip_for_customizationtab", true);

        if(!isFirstShowCustomTab){
            tipView.setVisibility(View.GONE);
        }else{
            tipView.setVisibility(View.VISIBLE);
            tipView.setIcon(ThemeUtil.getThemedResId(activity, R.drawable.setting_icon, R.drawable.setting_icon_dark));
            tipView.setMessageText(getString(R.string.customizationtab_tip_message));

            tipView.setCloseClickListener(new TipCloseListener(this, preferences));
        }

        setupToolbar(findViewById(com.facebook.ads.R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setTitle(getString(R.string.customization_tabs));

        // layout manager
        layoutManager = createLayoutManager();

        // initialize DragDropManager
        dragDropManager = new RecyclerViewDragDropManager();

        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.dragsort_shadow));

        // adapter
        adapter = new CustomizationTabAdapter(activity);

        // The RecyclerView gets the wrapped adapter, while the raw adapter stays in its field so
        // its items can be read when saving.
        wrappedAdapter = dragDropManager.createWrappedAdapter(adapter); // wrap target adapter (adapter)

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter

        // Attached once the layout manager and the wrapped adapter are in place.
        dragDropManager.attachRecyclerView(recyclerView);
        adapter.addTabs(tabList);
    }

    protected LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
    }



    public void applyBackgroundColor() {
        if (ThemeSettings.isLightTheme(this)) {
            searchResultLayout.setBackgroundResource(R.color.gray_e8);
        } else
            searchResultLayout.setBackgroundResource(R.color.dark_bg_color);
    }

    private void saveTabOrderAndExit(){
        if (adapter != null) {
            ArrayList list = adapter.getItems();
            // Saves the adapter's full item list as it stands. The database name and version match
            // the ones in HideMoreTabDialogListener, which saves through the same helper.
            TabOrderDbHelper dbHelper = new TabOrderDbHelper(this, "forumtaborder.db", null, 2);
            dbHelper.saveTabOrder(String.valueOf(forumStatus.tapatalkForum.getId()), list);
            // Same key format as in HideMoreTabDialogListener: the prefix followed by the forum
            // id.
            String key = "isshow_home_moretab" + forumStatus.tapatalkForum.getId();

            PreferenceUtil.getPreferences(activity).edit().putBoolean(key, false).apply();
        }

        ForumUtils.notifyTabsChanged();

        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed so that the default handling never finishes the activity without
        // saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            saveTabOrderAndExit();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Must match the item id added in onPrepareOptionsMenu.
        int menuId = 77777;
        if (menuId == item.getItemId()) {
            saveTabOrderAndExit();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }



    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared first because this runs each time the menu is about to show; without it, Done
        // would be added again and again.
        menu.clear();
        MenuItem menuItem = menu.add(1, 77777, 0, this.activity.getString(R.string.done).toUpperCase());
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
