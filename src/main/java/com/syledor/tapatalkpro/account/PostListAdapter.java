package com.syledor.tapatalkpro.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.api.PostActionHelper;
import com.syledor.tapatalkpro.b.rxengine.PostModerationApi;
import com.syledor.tapatalkpro.bean.Attachment;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tools.image.imagedownload.ImageAttachmentView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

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

    public ArrayList<PostData> getPosts() {
        return posts;
    }

    public void setPosts(List<PostData> list) {
        posts.clear();
        posts.addAll(list);
        notifyDataSetChanged();
    }

    public void addPosts(List<PostData> list) {
        int start = posts.size();
        posts.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Deletes the posts with the reason (mode 2 hard, 1 soft) and takes them off the list once the
     * forum has taken the request.
     */
    public void deletePosts(String reason, int mode, final ArrayList<PostData> list) {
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
        deletePosts(reason.length() == 0 ? null : reason, mode, list);
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostViewHolder(LayoutInflater.from(activity).inflate(R.layout.thread_post_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, int position) {
        final PostData post = posts.get(position);
        holder.author.setText(post.authorName);
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OpenForumProfileBuilder(activity, forumStatus.getId()).setUserId(post.authorId)
                        .setUserName(post.realName).launch();
            }
        });
        holder.content.setText(post.postContent);
        holder.attachments.removeAllViews();
        post.getImageBeansFinished().clear();
        for (Attachment attachment : post.attachments) {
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
                post.likeCount += post.isLiked ? 1 : -1;
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.thank.setVisibility(post.canThank ? View.VISIBLE : View.GONE);
        holder.thank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postActionHelper.thankPost(post.postId);
                post.canThank = false;
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener == null) {
                    return false;
                }
                longClickListener.onPostLongClick(post, holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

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
