/*
 * Builds web links to a subforum, topic or post of the forum described by forumStatus. Each public
 * get...Link method first asks the forum server through get_url_by_id, and UrlResponseHandler
 * turns the reply into a URL with parseUrlFromResponse. An empty answer, or a forum without that
 * call, makes the map step fall back to getForumUrl, getThreadUrl or getPostUrl, which pick a URL
 * pattern by the forum software flags on forumStatus. The chosen URL is finally URL-decoded as
 * UTF-8, keeping the raw string if decoding fails.
 */
package com.syledor.tapatalkpro.link;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class UrlBuilder {
    private Context context;
    /**
     * Package-visible so UrlResponseHandler can pass it back into parseUrlFromResponse.
     */
    ForumStatus forumStatus;

    public String getForumUrl(String fid, String forumName, boolean needURLEncode) {
        String url = forumStatus.getUrl();
        if (!url.endsWith("/")) {
            url += "/";
        }
        if (forumStatus.isIdToRedirect()) {
            url = StringUtils.getRedirectBaseUrl(forumStatus);
            url = url + "?fid=" + fid;
        } else if (forumStatus.isVB3()) {
            url += "forumdisplay.php?f=" + fid;
        } else if (forumStatus.isVB4()) {
            url += "forumdisplay.php?f=" + fid;
        } else if (forumStatus.isXF()) {
            url = url + "index.php?forums/" + forumName + "." + fid + "/";
        } else if (forumStatus.isIP()) {
            String encodeForumName = StringUtils.urlEncode(forumName);
            // Spaces and slashes that come out of encoding as %20 or %2F become hyphens in the
            // forum-name part.
            encodeForumName = encodeForumName.replaceAll("%20", "-");
            encodeForumName = encodeForumName.replaceAll("%2F", "-");
            url = url + "index.php?/forum/" + fid+"-"+ encodeForumName;
        } else if (forumStatus.isSMF1() || forumStatus.isSMF2()) {
            url = url + "index.php?board=" + fid;
        } else if (forumStatus.isBB()) {
            url += "viewforum.php?f=" + fid;
        } else if (forumStatus.isMB()) {
            url += "forumdisplay.php?fid=" + fid;
        } else if (forumStatus.isPBS()) {
            url += "board/" + fid+"/" + forumName;
        } else if (forumStatus.isKN4()) {
            url += "forum/" + fid;
        } else if (forumStatus.isYUKU()) {
            url += "forums/" + fid;
        }

        if(needURLEncode) {
            return StringUtils.urlEncode(url);
        }
        return url;
    }

    /**
     * Returns "" unless the call succeeded with a map whose result flag is true or absent. A url
     * containing "http" anywhere is returned as given; anything else is treated as relative to the
     * scheme, host, explicit port and path of the forum URL.
     */
    String parseUrlFromResponse(ForumStatus forumStatus, EngineResponse response) {
        String result = "";
        if (response.isSuccess() && response.getResponse() != null) {
            HashMap objectHashMap = (HashMap) response.getResponse();
            MapConfigReader reader = new MapConfigReader(objectHashMap);
            if (reader.getBoolean("result", true)) {
                if (reader.getString("url", "").contains("http")) {
                    return reader.getString("url", "");
                }
                URI uri = URI.create(forumStatus.getUrl());
                if (!uri.isAbsolute()) {
                    uri = URI.create(new StringBuilder("http://").append(uri.toString()).toString());
                }
                String baseUrl;
                if (uri.getPort() > 0) {
                    if (uri.toString().startsWith("https")) {
                        baseUrl = new StringBuilder("https://").append(uri.getHost()).append(":").append(uri.getPort()).append(uri.getPath()).toString();
                    } else {
                        baseUrl = new StringBuilder("http://").append(uri.getHost()).append(":").append(uri.getPort()).append(uri.getPath()).toString();
                    }
                } else {
                    String scheme;
                    if (uri.toString().startsWith("https")) {
                        scheme = "https://";
                    } else {
                        scheme = "http://";
                    }
                    baseUrl = new StringBuilder(scheme).append(uri.getHost()).append(uri.getPath()).toString();
                }
                return (new StringBuilder(baseUrl.replace(" ", "%20"))).append(reader.getString("url", "").replaceFirst("\\./", "/")).toString();
            }
        }
        return result;
    }


    /**
     * Same base rule as getForumUrl, but a forum with no matching flag gives "" rather than the
     * bare base. Order matters: the tapatalkForum type check and the "proboards" substring test
     * run only when no earlier flag matched. The isIP branch needs a non-null threadTitle, whose
     * spaces become hyphens.
     */
    public String getThreadUrl(String threadId, String threadTitle, String fid, boolean isAnn) {
        String url = forumStatus.getUrl();
        if (!url.endsWith("/")) {
            url += "/";
        }
        if (forumStatus.isIdToRedirect()) {
            if (forumStatus.getUrl() == null)
                return "";
            url = StringUtils.getRedirectBaseUrl(forumStatus);
            url = url + "?tid=" + threadId;
        } else if (forumStatus.isVB()) {
            if (isAnn)
                url += "announcement.php?a=";
            else
                url += "showthread.php?t=";
            url += threadId;
        } else if (forumStatus.isIP()) {
            url = url + "index.php?/topic/" + threadId + "-" + threadTitle.replace(" ", "-");
        } else if (forumStatus.isPB()) {
            url = url + "viewtopic.php?t=" + threadId;
        } else if (forumStatus.isSMF()) {
            // Example: threadId "42" gives "index.php?topic=42.0" after the base.
            url = url + "index.php?topic=" + threadId + ".0";
        } else if (forumStatus.isXF()) {
            url = url + "index.php?threads/" + threadId + "/";
        } else if (forumStatus.isMB()) {
            url += "showthread.php?tid=" + threadId;
        } else if (forumStatus.isBB()) {
            url = url + "?post_type=topic&p=" + threadId;
        } else if (forumStatus.isKN1() || forumStatus.isKN2()) {
            url = url + "index.php?option=com_kunena&func=view&catid=" + fid + "&id=" + threadId;
        } else if (forumStatus.isKN3()) {
            url = url + "index.php/forum?view=topic&catid=" + fid + "&id=" + threadId + "#" + threadId;
        } else if (forumStatus.tapatalkForum.getType() != null && forumStatus.tapatalkForum.getType().equals("proboards")) {
            url = url + "thread/" + threadId + "/";
        } else if (url.contains("proboards") || forumStatus.isPBS()) {
            url = url + "thread/" + threadId + "/";
        } else if (forumStatus.isYUKU()) {
            url = url + "topic/" + threadId;
        } else {
            return "";
        }
        return url;
    }

    /**
     * Most branches build a prefix that ends where the post id belongs, and postId is appended
     * once at the end. The VB announcement, isIP and proboards branches return a complete URL
     * early, and no matching flag gives "". Example with isPB and postId "7":
     * "viewtopic.php?p=7#p" plus "7" gives "viewtopic.php?p=7#p7".
     */
    public String getPostUrl(String postId, String threadId, String threadTitle, String fid, boolean isAnn){
        String subString = forumStatus.getUrl();
        if(!subString.endsWith("/")){
            subString+="/";
        }
        if(forumStatus.isIdToRedirect()){
            subString = StringUtils.getRedirectBaseUrl(forumStatus) + "?pid=";
        }else if(forumStatus.isVB()){
            if(isAnn){
                // Announcements link by threadId and carry no post id.
                return subString + "announcement.php?a=" + threadId;
            }else{
                subString += "showthread.php?p=";
            }
        }else if(forumStatus.isIP()){
            subString += "index.php?/topic/" + threadId + "-" + threadTitle.replace(" ", "-") + "#entry" + postId;
            return subString;
        }else if(forumStatus.isPB()){
            subString += "viewtopic.php?p="+postId+"#p";
        }else if(forumStatus.isSMF()){
            subString = subString + "index.php?topic=" + threadId + ".msg" + postId + "#msg";
        }else if(forumStatus.isXF()){
            subString += "index.php?posts/";
        }else if(forumStatus.isMB()){
            subString = subString + "showthread.php?pid=" + postId + "#pid";
        }else if(forumStatus.isBB()){
            subString = subString + "?post_type=topic&p=" + threadId + "#post-";
        }else if(forumStatus.isKN1() || forumStatus.isKN2()){
            subString = subString + "index.php?option=com_kunena&func=view&catid=" + fid + "&id=";
        }else if(forumStatus.isKN3()){
            subString = subString + "index.php/forum?view=topic&catid=" + fid + "&id=" + threadId + "#";
        }else if(subString.contains("proboards")||forumStatus.isPBS()){
            return forumStatus.getPrefectUrl() + "post/" + postId + "/thread/" + threadId;
        }else if(forumStatus.isYUKU()){
            // Uses getPrefectUrl as the base instead of the slash-terminated forum URL.
            subString = forumStatus.getPrefectUrl() + "sreply/";
        }else{
            return "";
        }
        subString = subString + postId;
        return subString;
    }

    public UrlBuilder(Context context, ForumStatus forumStatus) {
        this.context = context;
        this.forumStatus = forumStatus;
    }

    /**
     * Each subscription starts its own call. A forum without get-url-by-id support gets a single
     * "" at once, which sends the caller to its local builder; otherwise the engine calls
     * get_url_by_id with [type, id], and UrlResponseHandler emits the parsed URL and completes.
     */
    private Observable<String> fetchUrlById(final String type, final String id) {
        return Observable.create(new Action1<Emitter<String>>() {
                                     @Override
                                     public void call(final Emitter<String> emitter) {
                                         if (!forumStatus.isGetUrlById()) {
                                             emitter.onNext("");
                                             emitter.onCompleted();
                                             return;
                                         }
                                         TapatalkEngine tapatalkEngine = new TapatalkEngine(new UrlResponseHandler(UrlBuilder.this, emitter), forumStatus, context, null);
                                         ArrayList<Object> objects = new ArrayList();
                                         objects.add(type);
                                         objects.add(id);
                                         tapatalkEngine.setCallOptions(2, 2);
                                         tapatalkEngine.call("get_url_by_id", objects);
                                     }
                                 }
                , Emitter.BackpressureMode.BUFFER);
    }

    /**
     * The server is asked with the type "forum" and the subforum id; the local fallback is built
     * without URL encoding because the result is decoded next.
     */
    public Observable<String> getSubforumLink(final Subforum subforum) {
        return fetchUrlById("forum",
                subforum.getSubforumId()).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                String url;
                if(!StringUtils.isEmpty(s)){
                    url = s;
                }else{
                    url = getForumUrl(subforum.getSubforumId(), subforum.getName(),false);
                }
                StringBuffer temp=new StringBuffer();
                try {
                    // URLDecoder turns %xx escapes into characters and "+" into a space, so
                    // "a%20b" becomes "a b"; a malformed escape throws, and the undecoded url is
                    // kept.
                    temp.append(URLDecoder.decode(url,"utf-8"));
                } catch (Exception e) {
                    temp.append(url);
                }
                return temp.toString();
            }
        });
    }


    public Observable<String> getTopicLink(final Topic topic) {
        // Same flow as getSubforumLink with the type "topic" and the topic id, falling back to
        // getThreadUrl.
        return fetchUrlById("topic",topic.getId()).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                String url;
                if(!StringUtils.isEmpty(s)){
                    url = s;
                }else{
                    url = getThreadUrl(topic.getId(), topic.getTitle(), topic.getForumId(), topic.isAnn());
                }
                StringBuffer temp=new StringBuffer();
                try {
                    temp.append(URLDecoder.decode(url,"utf-8"));
                } catch (Exception e) {
                    temp.append(url);
                }
                return temp.toString();
            }
        });
    }

    public Observable<String> getPostLink(final Topic topic,final String postId) {
        // Asks the server by post id only; the topic is used only by the getPostUrl fallback.
        return fetchUrlById("post", postId).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                String url;
                if(!StringUtils.isEmpty(s)){
                    url = s;
                }else{
                    url = getPostUrl(postId,topic.getId(), topic.getTitle(), topic.getForumId(), topic.isAnn());
                }
                StringBuffer temp=new StringBuffer();
                try {
                    temp.append(URLDecoder.decode(url,"utf-8"));
                } catch (Exception e) {
                    temp.append(url);
                }
                return temp.toString();
            }
        });
    }
}
