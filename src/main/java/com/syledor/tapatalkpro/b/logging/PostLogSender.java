/*
 * Reports a posted message to the logging endpoint by building one URL and handing it to
 * ForumOpener.fetchRemote with no callback. sendPostLog always appends the forum, share, topic and
 * post ids, the attachment count and the new-topic flag. It then appends the media ids, title,
 * author and author id.
 */
package com.syledor.tapatalkpro.b.logging;

import android.content.Context;
import android.net.Uri;

import app.support.text.helper.StringHelper;

import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.request.BaseUrls;

public class PostLogSender {

    private Context context;

    public PostLogSender(Context context) {
        this.context = context;
    }

    public void sendPostLog(boolean isNewTopic, String forumId, String topicId, String postId,
                            String authorId, String author, String title, int attach_number, String dynamoImageIds,
                            String imageFilterIds, String dynamoVideoIds, String videoFilterIds, String shareFID) {
        StringBuilder sb = new StringBuilder(BaseUrls.buildUrlWithDefaults(context, "http://apis.forumhub.example/api/log/post"));
        sb.append("&fid=").append(forumId).append("&sfid=").append(shareFID);
        StringHelper.appendAll(sb, "&tid=", topicId, "&pid=", postId);
        // The new-topic flag is sent as 1 or 0. For example, isNewTopic true with attach_number 2
        // appends &attach=2&new_topic=1.
        sb.append("&attach=").append(attach_number).append("&new_topic=").append(isNewTopic ? "1" : "0");

        // Each of the following parameters is added only when its value is non-empty.
        if (!StringUtils.isEmpty(dynamoImageIds))
            sb.append("&dynamo_image_ids=").append(dynamoImageIds);
        if (!StringUtils.isEmpty(imageFilterIds))
            sb.append("&image_ids=").append(imageFilterIds);
        if (!StringUtils.isEmpty(dynamoVideoIds))
            sb.append("&dynamo_video_ids=").append(dynamoVideoIds);
        if (!StringUtils.isEmpty(videoFilterIds))
            sb.append("&video_ids=").append(videoFilterIds);
        // Only title and author are percent-encoded with Uri.encode. The id lists and author_id
        // are appended exactly as given.
        if (!StringUtils.isEmpty(title)){
            sb.append("&title=").append(Uri.encode(title));
        }
        if (!StringUtils.isEmpty(author)){
            sb.append("&author=").append(Uri.encode(author));
        }
        if (!StringUtils.isEmpty(authorId)){
            sb.append("&author_id=").append(authorId);
        }
        String url = sb.toString();
        ForumOpener.fetchRemote(context, url, null);

    }

}
