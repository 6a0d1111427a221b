/*
 * Turns one feed entry into a card model for the feed screen. parseData reads the header fields
 * from one JSON object, then picks a static list builder by feed_type to fill dataList from a
 * second JSON object. The builders return null or an empty list when their section or forum entry
 * is missing, and parseData then drops the card by returning null. Per-type display fields such as
 * title, icon and card action are not part of the serialized form, which writeObject and
 * readObject define by a fixed field order.
 */
package com.syledor.tapatalkpro.bean;

import android.content.Context;
import android.text.Html;

import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.directory.feed.view.vm.FeedGalleryVM;
import com.syledor.tapatalkpro.directory.feed.view.vm.TopicFeedVM;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.settings.AppSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.ValueConverter;
import com.tapatalk.kontrolkalemicomforum.R;

import androidx.core.app.AppHelpers;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedRecommendDataModel implements Serializable {
    private static final long serialVersionUID = -6324560909031963708L;
    private String feedType; // recommend_forums-推荐论坛   trendinglist-论坛内热帖    trend_tags-全网热帖  blogs-最新文章  gallery-图集  category-分类
    private String forumName;
    private String forumID;
    private String feedId;
    private ArrayList dataList;  //论坛推荐--list<TapatalkForum>    热帖/最新文章--List<TopicFeedVM>  图集--List<FeedGalleryVM>  分类--List<InterestTag>
    private String fheaderImage;//论坛header 图像
    private String flogo;//论坛logo图像

    /**
     * writeObject never writes this and readObject never sets it, so a deserialized model has it
     * null. parseData sets it only for the trendinglist, trend_tags and blogs types.
     */
    public transient CardActionName cardActionName;

    /**
     * Creates and keeps an empty list on first call when none is set. Callers therefore get a
     * non-null list, even for an unrecognised feed type or after readObject stopped before
     * reaching dataList.
     */
    public ArrayList getDataList() {
        if (dataList == null){
            dataList = new ArrayList();
        }
        return dataList;
    }

    public void setDataList(ArrayList dataList) {
        this.dataList = dataList;
    }

    public String getForumID() {
        return forumID;
    }

    public void setForumID(String forumID) {
        this.forumID = forumID;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getFlogo() {
        return this.flogo;
    }

    public void setFlogo(String logo) {
        this.flogo = logo;
    }

    public String getFheaderImage() {
        return this.fheaderImage;
    }

    public void setFheaderImage(String headerImage) {
        this.fheaderImage = headerImage;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    /**
     * Two models are equal when forum id, feed id and feed type all match. Forum name, images and
     * list contents are ignored, the same three fields hashCode uses.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FeedRecommendDataModel){
            FeedRecommendDataModel model = (FeedRecommendDataModel)o;
            return this.forumID.equals(model.forumID) && this.feedId.equals(model.feedId) && this.feedType.equals(model.feedType);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Nulls count as 0 and each step multiplies by 31. For example, forumID "1" (hash 49) with
        // null feedId and feedType gives 31 * (31 * 49) = 47089.
        int result = forumID != null ? forumID.hashCode() : 0;
        result = 31 * result + (feedId != null ? feedId.hashCode() : 0);
        result = 31 * result + (feedType != null ? feedType.hashCode() : 0);
        return result;
    }

    /**
     * Reads in exactly the order writeObject writes, including feedType twice; the second value
     * replaces the first. An exception anywhere in this block is swallowed, so that field and
     * every later one in the block stay unset.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try{
            this.feedType = (String)in.readObject();
            this.forumName = (String)in.readObject();
            this.forumID = (String)in.readObject();
            this.feedType = (String)in.readObject();
            this.feedId = (String)in.readObject();
            this.dataList = (ArrayList) in.readObject();
            this.fheaderImage = (String) in.readObject();
        }catch (Exception e){
        }
        // flogo is read in its own try block. A stream that ends after fheaderImage therefore
        // still yields a model, with flogo left null.
        try {
            this.flogo = (String) in.readObject();
        } catch (Exception e){
        }
    }

    /**
     * This write order is the serialized format. Adding, removing or reordering a field needs the
     * same change in readObject. A failure writing the main fields is thrown as an IOException; a
     * failed flogo write is silent.
     */
    private void writeObject(ObjectOutputStream out)throws IOException {
        try {
            // feedType is written both first and fourth, and readObject expects both copies.
            // Dropping either one shifts every later field by one position.
            out.writeObject(feedType);
            out.writeObject(forumName);
            out.writeObject(forumID);
            out.writeObject(feedType);
            out.writeObject(feedId);
            out.writeObject(dataList);
            out.writeObject(fheaderImage);
        }catch (Exception e){
            throw new IOException(e);
        }
        try{
            out.writeObject(flogo);
        }catch (Exception e){
        }
    }

    /**
     * dataObj supplies the header fields, read with an empty-string default: fname, fid,
     * feed_type, feed_id, flogo and fheader.header_img_url. itemObj holds the lists, keyed by
     * section and then forum id. Returns null when itemObj is null or the chosen list is empty; an
     * unrecognised feed type gives a model with no list.
     */
    public static FeedRecommendDataModel parseData(Context context, JSONObject dataObj, JSONObject itemObj) {
        if (itemObj == null) {
            return null;
        }
        FeedRecommendDataModel dataModel = new FeedRecommendDataModel();
        JsonConfigReader jsonConfigReader = new JsonConfigReader(dataObj);
        dataModel.setForumName(jsonConfigReader.getString("fname", ""));
        dataModel.setForumID(jsonConfigReader.getString("fid", ""));
        if (dataModel.getForumID() != null) {
            TapatalkForum forum = null;
            // A fid that Integer.valueOf cannot parse, such as the empty default or "abc", throws
            // NumberFormatException. In that case mTapatalkForum stays null instead of holding a
            // stored forum.
            try {
                int forumId = Integer.valueOf(dataModel.getForumID());
                forum = ForumRepository.loadForum(forumId);
            } catch (NumberFormatException e) {
                // forum id is not numeric, no local forum
            }
            dataModel.mTapatalkForum = forum;
        }
        dataModel.setFeedType(jsonConfigReader.getString("feed_type", ""));
        dataModel.setFeedId(jsonConfigReader.getString("feed_id", ""));
        dataModel.setFlogo(jsonConfigReader.getString("flogo", ""));
        // The header image is set only when the reader returns an fheader object; otherwise
        // fheaderImage stays null.
        if (jsonConfigReader.getJSONObject("fheader") != null){
            dataModel.setFheaderImage(jsonConfigReader.getJSONObject("fheader").optString("header_img_url"));
        }
        // Each branch builds the list for its type and returns null for the whole card when that
        // list is null or empty. In the category branch, title and inForum are set before that
        // check, but the card is still dropped.
        if ("recommend_forums".equals(dataModel.getFeedType())){
            ArrayList<TapatalkForum> forums = getRecommendForums(itemObj, dataModel.getForumID());
            if (StringUtils.isEmpty(forums)){
                return null;
            }
            dataModel.setDataList(forums);
            dataModel.title = context.getString(R.string.you_might_also_like);
        }else if ("trendinglist".equals(dataModel.getFeedType())){
            ArrayList<TopicFeedVM> forumTrendings = getForumTrending(context, itemObj, dataModel.getForumID());
            if (forumTrendings == null || forumTrendings.size() == 0){
                return null;
            }
            dataModel.setDataList(forumTrendings);
            // Forum-based cards use the lowercased forum name as title and the forum logo as icon.
            dataModel.title = dataModel.getForumName().toLowerCase();
            dataModel.iconUrl = dataModel.getFlogo();
            dataModel.subTitle = context.getString(R.string.recommend_topic_title);
            dataModel.cardActionName = CardActionName.TrendingCard_Feed_ForumTrending;
            dataModel.inForum = false;
        }else if ("trend_tags".equals(dataModel.getFeedType())){
            ArrayList<TopicFeedVM> globalTrendings = getGlobalTrending(context, itemObj);
            if (globalTrendings == null || globalTrendings.size() == 0){
                return null;
            }
            dataModel.setDataList(globalTrendings);
            dataModel.title = context.getString(R.string.trending_in_tapatalk).toUpperCase();
            dataModel.iconUrl = "drawable://2131231629";
            dataModel.subTitle = context.getString(R.string.recommend_topic_title);
            dataModel.cardActionName = CardActionName.TrendingCard_Global_Trending;
            dataModel.inForum = false;
        }else if ("blogs".equals(dataModel.getFeedType())){
            ArrayList<TopicFeedVM> forumBlogs = getRecommendBlog(context, itemObj, dataModel.getForumID());
            if (forumBlogs == null || forumBlogs.size() == 0){
                return null;
            }
            dataModel.setDataList(forumBlogs);
            dataModel.title = dataModel.getForumName().toLowerCase();
            dataModel.iconUrl = dataModel.getFlogo();
            dataModel.subTitle = context.getString(R.string.new_articles);
            dataModel.cardActionName = CardActionName.TrendingCard_Feed_NewArticles;
            dataModel.inForum = false;
        }else if ("gallery".equals(dataModel.getFeedType())){
            // The first two values from AppHelpers.getScreenSize are passed on as
            // getForumGallery's width and height.
            int[] screenSize = AppHelpers.getScreenSize(context);
            ArrayList<FeedGalleryVM> forumGallerys = getForumGallery(itemObj, dataModel.getForumID(), screenSize[0], screenSize[1]);
            if (StringUtils.isEmpty(forumGallerys)){
                return null;
            }
            dataModel.setDataList(forumGallerys);
        }else if ("category".equals(dataModel.getFeedType())){
            ArrayList<InterestTag> recommendCategory = getRecommendCategory(itemObj);
            dataModel.title = context.getString(R.string.explore);
            dataModel.inForum = false;
            if (StringUtils.isEmpty(recommendCategory)){
                return null;
            }
            dataModel.setDataList(recommendCategory);
        }
        return dataModel;
    }

    //recommend_forums_arr
    //fid    list of forums, at most 10 are taken
    public static ArrayList<TapatalkForum> getRecommendForums(JSONObject itemObj, String fid){
        // Returns null when itemObj is null or empty or has no recommend_forums_arr object.
        // Returns an empty list when that object has no non-empty array under fid. At most 10
        // entries are converted, so an array of 15 forums yields its first 10.
        if (itemObj == null || itemObj.length() == 0){
            return null;
        }
        ArrayList<TapatalkForum> result = new ArrayList<TapatalkForum>();
        itemObj = itemObj.optJSONObject("recommend_forums_arr");
        if (itemObj == null){
            return null;
        }
        JSONArray forumsArr = itemObj.optJSONArray(fid);
        if (forumsArr != null && forumsArr.length() > 0){
            for (int i = 0; i < forumsArr.length() && result.size() < 10; i++){
                JSONObject forumObj = forumsArr.optJSONObject(i);
                result.add(TapatalkForum.getForum(forumObj));
            }
        }
        return result;
    }

    //category
    //list of categories
    public static ArrayList<InterestTag> getRecommendCategory(JSONObject itemObj){
        // Returns null when there is no non-empty category array. Otherwise every element becomes
        // an InterestTag, with no cap.
        if (itemObj == null || itemObj.length() == 0){
            return null;
        }
        ArrayList<InterestTag> result = new ArrayList<InterestTag>();
        JSONArray forumsArr = itemObj.optJSONArray("category");
        if (forumsArr == null || forumsArr.length() == 0){
            return null;
        }
        for (int i = 0; i < forumsArr.length(); i++){
            JSONObject forumObj = forumsArr.optJSONObject(i);
            result.add(InterestTag.getTag(forumObj));
        }
        return result;
    }

    //trendinglist
    //fid    trending topics of the forum, at most 5 unexpired ones are taken
    public static ArrayList<TopicFeedVM> getForumTrending(Context context, JSONObject itemObj, String fid){
        if (itemObj == null || itemObj.length() == 0){
            return null;
        }

        // Null means there is no trendinglist section, while an empty list means nothing under fid
        // or no topics array. parseData drops the card in both cases.
        ArrayList<TopicFeedVM> results = null;
        itemObj = itemObj.optJSONObject("trendinglist");
        if (itemObj == null){
            return null;
        }
        results = new ArrayList<TopicFeedVM>();
        itemObj = itemObj.optJSONObject(fid);
        if (itemObj == null){
            return results;
        }
        JSONArray rst = itemObj.optJSONArray("topics");
        boolean isRelative = AppSettings.isRelativeTime(context);
        // The limit counts array positions, not kept topics: only the first five entries are
        // examined. If entries 1 and 3 are expired, only three topics come back even when the
        // array holds ten.
        for (int i = 0; rst != null && i < rst.length() && i < 5; i++) {
            JSONObject obj = rst.optJSONObject(i);

            // skip expired topics
            if (AppHelpers.isFeedItemTooOld(obj.optInt("timestamp"))) {
                continue;
            }

            TopicFeedVM topicFeedVM = TopicFeedVM.create(context, isRelative, obj);
            // Entries for which TopicFeedVM.create returns null are skipped, which also lowers the
            // count.
            if (topicFeedVM != null){
                results.add(topicFeedVM);
            }
        }
        return results;
    }

    //trending
    // global trending topics, at most 5 unexpired ones are taken
    public static ArrayList<TopicFeedVM> getGlobalTrending(Context context, JSONObject itemObj){
        // Reads a top-level trending array with no forum key. Returns null when that array is
        // missing; otherwise it does the same first-five-positions scan as getForumTrending,
        // skipping expired entries.
        if (itemObj == null || itemObj.length() == 0){
            return null;
        }
        ArrayList<TopicFeedVM> results = null;
        JSONArray rst = itemObj.optJSONArray("trending");
        if (rst == null){
            return null;
        }
        results = new ArrayList<TopicFeedVM>();
        boolean isRelative = AppSettings.isRelativeTime(context);
        for (int i = 0; i < rst.length() && i < 5; i++) {
            JSONObject obj = rst.optJSONObject(i);
            if (AppHelpers.isFeedItemTooOld(obj.optInt("timestamp"))) {
                continue;
            }
            TopicFeedVM topicFeedVM = TopicFeedVM.create(context, isRelative, obj);
            if (topicFeedVM != null){
                results.add(topicFeedVM);
            }
        }
        return results;
    }

    public static final String KEY_GLOBAL = "global";
    //blogs
    // blog articles of the forum, at most 5 unexpired ones are taken
    public static ArrayList<TopicFeedVM> getRecommendBlog(Context context, JSONObject itemObj, String fid){
        // Returns null only when itemObj is null or empty. A missing blogs section, forum entry or
        // inner blogs array each give an empty list, which parseData still treats as no card.
        if (itemObj == null || itemObj.length() == 0){
            return null;
        }
        ArrayList<TopicFeedVM> results = null;
        results = new ArrayList<TopicFeedVM>();
        itemObj = itemObj.optJSONObject("blogs");
        if (itemObj == null){
            return results;
        }
        itemObj = itemObj.optJSONObject(fid);
        if (itemObj == null){
            return results;
        }
        JSONArray rst = itemObj.optJSONArray("blogs");
        boolean isRelative = AppSettings.isRelativeTime(context);
        if (rst == null || rst.length() <= 0) {
            return results;
        }
        // As with trending, only the first five positions are examined and expired entries are
        // skipped.
        for (int i = 0; i < rst.length() && i < 5; i++) {
            JSONObject obj = rst.optJSONObject(i);
            if (AppHelpers.isFeedItemTooOld(obj.optInt("timestamp"))) {
                continue;
            }
            BlogListItem blogItem = AppHelpers.createBlogItem(obj);
            TopicFeedVM topicFeedVM = null;
            if (blogItem != null) {
                // Blog cards are built here by hand rather than through TopicFeedVM.create, with
                // enabled set to false.
                topicFeedVM = new TopicFeedVM();
                topicFeedVM.blogItem = blogItem;
                topicFeedVM.enabled = false;
                topicFeedVM.title = topicFeedVM.blogItem.getBlogTitle();
                topicFeedVM.forumName = topicFeedVM.blogItem.getUserName();
                // Thumbnail preference is the preview info's thumb URL, then its origin URL, then
                // the item's preview image. Without preview info, only the preview image is tried;
                // if all are empty, thumbUrl stays unset.
                if (topicFeedVM.blogItem.getPreviewInfoBean() != null){
                    if (StringUtils.isNotEmpty(blogItem.getPreviewInfoBean().getThumbUrl())){
                        topicFeedVM.thumbUrl = blogItem.getPreviewInfoBean().getThumbUrl();
                    }else if (StringUtils.isNotEmpty(blogItem.getPreviewInfoBean().getOriginUrl())) {
                        topicFeedVM.thumbUrl = blogItem.getPreviewInfoBean().getOriginUrl();
                    }else if (StringUtils.isNotEmpty(blogItem.getPreviewImage())){
                        topicFeedVM.thumbUrl = blogItem.getPreviewImage();
                    }
                }else if (StringUtils.isNotEmpty(topicFeedVM.blogItem.getPreviewImage())){
                    topicFeedVM.thumbUrl = topicFeedVM.blogItem.getPreviewImage();
                }
                // A timestamp that cannot be parsed is ignored and leaves timeStamp as the new
                // TopicFeedVM had it. timeText is set only for a non-zero timeStamp, in relative
                // or absolute form according to the setting read above.
                try {
                    topicFeedVM.timeStamp = Integer.valueOf(topicFeedVM.blogItem.getTimeStamp());
                } catch (Exception e) {
                }
                if (topicFeedVM.timeStamp != 0) {
                    long milliTimes = topicFeedVM.timeStamp;
                    topicFeedVM.timeText = isRelative ? AppHelpers.formatRelativeTime(context, milliTimes) :
                            AppHelpers.formatDateTime(context, milliTimes);
                }
                topicFeedVM.spannedTitle = Html.fromHtml(topicFeedVM.title);
            }
            if (topicFeedVM != null){
                results.add(topicFeedVM);
            }
        }
        return results;
    }

    //gallery
    // gallery of the forum
    public static ArrayList<FeedGalleryVM> getForumGallery(JSONObject itemObj, String fid, int width, int height){
        // Returns null when itemObj is null or empty or has no gallery object. Otherwise the array
        // under fid goes to FeedGalleryVM with the width, height and fid passed through
        // ValueConverter.toInteger(fid, 0), and the result is copied into a new ArrayList.
        if (itemObj == null || itemObj.length() == 0){
            return null;
        }
        itemObj = itemObj.optJSONObject("gallery");
        if (itemObj == null){
            return null;
        }
        JSONArray rst = itemObj.optJSONArray(fid);
        List<FeedGalleryVM> results = FeedGalleryVM.optFeedGalleryVMListInTKFeedOrGalleryActivity(rst, width, height,
                ValueConverter.toInteger(fid, 0));
        return new ArrayList<>(results);
    }

    /**
     * None of these display fields is written by writeObject, so after readObject they hold Java
     * defaults until set again. parseData sets inForum to false in the trending, blogs and
     * category branches.
     */
    public transient boolean inForum;
    public transient String title;
    public transient String iconUrl;
    public transient String subTitle;
    /**
     * Holds the forum loaded in parseData when fid parses as an integer, and null otherwise.
     */
    public transient TapatalkForum mTapatalkForum;
}
