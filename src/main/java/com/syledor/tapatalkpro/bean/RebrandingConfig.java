/*
 * Reads a rebranding reply once through parse and then exposes the values read-only, as there are
 * no setters. parse copies each key with a default and turns the "tabs" array into RebrandingTab
 * objects, skipping entries that do not parse.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.byo.RebrandingTab;
import com.syledor.tools.json.JsonConfigReader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A rebranded app's settings as the rebranding info reply gives them: the forum's address parts,
 * its colour, its menu tabs, whether it is bought or a demo, and the rate-us prompt.
 */
public class RebrandingConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String byoColor;
    private String cmsUrl;
    private String ext;
    private String folder;
    private boolean purchase;
    private boolean demo;
    private boolean shouldShowRateUs;
    private String rateUsTipMsg;
    /**
     * Starts empty, so getTabList never returns null, even when "tabs" is missing.
     */
    private ArrayList<RebrandingTab> tabList = new ArrayList<>();

    /**
     * Missing keys fall back to "" or false; a null object gives null.
     */
    public static RebrandingConfig parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        JsonConfigReader map = new JsonConfigReader(json);
        RebrandingConfig config = new RebrandingConfig();
        config.byoColor = map.getString("color", "");
        config.cmsUrl = map.getString("cms_url", "");
        config.ext = map.getString("ext", "");
        config.folder = map.getString("folder", "");
        // Both purchase and demo default to false, so a reply without them counts as neither.
        config.purchase = map.getBoolean("is_purchase", false);
        config.demo = map.getBoolean("is_demo", false);
        config.shouldShowRateUs = map.getBoolean("show_rate_us", false);
        config.rateUsTipMsg = map.getString("rate_us_msg", "");
        // A missing "tabs" key gives the null default here and leaves the list empty.
        JSONArray tabs = map.getJSONArray("tabs", null);
        if (tabs != null) {
            for (int i = 0; i < tabs.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and a null from
                // RebrandingTab.parse is dropped by the check below, so the list can be shorter
                // than the array.
                RebrandingTab tab = RebrandingTab.parse(tabs.optJSONObject(i));
                if (tab != null) {
                    config.tabList.add(tab);
                }
            }
        }
        return config;
    }

    public String getByoColor() {
        return byoColor;
    }

    public String getCmsUrl() {
        return cmsUrl;
    }

    public String getExt() {
        return ext;
    }

    public String getFolder() {
        return folder;
    }

    public boolean isPurchase() {
        return purchase;
    }

    public boolean isDemo() {
        return demo;
    }

    public boolean isShouldShowRateUs() {
        return shouldShowRateUs;
    }

    public String getRateUsTipMsg() {
        return rateUsTipMsg;
    }

    /**
     * Returns the stored list itself, so a caller's changes show in the config.
     */
    public ArrayList<RebrandingTab> getTabList() {
        return tabList;
    }
}
