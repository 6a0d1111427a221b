/*
 * Turns JSON image entries from a feed into gallery card models and serialises them by hand. Both
 * list builders pass each array element to fromJson. fromJson copies the ids, title, timestamp and
 * image URL, reads the image's width and height from the URL query, and derives card heights for
 * the given portrait and landscape widths from that ratio. The forum-feed builder also drops items
 * without a numeric timestamp and caps the list at 10 or 20, depending on the first item's age.
 * The other builder looks at only the first 10 elements. writeObject and readObject must keep the
 * same field order.
 */
package com.syledor.tapatalkpro.directory.feed.view.vm;

import com.syledor.tools.json.JsonConfigReader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedGalleryVM implements Serializable {
    public static final int GALLERY_CARD_COLUMN_COUNT = 2;
    /**
     * Matches a plain w=…&h=… pair anywhere in the URL; fromJson tries it only when the maxw/maxh
     * pattern gave no positive size.
     */
    private static final Pattern sizePattern = Pattern.compile(".*w=(\\d+)&h=(\\d+).*", Pattern.CASE_INSENSITIVE);
    private static final Pattern maxSizePattern = Pattern.compile(".*maxw=(\\d+)&maxh=(\\d+).*", Pattern.CASE_INSENSITIVE);

    /**
     * Card width passed in by the caller; fromJson sets the matching height to this width times
     * the image ratio, and the landscape pair works the same way.
     */
    private int portraitWidth;
    private int portraitHeight;

    private int landscapeWidth;
    private int landscapeHeight;
    private int tapatalkForumId;

    private String postId;
    private String topicId;
    private String imageUrl;
    private String title;
    private String timestamp;

    /**
     * Image width and height parsed from the URL query; they stay 0 when the URL carries neither
     * size pair.
     */
    private float width;
    private float height;

    /**
     * Caps the height at twice the width, so a very tall image gets a 1:2 card. For example, width
     * 300 and height 900 give a ratio of 3, so 600 is returned. With a width of 0 and a
     * non-negative height, the float division gives infinity or NaN and the result is 0.
     */
    public int getLandscapeHeight() {
        if (landscapeHeight / (float) landscapeWidth > 2) {
            return landscapeWidth * 2;
        }
        return landscapeHeight;
    }

    /**
     * Same 1:2 cap as getLandscapeHeight, applied to the portrait size.
     */
    public int getPortraitHeight() {
        if (portraitHeight / (float) portraitWidth > 2) {
            return portraitWidth * 2;
        }
        return portraitHeight;
    }

    public String getPostId() {
        return postId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getLandscapeWidth() {
        return landscapeWidth;
    }

    public int getPortraitWidth() {
        return portraitWidth;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public int getTapatalkForumId() {
        return tapatalkForumId;
    }

    // =================================================================================================================
    //  JSON ↔ VM
    // =================================================================================================================

    public static List<FeedGalleryVM> optFeedGalleryVMListInForumFeed(JSONArray jsonArray, int portraitWidth, int landscapeWidth, int tapatalkForumId) {
        final List<FeedGalleryVM> vmList = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() <= 0) return vmList;

        // Can be set only while the list is still empty, by the first item that gets past the
        // timestamp parse, and it then stays set for the rest of the loop.
        boolean notTodayOrYesterday = false;
        for (int i = 0, size = jsonArray.length(); i < size; ++i) {
            final FeedGalleryVM vm = fromJson(jsonArray.optJSONObject(i), portraitWidth, landscapeWidth, tapatalkForumId);
            if (vm != null) {
                // The timestamp must be whole seconds as a numeric string. An item whose timestamp
                // does not parse, such as the empty default from fromJson, is skipped.
                final long imgTimestamp;
                try {
                    // The string holds seconds, so it is scaled to milliseconds before it is
                    // compared with the current time.
                    imgTimestamp = Long.parseLong(vm.getTimestamp()) * 1000L;
                } catch (NumberFormatException e) {
                    continue;
                }
                // Only the first item added is tested. If it is at least seven days (604,800,000
                // ms) old, the cap below drops from 20 to 10. For example, a first item ten days
                // old makes the list stop at its tenth accepted item.
                final boolean isTimestampToday = vmList.size() == 0 && System.currentTimeMillis() - imgTimestamp >= 7 * 24 * 60 * 60 * 1000;
                if (isTimestampToday) {
                    notTodayOrYesterday = true;
                }
                vmList.add(vm);
            }
            // The cap check also runs after a null element, but it can only return once an add has
            // brought the list up to the limit.
            if (notTodayOrYesterday) {
                if (vmList.size() >= 10) {
                    return vmList;
                }
            } else {
                if (vmList.size() >= 20) {
                    return vmList;
                }
            }
        }

        return vmList;
    }

    /**
     * Looks at only the first 10 array positions, so null or non-object elements among them leave
     * the list shorter than 10; this builder does no timestamp filtering.
     */
    public static List<FeedGalleryVM> optFeedGalleryVMListInTKFeedOrGalleryActivity(JSONArray jsonArray, int portraitWidth, int landscapeWidth, int tapatalkForumId) {
        final List<FeedGalleryVM> vmList = new ArrayList<>();
        for (int i = 0, size = jsonArray.length(); i < size; ++i) {
            if (i >= 10) break;

            JSONObject jsonObject = jsonArray.optJSONObject(i);
            final FeedGalleryVM vm = fromJson(jsonObject, portraitWidth, landscapeWidth, tapatalkForumId);
            if (vm != null) {
                vmList.add(vm);
            }
        }
        return vmList;
    }

    /**
     * Returns null only for a null object; every missing string field defaults to an empty string.
     */
    private static FeedGalleryVM fromJson(JSONObject jsonObject, int portraitWidth, int landscapeWidth, int tapatalkForumId) {
        if (jsonObject == null) return null;
        final FeedGalleryVM vm = new FeedGalleryVM();
        final JsonConfigReader json = new JsonConfigReader(jsonObject);
        final String image_url = json.getString("image_url", "");
        vm.setPostId(json.getString("post_id", ""));
        vm.setTopicId(json.getString("topic_id", ""));
        vm.setTimestamp(json.getString("timestamp", ""));
        vm.setImageUrl(image_url);
        vm.setTitle(json.getString("topic_title", ""));
        try {
            // The maxw/maxh pair is tried first; the plain w/h pair is used only if that left the
            // width or height at 0 or below.
            Matcher matcher = maxSizePattern.matcher(image_url);
            if (matcher.matches()) {
                vm.setWidth(Integer.parseInt(matcher.group(1)));
                vm.setHeight(Integer.parseInt(matcher.group(2)));
            }
            if (vm.getWidth() <= 0 || vm.getHeight() <= 0) {
                Matcher sizeMatcher = sizePattern.matcher(image_url);
                if (sizeMatcher.matches()) {
                    vm.setWidth(Integer.parseInt(sizeMatcher.group(1)));
                    vm.setHeight(Integer.parseInt(sizeMatcher.group(2)));
                }
            }
        } catch (Exception e) {
            // Digits too large for an int make parseInt throw; both sizes are then reset to 0, so
            // the random ratio below is used.
            vm.setWidth(0);
            vm.setHeight(0);
        }
        // The ratio is height over width. For w=400&h=800 it is 2.0, so a portrait width of 150
        // gives a height of 300. With no known size, the ratio is drawn at random from 0.5 up to
        // 1.5, so parsing the same entry twice can give different heights.
        final float ratio = vm.getWidth() <= 0 || vm.getHeight() <= 0 ? (float) (0.5D + Math.random()) : vm.getHeight() / vm.getWidth();
        vm.setPortraitWidth(portraitWidth);
        vm.setPortraitHeight((int) (portraitWidth * ratio));
        vm.setLandscapeWidth(landscapeWidth);
        vm.setLandscapeHeight((int) (landscapeWidth * ratio));
        vm.setTapatalkForumId(tapatalkForumId);
        return vm;
    }

    /**
     * Reads the fields in exactly the order writeObject writes them. Any exception while reading
     * is swallowed, so fields not yet reached keep their default values.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            postId = (String) in.readObject();
            topicId = (String) in.readObject();
            imageUrl = (String) in.readObject();
            title = (String) in.readObject();
            timestamp = (String) in.readObject();
            width = in.readFloat();
            height = in.readFloat();
            portraitWidth = in.readInt();
            portraitHeight = in.readInt();
            landscapeWidth = in.readInt();
            landscapeHeight = in.readInt();
            tapatalkForumId = in.readInt();
        } catch (Exception exception) {
        }
    }

    /**
     * Writes the five strings first, then the two floats and the five ints; any change to this
     * order needs the same change in readObject.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(postId);
        out.writeObject(topicId);
        out.writeObject(imageUrl);
        out.writeObject(title);
        out.writeObject(timestamp);
        out.writeFloat(width);
        out.writeFloat(height);
        out.writeInt(portraitWidth);
        out.writeInt(portraitHeight);
        out.writeInt(landscapeWidth);
        out.writeInt(landscapeHeight);
        out.writeInt(tapatalkForumId);
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setPortraitWidth(int portraitWidth) {
        this.portraitWidth = portraitWidth;
    }

    public void setPortraitHeight(int portraitHeight) {
        this.portraitHeight = portraitHeight;
    }

    public void setLandscapeWidth(int landscapeWidth) {
        this.landscapeWidth = landscapeWidth;
    }

    public void setLandscapeHeight(int landscapeHeight) {
        this.landscapeHeight = landscapeHeight;
    }

    public void setTapatalkForumId(int tapatalkForumId) {
        this.tapatalkForumId = tapatalkForumId;
    }
}
