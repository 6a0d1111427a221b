package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.bean.ForumStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits BBCode content into the items shown one after another: the text between images (other
 * tags dropped) as Strings, and each [img] as a BBcodeUtil.ImageItem.
 */
public class BBcodeUtil {
    private static final Pattern IMAGE = Pattern.compile("\\[img[^\\]]*\\](.*?)\\[/img\\]",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern TAG = Pattern.compile("\\[/?[a-zA-Z*]+[^\\]]*\\]");

    /** An image of the content, by its address. */
    public static class ImageItem {
        public final String url;

        ImageItem(String url) {
            this.url = url;
        }
    }

    /**
     * One tag of the content: its type (e.g. "IMG", "IMAGELINK" for a linked video), its value
     * (the address) and, for a linked image, the link it leads to.
     */
    public static class BBElement {
        private static final Pattern YOUTUBE_ID = Pattern.compile(
                "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]{6,})");

        private final String type;
        private final String value;
        private final String description;

        public BBElement(String type, String value, String description) {
            this.type = type;
            this.value = value;
            this.description = description;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public String getDescription() {
            return description;
        }

        /** The thumbnail of the YouTube video the value links to; the value itself otherwise. */
        public String getYoutubeThumbnail() {
            if (value == null) return null;
            Matcher matcher = YOUTUBE_ID.matcher(value);
            return matcher.find() ? "http://img.youtube.com/vi/" + matcher.group(1) + "/0.jpg" : value;
        }
    }

    /**
     * Only the content is read: the forum, display flags and owner the callers pass describe
     * where the items are shown and do not change the split.
     */
    public List<Object> process(String content, ForumStatus forumStatus, boolean showImages,
            boolean showSmilies, boolean quoted, int position, Object owner, boolean isBlog) {
        List<Object> items = new ArrayList<>();
        if (content == null) return items;
        Matcher matcher = IMAGE.matcher(content);
        int start = 0;
        while (matcher.find()) {
            addText(items, content.substring(start, matcher.start()));
            items.add(new ImageItem(matcher.group(1).trim()));
            start = matcher.end();
        }
        addText(items, content.substring(start));
        return items;
    }

    private static void addText(List<Object> items, String text) {
        String plain = TAG.matcher(text).replaceAll("").trim();
        if (plain.length() > 0) items.add(plain);
    }
}
