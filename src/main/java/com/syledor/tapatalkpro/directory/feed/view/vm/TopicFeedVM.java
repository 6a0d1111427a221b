/*
 * Wraps a topic parsed from JSON into a feed row, choosing a thumbnail, a formatted time and an
 * HTML-rendered title. create hands parsing to AppHelpers.createTopic and builds nothing when that
 * yields no topic.
 */
package com.syledor.tapatalkpro.directory.feed.view.vm;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.StringUtils;

import org.json.JSONObject;

public class TopicFeedVM {
    public Topic topic;
    public BlogListItem blogItem;
    public String title;
    public String forumName;
    public String thumbUrl;
    public int timeStamp;
    public String timeText;
    public Spanned spannedTitle;
    public boolean enabled = true;

    public static TopicFeedVM create(Context context, boolean isSubscription, JSONObject jsonObject) {
        final Topic topic = AppHelpers.createTopic(context, jsonObject);
        if (topic == null) return null;
        final TopicFeedVM vm = new TopicFeedVM();
        vm.topic = topic;
        vm.title = vm.topic.getTitle();
        vm.forumName = vm.topic.getTapatalkForumName();
        // The thumbnail is the preview thumb if set, otherwise the preview original. The topic
        // image URL is used only when there is no preview at all, so a preview with both URLs
        // empty leaves thumbUrl null.
        if (vm.topic.getPreview() != null) {
            if (StringUtils.isNotEmpty(vm.topic.getPreview().getThumbUrl())) {
                vm.thumbUrl = vm.topic.getPreview().getThumbUrl();
            } else if (StringUtils.isNotEmpty(vm.topic.getPreview().getOriginUrl())) {
                vm.thumbUrl = vm.topic.getPreview().getOriginUrl();
            }
        } else if (StringUtils.isNotEmpty(vm.topic.getTopicImgUrl())) {
            vm.thumbUrl = vm.topic.getTopicImgUrl();
        }
        vm.timeStamp = vm.topic.getTimeStamp();
        // A zero timestamp leaves timeText null. Subscriptions show a relative time, and other
        // feeds an absolute date and time.
        if (vm.topic.getTimeStamp() != 0) {
            vm.timeText = isSubscription
                    ? AppHelpers.formatRelativeTime(context, vm.timeStamp)
                    : AppHelpers.formatDateTime(context, vm.timeStamp);
        }
        // The title is parsed as HTML into spannedTitle, while title keeps the unparsed string.
        vm.spannedTitle = Html.fromHtml(vm.title);
        return vm;
    }
}
