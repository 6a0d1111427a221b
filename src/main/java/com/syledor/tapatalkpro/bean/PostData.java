package com.syledor.tapatalkpro.bean;

/**
 * One post of a thread with the moderation rights the signed-in user has on it. The fields are
 * public, as the moderation dialogs read them directly.
 */
public class PostData {

    public String postId;
    public String authorName;
    /** The author's login name, which a ban is applied to. */
    public String realName;
    public String postContent;

    public boolean canEdit;
    public boolean canDelete;
    public boolean isDeleted;
    public boolean canApprove;
    public boolean isApprove;
    public boolean canBan;
    public boolean isBan;
    public boolean canMove;
    /** What the signed-in user may do with the post: like / unlike it, thank it once. */
    public boolean canLike;
    public boolean isLiked;
    public int likeCount;
    public boolean canThank;

    public String getPostId() {
        return postId;
    }

    public String getRealName() {
        return realName;
    }

    public String getPostContent() {
        return postContent;
    }
}
