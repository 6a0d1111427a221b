/*
 * Parses a URL into topic, post, blog and user ids at construction and later copies them into a
 * LinkTarget with a type code. parseUrl tries six patterns in fixed order and each match
 * overwrites the fields it sets, so the last matching pattern decides the type, while ids from an
 * earlier match that are not overwritten stay. parse then sets the back-to state from whether the
 * target's forum is a stored favorite.
 */
package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.LinkTarget;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TapatalkUrlRegular implements UrlParser {
    private String topicId;
    private String postId;
    private String blogId;
    private String userId;
    private String url;
    enum  Type {Topic, Blog, Forum, User, None};
    private Type type;

    @Override
    public void parse(LinkTarget target) {
        target.setUrl(url);
        target.setOriginalUrl(url);
        target.setRedirect(false);
        target.setType(65536);
        // Later setType calls overwrite earlier ones, so the final code comes from the most
        // specific id present; a Forum match also lands here because its forum number is stored in
        // topicId.
        if(!StringUtils.isEmpty(topicId)) {
            target.setTopicId(topicId);
            target.setType(18);
        }
        if(type == Type.Topic) {
            if(!StringUtils.isEmpty(postId)) {
                target.setPostId(postId);
                target.setType(17);
            }
        } else if(type == Type.Blog) {
            if(!StringUtils.isEmpty(blogId)) {
                target.setBlogId(blogId);
                target.setType(19);
            }
        } else if(type == Type.User) {
            if(!StringUtils.isEmpty(userId)) {
                target.setUserId(userId);
                target.setType(16);
            }
        }

        // 16 when the linked forum is one of the user's favorites, 1 otherwise
        int joinState = 1;
        if(!StringUtils.isEmpty(target.getForumUrl())) {
            TapatalkApp.getInstance();
            TapatalkForum tapatalkForum = ForumRepository.loadForum(StringUtils.normalizeUrl(target.getForumUrl()));
            if (tapatalkForum != null && tapatalkForum.isFavorite()) {
                joinState = 16;
            }
        }
        target.setBackTo(joinState);
    }

    TapatalkUrlRegular(String url) {
        this.url = url;
        this.topicId = "";
        this.postId = "";
        this.blogId = "";
        this.userId = "";
        this.type = Type.None;
        // Any exception while matching is caught, keeping whatever fields were set so far; a null
        // url ends here with all ids empty and type None.
        try {
            parseUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseUrl() {
        Pattern postP = Pattern.compile("(.*/topic/)(\\d+)(-(\\w|-)+)?\\/(\\d+)(-(\\w|-)+)?",Pattern.CASE_INSENSITIVE);
        // Example: ".../topic/123-title/456-reply" gives topicId 123 and postId 456.
        Matcher postM = postP.matcher(this.url);
        if (postM.matches()) {
            this.topicId = postM.group(2);
            this.postId = postM.group(5);
            this.type = Type.Topic;
        }
        Pattern si = Pattern.compile("(.*/topic/)(\\d+)-(\\d+)(.*)",Pattern.CASE_INSENSITIVE);
        Matcher sim = si.matcher(this.url);
        // Here the numbers come the other way round: ".../topic/456-123" gives postId 456 and
        // topicId 123.
        if(sim.matches()) {
            this.topicId = sim.group(3);
            this.postId = sim.group(2);
            this.type = Type.Topic;
        }

        Pattern sb = Pattern.compile("(.*/topic/)(\\w{32})-(\\d+)(.*)",Pattern.CASE_INSENSITIVE);
        Matcher sbm = sb.matcher(this.url);
        if(sbm.matches()) {
            this.topicId = sbm.group(3);
            this.blogId = sbm.group(2);
            this.type = Type.Blog;
        }
        Pattern b = Pattern.compile("(.*/topic/)(\\d+)-(\\w|-)+\\/(\\w{32})-(\\w|-)+",Pattern.CASE_INSENSITIVE);
        Matcher bm = b.matcher(this.url);
        if(bm.matches()) {
            this.topicId = bm.group(2);
            this.blogId = bm.group(4);
            this.type = Type.Blog;
        }

        Pattern f = Pattern.compile("(.*/forum/)(\\d+)(.*)", Pattern.CASE_INSENSITIVE);
        Matcher fm = f.matcher(this.url);
        // Checked after the topic patterns, so a URL containing both /forum/<n> and a topic path
        // ends as Forum, with topicId holding the forum number.
        if(fm.matches()) {
            this.topicId = fm.group(2);
            this.type = Type.Forum;
        }

        Pattern user = Pattern.compile("(.*/user/)(\\d+)(.*)", Pattern.CASE_INSENSITIVE);
        Matcher userm = user.matcher(this.url);
        if(userm.matches()) {
            this.userId = userm.group(2);
            this.type = Type.User;
        }
    }
}
