/*
 * Plain holder for a listed blog post or a blog category row, filled field by field through
 * setters; it does no parsing itself. Its two openBlog methods act on it. The two-argument one
 * settles which forum the post belongs to: it prefers the held TapatalkForum and otherwise loads
 * one by the numeric tapatalkForumId. It then hands off to the three-argument one, which builds
 * the intent for BlogActivity with the post id and the forum and starts it from the given
 * activity.
 */
package com.syledor.tapatalkpro.bean;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;

import com.syledor.tapatalkpro.forum.home.blog.BlogActivity;
import com.syledor.tapatalkpro.forumdb.ForumRepository;

/**
 * A blog post as listed in feeds, search and profile history; the same class also carries a blog
 * category row (categoryId, categoryName, categoryCount) in the blog category list.
 */
public class BlogListItem {

    /**
     * Of the post fields, only blogId goes into the intent that openBlog builds.
     */
    private String blogId;
    private String blogTitle;
    private String content;
    private String contentPreview;
    private String previewImage;
    private TopicPreviewInfoBean previewInfoBean;
    /**
     * The time is held twice, as text in timeStamp and as a number in dateline; each is set on its
     * own, and neither is derived from the other here.
     */
    private String timeStamp;
    private long dateline;
    private String avatar;
    private String userId;
    private String userName;
    /**
     * Primitive fields such as auid and cardType read 0 until their setter is called.
     */
    private int auid;
    private String ttUserName;
    private String ttUserAvatar;
    /**
     * tapatalkForumId is the forum number as text; openBlog parses it only when tapatalkForum is
     * null.
     */
    private String tapatalkForumId;
    private TapatalkForum tapatalkForum;
    private String forumName;
    private String forumLogo;
    private String cmsUrl;
    private String sharedLink;
    private String feedType;
    private String tag;
    private String tagDisplay;
    private int cardType;
    /**
     * Spanned holds styled text, so a header title can carry formatting spans, not just
     * characters.
     */
    private Spanned headerTitle;
    private boolean homeCard;
    private boolean feedTopic;
    private boolean forumFeedTopic;
    private boolean userFeedTopic;
    private String categoryId;
    private String categoryName;
    private String categoryParent;
    /**
     * categoryCount is kept as text, as given.
     */
    private String categoryCount;
    private boolean isCatagory;

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getBlogTitle() {
        return blogTitle;
    }

    public void setBlogTitle(String blogTitle) {
        this.blogTitle = blogTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentPreview() {
        return contentPreview;
    }

    public void setContentPreview(String contentPreview) {
        this.contentPreview = contentPreview;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public TopicPreviewInfoBean getPreviewInfoBean() {
        return previewInfoBean;
    }

    public void setPreviewInfoBean(TopicPreviewInfoBean previewInfoBean) {
        this.previewInfoBean = previewInfoBean;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAuid() {
        return auid;
    }

    public void setAuid(int auid) {
        this.auid = auid;
    }

    public String getTtUserName() {
        return ttUserName;
    }

    public void setTtUserName(String ttUserName) {
        this.ttUserName = ttUserName;
    }

    public String getTtUserAvatar() {
        return ttUserAvatar;
    }

    public void setTtUserAvatar(String ttUserAvatar) {
        this.ttUserAvatar = ttUserAvatar;
    }

    public String getTapatalkForumId() {
        return tapatalkForumId;
    }

    public void setTapatalkForumId(String tapatalkForumId) {
        this.tapatalkForumId = tapatalkForumId;
    }

    public TapatalkForum getTapatalkForum() {
        return tapatalkForum;
    }

    public void setTapatalkForum(TapatalkForum tapatalkForum) {
        this.tapatalkForum = tapatalkForum;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getForumLogo() {
        return forumLogo;
    }

    public void setForumLogo(String forumLogo) {
        this.forumLogo = forumLogo;
    }

    public String getCmsUrl() {
        return cmsUrl;
    }

    public void setCmsUrl(String cmsUrl) {
        this.cmsUrl = cmsUrl;
    }

    public String getSharedLink() {
        return sharedLink;
    }

    public void setSharedLink(String sharedLink) {
        this.sharedLink = sharedLink;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTagDisplay() {
        return tagDisplay;
    }

    public void setTagDisplay(String tagDisplay) {
        this.tagDisplay = tagDisplay;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public Spanned getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(Spanned headerTitle) {
        this.headerTitle = headerTitle;
    }

    public boolean isHomeCard() {
        return homeCard;
    }

    public void setFeedTopic(boolean feedTopic) {
        this.feedTopic = feedTopic;
    }

    public boolean isForumFeedTopic() {
        return forumFeedTopic;
    }

    public void setForumFeedTopic(boolean forumFeedTopic) {
        this.forumFeedTopic = forumFeedTopic;
    }

    public void setUserFeedTopic(boolean userFeedTopic) {
        this.userFeedTopic = userFeedTopic;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryParent(String categoryParent) {
        this.categoryParent = categoryParent;
    }

    public String getCategoryCount() {
        return categoryCount;
    }

    public void setCategoryCount(String categoryCount) {
        this.categoryCount = categoryCount;
    }

    public void setIsCatagory(boolean isCatagory) {
        this.isCatagory = isCatagory;
    }

    /**
     * Opens the post in BlogActivity for the given forum. needGetConfig asks the screen to load
     * the forum config before showing the post.
     */
    public void openBlog(Activity activity, TapatalkForum forum, boolean needGetConfig) {
        // The extras are keyed by fixed strings that the receiving screen must read by the same
        // names; need_get_config is always put, even when false.
        Intent intent = new Intent(activity, BlogActivity.class);
        intent.putExtra("need_get_config", needGetConfig);
        intent.putExtra("blogId", blogId);
        // The forum is put even when null, and putting it as an extra needs TapatalkForum to be
        // Parcelable or Serializable.
        intent.putExtra("tapatalkforum", forum);
        // fid is added only for a known forum, so with a null forum the intent has no fid extra at
        // all.
        if (forum != null) {
            intent.putExtra("fid", forum.getId());
        }
        // The screen is started from the caller's activity, so the post screen opens in that
        // activity's task.
        activity.startActivity(intent);
    }

    /**
     * Opens the post in the forum this item names: the held forum, else the stored forum with
     * tapatalkForumId.
     */
    public void openBlog(Activity activity, boolean needGetConfig) {
        // The held forum wins even if tapatalkForumId names a different one.
        TapatalkForum forum = tapatalkForum;
        if (forum == null) {
            try {
                // For example, "12" loads forum 12, and the result is used as is. A null or
                // non-numeric id such as "abc" makes parseInt throw NumberFormatException, which
                // is caught below.
                forum = ForumRepository.loadForum(Integer.parseInt(tapatalkForumId));
            } catch (NumberFormatException e) {
                // No numeric forum id; the post opens without a forum
            }
        }
        // forum may still be null here, in which case the intent carries a null forum and no fid.
        openBlog(activity, forum, needGetConfig);
    }
}
