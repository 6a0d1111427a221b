package com.syledor.tapatalkpro.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One post of a thread with the moderation rights the signed-in user has on it. The fields are
 * public, as the moderation dialogs read them directly.
 */
public class PostData implements ImageHolder {

    public String postId;
    /** The author's forum user id, which the author's profile opens with. */
    public String authorId;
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
    /** The post's attachments, shown under its text. */
    public ArrayList<Attachment> attachments = new ArrayList<>();
    private final ArrayList<ImageBean> imageBeansFinished = new ArrayList<>();

    public String getPostId() {
        return postId;
    }

    public String getRealName() {
        return realName;
    }

    public String getPostContent() {
        return postContent;
    }

    /** A thread's post has no links waiting for a preview. */
    @Override
    public List<String> getNeedParsingLinkList() {
        return null;
    }

    @Override
    public List<ImageBean> getImageBeansFinished() {
        return imageBeansFinished;
    }

    @Override
    public void addImageBeanToFinished(ImageBean imageBean) {
        imageBeansFinished.add(imageBean);
    }
}
