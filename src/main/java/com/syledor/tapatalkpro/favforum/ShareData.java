/*
 * Keeps content shared into the app in one process-wide instance: text, image URIs and upload file
 * info go into a string-keyed map, while a link and a consumed flag sit in fields. Each
 * package-level setter stores a value and clears consumed, and each content getter sets it, as
 * does reset, so a reader can tell whether the current share has been taken. setLink and getLink
 * leave the flag alone, and clear empties the map and link but leaves consumed unchanged.
 */
package com.syledor.tapatalkpro.favforum;

import android.net.Uri;

import com.syledor.tapatalkpro.activity.forum.newtopic.UploadFileInfo;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareData {
    private static ShareData instance = null;
    private HashMap<String, Object> data = new HashMap<String, Object>();
    private String link;
    private boolean consumed;
    private ShareData() {
        consumed = false;
    }

    public void clear() {
        try {
            data.clear();
            link = null;
        } catch (Exception e) {
        }
    }

    public static ShareData getInstance() {
        if(instance == null) {
            synchronized(ShareData.class)  {
                if (instance == null) {
                    instance = new ShareData();
                }
            }
        }
        return instance;
    }

    void setImageUrl(Uri uri) {
        consumed = false;
        data.put("img_url", uri);
    }

    void setImageFileInfo(UploadFileInfo uploadFileInfo) {
        consumed= false;
        data.put("image_file_info", uploadFileInfo);
    }

    void setText(String text) {
        consumed = false;
        data.put("text", text);
    }

    /**
     * Shares the image_file_info key with setImageFileInfo, so whichever runs last replaces the
     * other, and only the getter matching that last call can cast the stored value.
     */
    void setImageFileInfos(ArrayList<UploadFileInfo> uploadFileInfoList) {
        consumed = false;
        data.put("image_file_info", uploadFileInfoList);
    }

    public UploadFileInfo getImageFileInfo() {
        consumed = true;
        return (UploadFileInfo) data.get("image_file_info");
    }

    public void setLink(String link) {
        this.link = link;
    }

    void setImageUrls(ArrayList<Uri> imageUrls) {
        consumed = false;
        data.put("img_urls", imageUrls);
    }

    public ArrayList<UploadFileInfo> getImageFileInfos() {
        consumed = true;
        return (ArrayList<UploadFileInfo>) data.get("image_file_info");
    }

    public ArrayList<Uri> getImageUrls() {
        consumed = true;
        return (ArrayList<Uri>) data.get("img_urls");
    }

    /**
     * Returns an empty string, never null, when no link is set or the link is empty.
     */
    public String getLink() {
        return StringUtils.isEmpty(link) ? "" : link;
    }

    public String getText() {
        consumed = true;
        return (String) data.get("text");
    }

    /**
     * Keys are checked in this order, so text wins over images; content stored only under
     * image_file_info gives no_share even though hasData is then true.
     */
    public String getShareType() {
        if (data.containsKey("text")) {
            return "text";
        } else if (data.containsKey("img_url")) {
            return "img_url";
        } else if (data.containsKey("img_urls")) {
            return "img_urls";
        } else {
            return "no_share";
        }
    }

    public boolean hasData() {
        try {
            return data.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Marks the shared content as used, so the share screen closes when it shows again. */
    public void reset() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
