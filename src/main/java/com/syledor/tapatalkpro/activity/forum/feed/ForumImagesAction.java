/*
 * When the observable is subscribed, requests one page of forum images and passes the response or
 * error to the subscriber's emitter through EmitterCallback.
 */
package com.syledor.tapatalkpro.activity.forum.feed;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import rx.Emitter;
import rx.functions.Action1;

class ForumImagesAction implements Action1 {
    final FeedGalleryParser parser;
    final String forumId;
    final int page;

    ForumImagesAction(FeedGalleryParser parser, String forumId, int page) {
        this.parser = parser;
        this.forumId = forumId;
        this.page = page;
    }

    @Override
    public void call(Object o) {
        // Observable.create passes the subscriber's Emitter as this argument.
        Emitter emitter = (Emitter) o;
        NetworkClient netClient = new NetworkClient(parser.context);
        StringBuilder url = new StringBuilder();
        url.append(BaseUrls.buildUrlWithDefaults(parser.context, "http://apis.forumhub.example/api/forum_images"));
        // The fid and page parameters are appended with a leading ampersand, so they follow
        // whatever query string the base URL builder produced.
        if (!StringUtils.isEmpty(forumId)) {
            url.append("&fid=").append(forumId);
        }
        // The page parameter is added only when StringUtils.isInvalidPage accepts the number.
        if (!StringUtils.isInvalidPage(page)) {
            url.append("&page=").append(page);
        }
        netClient.setTimeout(10L);
        netClient.get(url.toString(), new EmitterCallback(this,emitter));
    }
}
