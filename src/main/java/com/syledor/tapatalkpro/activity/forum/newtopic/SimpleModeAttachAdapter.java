/*
 * Keeps an ordered list of attachments for a post being written and shows each one as an image
 * tile or a file row, followed by a single trailing add-more tile. A caller adds an item by uri
 * with its own integer id. It then moves the item through upload states with updateProgress,
 * updateStatus, updateShareUrl and completeUpload, each of which finds the item by that id. View
 * holders report taps to onCardAction by adapter position, which turns them into AttachListener
 * calls. Picture and file taps also record selectedPosition, which takeSelected and
 * setSelectedDone later act on. getAllShareText and getOrphanShareText build the text to insert
 * into the post from the stored share text of the items.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.MimeTypeUtil;
import com.syledor.tapatalkpro.bean.MyAttachmentBean;
import com.syledor.tapatalkpro.directory.feed.CardActionHandler;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the CardActionHandler for its own view holders, so every tap comes back to
 * onCardAction with the holder's adapter position.
 */
public class SimpleModeAttachAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CardActionHandler {

    private Context context;
    private LayoutInflater inflater;
    private ForumStatus forumStatus;
    /**
     * Upload items in display order. The add-more tile is not stored here; it sits at index
     * attachments.size() in the adapter.
     */
    private ArrayList<AttachmentItem> attachments;
    /**
     * Set only by picture and file taps. As an int field it starts at 0, so before any tap
     * takeSelected and setSelectedDone act on the first item whenever the list is not empty.
     */
    private int selectedPosition;
    private AttachListener listener;

    public interface AttachmentPickCallback {
        void onAttachmentPicked(String attachmentId, String shareText);
    }

    /**
     * Passes the selected item's attachment id and its bean share text to the callback, then
     * removes that item. If the index is out of range, nothing happens and the callback is not
     * called.
     */
    public void takeSelected(@NonNull AttachmentPickCallback callback) {
        if (selectedPosition >= 0 && selectedPosition < attachments.size()) {
            callback.onAttachmentPicked(
                    attachments.get(selectedPosition).getAttachmentId(),
                    attachments.get(selectedPosition).getBean().getShareUrl());
            // The removal comes after the callback so that both values are read while the item is
            // still in the list.
            attachments.remove(selectedPosition);
            notifyItemRemoved(selectedPosition);
        }
    }

    public void setListener(AttachListener listener) {
        this.listener = listener;
    }

    /**
     * The done flag can only become true for an item whose status is already Done. For example,
     * passing true for an item that is still Uploading stores false.
     */
    public void setSelectedDone(boolean done) {
        if (selectedPosition >= 0 && selectedPosition < attachments.size()) {
            attachments
                    .get(selectedPosition)
                    .setDone(done && attachments.get(selectedPosition).getStatus() == Status.Done);
            notifyItemChanged(selectedPosition);
        }
    }

    public interface AttachListener {
        void onAddMoreClick();

        /**
         * The third argument is the bean's share text, not a separate attachment key.
         */
        void onAttachmentRemoved(String attachmentId, int id, String aid);

        void onImageClick(
                @NonNull Image image, String aid, boolean isDone, boolean isOrNowInLinge);

        void onFileClick(
                Uri uri, MyAttachmentBean bean, String aid, boolean isDone, boolean isOrNowInLinge);
    }

    public SimpleModeAttachAdapter(Context context, ForumStatus forumStatus) {
        this.context = context;
        this.forumStatus = forumStatus;
        this.attachments = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Per-attachment state. id is the caller's key for the update methods. attachmentId stays
     * empty until completeUpload. inline becomes true in completeUpload and false in
     * updateShareUrl. done is a flag separate from Status.Done that hides the item from the
     * share-text builders.
     */
    static class AttachmentItem {
        private int id;
        private Status status;
        private int progress;
        private MyAttachmentBean bean;
        private Uri uri;
        private String attachmentId;
        private boolean inline;
        private String shareId;
        private boolean done;

        public String getAttachmentId() {
            return attachmentId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public void setBean(MyAttachmentBean bean) {
            this.bean = bean;
        }

        public void setAttachmentId(String attachmentId) {
            this.attachmentId = attachmentId;
        }

        public void setInline(boolean inline) {
            this.inline = inline;
        }

        public String getShareId() {
            return shareId;
        }

        public void setShareId(String shareId) {
            this.shareId = shareId;
        }

        public void setDone(boolean done) {
            this.done = done;
        }

        /**
         * Values outside 0..100 are ignored, so for example 120 or -1 keep the previous progress.
         */
        public void setProgress(int progress) {
            if (progress >= 0 && progress <= 100) {
                this.progress = progress;
            }
        }

        public int getId() {
            return id;
        }

        public MyAttachmentBean getBean() {
            return bean;
        }

        public int getProgress() {
            return progress;
        }

        public Status getStatus() {
            return status;
        }

        public Uri getUri() {
            return uri;
        }

        public boolean isInline() {
            return inline;
        }

        public boolean isDone() {
            return done;
        }
    }

    /**
     * Uploading and Processing count as unfinished in allUploadsFinished; Done and Failed count as
     * finished.
     */
    public enum Status {
        Done,
        Uploading,
        Processing,
        Failed
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private ImageView iconView;
        private TextView statusView;
        private TextView percentView;
        private ImageView cancelView;
        private RelativeLayout coverView;

        ImageViewHolder(View view, CardActionHandler handler) {
            super(view);
            this.context = view.getContext();
            this.iconView = view.findViewById(R.id.attach_icon);
            // getAdapterPosition returns -1 while the holder is detached or being rearranged, and
            // onCardAction drops negative positions.
            this.iconView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.onCardAction(
                                    CardActionName.SimpleModeEdit_PictureClick, getAdapterPosition());
                        }
                    });
            this.statusView = view.findViewById(R.id.upload_status);
            // Default label before the first bind; bind overwrites it for every status.
            this.statusView.setText(context.getString(R.string.uploading).toUpperCase());
            this.percentView = view.findViewById(R.id.upload_percent);
            this.cancelView = view.findViewById(R.id.upload_cancel);
            this.coverView = view.findViewById(R.id.upload_cover);
            this.coverView.setBackgroundColor(ContextCompat.getColor(context, R.color.black_80trans));
            this.cancelView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.onCardAction(
                                    CardActionName.SimpleModeEdit_UploadCancelClick,
                                    getAdapterPosition());
                        }
                    });
        }

        /**
         * Status label and cover are made visible first because holders are recycled and a
         * previous Done item may have hidden them. A Failed item hides the percent with INVISIBLE,
         * which keeps its layout space, while Done uses GONE.
         */
        public void bind(@NonNull AttachmentItem attachmentItem) {
            int progress = attachmentItem.getProgress();
            Status status = attachmentItem.getStatus();
            percentView.setText(progress + "%");
            statusView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
            if (status == Status.Processing) {
                statusView.setText(context.getString(R.string.processing).toUpperCase());
                percentView.setVisibility(View.VISIBLE);
            } else if (status == Status.Failed) {
                statusView.setText(
                        context.getString(R.string.NewPostAdapter_upload_fail).toUpperCase());
                percentView.setVisibility(View.INVISIBLE);
            } else if (status == Status.Uploading) {
                statusView.setText(context.getString(R.string.uploading).toUpperCase());
                percentView.setVisibility(View.VISIBLE);
            } else if (status == Status.Done) {
                percentView.setVisibility(View.GONE);
                // For a Done item, the done flag decides between showing the cover with the inline
                // label and removing the overlay entirely.
                if (attachmentItem.isDone()) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(context.getString(R.string.inline).toUpperCase());
                    coverView.setVisibility(View.VISIBLE);
                } else {
                    statusView.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                }
            }
            // The bean url is the uri string stored by addAttachment, so the thumbnail is loaded
            // from the local source.
            String imageUrl = attachmentItem.getBean().getUrl();
            if (imageUrl != null) {
                ImageLoader.loadImage(imageUrl, iconView, 0);
            }
        }
    }

    /**
     * Theme chooses between the light and dark add icon and background; a tap reports
     * SimpleModeEdit_AddClick.
     */
    private static class AddMoreViewHolder extends RecyclerView.ViewHolder {

        AddMoreViewHolder(View view, CardActionHandler handler) {
            super(view);
            Context context = view.getContext();
            if (ThemeSettings.isLightTheme(context)) {
                ((ImageView) view.findViewById(R.id.addmore)).setImageResource(R.drawable.addmore);
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.background_gray_l));
            } else {
                ((ImageView) view.findViewById(R.id.addmore))
                        .setImageResource(R.drawable.addmore_dark);
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_494a4c));
            }

            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.onCardAction(
                                    CardActionName.SimpleModeEdit_AddClick, getAdapterPosition());
                        }
                    });
        }
    }

    /**
     * Same upload overlay and status logic as the image tile, plus a type icon, the file name and
     * a formatted size taken from the bean.
     */
    private static class FileViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private ImageView iconView;
        private TextView nameView;
        private TextView sizeView;
        private TextView statusView;
        private TextView percentView;
        private ImageView cancelView;
        private RelativeLayout coverView;

        FileViewHolder(View view, CardActionHandler handler) {
            super(view);
            this.context = view.getContext();
            if (ThemeSettings.isLightTheme(context)) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.background_gray_l));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_494a4c));
            }
            this.iconView = view.findViewById(R.id.attach_type_icon);
            this.nameView = view.findViewById(R.id.attach_filename);
            this.sizeView = view.findViewById(R.id.attach_filesize);
            // A tap on any part of the row reports SimpleModeEdit_FileClick, which records the
            // selection.
            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.onCardAction(
                                    CardActionName.SimpleModeEdit_FileClick, getAdapterPosition());
                        }
                    });
            this.statusView = view.findViewById(R.id.upload_status);
            this.statusView.setText(context.getString(R.string.uploading).toUpperCase());
            this.percentView = view.findViewById(R.id.upload_percent);
            this.cancelView = view.findViewById(R.id.upload_cancel);
            this.coverView = view.findViewById(R.id.upload_cover);
            this.coverView.setBackgroundColor(ContextCompat.getColor(context, R.color.black_80trans));
            this.cancelView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handler.onCardAction(
                                    CardActionName.SimpleModeEdit_UploadCancelClick,
                                    getAdapterPosition());
                        }
                    });
        }

        public void bind(@NonNull AttachmentItem attachmentItem) {
            int progress = attachmentItem.getProgress();
            Status status = attachmentItem.getStatus();
            percentView.setText(progress + "%");
            statusView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
            if (status == Status.Processing) {
                statusView.setText(context.getString(R.string.processing).toUpperCase());
                percentView.setVisibility(View.VISIBLE);
            } else if (status == Status.Failed) {
                statusView.setText(
                        context.getString(R.string.NewPostAdapter_upload_fail).toUpperCase());
                percentView.setVisibility(View.INVISIBLE);
            } else if (status == Status.Uploading) {
                statusView.setText(context.getString(R.string.uploading).toUpperCase());
                percentView.setVisibility(View.VISIBLE);
            } else if (status == Status.Done) {
                percentView.setVisibility(View.GONE);
                if (attachmentItem.isDone()) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(context.getString(R.string.inline).toUpperCase());
                    coverView.setVisibility(View.VISIBLE);
                } else {
                    statusView.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                }
            }
            attachmentItem.getBean().getUrl();

            MyAttachmentBean attachmentBean = attachmentItem.getBean();
            // The name, size and icon are set only when the item has a bean.
            if (attachmentBean != null) {
                androidx.core.app.AppHelpers.setFileIcon(iconView, attachmentBean.getOriginalName());
                nameView.setText(attachmentBean.getOriginalName());
                sizeView.setText(androidx.core.app.AppHelpers.formatFileSize(attachmentBean.getFileSize()));
            }
        }
    }

    /**
     * Negative positions, such as the -1 of a holder that is no longer bound, are dropped before
     * any list access.
     */
    @Override
    public void onCardAction(CardActionName actionName, int position) {
        if (position < 0) return;
        switch (actionName) {
            case SimpleModeEdit_AddClick:
                if (listener != null) {
                    listener.onAddMoreClick();
                }
                break;

            // The item is removed only when a listener is set. The listener gets the id,
            // attachment id and share text before the item leaves the list.
            case SimpleModeEdit_UploadCancelClick:
                if (listener != null) {
                    int id = attachments.get(position).getId();
                    String attachmentId = attachments.get(position).getAttachmentId();
                    String shareUrl = attachments.get(position).getBean().getShareUrl();
                    listener.onAttachmentRemoved(attachmentId, id, shareUrl);
                    attachments.remove(position);
                    notifyItemRemoved(position);
                }
                break;

            case SimpleModeEdit_PictureClick:
                selectedPosition = position;
                MyAttachmentBean bean = attachments.get(position).getBean();
                String path = TkUtils.getFilePath(context, attachments.get(position).getUri());
                Image image = new Image();
                image.setName(bean.getOriginalName());
                image.setMimeType(bean.getMime());
                image.setPath(path);
                image.setLoadPath("file://" + path);
                if (attachments.get(position).getUri() != null) {
                    image.setUri(attachments.get(position).getUri().toString());
                }

                // Sends the share text, whether the upload status is Done, and the item's done
                // flag.
                if (listener != null) {
                    listener.onImageClick(
                            image,
                            attachments.get(position).getBean().getShareUrl(),
                            attachments.get(position).getStatus() == Status.Done,
                            attachments.get(position).isDone());
                }
                break;

            // Files are passed on as their raw uri and bean, without resolving a path.
            case SimpleModeEdit_FileClick:
                selectedPosition = position;
                MyAttachmentBean myAttachmentBean = attachments.get(position).getBean();
                Uri uri = attachments.get(position).getUri();
                if (listener != null) {
                    listener.onFileClick(
                            uri,
                            myAttachmentBean,
                            attachments.get(position).getBean().getShareUrl(),
                            attachments.get(position).getStatus() == Status.Done,
                            attachments.get(position).isDone());
                }
                break;
        }
    }

    /**
     * The first forumStatus check that holds picks the tag format, and the result is empty if none
     * holds. For example, with attachment id 42, share id x and index 0, isVB gives
     * [ATTACH]42[/ATTACH], isPB gives [attachment=0]x[/attachment] and isIP gives
     * [attachment=42:x]. Only the isPB form uses the index.
     */
    private String buildAttachmentTag(String attachmentId, String shareId, int index) {
        StringBuilder sb = new StringBuilder();
        if (forumStatus.isVB()) {
            sb.append("[ATTACH]");
            sb.append(attachmentId);
            sb.append("[/ATTACH]");
        } else if (forumStatus.isPB()) {
            sb.append("[attachment=");
            sb.append(index);
            sb.append("]");
            sb.append(shareId);
            sb.append("[/attachment]");
        } else if (forumStatus.isIP()) {
            sb.append("[attachment=");
            sb.append(attachmentId);
            sb.append(":");
            sb.append(shareId);
            sb.append("]");
        } else if (forumStatus.isXF()) {
            sb.append("[ATTACH=full]");
            sb.append(attachmentId);
            sb.append("[/ATTACH]");
        } else if (forumStatus.isMB()) {
            sb.append("[attachment=");
            sb.append(attachmentId);
            sb.append("]");
        } else if (forumStatus.isKN1() || forumStatus.isKN2()) {
            sb.append("[attachment=");
            sb.append(attachmentId);
            sb.append("]");
            sb.append(shareId);
            sb.append("[/attachment]");
        }
        return sb.toString();
    }

    /**
     * Linear scan that returns the first item with the given caller id, or -1 when there is none,
     * so the update methods become no-ops for unknown ids.
     */
    private int indexOfId(int id) {
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reaching 100 marks the item Processing, and any other value marks it Uploading. Because
     * setProgress ignores out-of-range values, an input of 150 keeps the old percent but still
     * sets Uploading.
     */
    public void updateProgress(int id, int progress) {
        int i = indexOfId(id);
        if (i != -1) {
            attachments.get(i).setProgress(progress);
            if (progress == 100) {
                attachments.get(i).setStatus(Status.Processing);
            } else {
                attachments.get(i).setStatus(Status.Uploading);
            }
            notifyItemChanged(i);
        }
    }

    public void updateStatus(int id, Status status) {
        int i = indexOfId(id);
        if (i != -1) {
            attachments.get(i).setStatus(status);
            notifyItemChanged(i);
        }
    }

    /**
     * Replaces the share text and clears inline, so getAllShareText appends this text verbatim
     * instead of rebuilding a tag.
     */
    public void updateShareUrl(int id, String shareUrl) {
        int i = indexOfId(id);
        if (i != -1) {
            attachments.get(i).getBean().setShareUrl(shareUrl);
            attachments.get(i).setInline(false);
            notifyItemChanged(i);
        }
    }

    /**
     * Stores the built tag as the share text and keeps the raw attachment id and share id so the
     * tag can be rebuilt later. Status is not changed here; getAllShareText includes the item only
     * after a separate updateStatus to Done.
     */
    public void completeUpload(final int id, String shareText, String attachmentId, int position) {
        int i = indexOfId(id);
        if (i != -1) {
            String aty = buildAttachmentTag(attachmentId, shareText, position);
            attachments.get(i).getBean().setShareUrl(aty);
            attachments.get(i).setAttachmentId(attachmentId);
            attachments.get(i).setShareId(shareText);
            attachments.get(i).setInline(true);
            notifyItemChanged(i);
        }
    }

    /**
     * A null uri is ignored. Size comes first from the provider's SIZE column, then from the file
     * at the uri's path. If the mime type is still empty or the size is not positive,
     * both are overwritten from getUploadFileInfo. The caller-supplied id is the key used later by
     * the update methods.
     */
    public void addAttachment(Uri uri, final int id) {
        if (uri != null) {
            MyAttachmentBean bean = new MyAttachmentBean();
            bean.setUrl(uri.toString());
            bean.setMime(TkUtils.getUriMimeType(context, uri));
            bean.setOriginalName(TkUtils.getFileName(context, uri));
            long fileSize = 0;
            // The provider's SIZE column is tried first; a missing cursor or an empty result
            // leaves fileSize at 0.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int fileSizeIndex =
                            cursor.getColumnIndex(OpenableColumns.SIZE); // 这里是fileSize
                    fileSize = cursor.getLong(fileSizeIndex);
                }
                // Falls back to the length of a file at the uri path, or at the whole uri string
                // when the path is null. File.length gives 0 for a missing file, which leaves the
                // check below to try again.
                if (fileSize <= 0) {
                    fileSize = new File(uri.getPath() != null ? uri.getPath() : uri.toString()).length();
                }

            } finally {
                // Closing in finally releases the cursor even if the fallback size lookup throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            bean.setFileSize(fileSize);
            bean.setShareUrl("");

            if (StringUtils.isEmpty((CharSequence) bean.getMime()) || bean.getFileSize() <= 0) {
                UploadFileInfo fileInfo = TkUtils.getUploadFileInfo(context, uri);
                bean.setMime(fileInfo.getMimeType());
                bean.setFileSize(fileInfo.getSize());
            }
            // A new item starts Uploading at 0 percent with an empty attachment id and empty share
            // text, so getOrphanShareText includes it but adds nothing until its share text is
            // set.
            final AttachmentItem attachmentItem = new AttachmentItem();
            attachmentItem.setId(id);
            attachmentItem.setAttachmentId("");
            attachmentItem.setUri(uri);
            attachmentItem.setBean(bean);
            attachmentItem.setProgress(0);
            attachmentItem.setStatus(Status.Uploading);
            attachments.add(attachmentItem);
            // A full refresh also rebinds the add-more tile, whose position moves down by one with
            // each added item.
            notifyDataSetChanged();
        }
    }

    /**
     * Items flagged done are skipped, and only items with status Done contribute. Inline items are
     * rebuilt with a running counter that counts only the inline tags emitted. For example, with
     * Done items A inline, B not inline and C inline, A gets index 0, B adds its stored text and C
     * gets index 1.
     */
    public String getAllShareText() {
        StringBuilder sb = new StringBuilder();
        int imageCount = 0;
        for (int i = 0; i < attachments.size(); i++) {
            String shareUrl = attachments.get(i).getBean().getShareUrl();
            if (attachments.get(i).isDone()) {
                continue;
            }
            if (attachments.get(i).getStatus() == Status.Done) {
                if (shareUrl != null) {
                    if (attachments.get(i).isInline()) {
                        sb.append(
                                buildAttachmentTag(
                                        attachments.get(i).getAttachmentId(),
                                        attachments.get(i).getShareId(),
                                        imageCount++));
                    } else {
                        sb.append(shareUrl);
                    }
                } else {
                    sb.append("");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Covers items that never received an attachment id from completeUpload. Their share text is
     * appended whatever their status is, unless the item is flagged done.
     */
    public String getOrphanShareText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < attachments.size(); i++) {
            if (StringUtils.isEmpty((CharSequence) attachments.get(i).getAttachmentId())) {
                String shareUrl = attachments.get(i).getBean().getShareUrl();
                if (attachments.get(i).isDone()) {
                    continue;
                }
                if (shareUrl != null) {
                    sb.append(shareUrl);
                } else {
                    sb.append("");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Matches on the caller's integer id, not on the attachment id string.
     */
    public boolean hasAttachment(int id) {
        for (AttachmentItem item : attachments) {
            if (id == item.getId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true for an empty list. Failed items do not block it.
     */
    public boolean allUploadsFinished() {
        for (AttachmentItem item : attachments) {
            if (item.getStatus() == Status.Uploading || item.getStatus() == Status.Processing) {
                return false;
            }
        }

        return true;
    }

    /**
     * The extra item is the add-more tile, so an empty list still shows one tile.
     */
    @Override
    public int getItemCount() {
        return attachments.size() + 1;
    }

    /**
     * The last position is type 3, the add-more tile. A mime type starting with image gives type
     * 1, for example image/png. Any other mime type, such as application/pdf, or a null mime type
     * gives type 2, the file row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == attachments.size()) {
            return 3;
        }

        String mime = attachments.get(position).getBean().getMime();
        if (mime != null) {
            if (mime.startsWith("image")) {
                return 1;
            }
        }

        return 2;
    }

    /**
     * The add-more holder has nothing to bind, so only the two upload holder types are handled.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(attachments.get(position));
        } else if (holder instanceof FileViewHolder) {
            ((FileViewHolder) holder).bind(attachments.get(position));
        }
    }

    /**
     * Maps each of the three view types from getItemViewType to its layout and holder, all using
     * this adapter as the tap handler.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new ImageViewHolder(
                        inflater.inflate(R.layout.topic_attach_singleimage, parent, false), this);
            case 2:
                return new FileViewHolder(
                        inflater.inflate(R.layout.topic_attach_file, parent, false), this);
            case 3:
                return new AddMoreViewHolder(
                        inflater.inflate(R.layout.topic_attach_add, parent, false), this);
            default:
                break;
        }
        return null;
    }

    /**
     * Grid spacing that splits the gap between columns so every item gets the same total
     * horizontal inset.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int spanCount;
        private boolean includeEdge;

        public SpaceItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(
                @NonNull Rect outRect,
                @NonNull View view,
                @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {

            int position =
                    parent.getChildAdapterPosition(view); // item position
            // Column is derived from the adapter position, which assumes every item spans one
            // cell.
            int column = position % spanCount; // item column

            // With spanCount 3 and spacing 12, the left/right insets are 12/4, 8/8 and 4/12 for
            // columns 0, 1 and 2. Each item gets 16 in total, and the outer edges get the full
            // spacing. Only the first row gets a top inset.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
