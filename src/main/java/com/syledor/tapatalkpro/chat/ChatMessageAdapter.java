/*
 * Binds a thread's list of ChatMessage rows to a RecyclerView. It picks one of six row layouts
 * from each message's direction value and fills in text, images, avatars, names, badges and time
 * stamps. Image rows size their views from a spec that is built once per message and cached on it,
 * then load through ImageDownloadManager with weakly held listeners that drive a percent bar and
 * may start a second load of another URL. Clicks open profiles, a gallery stream or a resend
 * dialog, and long presses open ChatMessageDialog. Outside callers change the same list through
 * updateMessage, removeMessage and the mark methods, which also save delivery flags via DaoCore.
 */
package com.syledor.tapatalkpro.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.AppHelpers;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.image.TKImageView;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.FunctionConfig;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.chat.plugin.ChatUserStatus;
import com.syledor.tapatalkpro.link.LinkNavigator;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.HtmlImageGetter;
import com.syledor.tapatalkpro.util.ImageViewTarget;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalkpro.util.toolkit.BbcodeSmileyConverter;
import com.syledor.tapatalkpro.view.PercentProgressBar;
import com.syledor.tools.AvatarUrlBuilder;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.imagedownload.ImageDownloadManager;
import com.syledor.tools.links.UrlMovementMethod;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Position in messages is the shared key: every holder acts on messages.get(getAdapterPosition()),
 * so a list change that is not followed by the matching notify call can leave a holder acting on
 * another row.
 */
class ChatMessageAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Serves as the context for inflating, dialogs, toasts and starting activities;
   * ChatMessageDialog, the gallery chain and DeleteConfirmListener also reach it.
   */
  BaseActivity activity;
  /**
   * Must be non-null: the constructor and several binders call its getEntityID, and its id, type
   * and name feed message conversion and the leave dialog.
   */
  BThread thread;
  private List<ChatMessage> messages;

  /**
   * Options for every first image load, built once in the constructor.
   */
  private com.nostra13.universalimageloader.core.AppDisplayOptions displayOptions;

  private LayoutInflater inflater;
  /**
   * Passed with the thread id and dateFormat to every ChatMessage.fromMessage call.
   */
  private long chatId = 0;
  /**
   * Nothing here assigns it, so fromMessage always receives null for it.
   */
  private SimpleDateFormat dateFormat = null;
  /**
   * Null when no FunctionConfig is available; ReceivedImageViewHolder also treats -1 as turning
   * the adult check off.
   */
  private Integer adultScoreThreshold = null;
  /**
   * Pixel limits for image rows; buildImageSpec scales declared sizes to imageMaxWidth and falls
   * back to both limits.
   */
  private int imageMaxWidth;
  private int imageMaxHeight;
  /**
   * Maximum width of text bubbles, using the same formula as imageMaxWidth.
   */
  private int textMaxWidth;

  /**
   * Holds AppHelpers.getForumIdOfRoom for the thread and is passed as is to getStatusText,
   * OpenForumProfileBuilder and ImageLoader.loadForumAvatar.
   */
  private int role;
  /**
   * Only resendMessage reads it, to choose the isCommon flag and to build ImageMessageSender.
   */
  private ChatUserStatus userStatus;
  /**
   * Fallback source of avatar URL and user name, keyed by sender entity id; a lookup that finds no
   * entry throws and is swallowed.
   */
  private HashMap<String, UserBean> userMap;
  /**
   * Maps sender entity id to role number for setAdminBadge; nothing here writes it, and getRoleMap
   * returns this same map.
   */
  private HashMap<String, Integer> roleMap = new HashMap<>();

  @Override
  public int getItemViewType(int position) {
    // The direction value doubles as the view type, so it has to be one of the values
    // onCreateViewHolder handles.
    return messages.get(position).getDirection();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((ItemViewHolder) holder).bindItem(position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder vh;
    // Direction 0 and 2 are sent text and image, 1 and 3 are received text and image, 6 is a
    // system line and 7 is the loading row; any other value gives no holder.
    switch (viewType) {
      case 0:
        vh = new SentTextViewHolder(inflater.inflate(R.layout.layout_chat_sent_text_msg, parent,
            false));
        break;
      case 2:
        vh = new SentImageViewHolder(inflater.inflate(R.layout.layout_chat_sent_image_msg, parent,
            false));
        break;
      case 1:
        vh = new ReceivedTextViewHolder(inflater.inflate(R.layout.layout_chat_received_text_msg,
            parent, false));
        break;
      case 3:
        vh = new ReceivedImageViewHolder(inflater.inflate(R.layout.layout_chat_received_image_msg,
            parent, false));
        break;
      case 7:
        vh = new LoadingViewHolder(inflater.inflate(R.layout.recycler_loading_more, parent, false));
        break;
      case 6:
        vh = new SystemMessageViewHolder(
            inflater.inflate(R.layout.layout_chat_system_msg, parent, false));
        break;
      default:
        vh = null;
        break;
    }
    return vh;
  }

  ChatMessageAdapter(BaseActivity activity, BThread thread, final List<ChatMessage> messages,
      final long chatId, ChatUserStatus userStatus, HashMap<String, UserBean> userMap) {
    this.activity = activity;
    this.thread = thread;
    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Index 0 is used as the width and index 1 as the height.
    int screenResolution[] = StringUtils.getScreenSize(this.activity);
    int dtheight = screenResolution[1];
    int dtwidget = screenResolution[0];
    // Two thirds of the screen width minus one horizontal margin: a 1080-pixel width with a
    // 48-pixel margin gives 720 - 48 = 672. The height limit is one third of the screen height,
    // for example 1920 / 3 = 640.
    imageMaxWidth =
        dtwidget * 2 / 3 - (int) this.activity.getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
    imageMaxHeight =
        dtheight / 3;

    // Memory and disk caching, EXACTLY scaling and EXIF orientation; the load listeners build an
    // identical set for their follow-up load.
    com.nostra13.universalimageloader.core.AppDisplayOptions.Builder builder =
        new com.nostra13.universalimageloader.core.AppDisplayOptions.Builder();
    builder.cacheInMemory(true);
    builder.cacheOnDisk(true);
    builder.imageScaleType(ImageScaleType.EXACTLY);
    builder.considerExifParams(true);
    displayOptions = builder.build();

    // We are adding empty array if messages are null.
    // This will prevent null point exceptions.
    this.messages = messages != null ? messages : new ArrayList<ChatMessage>();
    // Reads the screen size again; with the numbers above it is also 672.
    textMaxWidth =
        StringUtils.getScreenSize(this.activity)[0] * 2 / 3 - (int) this.activity.getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
    this.chatId = chatId;
    this.userStatus = userStatus;
    // Without a config the threshold stays null, and no received image is treated as adult.
    FunctionConfig functionConfig = FunctionConfig.getFunctionConfig(this.activity);
    if (functionConfig != null) {
      this.adultScoreThreshold = functionConfig.getImageAdultScore();
    }
    this.userMap = userMap;
    // Fixed for the adapter's life, so it does not follow later changes to the thread.
    role = AppHelpers.getForumIdOfRoom(thread.getEntityID());

  }

  /**
   * Throws for positions outside the list; binders rely on RecyclerView passing valid positions.
   */
  public ChatMessage getMessage(int index) {
    return messages.get(index);
  }

  public void setMessages(List<ChatMessage> messages) {
    // Replaces the list and redraws every row; unlike the constructor there is no null fallback,
    // so passing null makes getItemCount throw.
    this.messages = messages;
    notifyDataSetChanged();
  }

  List<ChatMessage> getMessages() {
    // Returns the live list, not a copy; changes made through it show only after a notify call.
    return messages;
  }

  public HashMap<String, Integer> getRoleMap() {
    return roleMap;
  }

  @Override
  public int getItemCount() {
    return messages.size();
  }

  /**
   * Row for view type 7; it has nothing to bind, and only the layout is shown.
   */
  private class LoadingViewHolder extends ItemViewHolder {

    LoadingViewHolder(View itemView) {
      super(itemView);
    }

    @Override
    void bindItem(int position) {

    }

  }

  /**
   * Sent text row: bubble text, avatar, time, and the spinner or failed icon that follow the
   * message state.
   */
  private class SentTextViewHolder
      extends BaseMessageViewHolder
      implements View.OnClickListener {
    TextView message;

    SentTextViewHolder(View v) {
      super(v);
      message = (TextView) v.findViewById(R.id.message);
      message.setMaxWidth(textMaxWidth);
      message.setLinkTextColor(androidx.core.content.ContextCompat.getColor(ChatMessageAdapter.this.activity, R.color.all_white));
      message.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // The position is read when the press happens, so it reflects the current list rather
          // than the position at bind time.
          int position = getAdapterPosition();
          // NO_POSITION shows up when the row is being removed or the
          // adapter has just been reset.
          if (position == RecyclerView.NO_POSITION) {
            return false;
          }
          // A second guard against a position left over after the list shrank without a matching
          // notify.
          if (getItemCount() == 0 || position < 0 || position >= getItemCount()) {
            return false;
          }
          final ChatMessage message = ChatMessageAdapter.this.messages.get(position);
          // The dialog works on the BMessage, so its date is first set from the ChatMessage
          // timestamp.
          message.getMessage().setDate(new Date(message.getTimestamp()));
          ChatMessageDialog dialog = new ChatMessageDialog(ChatMessageAdapter.this.activity,
              ChatMessageAdapter.this.thread, message.getMessage());
          // The wrapper receives the row's position as it was at the moment of the press.
          dialog.setCallbackTarget(new ThreadListenerWrapper(ChatMessageAdapter.this, position));
          dialog.showDialog();
          // Returning false leaves the long press unconsumed for the TextView; the image rows
          // return true instead.
          return false;
        }
      });
      failedIcon.setOnClickListener(this);
      avatarView.setOnClickListener(this);
    }

    @Override
    void bindItem(int position) {
      // Time, avatar and text are refreshed on each bind; a sent row shows no user name or badge.
      ChatMessage message = ChatMessageAdapter.this.getMessage(position);
      setTimeVisibility(timeView, position, message);
      loadAvatar(avatarView, message);
      setMessageText(this.message, message);

      // State 1 shows the spinner, 0 hides both views and 2 shows the failed icon.
      // markMessageDelivered sets 0, markMessageFailed sets 2, and DeleteConfirmListener sets 1
      // before a resend.
      switch (message.getState()) {
        case 1:
          progressBar.setVisibility(View.VISIBLE);
          failedIcon.setVisibility(View.GONE);
          break;
        case 0:
          progressBar.setVisibility(View.GONE);
          failedIcon.setVisibility(View.GONE);
          break;
        case 2:
          progressBar.setVisibility(View.GONE);
          failedIcon.setVisibility(View.VISIBLE);
          break;
        default:
          break;
      }
    }


    @Override
    public void onClick(View v) {
      // Shared click handler for the failed icon and the avatar; it re-reads the position and
      // checks bounds, like the long-press path.
      int position = getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      ChatMessageAdapter adapter = ChatMessageAdapter.this;

      if (adapter.getItemCount() == 0 || position < 0 || position >= adapter.getItemCount()) {
        return;
      }

      final ChatMessage message = adapter.messages.get(position);

      switch (v.getId()) {
        case R.id.send_failed:
          adapter.showResendDialog(message);
          break;
        case R.id.image:
          // The gallery opens only for a message whose direction is 1 or whose state is 0; a sent
          // image still in state 1 or 2 does nothing.
          if (adapter.messages.get(position).getDirection() != 1 && message.getState() != 0) {
            return;
          }
          TapatalkTracker.getInstance().trackKeyValue("chat_click_gallery_item",
              "channel", "Message");
          // One-element array handed to both ChatGalleryMapper and GalleryOpenSubscriber, so a
          // value written by one can be read by the other.
          int[] currentIndex = {0};
          // Loading and mapping run on an io thread and the subscriber runs on the main thread.
          // BUFFER keeps every emitted item if the mapper falls behind, and the chain is composed
          // with the activity's bindToLifecycle.
          Observable.create(new ChatEntityLoader(adapter), Emitter.BackpressureMode.BUFFER)
              .flatMap(new ChatGalleryMapper(adapter, message, currentIndex))
              .compose(activity.bindToLifecycle())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new GalleryOpenSubscriber(adapter, currentIndex));
          break;
        case R.id.avatar:
          // When AppHelpers.isForumRoomId accepts the thread id, the forum profile is opened, and only if the sender
          // has a forum user name. Otherwise the chat user profile opens.
          if (AppHelpers.isForumRoomId(adapter.thread.getEntityID())) {
            if (StringUtils.isEmpty(message.getForumUserName())) {
              return;
            }
            OpenForumProfileBuilder builder = new OpenForumProfileBuilder(adapter.activity, adapter.role);
            builder.setUserId(message.getForumUid());
            builder.setUserName(message.getForumUserName());
            // The icon URL comes from getStatusText(role), the same source loadAvatar uses for
            // forum avatars.
            builder.setUserIconUrl(message.getStatusText(adapter.role));
            builder.open();
          } else {
            // Outside forum rooms the chat profile opens from the sender's id, name and avatar,
            // with no empty-name check.
            ChatManager.getInstance().openPublicProfile(activity, message.getSenderEntityId(), message.getSenderName(), message.getAvatar());
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Sent image row: sizes the image from a cached spec, shows load progress and the failed icon,
   * and handles taps on the image, the icon and the avatar.
   */
  private class SentImageViewHolder
      extends BaseMessageViewHolder
      implements View.OnClickListener {
    ImageView image;
    ImageView imageBg;
    TextView progressText;
    PercentProgressBar progress;

    SentImageViewHolder(View v) {
      super(v);
      image = (ImageView) v.findViewById(R.id.image);
      imageBg = (ImageView) v.findViewById(R.id.image_bg);
      progressText = (TextView) v.findViewById(R.id.progress_text);
      progress = (PercentProgressBar) v.findViewById(R.id.progress);
      image.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          int position = getAdapterPosition();
          if (position == RecyclerView.NO_POSITION) {
            return false;
          }
          if (getItemCount() == 0 || position < 0 || position >= getItemCount()) {
            return false;
          }
          final ChatMessage message = ChatMessageAdapter.this.messages.get(position);
          message.getMessage().setDate(new Date(message.getTimestamp()));
          ChatMessageDialog dialog = new ChatMessageDialog(ChatMessageAdapter.this.activity,
              ChatMessageAdapter.this.thread, message.getMessage());
          dialog.setCallbackTarget(new ThreadListenerWrapper(ChatMessageAdapter.this, position));
          dialog.showDialog();
          // Returns true so the image's own click listener does not also fire after the long
          // press.
          return true;
        }
      });
      image.setOnClickListener(this);
      failedIcon.setOnClickListener(this);
      avatarView.setOnClickListener(this);
    }


    @Override
    void bindItem(int position) {
      final ChatMessage message = ChatMessageAdapter.this.getMessage(position);
      setTimeVisibility(timeView, position, message);
      loadAvatar(avatarView, message);
      // Reset first; the state switch below may show it again.
      progressBar.setVisibility(View.GONE);

      String thumbnail = message.getThumbnail();
      // The image location comes from getImageThumbnail and falls back to the thumbnail when that
      // is empty.
      String url =
          StringUtils.isEmpty(message.getImageThumbnail()) ? thumbnail : message.getImageThumbnail();
      // The spec is built once per message and stored in its extras, so later binds reuse the same
      // sizes without parsing the URL again.
      ChatRoomKey spec = message.getExtras();
      if (spec == null) {
        spec = ChatMessageAdapter.this.buildImageSpec(url, thumbnail);
        message.setExtras(spec);
      }
      // The tag and layout size are replaced only when the view has no spec yet, or when the
      // spec's url is null or differs; a recycled view with the same url keeps its params.
      if (!(image.getTag() instanceof ChatRoomKey) ||
          (spec.url == null || !spec.url.equals(((ChatRoomKey) image.getTag()).url))) {
        image.setTag(spec);
        // startIndex and endIndex serve as width and height in pixels here.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(spec.startIndex, spec.endIndex);
        image.setLayoutParams(params);
        imageBg.setLayoutParams(params);
      }
      switch (message.getState()) {
        case 1:
          progressBar.setVisibility(View.VISIBLE);
          failedIcon.setVisibility(View.GONE);
          break;
        case 0:
          progressBar.setVisibility(View.GONE);
          failedIcon.setVisibility(View.GONE);
          break;
        case 2:
          progressBar.setVisibility(View.GONE);
          failedIcon.setVisibility(View.VISIBLE);
          // Replaces the holder-level listener set in the constructor; this one captures the bound
          // message instead of looking it up by position.
          failedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showResendDialog(message);
            }
          });
          break;
        default:
          break;
      }
      // Local file URLs lose their ?w=..&h=.. suffix before loading, just as buildImageSpec strips
      // it from the label, so the listener's URI check can match. Local loads get
      // SentImageResultListener and no progress listener.
      if (url != null && url.startsWith("file")) {
        url = url.replaceAll("\\?w=(\\d+)&h=(\\d+)$", "");
        ImageDownloadManager.getInstance().displayImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(url),
            new ImageViewTarget(image, spec.startIndex, spec.endIndex), displayOptions,
            new SentImageResultListener(this, message));
      } else {
        // Remote URLs get the loading listener plus a progress listener that fills the percent
        // bar.
        ImageDownloadManager.getInstance().displayImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(url),
            new ImageViewTarget(image, spec.startIndex, spec.endIndex), displayOptions,
            new SentImageLoadingListener(this), new SentImageProgressListener(this));
      }
    }


    @Override
    public void onClick(View v) {
      // Same handler as the sent text row, also reached from taps on the image.
      int position = getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      ChatMessageAdapter adapter = ChatMessageAdapter.this;

      if (adapter.getItemCount() == 0 || position < 0 || position >= adapter.getItemCount()) {
        return;
      }

      final ChatMessage message = adapter.messages.get(position);

      switch (v.getId()) {
        case R.id.send_failed:
          adapter.showResendDialog(message);
          break;
        case R.id.image:
          if (adapter.messages.get(position).getDirection() != 1 && message.getState() != 0) {
            return;
          }
          TapatalkTracker.getInstance().trackKeyValue("chat_click_gallery_item",
              "channel", "Message");
          int[] currentIndex = {0};
          Observable.create(new ChatEntityLoader(adapter), Emitter.BackpressureMode.BUFFER)
              .flatMap(new ChatGalleryMapper(adapter, message, currentIndex))
              .compose(activity.bindToLifecycle())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new GalleryOpenSubscriber(adapter, currentIndex));
          break;
        case R.id.avatar:
          if (AppHelpers.isForumRoomId(adapter.thread.getEntityID())) {
            if (StringUtils.isEmpty(message.getForumUserName())) {
              return;
            }
            OpenForumProfileBuilder builder = new OpenForumProfileBuilder(adapter.activity, adapter.role);
            builder.setUserId(message.getForumUid());
            builder.setUserName(message.getForumUserName());
            builder.setUserIconUrl(message.getStatusText(adapter.role));
            builder.open();
          } else {
            ChatManager.getInstance().openPublicProfile(activity, message.getSenderEntityId(), message.getSenderName(), message.getAvatar());
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Listener for remote sent images. Each callback first checks that the holder still exists, and
   * the update callbacks check that the URI matches the label in the image tag, so a recycled
   * holder now showing another row is left alone.
   */
  private static class SentImageLoadingListener
      extends com.nostra13.universalimageloader.core.n.SimpleImageLoadListener {
    /**
     * Held weakly so that a pending load does not keep the holder alive.
     */
    private WeakReference<SentImageViewHolder> holder;

    SentImageLoadingListener(SentImageViewHolder holder) {
      this.holder = new WeakReference<>(holder);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
      if (this.holder == null || this.holder.get() == null) {
        return;
      }
      SentImageViewHolder holder = this.holder.get();
      // Casts the tag without an instanceof check, relying on bindItem having set a ChatRoomKey
      // before loading.
      if (imageUri.equals(((ChatRoomKey) holder.image.getTag()).label)) {
        holder.progress.setVisibility(View.VISIBLE);
        holder.progress.setPercent(0);
        holder.progressText.setVisibility(View.VISIBLE);
        holder.progressText.setText("0%");
        holder.image.setImageDrawable(null);
        holder.image.setImageResource(R.drawable.chat_image_placeholder);
      } else {
        holder.progress.setVisibility(View.GONE);
        holder.progressText.setText("");
      }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
      if (holder == null || holder.get() == null) {
        return;
      }
      SentImageViewHolder holder = this.holder.get();
      holder.progress.setVisibility(View.GONE);
      holder.progressText.setText("");
      holder.imageBg.setVisibility(View.VISIBLE);
      // Shows the broken-image icon over the visible background and passes the failure on to
      // reportFailure.
      holder.image.setImageResource(R.drawable.image_broken);
      ImageDownloadManager.getInstance().reportFailure(imageUri, failReason);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.core.image.ImageResult result) {
      if (holder == null || holder.get() == null) {
        return;
      }
      SentImageViewHolder holder = this.holder.get();

      if (!(holder.image.getTag() instanceof ChatRoomKey)) return;
      ChatRoomKey roomKey = (ChatRoomKey) holder.image.getTag();
      // Only the request that matches the current label updates the view; any other completion
      // does nothing.
      if (imageUri.equals(roomKey.label)) {
        holder.progress.setVisibility(View.GONE);
        holder.progressText.setText("");
        holder.image.setImageDrawable(null);
        AvatarUrlBuilder.displayResult(holder.image, result);
        // An animated GIF result is kept as it is, and no second load starts.
        if (result instanceof com.nostra13.universalimageloader.core.image.GifResult) {
          return;
        }
        // The second load runs whenever roomKey.url is already in the file cache. Otherwise it
        // runs only when AppHelpers.getNetworkType returns 1 and roomKey.url is set and differs from the label.
        File f = ImageDownloadManager.getInstance().getFileCache().get(roomKey.url);
        if (f != null && f.exists()) {

        } else {
          if (AppHelpers.getNetworkType(TapatalkApp.getInstance()) != 1) {
            return;
          }
          if (roomKey.url == null || roomKey.url.equals(roomKey.label)) {
            return;
          }
        }
        // Same options as displayOptions, built fresh for the second load.
        com.nostra13.universalimageloader.core.AppDisplayOptions.Builder builder =
            new com.nostra13.universalimageloader.core.AppDisplayOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.considerExifParams(true);
        com.nostra13.universalimageloader.core.AppDisplayOptions options = builder.build();
        // The second load targets the ImageView directly rather than an ImageViewTarget, and
        // TagCheckedImageListener handles its result.
        ImageDownloadManager.getInstance()
            .displayImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(roomKey.url), holder.image, options,
                new TagCheckedImageListener());
      }
    }
  }

  /**
   * Listener for sent images loaded from a local file: it never shows a percent bar, shows a
   * placeholder while loading, and applies the same second-load rule on completion.
   */
  private static class SentImageResultListener
      extends com.nostra13.universalimageloader.core.n.SimpleImageLoadListener {
    private WeakReference<SentImageViewHolder> holder;
    /**
     * Its state is read on completion, not when the listener is built.
     */
    private ChatMessage chatMessage;

    SentImageResultListener(SentImageViewHolder holder, ChatMessage chatMessage) {
      this.holder = new WeakReference<>(holder);
      this.chatMessage = chatMessage;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
      if (this.holder == null || this.holder.get() == null) {
        return;
      }
      SentImageViewHolder holder = this.holder.get();
      if (!(holder.image.getTag() instanceof ChatRoomKey)) return;
      String url = ((ChatRoomKey) holder.image.getTag()).label;
      // A null label never matches, so the progress views are only cleared.
      if (url != null && url.equals(imageUri)) {
        holder.progress.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);
        holder.image.setImageResource(R.drawable.chat_image_placeholder);
      } else {
        holder.progress.setVisibility(View.GONE);
        holder.progressText.setText("");
      }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
      if (holder == null || holder.get() == null) {
        return;
      }
      SentImageViewHolder holder = this.holder.get();
      holder.imageBg.setVisibility(View.VISIBLE);
      holder.progress.setVisibility(View.GONE);
      holder.progressText.setText("");
      holder.image.setImageResource(R.drawable.image_broken);
      ImageDownloadManager.getInstance().reportFailure(imageUri, failReason);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.core.image.ImageResult result) {
      if (holder == null || holder.get() == null) {
        return;
      }
      SentImageViewHolder holder = this.holder.get();

      if (!(holder.image.getTag() instanceof ChatRoomKey)) return;
      ChatRoomKey roomKey = (ChatRoomKey) holder.image.getTag();
      if (!imageUri.equals(roomKey.label)) {
        return;
      }
      // Progress views are cleared here only once the message state is 0; they were already hidden
      // at the start.
      if (this.chatMessage.getState() == 0) {
        holder.progress.setVisibility(View.GONE);
        holder.progressText.setText("");
      }
      holder.image.setImageDrawable(null);
      AvatarUrlBuilder.displayResult(holder.image, result);
      if (result instanceof com.nostra13.universalimageloader.core.image.GifResult) {
        return;
      }
      File f = ImageDownloadManager.getInstance().getFileCache().get(roomKey.url);
      if (f != null && f.exists()) {

      } else {
        if (AppHelpers.getNetworkType(TapatalkApp.getInstance()) != 1) {
          return;
        }
        if (roomKey.url == null || roomKey.url.equals(roomKey.label)) {
          return;
        }
      }
      com.nostra13.universalimageloader.core.AppDisplayOptions.Builder builder =
          new com.nostra13.universalimageloader.core.AppDisplayOptions.Builder();
      builder.cacheInMemory(true);
      builder.cacheOnDisk(true);
      builder.imageScaleType(ImageScaleType.EXACTLY);
      builder.considerExifParams(true);
      com.nostra13.universalimageloader.core.AppDisplayOptions options = builder.build();
      ImageDownloadManager.getInstance()
          .displayImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(roomKey.url), holder.image, options,
              new TagCheckedImageListener());
    }
  }

  /**
   * Percent updates for remote sent images, applied only while the URI matches the label in the
   * tag.
   */
  private static class SentImageProgressListener
      implements com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {
    private WeakReference<SentImageViewHolder> holder;

    SentImageProgressListener(SentImageViewHolder holder) {
      this.holder = new WeakReference<>(holder);
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
      if (this.holder == null || this.holder.get() == null) {
        return;
      }
      SentImageViewHolder holder = this.holder.get();
      // Integer percent from the byte counts: 512 of 2048 gives 0.25 * 100 = 25.
      int progressPercent = (int) (current / (float) total * 100.0F);
      if (!(holder.image.getTag() instanceof ChatRoomKey)) return;
      if (imageUri.equals(((ChatRoomKey) holder.image.getTag()).label)) {
        holder.progress.setVisibility(View.VISIBLE);
        holder.progressText.setText(progressPercent + "%");
        holder.progress.setPercent(progressPercent);
      } else {
        holder.progressText.setText("");
        holder.progress.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Received text row: adds the sender name and admin badge, and uses blue links where sent rows
   * use white.
   */
  private class ReceivedTextViewHolder
      extends ChatViewHolder
      implements View.OnClickListener {
    TextView message;

    ReceivedTextViewHolder(View v) {
      super(v);
      message = (TextView) v.findViewById(R.id.message);
      message.setMaxWidth(textMaxWidth);
      message.setLinkTextColor(androidx.core.content.ContextCompat.getColor(ChatMessageAdapter.this.activity, R.color.link_blue));
      message.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          int position = getAdapterPosition();
          if (position == RecyclerView.NO_POSITION) {
            return false;
          }
          if (getItemCount() == 0 || position < 0 || position >= getItemCount()) {
            return false;
          }

          final ChatMessage message = ChatMessageAdapter.this.messages.get(position);
          message.getMessage().setDate(new Date(message.getTimestamp()));
          ChatMessageDialog dialog = new ChatMessageDialog(ChatMessageAdapter.this.activity,
              ChatMessageAdapter.this.thread, message.getMessage());
          dialog.setCallbackTarget(new ThreadListenerWrapper(ChatMessageAdapter.this, position));
          dialog.showDialog();
          // As in the sent text row, the long press is left unconsumed.
          return false;
        }
      });
      avatarView.setOnClickListener(this);
    }

    @Override
    void bindItem(int position) {
      ChatMessage message = ChatMessageAdapter.this.getMessage(position);
      setTimeVisibility(timeView, position, message);
      setUsername(userNameView, message);
      loadAvatar(avatarView, message);
      setMessageText(this.message, message);
      // The badge depends on the message role and on roleMap; see setAdminBadge.
      setAdminBadge(message, adminLogoView);
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      ChatMessageAdapter adapter = ChatMessageAdapter.this;

      if (adapter.getItemCount() == 0 || position < 0 || position >= adapter.getItemCount()) {
        return;
      }

      final ChatMessage message = adapter.messages.get(position);

      switch (v.getId()) {
        case R.id.send_failed:
          adapter.showResendDialog(message);
          break;
        case R.id.image:
          if (adapter.messages.get(position).getDirection() != 1 && message.getState() != 0) {
            return;
          }
          TapatalkTracker.getInstance().trackKeyValue("chat_click_gallery_item",
              "channel", "Message");
          int[] currentIndex = {0};
          Observable.create(new ChatEntityLoader(adapter), Emitter.BackpressureMode.BUFFER)
              .flatMap(new ChatGalleryMapper(adapter, message, currentIndex))
              .compose(activity.bindToLifecycle())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new GalleryOpenSubscriber(adapter, currentIndex));
          break;
        case R.id.avatar:
          if (AppHelpers.isForumRoomId(adapter.thread.getEntityID())) {
            if (StringUtils.isEmpty(message.getForumUserName())) {
              return;
            }
            OpenForumProfileBuilder builder = new OpenForumProfileBuilder(adapter.activity, adapter.role);
            builder.setUserId(message.getForumUid());
            builder.setUserName(message.getForumUserName());
            builder.setUserIconUrl(message.getStatusText(adapter.role));
            builder.open();
          } else {
            ChatManager.getInstance().openPublicProfile(activity, message.getSenderEntityId(), message.getSenderName(), message.getAvatar());
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Received image row: works like the sent image row but adds the sender name, the badge, and a
   * censorship overlay for images whose adult score reaches the threshold.
   */
  private class ReceivedImageViewHolder
      extends ChatViewHolder
      implements View.OnClickListener {
    TKImageView image;
    ImageView imageBg;
    View censorshipBg;
    View adultTipText;
    TextView progressText;
    PercentProgressBar progress;

    ReceivedImageViewHolder(View v) {
      super(v);
      image = (TKImageView) v.findViewById(R.id.image);
      imageBg = (ImageView) v.findViewById(R.id.image_bg);
      progressText = (TextView) v.findViewById(R.id.progress_text);
      progress = (PercentProgressBar) v.findViewById(R.id.progress);
      censorshipBg = v.findViewById(R.id.chat_censorship_bg);
      // The overlay's background is set once per holder, while its visibility is chosen at each
      // bind.
      censorshipBg.setBackgroundResource(R.drawable.censorship_bg);
      adultTipText = v.findViewById(R.id.adult_image_tip_text);
      image.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          int position = getAdapterPosition();
          if (position == RecyclerView.NO_POSITION) {
            return false;
          }
          if (getItemCount() == 0 || position < 0 || position >= getItemCount()) {
            return false;
          }
          final ChatMessage message = ChatMessageAdapter.this.messages.get(position);
          message.getMessage().setDate(new Date(message.getTimestamp()));
          ChatMessageDialog dialog = new ChatMessageDialog(ChatMessageAdapter.this.activity,
              ChatMessageAdapter.this.thread, message.getMessage());
          dialog.setCallbackTarget(new ThreadListenerWrapper(ChatMessageAdapter.this, position));
          dialog.showDialog();
          return true;
        }
      });
      image.setOnClickListener(this);
      avatarView.setOnClickListener(this);
    }


    @Override
    void bindItem(int position) {
      final ChatMessage message = ChatMessageAdapter.this.getMessage(position);
      setTimeVisibility(timeView, position, message);
      setUsername(userNameView, message);
      loadAvatar(avatarView, message);
      setAdminBadge(message, adminLogoView);
      String thumbnail = message.getThumbnail();
      // Same choice as the sent row, written the other way round: getImageThumbnail when it is not
      // empty, otherwise the thumbnail.
      String url =
          StringUtils.isNotEmpty(message.getImageThumbnail()) ? message.getImageThumbnail() : thumbnail;
      ChatRoomKey spec = message.getExtras();
      if (spec == null) {
        spec = ChatMessageAdapter.this.buildImageSpec(url, thumbnail);
        message.setExtras(spec);
      }
      if (!(image.getTag() instanceof ChatRoomKey) || (spec.url == null || !spec.url.equals(((ChatRoomKey) image.getTag()).url))) {
        image.setTag(spec);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(spec.startIndex, spec.endIndex);
        image.setLayoutParams(params);
        imageBg.setLayoutParams(params);
        // The overlay takes the same size so that it covers the image exactly.
        censorshipBg.setLayoutParams(params);
      }
      boolean adult = false;
      // adult image
      if (adultScoreThreshold != null && adultScoreThreshold != -1 && message.getImageAdultScore() != null && message.getImageAdultScore() >= adultScoreThreshold) {
        adult = true;
      }
      if (adult) {
        adultTipText.setVisibility(View.VISIBLE);
        censorshipBg.setVisibility(View.VISIBLE);
        // Progress is hidden for adult images, and the progress listener gets the same flag so
        // that updates keep it hidden.
        progressText.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
      } else {
        censorshipBg.setVisibility(View.GONE);
        adultTipText.setVisibility(View.GONE);
      }
      // Received images always load remotely with both listeners; there is no local-file branch
      // here.
      ImageDownloadManager.getInstance().displayImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(url),
          new ImageViewTarget(image, spec.startIndex, spec.endIndex), displayOptions,
          new ReceivedImageLoadingListener(this), new ReceivedImageProgressListener(this, adult));
    }

    @Override
    public void onClick(View v) {
      int position = getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      ChatMessageAdapter adapter = ChatMessageAdapter.this;

      if (adapter.getItemCount() == 0 || position < 0 || position >= adapter.getItemCount()) {
        return;
      }

      final ChatMessage message = adapter.messages.get(position);

      switch (v.getId()) {
        case R.id.send_failed:
          adapter.showResendDialog(message);
          break;
        case R.id.image:
          if (adapter.messages.get(position).getDirection() != 1 && message.getState() != 0) {
            return;
          }
          TapatalkTracker.getInstance().trackKeyValue("chat_click_gallery_item",
              "channel", "Message");
          int[] currentIndex = {0};
          Observable.create(new ChatEntityLoader(adapter), Emitter.BackpressureMode.BUFFER)
              .flatMap(new ChatGalleryMapper(adapter, message, currentIndex))
              .compose(activity.bindToLifecycle())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new GalleryOpenSubscriber(adapter, currentIndex));
          break;
        case R.id.avatar:
          if (AppHelpers.isForumRoomId(adapter.thread.getEntityID())) {
            if (StringUtils.isEmpty(message.getForumUserName())) {
              return;
            }
            OpenForumProfileBuilder builder = new OpenForumProfileBuilder(adapter.activity, adapter.role);
            builder.setUserId(message.getForumUid());
            builder.setUserName(message.getForumUserName());
            builder.setUserIconUrl(message.getStatusText(adapter.role));
            builder.open();
          } else {
            ChatManager.getInstance().openPublicProfile(activity, message.getSenderEntityId(), message.getSenderName(), message.getAvatar());
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Load listener for received images; it mirrors the sent listener, except that the placeholder
   * is set on start whether or not the URI matches.
   */
  private static class ReceivedImageLoadingListener
      extends com.nostra13.universalimageloader.core.n.SimpleImageLoadListener {
    private WeakReference<ReceivedImageViewHolder> holder;

    ReceivedImageLoadingListener(ReceivedImageViewHolder holder) {
      this.holder = new WeakReference<>(holder);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
      if (this.holder == null || this.holder.get() == null) {
        return;
      }
      ReceivedImageViewHolder holder = this.holder.get();
      // Casts the tag without an instanceof check, relying on bindItem having set a ChatRoomKey.
      if (!imageUri.equals(((ChatRoomKey) holder.image.getTag()).label)) {
        holder.progress.setVisibility(View.GONE);
        holder.progressText.setText("");
      } else {
        holder.progress.setVisibility(View.VISIBLE);
        holder.progressText.setVisibility(View.VISIBLE);
        holder.progressText.setText("0%");
        holder.progress.setPercent(0);
      }
      holder.image.setImageResource(R.drawable.chat_image_placeholder);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
      if (this.holder != null && this.holder.get() != null) {
        ReceivedImageViewHolder holder = this.holder.get();
        holder.progress.setVisibility(View.GONE);
        holder.imageBg.setVisibility(View.VISIBLE);
        holder.image.setImageResource(R.drawable.image_broken);
        holder.progress.setVisibility(View.GONE);
        holder.progressText.setText("");
        ImageDownloadManager.getInstance().reportFailure(imageUri, failReason);
      }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, com.nostra13.universalimageloader.core.image.ImageResult result) {
      if (this.holder != null && this.holder.get() != null) {
        ReceivedImageViewHolder holder = this.holder.get();

        if (!(holder.image.getTag() instanceof ChatRoomKey)) return;
        ChatRoomKey roomKey = (ChatRoomKey) holder.image.getTag();
        // Completion follows SentImageLoadingListener: clear progress, show the result, then apply
        // the second-load rule to non-GIF results.
        if (imageUri.equals(roomKey.label)) {
          holder.progress.setVisibility(View.GONE);
          holder.progressText.setText("");
          holder.image.setImageDrawable(null);
          AvatarUrlBuilder.displayResult(holder.image, result);
          if (result instanceof com.nostra13.universalimageloader.core.image.GifResult) {
            return;
          }
          File f = ImageDownloadManager.getInstance().getFileCache().get(roomKey.url);
          if (f != null && f.exists()) {

          } else {
            if (AppHelpers.getNetworkType(TapatalkApp.getInstance()) != 1) {
              return;
            }
            if (roomKey.url == null || roomKey.url.equals(roomKey.label)) {
              return;
            }
          }
          com.nostra13.universalimageloader.core.AppDisplayOptions.Builder builder =
              new com.nostra13.universalimageloader.core.AppDisplayOptions.Builder();
          builder.cacheInMemory(true);
          builder.cacheOnDisk(true);
          builder.imageScaleType(ImageScaleType.EXACTLY);
          builder.considerExifParams(true);
          com.nostra13.universalimageloader.core.AppDisplayOptions options = builder.build();
          ImageDownloadManager.getInstance()
              .displayImage(new com.nostra13.universalimageloader.core.ImageLoadRequest(roomKey.url), holder.image, options,
                  new TagCheckedImageListener());
        }
      }
    }
  }

  /**
   * Progress updates for received images; the adult flag from bind time decides whether the bar is
   * shown at all.
   */
  private static class ReceivedImageProgressListener
      implements com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {
    private WeakReference<ReceivedImageViewHolder> holder;
    /**
     * Boxed copy of the flag given at construction; it is never null because the constructor takes
     * a primitive.
     */
    private Boolean adult;

    ReceivedImageProgressListener(ReceivedImageViewHolder holder, boolean adult) {
      this.holder = new WeakReference<>(holder);
      this.adult = adult;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
      if (this.holder != null && this.holder.get() != null) {
        ReceivedImageViewHolder holder = this.holder.get();
        int progressPercent = (int) (current / (float) total * 100.0F);
        if ((holder.image.getTag() instanceof ChatRoomKey)) {
          if (adult) {
            holder.progressText.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
          } else {
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.VISIBLE);
            // Both views were just made visible, and a URI that does not match hides the bar again
            // and clears the text.
            if (imageUri.equals(((ChatRoomKey) holder.image.getTag()).label)) {
              holder.progress.setVisibility(View.VISIBLE);
              holder.progressText.setText(progressPercent + "%");
              holder.progress.setPercent(progressPercent);
            } else {
              holder.progressText.setText("");
              holder.progress.setVisibility(View.GONE);
            }
          }
        }
      }
    }
  }

  /**
   * System line row: HTML text whose links trigger an action chosen by the message type.
   */
  private class SystemMessageViewHolder
      extends ItemViewHolder {
    TextView time;
    TextView message;

    SystemMessageViewHolder(View v) {
      super(v);
      time = (TextView) v.findViewById(R.id.time);
      message = (TextView) v.findViewById(R.id.message);
    }

    @Override
    void bindItem(int position) {
      final ChatMessage message = ChatMessageAdapter.this.getMessage(position);
      // These rows have direction 6, so setTimeVisibility always hides their time view.
      setTimeVisibility(time, position, message);
      // The text is parsed as HTML, so links in it can reach onUrlClicked below.
      this.message.setText(Html.fromHtml(message.getText()));
      // A new movement method is set on each bind and captures the bound message.
      this.message.setMovementMethod(new UrlMovementMethod() {
        @Override
        public void onUrlClicked(TextView textView, String url) {
          // Type 10 opens the other user's public profile, type 11 starts a conversation when the
          // host is a ChatRoomChatActivity, and type 12 offers to leave; any other type ignores
          // the click.
          switch (message.getMessageType()) {
            case 10:
              String ent = ChatMessageAdapter.this.thread.getEntityID();
              // The account id is derived from the thread's entity id.
              String accountId = ChatManager.getInstance().getOtherUserId(ent);
              TapatalkTracker.getInstance().trackEvent("Viewed Tapatalk Profile");
              Intent intent = new Intent(ChatMessageAdapter.this.activity, PublicProfilesActivity.class);
              intent.putExtra("intent_data_targetauid", accountId);
              ChatMessageAdapter.this.activity.startActivity(intent);
              break;
            case 11:
              if (ChatMessageAdapter.this.activity instanceof ChatRoomChatActivity) {
                ChatManager.getInstance()
                    .startConversation(ChatMessageAdapter.this.activity, ((ChatRoomChatActivity) ChatMessageAdapter.this.activity).styleToolbar());
              }
              break;
            case 12:
              // A "1to1" thread leaves with a block, a "group" thread leaves without one, and
              // other types show nothing.
              if ("1to1".equals(ChatMessageAdapter.this.thread.getType())) {
                showLeaveDialog(true);
              } else if ("group".equals(ChatMessageAdapter.this.thread.getType())) {
                showLeaveDialog(false);
              }

              break;
            default:
              break;
          }
        }
      });
    }
    /**
     * Confirmation before leaving: the private variant names the thread in its message and blocks
     * the user before the thread is deleted.
     */
    private void showLeaveDialog(boolean isPrivate) {
      AlertDialog.Builder builder = new AlertDialog.Builder(ChatMessageAdapter.this.activity);
      Resources resource = ChatMessageAdapter.this.activity.getResources();
      String warningMsg;
      if (isPrivate) {
        //leave and block
        warningMsg = resource.getString(R.string.leave_and_block_someone,
            ChatMessageAdapter.this.thread.getName());
      } else {
        warningMsg = resource.getString(R.string.chat_delete_and_leave_msg);
      }

      builder.setMessage(warningMsg);
      builder.setNegativeButton(
          ChatMessageAdapter.this.activity.getResources().getString(R.string.cancel),
          new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      builder.setPositiveButton(
          ChatMessageAdapter.this.activity.getResources().getString(R.string.agree),
          new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          if (isPrivate) {
            ChatManager.getInstance().blockUser(ChatMessageAdapter.this.thread);
          }
          // The thread is deleted in both variants; after that the activity returns result 1 and
          // closes.
          ChatManager.getInstance().deleteThread(ChatMessageAdapter.this.thread, true);
          ChatMessageAdapter.this.activity.setResult(1);
          ChatMessageAdapter.this.activity.finish();
        }
      });
      AlertDialog dialog = builder.create();
      // Called before show, since window features have to be requested before the dialog's content
      // is set.
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.show();
    }
  }

  /**
   * Removes a row. When it is the last row, the row before it (if its direction is 0 to 3) is
   * first posted as a load_user_last_message event under the key "bmessage".
   */
  public void removeMessage(int position) {
    try {
      // With 5 rows, removing position 4 looks at position 3; removing from a one-row list finds
      // no earlier row and posts nothing.
      if (position == this.messages.size() - 1) {
        int lastPosition = position - 1;
        if (lastPosition >= 0 && lastPosition < this.messages.size() - 1) {
          ChatMessage lastMessage = getMessage(lastPosition);
          int messageDirection = lastMessage.getDirection();
          if (messageDirection == 0 ||
              messageDirection == 1 ||
              messageDirection == 2 ||
              messageDirection == 3) {
            BMessage bMessage = lastMessage.getMessage();
            EventMessage eventMessage = new EventMessage(
                "com.tapatalk.kontrolkalemicomforum|load_user_last_message");
            eventMessage.getDataMap().put("bmessage", bMessage);
            ForumUtils.postEvent(eventMessage);
          }
        }
      }
    } catch (Exception e) {
      //do nothing
    }
    // Runs even if the event step threw; an out-of-range position throws here from List.remove.
    this.messages.remove(position);
    notifyItemRemoved(position);
  }

  /**
   * Searches from the newest row for a matching id. On a hit the message becomes state 0, the
   * BMessage delivered flag becomes 0, the entity is saved and only that row redraws; without a
   * match nothing is changed or saved.
   */
  void markMessageDelivered(BMessage bMessage, ChatMessage message) {
    for (int i = getItemCount() - 1; i >= 0; --i) {
      if (getMessage(i).getId() == message.getId()) {
        message.setState(0);
        bMessage.setDelivered(0);
        // The delivered flag is written back with DaoCore.updateEntity.
        DaoCore.updateEntity(bMessage);
        notifyItemChanged(i);
        break;
      }
    }
  }

  /**
   * Same search as markMessageDelivered but with state 2 and delivered flag 2; ResendCallback uses
   * it when login fails.
   */
  void markMessageFailed(BMessage bMessage, ChatMessage message) {
    for (int i = getItemCount() - 1; i >= 0; --i) {
      if (getMessage(i).getId() == message.getId()) {
        message.setState(2);
        bMessage.setDelivered(2);
        DaoCore.updateEntity(bMessage);
        notifyItemChanged(i);
        break;
      }
    }
  }

  /**
   * Merges one incoming BMessage into the list and returns true only when a new row was appended.
   */
  boolean updateMessage(BMessage newMessage) {
    ChatMessage message =
        ChatMessage.fromMessage(newMessage, this.chatId, this.thread.getId(), this.dateFormat);

    // A conversion with no entity id is accepted only in state 1; anything else returns false and
    // leaves the list unchanged.
    if (message != null && (message.getEntityId() != null || message.getState() == 1)) {
      ChatMessage previousMessage = null;

      for (ChatMessage chatMessage : messages) {
        // A row with the same id takes over the entity id, state, image URL and time text, and the
        // whole list redraws; the method returns false because nothing was added.
        if (chatMessage.getId() == message.getId()) {
          chatMessage.setEntityId(message.getEntityId());
          chatMessage.setState(message.getState());
          chatMessage.setImageUrl(message.getImageUrl());
          chatMessage.setTimeText(message.getTimeText());
          notifyDataSetChanged();

          return false;
        }
        // Remembers the last type-12 row seen before any match; that row is dropped when a new
        // message is appended.
        if (chatMessage.getMessageType() == 12) {
          previousMessage = chatMessage;
        }
      }
      // A deleted or recalled message (status 1) whose copy arrives after its row was removed is
      // not added again.
      if (Integer.valueOf(1).equals(newMessage.getStatus())) {
        return false;
      }
      // Only one type-12 row is removed, the last one seen: rows [text, type12, text] plus a new
      // message become [text, text, new].
      if (previousMessage != null) {
        this.messages.remove(previousMessage);
      }
      // New rows always go at the end, whatever their timestamp.
      this.messages.add(message);
      notifyDataSetChanged();
      return true;
    }
    return false;
  }

  /**
   * Converts a batch in input order. It skips null conversions, messages without a date and
   * repeated non-empty entity ids, while messages with an empty entity id are never deduplicated.
   */
  List<ChatMessage> convertMessages(List<BMessage> bMessages) {
    List<ChatMessage> results = new ArrayList<>();
    ArrayList<String> entityIds = new ArrayList<>();
    for (BMessage bMessage : bMessages) {
      ChatMessage message =
          ChatMessage.fromMessage(bMessage, this.chatId, this.thread.getId(), this.dateFormat);
      // The first occurrence of an entity id wins, and later copies are skipped.
      if (message != null && bMessage.getDate() != null &&
          (StringUtils.isEmpty(bMessage.getEntityID()) || !entityIds.contains(bMessage.getEntityID()))) {
        entityIds.add(bMessage.getEntityID());
        results.add(message);
        String url;
        String[] imageText;
        if (message.getDirection() == 3) {
          imageText = message.getText() == null ? null : message.getText().split(",");
          if (imageText == null || imageText[0] == null ||
              (!imageText[0].startsWith("http") && !imageText[0].startsWith("https"))) {
            url = message.getText();
          } else {
            url = imageText[0];
          }
        } else if (message.getDirection() == 2) {
          if (!StringUtils.isEmpty(message.getText())) {
            imageText = message.getText().split(",");
            if (imageText[0] != null && imageText[0].startsWith("http")) {
              url = imageText[0];
            }
          } else {
            url = "file:///" + message.getResourcesPath();
          }
        }
      }
    }
    return results;
  }

  /**
   * Sent images are handled apart from other messages. Other messages go through a AppHelpers.isNetworkConnected check and
   * then the chat core.
   */
  void resendMessage(ChatMessage message) {
    // Direction 2 is a sent image; every other kind goes through the chat core.
    int messageType = message.getDirection();

    if (messageType == 2) {
      // True unless userStatus is exactly ChatUserStatus.MEMBER, including when userStatus is
      // null.
      boolean isCommon =
          userStatus == null || !userStatus.equals(ChatUserStatus.MEMBER);

      BMessage bMessage = message.getMessage();
      // An empty image thumbnail or empty text sends the local file through ImageMessageSender;
      // otherwise the existing BMessage is sent as it is through ChatManager.sendMessage.
      if (StringUtils.isEmpty(bMessage.getImageThumbnail()) || StringUtils.isEmpty(bMessage.getText())) {
        // Removing the ?w=..&h=.. suffix leaves a usable file path.
        String path = message.getResourcesPath().replaceAll("\\?w=(\\d+)&h=(\\d+)$", "");

        Uri imageUri = Uri.fromFile(new File(path));

        ImageMessageSender imageSender =
            new ImageMessageSender(this.activity, this.thread, this.userStatus);
        // If validation fails nothing is sent, and the row keeps the state it had before the call.
        if (imageSender.validateImage(imageUri, path)) {
          imageSender.send(bMessage, new ChatSendCallback(this, message));
        }

      } else {
        ChatManager.getInstance()
            .sendMessage(isCommon,
                this.thread,
                bMessage,
                new MessageResultCallback(this, message, bMessage));
      }
    } else if (!AppHelpers.isNetworkConnected(this.activity)) {
      // When AppHelpers.isNetworkConnected rejects the activity, the message is marked failed and stored, with a network
      // error toast.
      message.setState(2);
      try {
        DaoCore.updateEntity(message.getMessage());
      } catch (Exception e) {
        //do nothing
      }
      notifyDataSetChanged();
      Toast.makeText(this.activity, this.activity.getString(R.string.network_error_param), Toast.LENGTH_LONG).show();
    } else {
      // Reading the BMessage is guarded; an exception leaves it null and takes the failed branch.
      BMessage bmessage = null;
      try {
        bmessage = message.getMessage();
      } catch (Exception e) {
        //do nothing
      }
      // A null BMessage is marked failed without a redraw or a save.
      if (bmessage == null) {
        message.setState(2);
      } else {
        // MessageDoneCallback runs when the chat core send succeeds, and MessageFailCallback runs
        // when it fails.
        ChatManager.getInstance().getChatCore().sendMessage(bmessage)
            .then(new MessageDoneCallback(this, message),
                new MessageFailCallback(this, bmessage, message));
      }
    }
  }

  /**
   * Builds the size spec for an image row from the w and h query at the end of the URL, scaled to
   * imageMaxWidth; a null URL gets the maximum width and height.
   */
  private ChatRoomKey buildImageSpec(String url, String thumbImage) {
    int startIndex = this.imageMaxWidth;
    int endIndex = this.imageMaxHeight;
    if(null == url) {
      return new ChatRoomKey(url, thumbImage, this.imageMaxWidth, this.imageMaxHeight);
    }
    // Only a suffix of exactly the form ?w=<digits>&h=<digits> at the end of the URL matches; any
    // other query keeps the maximum size.
    Pattern mPattern =  Pattern.compile("\\?w=(\\d+)&h=(\\d+)$");
    Matcher mMatcher = mPattern.matcher(url);
    if (mMatcher.find()) {
      try {
        // Digits too long for an int throw and keep the default, and a value of 0 also falls back
        // to the maximum.
        startIndex = Integer.parseInt(mMatcher.group(1));
        if (startIndex == 0) {
          startIndex = this.imageMaxWidth;
        }
      } catch (Exception e) {
        //do nothing
      }
      try {
        endIndex = Integer.parseInt(mMatcher.group(2));
        if (endIndex == 0) {
          endIndex = this.imageMaxHeight;
        }
      } catch (Exception e) {
        //do nothing
      }
    }

    // Height is scaled to keep the aspect ratio at the maximum width: w=400, h=300 with a 672
    // maximum gives 300 / 400 * 672 = 504, so the result is 672 x 504. A wider image shrinks the
    // same way, so w=1344, h=1000 gives a height of 500.
    if (startIndex != this.imageMaxWidth) {
      endIndex = (int) ((float) endIndex / (float) startIndex * (float) this.imageMaxWidth);
      startIndex = this.imageMaxWidth;
    }

    String label = url;
    // For local files the suffix is dropped, so the label equals the path that bindItem loads.
    if (label != null && label.startsWith("file")) {
      // we should remove dimensions from
      // url, if exists.
      label = url.replaceAll("\\?w=(\\d+)&h=(\\d+)$", "");
    }

    return new ChatRoomKey(label, thumbImage, startIndex, endIndex);
  }

  /**
   * Hidden when both the message role and the roleMap entry are 0 or absent. Otherwise a role of 1
   * from either source shows the moderator logo and any other value the admin logo, so message
   * role 0 with a map entry of 2 shows the admin logo.
   */
  private void setAdminBadge(ChatMessage message, ImageView view) {
    if (message.getRole() == 0 && (roleMap.get(message.getSenderEntityId()) == null || roleMap.get(message.getSenderEntityId()) == 0)) {
      view.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.VISIBLE);
      view.setImageResource(message.getRole() == 1 || (roleMap.get(message.getSenderEntityId()) != null
          && roleMap.get(message.getSenderEntityId()) == 1) ? R.drawable.moderator_logo : R.drawable.chat_admin_logo);
    }
  }

  private void loadAvatar(ImageView avatarView, ChatMessage message) {
    String imageUrl;
    // Sender "1", or a thread that AppHelpers.isForumRoomId rejects, uses the chat avatar. Other senders use
    // getStatusText for the current role.
    if ("1".equalsIgnoreCase(message.getSenderEntityId()) || !AppHelpers.isForumRoomId(thread.getEntityID())) {

      imageUrl = message.getAvatar();
    } else {
      imageUrl = message.getStatusText(role);
    }
    // Sender "1", or a non-forum room with no avatar URL, reads getTapaAvatarUrl from userMap and
    // uses the plain loader; everyone else goes through loadForumAvatar with role. Dark themes get
    // the dark default image.
    if ("1".equalsIgnoreCase(message.getSenderEntityId()) || (!AppHelpers.isForumRoomId(thread.getEntityID()) && StringUtils.isEmpty(imageUrl))) {
      try {
        // A missing userMap entry throws here and is swallowed, and the URL chosen earlier is
        // kept.
        imageUrl = userMap.get(message.getSenderEntityId()).getTapaAvatarUrl();
      } catch (Exception e) {
      }
      ImageLoader.loadAvatar(imageUrl, avatarView, !ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar_dark : R.drawable.default_avatar);
    } else {
      ImageLoader.loadForumAvatar(role, "0", imageUrl, avatarView, !ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar_dark : R.drawable.default_avatar);
    }
  }

  /**
   * Fills an empty sender name from userMap and stores it on the message, then picks the name to
   * show.
   */
  private void setUsername(TextView userNameView, ChatMessage message) {
    if (StringUtils.isEmpty(message.getSenderName())) {
      try {
        message.setSenderName(userMap.get(message.getSenderEntityId()).getTapaUsername());
      } catch (Exception e) {
      }
    }
    String userName;
    // In threads that AppHelpers.isForumRoomId accepts, senders other than "1" show their forum name, or
    // "unregistered" when it is empty.
    if (!"1".equalsIgnoreCase(message.getSenderEntityId()) && AppHelpers.isForumRoomId(thread.getEntityID())) {
      userName =
          StringUtils.isEmpty(message.getForumUserName()) ? activity.getString(R.string.unregistered) :
              message.getForumUserName();
    } else {
      userName = message.getDisplayName();
    }
    userNameView.setText(userName);
  }

  /**
   * Turns the text into a cached spannable: newlines become <br/> because HTML parsing drops plain
   * line breaks, BBCode smileys are converted, images go through HtmlImageGetter and links are
   * added. Once cached, later text changes are not shown until the spannable is cleared.
   */
  private void setMessageText(TextView message,final ChatMessage chatMessage) {
    String messageText = StringUtils.isNotEmpty(chatMessage.getText()) ? chatMessage.getText()
        .replaceAll("\n", "<br/>") : "";
    // The spannable is built and stored only while getSpannable returns null. The view then
    // shows getSpannable.
    if(null == chatMessage.getSpannable()) {
      CharSequence charSequence = Html.fromHtml(BbcodeSmileyConverter.convert(messageText),
          new HtmlImageGetter(activity), null);
      SpannableString spannable = new SpannableString(charSequence);
      LinkNavigator.linkify(spannable, activity, "", 0);
      chatMessage.setSpannable(spannable);
    }
    message.setText(chatMessage.getSpannable());
    // The view is linkified again after setText, on top of the links already in the spannable.
    LinkNavigator.linkify(message);
  }
  /**
   * Shows the time only on the top row or when isOverFiveMinutes reports a gap from the previous
   * row; rows with direction 6 never show it.
   */
  private void setTimeVisibility(TextView timeView, int position, ChatMessage message) {
    long lastTimeStamp = 0;
    // Without a previous row the last timestamp stays 0.
    if (position - 1 >= 0 && position - 1 < getItemCount()) {
      lastTimeStamp = getMessage(position - 1).getTimestamp();
    }
    if ((!ChatManager.getInstance()
        .isOverFiveMinutes(message.getTimestamp(), lastTimeStamp)
        && (position != 0))
        || (message.getDirection() == 6)) {
      timeView.setVisibility(View.GONE);
    } else {
      timeView.setVisibility(View.VISIBLE);
      // Milliseconds are turned into seconds before formatting, so 1500000000000 becomes
      // 1500000000.
      timeView.setText(AppHelpers.formatChatTime(this.activity,
          (int) (message.getTimestamp() / 1000)));
    }

  }

  /**
   * Asks whether to resend: yes goes to DeleteConfirmListener, and no only closes the dialog.
   */
  private void showResendDialog(final ChatMessage message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    builder.setPositiveButton(this.activity.getString(R.string.yes),
        new DeleteConfirmListener(this, message));

    // AlertDialog closes itself when a button is clicked, so the empty handler is enough to
    // dismiss it.
    builder.setNegativeButton(this.activity.getString(R.string.no),
        new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    builder.setTitle(this.activity.getString(R.string.chat_resendmessage));
    AlertDialog dialog = builder.create();
    dialog.show();
  }
}
