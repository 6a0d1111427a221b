package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * What the link analysis service says about one link: its kind ("type", e.g. a topic, a page or
 * "tk-self-analyse" when the app is to look at it itself), title, text, author, target and preview.
 */
public class UrlAnalysisBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String originUrl;
    private final String type;
    private String title;
    private String content;
    private String authorName;
    private String targetUrl;
    private String domain;
    private TopicPreviewInfoBean preview;

    public UrlAnalysisBean(String originUrl, String type) {
        this.originUrl = originUrl;
        this.type = type;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public TopicPreviewInfoBean getPreview() {
        return preview;
    }

    public void setPreview(TopicPreviewInfoBean preview) {
        this.preview = preview;
    }
}
