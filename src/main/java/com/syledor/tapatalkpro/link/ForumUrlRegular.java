package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.bean.LinkTarget;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Parses a link into a forum. A link that carries a "location" parameter names the page itself:
 * index (256), forum (257, "fid"), topic (258, "tid", "page", "perpage"), post (259, "tid",
 * "pid"), message (260, "mid"), conversation (261, "cid"), blog (262, "blog_id") or profile (263,
 * "uid", "uname"); its forum is the link's address without the query. Any other link is a page of
 * some forum, found through the redirect service and then looked up by its URL (type 0).
 */
class ForumUrlRegular implements UrlParser {
    private String url;
    private String forumUrl;
    private HashMap<String, String> params = new HashMap<>();

    ForumUrlRegular(String url) {
        this.url = url;
        int query = url.indexOf('?');
        forumUrl = query >= 0 ? url.substring(0, query) : url;
        if (query >= 0) {
            for (String pair : url.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq).toLowerCase(Locale.US), pair.substring(eq + 1));
                }
            }
        }
    }

    @Override
    public void parse(LinkTarget target) {
        target.setUrl(url);
        target.setOriginalUrl(url);
        String location = params.get("location");
        if (StringUtils.isEmpty(location)) {
            target.setRedirect(true);
            target.setType(0);
            return;
        }
        target.setForumUrl(forumUrl);
        switch (location.toLowerCase(Locale.US)) {
            case "index":
                target.setType(256);
                break;
            case "forum":
                target.setSubforumId(params.get("fid"));
                target.setType(257);
                break;
            case "topic":
                target.setSubforumId(params.get("fid"));
                target.setTopicId(params.get("tid"));
                target.setPage(StringUtils.toInt(params.get("page")));
                target.setPerPage(StringUtils.toInt(params.get("perpage")));
                target.setType(258);
                break;
            case "post":
                target.setSubforumId(params.get("fid"));
                target.setTopicId(params.get("tid"));
                target.setPostId(params.get("pid"));
                target.setType(259);
                break;
            case "message":
                target.setMsgId(params.get("mid"));
                target.setType(260);
                break;
            case "conversation":
                target.setConversationId(params.get("cid"));
                target.setType(261);
                break;
            case "blog":
                target.setBlogId(params.get("blog_id"));
                target.setType(262);
                break;
            case "profile":
                target.setUserId(params.get("uid"));
                target.setUserName(params.get("uname"));
                target.setType(263);
                break;
            default:
                target.setType(256);
                break;
        }
    }
}
