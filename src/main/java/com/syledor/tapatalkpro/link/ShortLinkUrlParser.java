package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.bean.LinkTarget;

/**
 * A short link of the link service. It names nothing itself, so the forum and the page it stands
 * for are found through the redirect service, and the page is then looked up by its URL (type 0).
 */
class ShortLinkUrlParser implements UrlParser {
    private String url;

    ShortLinkUrlParser(String url) {
        this.url = url;
    }

    @Override
    public void parse(LinkTarget target) {
        target.setUrl(url);
        target.setOriginalUrl(url);
        target.setRedirect(true);
        target.setType(0);
    }
}
