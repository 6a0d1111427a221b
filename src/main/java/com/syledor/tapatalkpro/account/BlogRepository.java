/*
 * Fetches blog data over NetworkClient for an activity held weakly and passes the parsed results
 * to one-method callbacks: a single blog's detail, a page of blog list items, or the list of blog
 * categories. Each public getter first checks that the activity is still reachable, then issues a
 * GET whose convert step turns the JSON reply into beans through the matching private parser. Its
 * onSuccess step passes the value on only when it has the expected type, otherwise null. The
 * category parser also sorts by count, puts a summary entry in front and caches the list under the
 * request url. forumStatus is only read when blog content is turned into display items.
 */
package com.syledor.tapatalkpro.account;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.BlogDetail;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.cache.CacheManager2;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.json.ValueConverter;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogRepository {

    /**
     * Held weakly so pending requests do not keep a finished activity in memory; every request and
     * the summary entry's label need it to still be reachable.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Null when built with the one-argument constructor, and passed as is to BBcodeUtil in
     * parseBlogDetail.
     */
    private ForumStatus forumStatus;

    public interface BlogDetailCallback {
        void onBlogDetail(BlogDetail detail);
    }

    public interface BlogListCallback {
        void onBlogList(ArrayList<BlogListItem> list);
    }

    public interface BlogCategoriesCallback {
        void onCategories(ArrayList<BlogListItem> list);
    }

    public BlogRepository(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public BlogRepository(Activity activity, ForumStatus forumStatus) {
        activityRef = new WeakReference<>(activity);
        this.forumStatus = forumStatus;
    }

    public void getBlogDetail(final String url, BlogDetailCallback callback) {
        // When the activity is gone, no request is sent and the callback is never called, so
        // callers must not wait on it.
        if (activityRef != null && activityRef.get() != null) {
            NetworkClient client = new NetworkClient(activityRef.get());
            client.setTimeout(60L);
            client.get(url, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (callback != null) {
                        BlogDetail detail = null;
                        // Anything that is not a BlogDetail, including the null that
                        // parseBlogDetail returns for a malformed reply, reaches the callback as
                        // null.
                        if (data instanceof BlogDetail) {
                            detail = (BlogDetail) data;
                        }
                        callback.onBlogDetail(detail);
                    }
                }

                @Override
                public Object convert(Object data) {
                    JSONObject json = null;
                    // Data that is not a JSON object becomes a null json, which parseBlogDetail
                    // turns into a null result.
                    if (data instanceof JSONObject) {
                        json = (JSONObject) data;
                    }
                    return parseBlogDetail(json);
                }
            });
        }
    }

    public void getBlogList(final String url, final BlogListCallback callback) {
        if (activityRef != null && activityRef.get() != null) {
            NetworkClient client = new NetworkClient(activityRef.get());
            client.setTimeout(60L);
            client.get(url, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (callback != null) {
                        // The tracking events are sent only when a list arrives; a null from
                        // parseBlogList, for a missing or empty blogs array, gives the callback
                        // null and sends no events.
                        if (data instanceof List) {
                            callback.onBlogList((ArrayList<BlogListItem>) data);
                            TapatalkTracker.getInstance().trackEvent("blog_list");
                            TapatalkTracker.getInstance().trackEvent("Ads Page Track");
                        } else {
                            callback.onBlogList(null);
                        }
                    }
                }

                @Override
                public Object convert(Object data) {
                    ArrayList<BlogListItem> result = null;
                    if (data instanceof JSONObject) {
                        JSONObject json = (JSONObject) data;
                        result = parseBlogList(json);
                    }
                    return result;
                }
            });
        }
    }

    public void getBlogCategories(final String url, final BlogCategoriesCallback callback) {
        if (activityRef != null && activityRef.get() != null) {
            // No timeout is set on this client, unlike the detail and list requests.
            NetworkClient client = new NetworkClient(activityRef.get());
            client.get(url, new NetworkClient.ResponseCallback() {
                @Override
                public void onSuccess(Object data) {
                    if (callback != null) {
                        ArrayList<BlogListItem> result = null;
                        if (data instanceof ArrayList) {
                            result = (ArrayList<BlogListItem>) data;
                        }
                        callback.onCategories(result);
                    }
                }

                @Override
                public Object convert(Object data) {
                    ArrayList<BlogListItem> result = null;
                    if (data instanceof JSONObject) {
                        JSONObject json = (JSONObject) data;
                        // The url is passed on so that the parsed list can be cached under it.
                        result = parseCategories(url, json);
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Returns null when the input is null or has no "result" key, and also when "result" or its
     * "blog" is not a JSON object, because the JSONException then comes before blogDetail is
     * created.
     */
    private BlogDetail parseBlogDetail(JSONObject blogDetailJSONObject) {
        if (blogDetailJSONObject == null) {
            return null;
        }
        BlogDetail blogDetail = null;
        if (blogDetailJSONObject.has("result")) {
            try {
                JSONObject result = blogDetailJSONObject.getJSONObject("result");
                JSONObject blog = result.getJSONObject("blog");
                JsonConfigReader reader = new JsonConfigReader(blog);
                blogDetail = new BlogDetail();
                reader.getString("next", "");
                reader.getString("next_title", "");
                blogDetail.setContent(reader.getString("content", ""));
                reader.getString("prev_title", "");
                blogDetail.setTitle(reader.getString("title", ""));
                blogDetail.setBlogId(reader.getString("blog_id", ""));
                // The comment count is kept as text; a missing key gives
                // JsonConfigReader.defaultInt in text form.
                blogDetail.setCommentCount("" + reader.getInt("comment_count", JsonConfigReader.defaultInt));
                blogDetail.setPermalink(reader.getString("permalink", ""));
                reader.getString("prev", "");
                blogDetail.setTimestamp(reader.getString("timestamp", ""));
                blogDetail.setLink(reader.getString("link", ""));

                JSONObject authorJson = reader.getJSONObject("author");
                JsonConfigReader authorReader = new JsonConfigReader(authorJson);
                authorReader.getString("avatar", "");
                authorReader.getString("user_id", "");
                blogDetail.setAuthorName(authorReader.getString("name", ""));

                JSONArray interestArray = reader.getJSONArray("category", JsonConfigReader.defaultArray);
                // Content items are built from the raw content before any tags are added, using
                // forumStatus, which may be null.
                blogDetail.setContentItems(new BBcodeUtil().process(blogDetail.getContent(), forumStatus, true, true, false, 0, blogDetail, true));
                // Category names become tags in array order; empty names and any casing of
                // "Uncategorized" are skipped. For example, names "News", "uncategorized" and ""
                // add only News.
                if (interestArray != null && interestArray.length() > 0) {
                    JSONObject categoryJson = interestArray.optJSONObject(0);
                    if (categoryJson != null) {
                        JsonConfigReader categoryReader = new JsonConfigReader(categoryJson);
                        categoryReader.getString("cat_id", "");
                        categoryReader.getString("name", "");
                        categoryReader.getString("count", "");
                        categoryReader.getString("parent", "");
                    }
                    for (int index = 0; index < interestArray.length(); index++) {
                        JSONObject interestJson = interestArray.optJSONObject(index);
                        if (interestJson != null) {
                            String category = ValueConverter.toText(interestJson.opt("name"), "");
                            if (StringUtils.isEmpty(category)) {
                                continue;
                            }
                            if (category.equalsIgnoreCase("Uncategorized")) {
                                continue;
                            }
                            blogDetail.addTag(InterestTag.getTag(category));
                        }
                    }
                }
                JSONArray tagArray = reader.getJSONArray("tag", JsonConfigReader.defaultArray);
                // Entries from the "tag" array pass the same filters and also skip a tag the list
                // already contains. Any exception here is swallowed, so the detail is still
                // returned with the tags added so far.
                try {
                    if (tagArray != null && tagArray.length() > 0) {
                        for (int index = 0; index < tagArray.length(); index++) {
                            InterestTag tag = InterestTag.getTag(tagArray.optJSONObject(index));
                            if (tag != null && !StringUtils.isEmpty(tag.getTagDisplay())
                                    && !tag.getTagDisplay().equalsIgnoreCase("Uncategorized")) {
                                if (blogDetail.getTags() != null && blogDetail.getTags().contains(tag)) {
                                    continue;
                                } else {
                                    blogDetail.addTag(tag);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return blogDetail;
    }

    /**
     * Called only from convert, with a non-null object. Returns null rather than an empty list
     * when "result" is missing or its "blogs" array is missing or empty; items that createBlogItem
     * cannot build are dropped.
     */
    private ArrayList<BlogListItem> parseBlogList(JSONObject blogListJSONObject) {
        ArrayList<BlogListItem> blogList = null;
        JSONObject result = blogListJSONObject.optJSONObject("result");
        if (result == null) {
            return null;
        }
        JSONArray blogsArr = result.optJSONArray("blogs");
        if (blogsArr != null && blogsArr.length() != 0) {
            blogList = new ArrayList<>();
            for (int index = 0; index < blogsArr.length(); ++index) {
                JSONObject mBlogListItemobj = blogsArr.optJSONObject(index);
                BlogListItem blogListItem = androidx.core.app.AppHelpers.createBlogItem(mBlogListItemobj);
                if (blogListItem != null) {
                    blogList.add(blogListItem);
                }
            }
        }
        return blogList;
    }

    /**
     * Returns null when "result" is missing or empty. Null array entries are skipped, and a count
     * that is not a number is logged and left out of the total, but its entry is still kept.
     */
    private ArrayList<BlogListItem> parseCategories(String url, JSONObject json) {
        JSONArray array = json.optJSONArray("result");
        if (array != null && array.length() != 0) {
            ArrayList<BlogListItem> categories = new ArrayList<>();
            int totalCount = 0;
            for (int index = 0; index < array.length(); index++) {
                BlogListItem category = new BlogListItem();
                JSONObject categoryJson = array.optJSONObject(index);
                if (categoryJson != null) {
                    category.setCategoryId(categoryJson.optString("cat_id"));
                    category.setCategoryName(categoryJson.optString("name"));
                    category.setCategoryCount(categoryJson.optString("count"));
                    category.setCategoryParent(categoryJson.optString("parent"));
                    category.setIsCatagory(true);
                    try {
                        totalCount += Integer.valueOf(category.getCategoryCount());
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    categories.add(category);
                }
            }
            // Sorts by numeric count, highest first, with non-numeric counts last. The summary
            // entry is inserted afterwards, so it stays at index 0. Example: counts "3", "5" and
            // "x" sort as 5, 3, x, and a summary with count 8 is then placed in front.
            Collections.sort(categories, new BlogCategoryComparator(this));
            // Without a live activity there is no label for the summary entry, so the list is
            // returned sorted, but without that entry and without caching.
            if (activityRef != null && activityRef.get() != null) {
                BlogListItem all = new BlogListItem();
                all.setCategoryName(activityRef.get().getString(R.string.blogsallcategories));
                // The summary entry's id "0" and its summed count set it apart from the parsed
                // categories.
                all.setCategoryId("0");
                all.setCategoryCount("" + totalCount);
                all.setIsCatagory(true);
                categories.add(0, all);
                if (categories.size() > 0) {
                    CacheManager2.getInstance(activityRef.get()).put(url, categories, -1);
                }
            }
            return categories;
        }
        return null;
    }

}
