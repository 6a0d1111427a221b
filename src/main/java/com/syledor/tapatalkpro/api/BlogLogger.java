/*
 * Sends a GET request that logs a blog item being opened, ignoring the reply. logTopic builds the
 * query string from the forum id and the item's id and time stamp. The class is its own response
 * callback, and its onSuccess does nothing.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

public class BlogLogger extends NetworkClient.ResponseCallback<Object> {
	private NetworkClient client;
	private Context context;

	public BlogLogger(Context context) {
		// Holds the application context when there is one, otherwise the passed context. The
		// client is built from the same context.
		Context c = context.getApplicationContext();
		this.context = c != null ? c : context;
		client = new NetworkClient(this.context);
	}

	public void logTopic(BlogListItem blog, String fid) {
		String blogId = blog.getBlogId();
		String timeStamp = blog.getTimeStamp();
		String url = "";
		if (context != null) {
			url = BaseUrls.buildUrlBasic(context, "http://search-log.forumhub.example/LogTopic.php");
			boolean hasForumId = !StringUtils.isEmpty(fid);
            if(hasForumId){
                url = url + "&fid=" + fid;
            }

			boolean hasTourId = !StringUtils.isEmpty(blogId);
            if(hasTourId){
                url = url + "&tid=" + blogId;
            }

            // last_read and total_post_num are always 0, and type=2 always comes last. For fid
            // "12" and blog id "34", the tail is &fid=12&tid=34&last_read=0&total_post_num=0, then
            // &time_stamp=… if a time stamp is set, then &type=2.
            url = url + "&last_read=" + 0;
            url = url + "&total_post_num=" + 0;
            boolean hasTimeStamp = !StringUtils.isEmpty(timeStamp);
            if(hasTimeStamp){
                url = url + "&time_stamp=" + timeStamp;
            }

            url = url + "&type=2";
		}
		client.get(url, this);
	}

	@Override
	public void onSuccess(Object result) {
	}
}
