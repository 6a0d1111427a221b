/*
 * Builds text/plain share intents for forum invitations, blog entries, subforums and topics, and
 * extracts forum, topic, post, conversation and private-message ids from forum URLs. Each share
 * method fills an ACTION_SEND intent and starts it through a chooser. The invitation, subforum and
 * topic choosers also offer an ACTION_VIEW intent for the shared URL as an extra initial choice.
 * shareSubforum gets its URL asynchronously from UrlBuilder, so its context must be a
 * BaseActivity. parseUrlParams is independent of the share methods and keeps no state.
 */
package com.syledor.tapatalkpro.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.b.logging.LoginStatusChecker;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Share helper class to handle all the share stuff
 *
 */
public class ShareHelper {

    /**
     * Opens a chooser for an invitation whose subject names the current user and the forum and
     * whose body carries the forum URL. It then marks the invitation as sent in preferences and
     * posts a share_to_contacts event. The preference key is already_share_contacts followed by
     * the forum id, so each forum has its own flag.
     */
    public static void shareToContacts(Context context, ForumStatus forumStatus) {
        String forumName = forumStatus.tapatalkForum.getName();
        String forumUrl = forumStatus.tapatalkForum.getUrl();
        if(!forumUrl.startsWith("http://") && !forumUrl.startsWith("https://")){
            forumUrl = "http://" + forumUrl;
        }
        String lineSeparator = System.getProperty("line.separator", "\n");
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String subjectString = forumStatus.getCurrentUserName() + " invites you to join " + forumName;
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
        String titleAndContent = new StringBuilder().append("Click the following link to join ").append(forumName)
                .append(":").append(lineSeparator).append(lineSeparator).append(forumUrl).toString();
        emailIntent.putExtra(Intent.EXTRA_TEXT, titleAndContent);
        Uri uri = Uri.parse(forumUrl);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        Intent chooseIntent = Intent.createChooser(emailIntent, context.getString(R.string.share));
        // EXTRA_INITIAL_INTENTS lists the view intent ahead of the send targets, so the same
        // chooser can also open the URL directly.
        chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {viewIntent});
        context.startActivity(chooseIntent);
        String forumId = forumStatus.getForumId();
        // apply() writes in the background; the flag is set right after the chooser starts,
        // whether or not a target is then picked.
        PreferenceUtil.getPrefs(context).edit().putBoolean("already_share_contacts" + forumId, true).apply();
        int currentUserId = forumStatus.getId();
        EventMessage eventMessage = new EventMessage("share_to_contacts");
        eventMessage.getData().put("forumid", currentUserId);
        ForumUtils.postEvent(eventMessage);
    }

    /**
     * Classifies a URL by trying pattern groups in a fixed order: private message (pm),
     * conversation (cid), post (pid), topic (tid), forum (fid), then slug-style topic ids (tid).
     * The first group that matches returns a map with that single key. Within a group, patterns
     * are tried in order, and when one matches several times the last match wins. If nothing
     * matches, the query pairs are copied instead, which gives an empty map for a URL without ? or
     * &. The url must not be null, as the matchers read it directly.
     */
    public static HashMap<String, String> parseUrlParams(String url) {
        HashMap<String, String> param = new HashMap<>();
        // Index 0 takes the id from group 2 (after pmid=), and index 1 takes it from group 3
        // (after p= following i=pm&mode=view).
        String[] pmRegxs = {
                "(private\\.php\\?|\\/).*?\\&pmid=(\\d+)",
               "(ucp\\.php\\?|\\/).*?(i=pm\\&mode=view).*?\\&p=(\\d+)"};
        // Both patterns capture the number after a dot just before a slash; for example,
        // /conversations/hello.15/ gives cid 15, read from group 1 for index 0 and group 2 for
        // index 1.
        String[] csRegxs = {
                "\\/conversations\\/.*?\\.(\\d+)\\/"
                , "(index\\.php\\?|\\/).*?conversations\\/.*?\\.(\\d+)\\/"
        };
        // Post patterns are checked before topic patterns, so a URL that carries both counts as a
        // post. For showthread.php?t=5&p=77, pattern 0 matches &p=77, and the result is {pid=77}
        // without looking at t=5.
        String[] postRegxs = {"(\\?|&|;)(p|pid)=(\\d+)(\\W|$)",
                "\\W(p|(\\w|-)+-p|post|posts|msg)(-|_|\\/)?(\\d+)(\\W|$)",
                "__p__(\\d+)(\\W|$)"
        };
        // For viewtopic.php?t=42, no pm, conversation or post pattern matches, so topic pattern 0
        // matches ?t=42 and yields {tid=42}. Index 6 captures \w+, so its tid may contain letters.
        String[] topicRegxs = {
                "(\\?|&|;)(t|tid|topic|threadid)=(\\d+)(\\W|$)",
                "[\\/&\\?#](t|(\\w|-)+-t_|topic|article)-?(\\d+)([^\\w-]|$)",
                "showthread\\.php(\\?|\\/)(\\d+)(\\W|$)", "(index\\.php\\?|\\/)threads\\/(.+\\.)?(\\d+)",
                "(index\\.php)[?/]topic,?(\\d+)", "(archive\\/.*?\\/)t-(\\d+)"
                , "(\\w+\\/)(forum\\/thread\\/)(\\w+)(\\/|$)"};
        // index 5 is filled in below, depending on the url's host
        String[] fidRegxs = {"(\\?|&|;)(f|fid|board)=(\\d+)(\\W|$)",
                "\\W(f|forum)-?(\\d+)(\\W|$)",
                "\\/forum\\/(\\d+)-(\\w|-)+(\\W|$)",
                "forumdisplay\\.php(\\?|\\/)(\\d+)(\\W|$)",
                "(index\\.php\\?|\\/)forums\\/.+\\.(\\d+)",
                null,
                "(f|fid|board)(=|,)(\\d+)(\\W|$)"
        };
        // These slug-style ids are tried only after every forum pattern has failed.
        String[] tIdRegxs = {"(\\?|\\/)(\\w|-)+-t(\\d+)(\\.|\\/|\\?|#|$|-)",
                "(\\?|\\/)(\\d+)-(\\w|-)+(\\.|\\?|\\/$|$|#)",
                "(\\?|\\/)(\\d+)-(\\w|-)+(\\.|\\/|$)",
                "(\\?|\\/)(\\w|-)+-(\\d+)\\/(\\w|-)+-(\\d+)(\\.|\\/|$)",
                "(\\?|\\/)(\\w|-)+-(\\d+)(\\.|\\/|$)",
                "\\/forum\\/.+?\\.(\\d+)(\\/|$)"
                , "(index\\.php\\?|\\/)(\\w|-)+\\.(\\d+)"};
        String p = "";
        Matcher m;
        String forumId = null;
        String topicId = null;
        String postId = null;
        String callbackRegx = null;
        // Used for forum pattern 5 when the host is unknown; it needs index.php? or a slash before
        // a slug, a dot and the number.
        String hostFreeRegx = "(index\\.php\\?|\\/)(\\w|-)+\\.(\\d+)";
        try {
            // If the URL cannot be parsed as a URI or has no host, pattern 5 falls back to a form
            // that does not include the host.
            StringUtils.ensureInit();
            String host = URI.create(url).getHost();
            // With a host, pattern 5 requires the host followed by /?index.php?, /forum/ or /,
            // then a slug, a dot and the number captured as group 3.
            String forumUrlPrefix = host
                    + "(\\/\\?index\\.php\\?|\\/forum\\/|\\/)(\\w|-)+\\.(\\d+)";
            fidRegxs[5] = host != null ? forumUrlPrefix : hostFreeRegx;
        } catch (Exception e) {
            fidRegxs[5] = hostFreeRegx;
        }
        boolean  isFound ;
        // Pattern groups are tried in priority order; the first group with a match decides the result.
        String[] regxGroups;
        for (int i = 0; i < pmRegxs.length; i++) {
            p = pmRegxs[i];
            m = Pattern.compile(p, Pattern.CASE_INSENSITIVE).matcher(url);
            isFound = false;
            // Each match overwrites the id and the same map key, so for ?pmid=... repeated, the
            // last occurrence in the URL is kept.
            while (m.find()) {
                postId = (i == 0 ? m.group(2) : m.group(3));
                param.put("pm", postId);
                isFound = true;
            }
            if (isFound) {
                return param;
            }
        }
        for (int i = 0; i < csRegxs.length; i++) {
            p = csRegxs[i];
            m = Pattern.compile(p, Pattern.CASE_INSENSITIVE).matcher(url);
            isFound = false;
            while (m.find()) {
                postId = (i == 0 ? m.group(1) : m.group(2));
                param.put("cid", postId);
                isFound = true;
            }
            if (isFound) {
                return param;
            }
        }

        for (int i = 0; i < postRegxs.length; i++) {
            p = postRegxs[i];
            m = Pattern.compile(p, Pattern.CASE_INSENSITIVE).matcher(url);
            isFound = false;
            while (m.find()) {
                if (i == 0) {
                    postId = m.group(3);
                    param.put("pid", postId);
                } else if (i == 1) {
                    postId = m.group(4);
                    param.put("pid", postId);
                } else {
                    postId = m.group(1);
                    param.put("pid", postId);
                }
                isFound = true;
            }
            if (isFound) {
                return param;
            }
        }

        for (int i = 0; i < topicRegxs.length; i++) {
            p = topicRegxs[i];
            m = Pattern.compile(p, Pattern.CASE_INSENSITIVE).matcher(url);
            isFound = false;
            while (m.find()) {
                // Indexes 0, 1, 3 and 6 capture the id in group 3, and indexes 2, 4 and 5 capture
                // it in group 2.
                if (i == 0 || i == 1 || i == 6) {
                    topicId = m.group(3);
                } else if (i == 4) {
                    topicId = m.group(2);
                } else if (i == 3) {
                    topicId = m.group(3);
                } else {
                    topicId = m.group(2);
                }
                isFound = true;
            }
            if (isFound) {
                param.put("tid", topicId);
                return param;
            }
        }
        regxGroups = fidRegxs;
        for (int i = 0; i < regxGroups.length; i++) {
            p = regxGroups[i];
            m = Pattern.compile(p, Pattern.CASE_INSENSITIVE).matcher(url);
            isFound = false;
            while (m.find()) {
                // Indexes 0, 5 and 6 hold the id in group 3, index 2 holds it in group 1, and
                // indexes 1, 3 and 4 hold it in group 2.
                if (i == 0 || i == 5 || i == 6) {
                    forumId = m.group(3);
                } else if (i == 2) {
                    forumId = m.group(1);
                } else if (i == 3) {
                    forumId = m.group(2);
                    param.put("fid", forumId);//just return reg directly
                    return param;
                } else {
                    forumId = m.group(2);
                }
                isFound = true;
            }
            if (isFound) {
                param.put("fid", forumId);
                return param;
            }

        }
        regxGroups = tIdRegxs;
        for (int i = 0; i < regxGroups.length; i++) {
            p = regxGroups[i];
            m = Pattern.compile(p, Pattern.CASE_INSENSITIVE).matcher(url);
            isFound = false;
            while (m.find()) {
                // Index 3 has two numbers, and the second is taken; for example, a path
                // /name-12/title-34 yields tid 34 from group 5. Indexes 1 and 2 take the leading
                // number, index 5 takes the number after the dot, and the rest use group 3.
                if (i == 6 || i == 4) {
                    topicId = m.group(3);
                } else if (i == 3) {
                    topicId = m.group(5);
                } else if (i == 2 || i == 1) {
                    topicId = m.group(2);
                } else if (i == 5) {
                    topicId = m.group(1);
                } else {
                    topicId = m.group(3);
                }
                isFound = true;
            }
            if (isFound) {
                param.put("tid", topicId);
                return param;
            }
        }
        // As a last resort, each ?key= or &key= pair is copied, with the value running to the next
        // & or ?. For profile.php?u=9&x=1, no earlier pattern matches and the result is {uid=9,
        // x=1}; a key that appears twice keeps its last value.
        callbackRegx = "([?|&])(.+?)=([^&?]*)";
        m = Pattern.compile(callbackRegx).matcher(url);
        while (m.find()) {
            String key = m.group(2);

            if ("u".equals(key)) {
                key = "uid";
            } else if ("mid".equals(key)) {
                key = "pm";
            }
            param.put(key, m.group(3));
        }
        return param;
    }

    /**
     * Shares a blog entry with its title as the subject. With isNeedShortlink, the body is the
     * entry's own shared link, or currentForumURL plus ?p= and the blog id when it has none.
     * Otherwise, the link is URL-encoded, tagged with share_tid, share_fid and share_type=b, and
     * appended to a fixed redirect prefix. Either way, the body ends with CRLF and the title.
     */
    public static void shareBlog(Context context, BlogListItem item, String forumId, String currentForumURL, boolean isNeedShortlink) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String titleString = item.getBlogTitle();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, titleString);
        String content = null;
        if (isNeedShortlink) {
            String sharedLink;
            if (StringUtils.isEmpty(item.getSharedLink())) {
                // Adds a slash only when it is missing, so a base ending in blog and one ending in
                // blog/ both give blog/?p= followed by the id.
                String ending = !currentForumURL.endsWith("/") ? "/?p=" : "?p=";
                sharedLink = new StringBuilder(currentForumURL).append(ending).append(item.getBlogId()).toString();
                sharedLink = sharedLink.trim();
            } else {
                sharedLink = item.getSharedLink();
            }
            content = new StringBuilder()
                    .append(sharedLink)
                    .append("\r\n")
                    .append(item.getBlogTitle()).toString();

        } else {
            String sharedLink;

            if (!StringUtils.isEmpty(item.getSharedLink())) {
                // Only the link itself is encoded; the share_ parameters stay raw, so they become
                // parameters of the redirect URL rather than of the encoded link.
                sharedLink = urlEncode(item.getSharedLink()) + "&share_tid=" + item.getBlogId() + "&share_fid=" + forumId + "&share_type=b";
            } else {
                StringBuilder link = new StringBuilder();
                // A non-empty CMS URL replaces the forum URL as the base for this link only, since
                // currentForumURL is a local parameter.
                String tempLink = item.getCmsUrl();
                if(!StringUtils.isEmpty(tempLink)){
                    currentForumURL = tempLink;
                }
                sharedLink = new StringBuilder(currentForumURL)
                        .append(currentForumURL.endsWith("/") ? "" : "/").append("?p=")
                        .append(item.getBlogId()).toString();
                sharedLink = link.append(urlEncode(sharedLink)).append("&share_tid=" + item.getBlogId() + "&share_fid=" + forumId).append("&share_type=b").toString();
                sharedLink = sharedLink.trim();
            }
            content = new StringBuilder()
                    .append("https://r.forumshare.example/shareLink?url=")
                    .append(sharedLink)
                    .append("\r\n")
                    .append(item.getBlogTitle()).toString();
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));

    }

    /**
     * Form-encodes the string as UTF-8, with spaces becoming +, and also escapes dots as %2E,
     * which URLEncoder leaves as they are. For example, a.b/c becomes a%2Eb%2Fc. On
     * UnsupportedEncodingException, the stack trace is printed and the result stays empty.
     */
    public static String urlEncode(String url) {
        String outPutH = "";
        try {
            outPutH = URLEncoder.encode(url, "UTF-8");
            outPutH = outPutH.replace(".", "%2E");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return outPutH;
    }
    /**
     * Builds the subforum link through UrlBuilder on an IO thread, delivers it on the main thread
     * and binds the subscription to the activity lifecycle. Because of the cast, the context must
     * be a BaseActivity, or a ClassCastException is thrown.
     */
    public static void shareSubforum(Context context, ForumStatus forumStatus, Subforum subforum) {
        new UrlBuilder(context, forumStatus).getSubforumLink(subforum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((BaseActivity) context).bindToLifecycle())
                .subscribe(new  Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object curUrl) {
                        // The subscriber is raw, so the link arrives as an Object and is cast back
                        // to String.
                        String shareUrl = (String) curUrl;
                        Intent emailIntent = new Intent();
                        emailIntent.setAction(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, shareUrl.toString());
                        Uri uri = Uri.parse(shareUrl);
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                        Intent chooseIntent = Intent.createChooser(emailIntent, context.getString(R.string.share));
                        chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{viewIntent});
                        context.startActivity(chooseIntent);
                    }
                });
    }


    /**
     * Logs the forum status through LoginStatusChecker, then shares the topic with its title as
     * the subject. The body is shareUrl followed by the post content, or by the title again when
     * postData is null. shareUrl is also parsed for the view intent offered first in the chooser.
     */
    public static void shareTopic(Context context, ForumStatus forumStatus, String shareUrl, Topic topic, PostData postData) {
        LoginStatusChecker loginStatusChecker = new LoginStatusChecker(context);
        loginStatusChecker.logForumStatus(forumStatus);
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String titleString = topic.getTitle();
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, titleString);
        String content = postData != null ? new StringBuilder().append(shareUrl).append("\r\n\n").append(postData.getPostContent()).toString()
                : new StringBuilder().append(shareUrl).append("\r\n\n").append(topic.getTitle()).toString();

        emailIntent.putExtra(Intent.EXTRA_TEXT, content);
        Uri uri = Uri.parse(shareUrl);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        Intent chooseIntent = Intent.createChooser(emailIntent, context.getString(R.string.share));
        chooseIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{viewIntent});
        context.startActivity(chooseIntent);
    }
}
