/*
 * Carries a redirect target: an explicit url, an optional forum and a link target.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.LinkTarget;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.StringUtils;

public class RedirectBean {

    private String url;
    private TapatalkForum forum;
    private LinkTarget linkOpenMode;

    public LinkTarget getLinkOpenMode() {
        return linkOpenMode;
    }

    public void setForum(TapatalkForum forum) {
        this.forum = forum;
    }

    public void setLinkOpenMode(LinkTarget LinkOpenModeBean) {
        this.linkOpenMode = LinkOpenModeBean;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public TapatalkForum getForum() {
        return forum;
    }

    /**
     * Returns the first non-empty of the url, the link target's url and its original url, or the
     * empty string if none. With url null, a link target url of "" and an original url of "x", the
     * result is "x".
     */
    public String getRedirectUrl() {
        if (!StringUtils.isEmpty(url)) {
            return url;
        } else if (linkOpenMode != null){
            if (!StringUtils.isEmpty(linkOpenMode.getUrl())) {
                return linkOpenMode.getUrl();
            } else if (!StringUtils.isEmpty(linkOpenMode.getOriginalUrl())) {
                return linkOpenMode.getOriginalUrl();
            }
        }
        return "";
    }

    @Override
    public String toString() {
        // Prints the forum id, or fixed placeholder text when no forum is set. The cast to Object
        // gives both branches one type.
        return new StringBuilder("RedirectBean{mUrl='").append(url).append('\'').append("mTapatalkForumId=").append(forum != null ? (Object) forum.getId() : "not forum fund").append(", mLinkOpenModeBean=").append(linkOpenMode).append('}').toString();
    }
}
