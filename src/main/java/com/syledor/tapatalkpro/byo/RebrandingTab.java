/*
 * Describes one menu tab of a rebranded app, built from JSON or by hand, and maps its name and
 * value to an integer menu id. parse reads each field with a default and stores the id from
 * getMenuIdForTabName, and getMenuId recomputes it whenever the stored id is 0. Custom readObject
 * and writeObject serialize the fields in one fixed order.
 */
package com.syledor.tapatalkpro.byo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.syledor.tools.json.JsonConfigReader;

import org.json.JSONObject;

public class RebrandingTab implements Serializable {

    /**
     * Changing this value makes previously serialized tabs fail to deserialize.
     */
    private static final long serialVersionUID = -6826433037317940535L;

    private int mTabId;
    private int mRebrandingId;

    private String mName;
    private String mDisplayName;
    private String mValue;
    private int mOrder;
    private boolean mIsDefault;
    /**
     * 0 means no menu id yet; getMenuId fills it in on demand.
     */
    private int mMenuId = 0;

    public RebrandingTab() {
    }

    /**
     * Leaves the tab and rebranding ids at 0; a menuId of 0 is later replaced by getMenuId.
     */
    public RebrandingTab(String name, String displayName, String value, int order, boolean isHomeTab, int menuId) {

        this.mName = name;
        this.mDisplayName = displayName;
        this.mValue = value;
        this.mOrder = order;
        this.mIsDefault = isHomeTab;
        this.mMenuId = menuId;
    }

    public static int getMenuIdForTabName(RebrandingTab tab) {
        return getMenuIdForTabName(tab.getName(), tab.getValue());
    }

    /**
     * Names match ignoring case; a null or unknown name returns 0, as does WEB or SUB-FORUM with a
     * null value.
     */
    public static int getMenuIdForTabName(String tabName, String tabValue) {
        if (tabName == null) {
            return 0;
        }

        int menuId = 0;
        // web and sub-forum tabs get an id derived from their value
        int forumId = 2000;
        if (tabName.equalsIgnoreCase("PROFILE")) {
            menuId = 1010;
        } else if (tabName.equalsIgnoreCase("TRENDING")) {
            menuId = 2002;
        } else if (tabName.equalsIgnoreCase("SUBSCRIBED")) {
            menuId = 1019;
        } else if (tabName.equalsIgnoreCase("PARTICIPATED")) {
            menuId = 1014;
        } else if (tabName.equalsIgnoreCase("UNREAD")) {
            menuId = 1013;
        } else if (tabName.equalsIgnoreCase("TIMELINE")) {
            menuId = 1016;
        } else if (tabName.equalsIgnoreCase("BROWSE")) {
            menuId = 7003;
        } else if (tabName.equalsIgnoreCase("PEOPLE")) {
            menuId = 1028;
        } else if (tabName.equalsIgnoreCase("BLOG")) {
            menuId = 1201;
        } else if (tabName.equalsIgnoreCase("LOGIN")) {
            menuId = 1027;
        } else if (tabName.equalsIgnoreCase("ACCOUNT")) {
            menuId = 1026;
        } else if (tabName.equalsIgnoreCase("SETTINGS")) {
            menuId = 1029;
        } else if (tabName.equalsIgnoreCase("CHAT")) {
            menuId = 1091;
        } else if (tabName.equalsIgnoreCase("WEB") && tabValue != null) {
            // Trace: value "a" has hashCode 97, giving 2097; a large hash can overflow and wrap
            // negative.
            menuId = forumId + tabValue.hashCode();
        } else if (tabName.equalsIgnoreCase("SUB-FORUM") && tabValue != null) {
            // Shares the WEB formula, so a WEB and a SUB-FORUM tab with the same value get the
            // same id.
            menuId = forumId + tabValue.hashCode();
        }
        return menuId;
    }

    /**
     * Missing keys fall back to 0, empty strings and false; the menu id is computed from the
     * parsed name and value, not read from the JSON.
     */
    public static RebrandingTab parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        JsonConfigReader map = new JsonConfigReader(json);
        RebrandingTab tab = new RebrandingTab();
        tab.setTabId(map.getInt("id", 0));
        tab.setRebrandingId(map.getInt("rid", 0));
        tab.setName(map.getString("name", ""));
        tab.setDisplayName(map.getString("display_name", ""));
        tab.setValue(map.getString("value", ""));
        tab.setOrder(map.getInt("ordering", 0));
        tab.setIsDefault(map.getBoolean("is_default", false));
        tab.setMenuId(getMenuIdForTabName(tab));

        return tab;
    }

    /**
     * Must read in exactly the order writeObject writes; strings come back non-null, since nulls
     * were written as empty strings.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        mTabId = in.readInt();
        mRebrandingId = in.readInt();

        mName = in.readUTF();
        mDisplayName = in.readUTF();
        mValue = in.readUTF();
        mOrder = in.readInt();
        mIsDefault = in.readBoolean();
        mMenuId = in.readInt();
    }

    /**
     * Strings go through the getters so a null field is written as empty; writeUTF rejects strings
     * whose encoded form exceeds 65535 bytes.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {

        out.writeInt(mTabId);
        out.writeInt(mRebrandingId);

        out.writeUTF(getName());
        out.writeUTF(getDisplayName());
        out.writeUTF(getValue());
        out.writeInt(mOrder);
        out.writeBoolean(mIsDefault);
        out.writeInt(mMenuId);
    }

    /**
     * Returns an empty string for a null field, as getName and getValue do.
     */
    public String getDisplayName() {
        return mDisplayName == null ? "" : mDisplayName;
    }

    /**
     * An unmatched name keeps the id at 0, so it is recomputed on every call.
     */
    public int getMenuId() {
        if (mMenuId == 0) {
            mMenuId = getMenuIdForTabName(this);
        }

        return mMenuId;
    }

    public String getName() {
        return mName == null ? "" : mName;
    }

    public int getOrder() {
        return mOrder;
    }

    public int getRebrandingId() {
        return mRebrandingId;
    }

    public int getTabId() {
        return mTabId;
    }

    public String getValue() {
        return mValue == null ? "" : mValue;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    public void setDisplayName(String newDisplayName) {
        mDisplayName = newDisplayName;
    }

    public void setIsDefault(boolean value) {
        mIsDefault = value;
    }

    public void setMenuId(int menuId) {
        mMenuId = menuId;
    }

    public void setName(String newName) {
        mName = newName;
    }

    public void setOrder(int newOrder) {
        mOrder = newOrder;
    }

    public void setRebrandingId(int changeActionId) {
        mRebrandingId = changeActionId;
    }

    public void setTabId(int newTabId) {
        mTabId = newTabId;
    }

    public void setValue(String newValue) {
        mValue = newValue;
    }

}
