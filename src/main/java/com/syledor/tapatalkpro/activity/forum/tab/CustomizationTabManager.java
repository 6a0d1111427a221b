/*
 * Builds the default home tab list for one forum and relabels it from the forum's rebranding
 * config. buildDefaultTabs picks tab ids from the forum state and names each from a matching
 * rebranding entry or a built-in label. syncTabNamesWithRebranding then overwrites names using
 * entries with a matching tab id. The list lives in a lazily created field that getTabs returns
 * live, so each rebuild clears and refills the same list.
 */
package com.syledor.tapatalkpro.activity.forum.tab;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.byo.RebrandingTab;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class CustomizationTabManager {
    private ForumStatus forumStatus;
    private TapatalkForum forum;
    private Context context;
    private ArrayList<CustomizationTabBean> tabs;

    public CustomizationTabManager(Context context, ForumStatus forumStatus) {
        this.context = context;
        this.forumStatus = forumStatus;
        // A null forumStatus leaves forum null, which makes buildDefaultTabs do nothing;
        // syncTabNamesWithRebranding dereferences forumStatus itself, so it needs a non-null one.
        if (this.forumStatus != null) {
            this.forum = this.forumStatus.tapatalkForum;
        }
    }

    public void syncTabNamesWithRebranding() {
        StringUtils.ensureInitialized();
        // Without a rebranding config the tab list is neither rebuilt nor renamed.
        if (forumStatus.getRebrandingConfig() == null) {
            return;
        }

        buildDefaultTabs();
        ArrayList<RebrandingTab> rebrandingTabs = forumStatus.getRebrandingConfig().getTabList();
        if (rebrandingTabs == null) {
            return;
        }

        // For each tab, only the first rebranding entry with the same tab id is used, and an empty
        // display name keeps the current label.
        for (CustomizationTabBean customizationTabBean : getTabs()) {
            for (RebrandingTab rebrandingTab : rebrandingTabs) {
                if (customizationTabBean.getTabId() == rebrandingTab.getTabId()) {
                    if (!StringUtils.isEmpty(rebrandingTab.getDisplayName())) {
                        customizationTabBean.setTabName(rebrandingTab.getDisplayName());
                    }
                    break;
                }
            }
        }
    }

    private void buildDefaultTabs() {
        // Returns before clearing, so earlier tabs survive when either value is missing.
        if (forum == null || forumStatus == null) {
            return;
        }

        getTabs().clear();

        int lastTabId;
        ArrayList<Integer> defaultTabIds = new ArrayList<>();

        // Exactly one branch runs. A blog-only forum gets only tab 1201, a forum that neither
        // allows guests nor has a logged-in user gets only 2002, and otherwise the list is 7003,
        // 1092, 1093, then 1094. Example: a logged-in user on a normal forum gets four tabs in
        // that order.
        if (forumStatus.tapatalkForum.isBlogOnly()) {
            lastTabId = 1201;
        } else if (!forumStatus.isGuestOkay() && !forumStatus.isLogin()) {
            lastTabId = 2002;
        } else {
            StringUtils.ensureInitialized();
            defaultTabIds.add(7003);
            defaultTabIds.add(1092);
            defaultTabIds.add(1093);
            lastTabId = 1094;
        }

        defaultTabIds.add(lastTabId);

        for (int tabId : defaultTabIds) {
            String tabLabel = "";
            StringUtils.ensureInitialized();
            // Labels come from the first rebranding entry whose menu id matches; this pass matches
            // on menu id, whereas the later rename pass matches on tab id.
            if (forumStatus.getRebrandingConfig() != null && forumStatus.getRebrandingConfig().getTabList() != null) {
                for (RebrandingTab tab : forumStatus.getRebrandingConfig().getTabList()) {
                    if (tab.getMenuId() == tabId) {
                        tabLabel = tab.getDisplayName();
                        break;
                    }
                }
            }

            // Fallback labels for an empty rebranding name; ids with no case, such as 1093 and
            // 1094, end up with an empty label.
            if (StringUtils.isEmpty(tabLabel)) {
                switch (tabId) {
                    case 1091:
                        tabLabel = context.getString(R.string.home_tab_chat);
                        break;
                    case 1092:
                        tabLabel = "Topics";
                        break;
                    case 1013:
                        tabLabel = context.getString(R.string.home_page_unread);
                        break;
                    case 1014:
                        tabLabel = context.getString(R.string.home_page_participated);
                        break;
                    case 1016:
                        tabLabel = context.getString(R.string.home_page_timeline);
                        break;
                    case 1019:
                        tabLabel = context.getString(R.string.home_page_subscribed);
                        break;
                    case 1028:
                        tabLabel = context.getString(R.string.whosonline);
                        break;
                    case 1201:
                        tabLabel = context.getString(R.string.home_page_blogs);
                        break;
                    case 7003:
                        tabLabel = context.getString(R.string.home_page_browse);
                        break;
                    case 2002:
                        tabLabel = context.getString(R.string.tag_home);
                        break;
                    default:
                        tabLabel = "";
                        break;
                }
            }

            // Every default tab starts with its local show flag set.
            CustomizationTabBean tab = new CustomizationTabBean(tabId, tabLabel, true);
            getTabs().add(tab);
        }
    }

    /**
     * Returns a new list of six fixed entries on each call, so callers may change it without
     * affecting later calls.
     */
    public static ArrayList<RebrandingTab> defaultRebrandingTabs() {
        ArrayList<RebrandingTab> rebrandingTabs = new ArrayList<>();
        rebrandingTabs.add(new RebrandingTab("blog", "Blog", "", 1, false, 1201));
        rebrandingTabs.add(new RebrandingTab("browse", "Browse", "", 2, true, 7003));
        rebrandingTabs.add(new RebrandingTab("trending", "Trending", "", 3, false, 2002));
        rebrandingTabs.add(new RebrandingTab("timeline", "Timeline", "", 4, false, 1016));
        rebrandingTabs.add(new RebrandingTab("unread", "Unread", "", 5, false, 1013));
        rebrandingTabs.add(new RebrandingTab("subscribed", "Subscribed", "", 6, false, 1019));

        return rebrandingTabs;
    }

    public ArrayList<CustomizationTabBean> getTabs() {
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        return tabs;
    }
}
