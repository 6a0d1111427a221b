/*
 * Shows a thread's posts as cards and runs the actions on them. setPosts and addPosts fill the
 * adapter's own list. onBindViewHolder builds each card: shownContent turns the BBCode into text
 * with indented quotes, images go to ImageAttachmentView, and other files go to fileEntry. Like
 * and thank are sent through PostActionHelper, and the card is updated at once without waiting for
 * an answer. deletePosts sends the request through PostModerationApi and drops the posts from the
 * list on the main thread, but only once the result is true.
 */
package com.syledor.tapatalkpro.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.api.PostActionHelper;
import com.syledor.tapatalkpro.b.rxengine.PostModerationApi;
import com.syledor.tapatalkpro.bean.Attachment;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.ui.IndentQuoteSpan;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tools.image.imagedownload.ImageAttachmentView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The posts of a thread, one card each (author, text, attachments, and like / thank where the post
 * allows, and quote). Tapping the author opens their forum profile; long-pressing a post hands it to
 * the listener, which offers the moderation actions, and Quote hands it to the quote listener. Posts
 * can be deleted several at once.
 */
public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.PostViewHolder> {

    /**
     * The lazy group stops at the first closing tag, so in "[quote][quote]a[/quote]b[/quote]" it
     * captures "[quote]a", and "b[/quote]" is treated as ordinary text after the quote. DOTALL
     * lets a quote span lines, and the attribute part also accepts tags like [QUOTE=name].
     */
    private static final Pattern QUOTE = Pattern.compile("\\[quote[^\\]]*\\](.*?)\\[/quote\\]",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Told when a post is long-pressed.
     */
    public interface PostLongClickListener {
        void onPostLongClick(PostData post, int position);
    }

    /**
     * Told when a post's Quote is tapped.
     */
    public interface PostQuoteListener {
        void onPostQuote(PostData post);
    }

    private final Activity activity;
    private final ForumStatus forumStatus;
    private final ArrayList<PostData> posts = new ArrayList<>();
    private PostLongClickListener longClickListener;
    private PostQuoteListener quoteListener;
    private final PostActionHelper postActionHelper;

    public PostListAdapter(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        this.postActionHelper = new PostActionHelper(activity, forumStatus);
    }

    public void setLongClickListener(PostLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setQuoteListener(PostQuoteListener quoteListener) {
        this.quoteListener = quoteListener;
    }

    /**
     * Returns the live list, not a copy; a caller that changes it must notify the adapter itself.
     */
    public ArrayList<PostData> getPosts() {
        return posts;
    }

    public void setPosts(List<PostData> list) {
        // The entries are copied, so later changes to the caller's list do not reach the adapter.
        posts.clear();
        posts.addAll(list);
        notifyDataSetChanged();
    }

    public void addPosts(List<PostData> list) {
        int start = posts.size();
        posts.addAll(list);
        // The range starts at the old size: with 10 posts, adding 5 inserts positions 10 to 14.
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Deletes the posts with the reason (mode 2 hard, 1 soft) and takes them off the list once the
     * forum has taken the request.
     */
    public void deletePosts(String reason, int mode, final ArrayList<PostData> list) {
        // observeOn moves the result to the main thread, because the handlers below show toasts
        // and change the list that RecyclerView reads.
        new PostModerationApi(forumStatus, activity).deletePosts(mode, reason, list)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(Boolean deleted) {
                        // Only a true result removes the posts. A false result leaves the list as
                        // it is and shows nothing; an error shows only its message.
                        if (deleted) {
                            posts.removeAll(list);
                            notifyDataSetChanged();
                            Toast.makeText(activity, R.string.delete_post_successful_msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Deletes the posts with no reason given: the plain confirm dialog of forums without delete
     * reasons.
     */
    public void clearPosts(String reason, int mode, ArrayList<PostData> list) {
        // An empty reason reaches deletePosts as null rather than as an empty string.
        deletePosts(reason.length() == 0 ? null : reason, mode, list);
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostViewHolder(LayoutInflater.from(activity).inflate(R.layout.thread_post_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, int position) {
        // Every listener is set again on each bind, so a recycled holder always acts on the post
        // it now shows.
        final PostData post = posts.get(position);
        holder.author.setText(post.authorName);
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OpenForumProfileBuilder(activity, forumStatus.getId()).setUserId(post.authorId)
                        .setUserName(post.realName).launch();
            }
        });
        holder.content.setText(shownContent(post, holder.content));
        // A recycled holder still holds the previous post's attachment views, so they are cleared
        // before this post's views are added.
        holder.attachments.removeAllViews();
        // The post's finished-image list is emptied before new image views are made for it on this
        // bind.
        post.getImageBeansFinished().clear();
        for (Attachment attachment : post.attachments) {
            // The equals check also handles a null content type, and anything that is not exactly
            // "image" becomes a file entry.
            if (!"image".equals(attachment.getContent_type())) {
                holder.attachments.addView(fileEntry(attachment, holder.attachments));
                continue;
            }
            ImageAttachmentView view = new ImageAttachmentView(forumStatus, post, attachment.getUrl(), activity, attachment);
            holder.attachments.addView(view);
            view.display();
        }
        holder.attachments.setVisibility(post.attachments.isEmpty() ? View.GONE : View.VISIBLE);
        holder.quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quoteListener != null) {
                    quoteListener.onPostQuote(post);
                }
            }
        });
        // The forum gives no answer to like / thank, so the row shows the new state at once.
        holder.like.setVisibility(post.canLike ? View.VISIBLE : View.GONE);
        holder.like.setText(activity.getString(post.isLiked ? R.string.QuickAction_unLike : R.string.QuickAction_Like)
                + " (" + post.likeCount + ")");
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post.isLiked) {
                    postActionHelper.unlikePost(post.postId);
                } else {
                    postActionHelper.likePost(post.postId);
                }
                post.isLiked = !post.isLiked;
                // Example: 3 likes and not yet liked; a tap sends like, sets isLiked, raises the
                // count to 4 and rebinds the row as "Unlike (4)".
                post.likeCount += post.isLiked ? 1 : -1;
                // Uses the holder's current position, since posts may have been inserted or
                // removed since this row was bound.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.thank.setVisibility(post.canThank ? View.VISIBLE : View.GONE);
        holder.thank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postActionHelper.thankPost(post.postId);
                // Thanks only go one way: clearing canThank hides the button when the row rebinds.
                post.canThank = false;
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener == null) {
                    // Returning false leaves the long press unhandled when nobody listens.
                    return false;
                }
                longClickListener.onPostLongClick(post, holder.getAdapterPosition());
                return true;
            }
        });
    }

    /**
     * The post's BBCode as shown: each [quote] an indented quote paragraph, and the text around
     * it as BBcodeUtil splits it (other tags dropped, an image by its address), one item a line.
     */
    private CharSequence shownContent(PostData post, TextView view) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        Matcher quote = QUOTE.matcher(post.postContent);
        // start marks where the text after the last matched quote begins.
        int start = 0;
        while (quote.find()) {
            appendItems(text, post, post.postContent.substring(start, quote.start()));
            // When text is not empty, appendItems first adds a '\n' before the quote's first item,
            // so the span begins one character further on. Example: "Hi" (length 2) then quote
            // item "a" gives "Hi\na", from 3, span 3 to 4.
            int from = text.length() == 0 ? 0 : text.length() + 1;
            appendItems(text, post, quote.group(1));
            // A quote that gives no items adds nothing, so text.length() stays below from and no
            // span is set.
            if (text.length() > from) {
                text.setSpan(new IndentQuoteSpan(ContextCompat.getColor(activity, R.color.text_gray_9c), view,
                        text.subSequence(from, text.length())), from, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = quote.end();
        }
        // Adds the text after the last quote, or the whole post when it holds no quote.
        appendItems(text, post, post.postContent.substring(start));
        return text;
    }

    private void appendItems(SpannableStringBuilder text, PostData post, String bbcode) {
        for (Object item : new BBcodeUtil().process(bbcode, forumStatus, true, true, false, 0, post, false)) {
            // A newline is added only between items, so the text never begins with a blank line.
            if (text.length() > 0) {
                text.append('\n');
            }
            // Each item is shown either as an ImageItem's url or as its string.
            text.append(item instanceof BBcodeUtil.ImageItem ? ((BBcodeUtil.ImageItem) item).url : (String) item);
        }
    }

    /** An attachment that is no image (a pdf...): its name and size in the attachment entry; a tap opens its address. */
    private View fileEntry(final Attachment attachment, ViewGroup parent) {
        View entry = LayoutInflater.from(activity).inflate(R.layout.attachment_inline_layout, parent, false);
        androidx.core.app.AppHelpers.setFileIcon((ImageView) entry.findViewById(R.id.logo), attachment.getFileName());
        ((TextView) entry.findViewById(R.id.attachment_name)).setText(attachment.getFileName());
        ((TextView) entry.findViewById(R.id.attachment_size)).setText(StringUtils.formatFileSize(String.valueOf(attachment.getFilesize())));
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The attachment's url is opened with ACTION_VIEW, so any app that handles that
                // address shows it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(attachment.getUrl())));
            }
        });
        return entry;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Looks up the card's views once per inflated row, so binding never searches the layout again.
     */
    static class PostViewHolder extends RecyclerView.ViewHolder {
        final TextView author;
        final TextView content;
        final TextView like;
        final TextView thank;
        final TextView quote;
        final LinearLayout attachments;

        PostViewHolder(View itemView) {
            super(itemView);
            author = itemView.findViewById(R.id.username);
            content = itemView.findViewById(R.id.content);
            like = itemView.findViewById(R.id.post_like);
            thank = itemView.findViewById(R.id.post_thank);
            quote = itemView.findViewById(R.id.post_quote);
            attachments = itemView.findViewById(R.id.post_attachments);
        }
    }
}
