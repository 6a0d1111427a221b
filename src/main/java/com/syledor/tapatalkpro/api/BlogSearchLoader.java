/*
 * Runs a trending search limited to the blog channel and to items with images, and returns the
 * parsed items through BlogSearchCallback. searchBlogs builds the URL. The anonymous callback's
 * convert turns the raw reply into a list through parseBlogItems, and onSuccess passes that value
 * to the caller's callback when one was given.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogSearchLoader {
	private Context context;

	public interface BlogSearchCallback {
		void onBlogs(List<BlogListItem> listItems);
	}

	public BlogSearchLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void searchBlogs(String query, String excludeIds, BlogSearchCallback callback) {
		NetworkClient client = new NetworkClient(context);
		String url = BaseUrls.buildUrlBasic(context, "http://apis.forumhub.example/search_trending");
		// Only the query is URL-encoded; excludeIds goes into the URL as given.
		url = url + "&key=" + URLEncoder.encode(query) + "&type=2" + "&exclude_ids=" + excludeIds + "&must_image=1" + "&channel=blog";
		client.get(url, new NetworkClient.ResponseCallback<List<BlogListItem>>() {

			// Yields null when the reply is not a JSON object or has no topics key; otherwise
			// yields the list from parseBlogItems.
			@Override
			public List<BlogListItem> convert(Object raw) {
				if (raw instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) raw;
					if (jsonObject.has("topics")) {
						return parseBlogItems(jsonObject.optJSONArray("topics"));
					}
				}
				return null;
			}

			@Override
			public void onSuccess(List<BlogListItem> listItems) {
				if (callback != null) {
					callback.onBlogs(listItems);
				}
			}
		});
	}

	/**
	 * Returns null for a null array. Otherwise it skips entries for which createBlogItem returns
	 * null, so the list can be shorter than the array, or empty.
	 */
	private List<BlogListItem> parseBlogItems(JSONArray jsonArray) {
		if (jsonArray == null){
			return null;
		}
		List<BlogListItem> blogList = new ArrayList<BlogListItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			BlogListItem blog = androidx.core.app.AppHelpers.createBlogItem(jsonObject);
			if (blog == null) continue;
			blogList.add(blog);
		}
		return blogList;
	}
}
