/*
 * Serializable record for one home tab: its id, display name, a locally chosen show flag and a
 * server show flag, plus a type string that is kept only in memory. Equality compares tab ids
 * alone, so two beans with the same id but different names or flags count as equal.
 */
package com.syledor.tapatalkpro.activity.forum.tab;

import java.io.IOException;
import java.io.Serializable;

public class CustomizationTabBean implements Serializable {
    /**
     * Fixed so that beans passed between activities as a serializable extra deserialize against
     * the same class layout.
     */
    private static final long serialVersionUID = 5695117500863750108L;
    private int tabId;
    private String tabName;
    private boolean isShowByLocal; // checkbox state
    private boolean isShowByServer;
    private String mType;


    public CustomizationTabBean(int tabId, String tabName, boolean isShowByLocal) {
        this.tabId = tabId;
        this.tabName = tabName;
        this.isShowByLocal = isShowByLocal;

    }

    /**
     * Reads fields in exactly the order writeObject wrote them; mType is not stored, so a
     * deserialized bean reports an empty tab type.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            tabId = in.readInt();
            tabName = (String) in.readObject();
            isShowByLocal = in.readBoolean();
            isShowByServer = in.readBoolean();
        } catch (Exception e){

        }
    }

    /**
     * Writes the id, the name, then the local and server flags; any change to this order needs the
     * same change in readObject.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        try {
            out.writeInt(tabId);
            out.writeObject(tabName);
            out.writeBoolean(isShowByLocal);
            out.writeBoolean(isShowByServer);
        } catch (Exception e){

        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CustomizationTabBean))
            return false;
        CustomizationTabBean bean = (CustomizationTabBean) obj;
        if (this.getTabId() != bean.getTabId())
            return false;
        return true;
    }

    public int getTabId() {
        return tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public String getTabType(){
        // A null type is reported as an empty string.
        return mType == null ? "" : mType;
    }

    public boolean isShowByLocal() {
        return isShowByLocal;
    }


    public boolean isShowByServer() {
        return isShowByServer;
    }

    public void setIsShowByLocal(boolean isShowByLocal) {
        this.isShowByLocal = isShowByLocal;
    }

    public void setIsShowByServer(boolean isShowByServer){
        this.isShowByServer = isShowByServer;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }
    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setTabType(String type){
        this.mType = type;
    }

}
