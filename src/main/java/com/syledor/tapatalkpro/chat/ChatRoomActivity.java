/*
 * Shows the settings and member list of one chat room inside a RecyclerFragment. The room and an
 * optional one-to-one partner come from the fragment arguments in onAttach. onActivityCreated puts
 * a "settings" row into the adapter, then fills the members by one of three paths. The options
 * menu and the adapter's row callbacks open dialogs for rename, group photo, leave, clear
 * messages, switch to private message, visibility, mute and inbox. For forum rooms, reloadRoomAt
 * can redirect a toggle into loading the forum. The thread, adapter, the shared progress dialog
 * and the picked image URI are held as fields.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.core.app.AppHelpers;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.base.BaseActivity;
import app.base.RecyclerFragment;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.api.ForumLoader;
import com.syledor.tapatalkpro.api.ForumOpener;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.FunctionConfig;
import com.syledor.tapatalkpro.bean.SectionHeaderItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UploadInfo;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.chat.api.BoolRequestHelper;
import com.syledor.tapatalkpro.chat.api.IdBoolRequestHelper;
import com.syledor.tapatalkpro.chat.api.RoomUserLoader;
import com.syledor.tapatalkpro.chat.api.UserRepository;
import com.syledor.tapatalkpro.forumdb.ChatRoomThreads;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.photo_selector.bean.Image;
import com.syledor.tapatalkpro.util.AvatarUploader;
import com.syledor.tapatalkpro.util.PermissionDialog;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tools.image.ImageCompressor;
import com.syledor.tools.request.ServiceUrls;
import com.syledor.tools.json.ValueConverter;
import com.syledor.tools.tracking.TapatalkTracker;
import com.syledor.tools.upload.UploadDialogs;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChatRoomActivity extends RecyclerFragment implements
        RoomOptionListener {
    /**
     * Created lazily by showProgress and reused, so repeated calls show the same dialog instead of
     * stacking new ones. dismissProgress closes it.
     */
    ProgressDialog progressDialog;
    ChatInfoAdapter adapter;
    /**
     * Set in onAttach before any other callback reads it. Every menu, toggle and event handler
     * below dereferences it without a null check.
     */
    BThread thread;
    /**
     * Null unless the arguments carry a "start_one_to_one_with" user. The switch-to-PM menu item
     * is only added when it is non-null.
     */
    UserBean oneToOneUser;
    private RoomUserLoader loader;
    private ImageCompressor imageProcessor;
    /**
     * Stored by setImage and read again by the ImageUploadTask constructor, so it must be assigned
     * before the task is built.
     */
    private Uri imageUri;
    /**
     * Defaults to true and stays true when no FunctionConfig exists. In the local-member branch it
     * decides whether the "add_people" marker row is inserted.
     */
    boolean chatInviteEnabled = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FunctionConfig functionConfig = FunctionConfig.getFunctionConfig(activity);
        if(functionConfig != null){
            // True is passed as the fallback, so a missing or unconvertible config value still
            // enables invites.
            chatInviteEnabled = ValueConverter.toBoolean(functionConfig.getmTTchatInviteNew(), Boolean.valueOf(true));
        }
        if (null != getArguments()) {
            // A missing "chatroom_id" argument becomes the empty string, and fetchOrCreateEntity
            // is still called with it, so a thread object always exists after this point.
            thread = DaoCore.fetchOrCreateEntity(BThread.class, getArguments().getString(
                    "chatroom_id", ""));
            oneToOneUser = (UserBean) getArguments().getSerializable(
                    "start_one_to_one_with");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The fragment's own spinner and pull-to-refresh are switched off. Loading is shown
        // through the adapter's showTapatalkLoading and hideLoading instead.
        hideLoading();
        setRefreshEnabled(false);
        setSubtitle(activity.getString(R.string.chatroom_settings));

        adapter = new ChatInfoAdapter(activity, thread, this);
        // The plain string "settings" is always the first item, so member rows start after it and
        // positions passed to the row callbacks count it.
        adapter.getItems().add("settings");
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        loader = new RoomUserLoader(activity);
        // Three ways to fill the member list, chosen by the AppHelpers checks on thread. Each one shows
        // the adapter's loading state first.
        if (AppHelpers.isForumRoom(thread)) {
            adapter.showTapatalkLoading();
            // Forum rooms take the first page of up to 100 users from loadRoomUsers and pass it
            // through ModeratorListMapper before RoomListSubscriber renders it.
            loadRoomUsers()
                    .flatMap(new ModeratorListMapper(this))
                    .compose(activity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RoomListSubscriber(this));
        }else if (AppHelpers.isInviteGroup(thread)){
            adapter.showTapatalkLoading();
            // zip emits only after both loads have emitted, one with the flag true and one with
            // false, and MemberListMerger combines the two lists into one result for
            // ChatRoomLoadSubscriber.
            Observable.zip(loadRoomUsers(),
                    loader.loadUsers(thread.getEntityID(), 1, 100, false),
                    new MemberListMerger(this))
                    .compose(activity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ChatRoomLoadSubscriber(this));
        }else {
            adapter.showTapatalkLoading();
            // Other rooms start from the users known locally for this room id. With no users,
            // loading is hidden and only the "settings" row remains.
            List<BUser> realUserList = AppHelpers.getRoomUsers(thread.getEntityID());
            if (StringUtils.isEmpty(realUserList)) {
                adapter.hideLoading();
            } else {
                ArrayList<String> idList = new ArrayList<>();
                // Only users with an empty name are collected, because they need a remote fetch
                // before they can be shown.
                for (BUser user : realUserList) {
                    if (StringUtils.isEmpty(user.getName())) {
                        idList.add(user.getEntityID());
                    }
                }
                // When every user already has a name, the list is built here directly. Example:
                // three named users with invites on give the items "settings", the header, the
                // add_people marker and the three users, six in total.
                if (StringUtils.isEmpty(idList)) {
                    adapter.hideLoading();
                    List<Object> dataList = new ArrayList<>();
                    dataList.add(new SectionHeaderItem((activity.getString(R.string.conversation_menu))));
                    if (chatInviteEnabled) {
                        BUser addPeople = new BUser();
                        addPeople.setEntityID("add_people");
                        dataList.add(addPeople);
                    }
                    dataList.addAll(realUserList);
                    adapter.getItems().addAll(dataList);
                    adapter.notifyDataSetChanged();
                } else {
                    // At least one name is missing, so the missing ids are fetched and
                    // MemberListSubscriber renders the result on the main thread.
                    new UserRepository(activity)
                            .fetchUsers(idList)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .compose(activity.bindToLifecycle())
                            .subscribe(new MemberListSubscriber(this));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // clear all messages
            case 1005: {
                // Confirmation for clearing all messages. The room name is the only message text,
                // and ClearMessagesClickListener does the work on the positive button.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(thread.getName());
                dialog.setNegativeButton(activity.getResources().getString(R.string.cancel),
                        new DismissDialogListener(this));
                dialog.setPositiveButton(activity.getResources().getString(R.string.del_all_msgs),
                        new ClearMessagesClickListener(this));
                AlertDialog chatStatusDialog = dialog.create();
                chatStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                chatStatusDialog.show();
                break;
            }
            // change the group photo
            case 1004: {
                // When the camera permission check fails, the menu click is consumed without
                // opening anything. onRequestPermissionsResult for request code 2 opens the same
                // camera/gallery dialog.
                if (!StringUtils.checkCameraPermission(activity, this)) {
                    return true;
                }
                UploadDialogs.buildCameraGalleryDialog(activity, this).show();
                break;
            }
            // leave the chat room
            case 1002: {
                AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                ad.setMessage(activity.getResources().getString(R.string.leave_chatroom));
                ad.setNegativeButton(
                        activity.getResources().getString(R.string.cancel),
                        new DismissRoomDialogListener(this));
                ad.setPositiveButton(
                        activity.getResources().getString(R.string.sure),
                        new ExitConfirmListener(this));
                AlertDialog dialog = ad.create();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                break;
            }
            // switch to a private message
            case 1001: {
                showProgress();
                // oneToOneUser is non-null and has a non-zero fid here, because
                // onCreateOptionsMenu only adds item 1001 under those conditions.
                loadForum(oneToOneUser.getFid())
                        .flatMap(new ForumConversationFunc(this))
                        .compose(activity.bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CreateMessageSubscriber(this));
                break;
            }

            // change the group name
            case 1003: {
                // Rename dialog, pre-filled with the current name. ChangeNameClickListener
                // receives the EditText so it can read the edited text when the positive button is
                // pressed.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle(activity.getString(R.string.change_group_name));
                View contentV = LayoutInflater.from(activity).inflate(
                        R.layout.signature_customizeview, null);
                final EditText contentText = (EditText) contentV
                        .findViewById(R.id.customize);
                contentText.setText(thread.getName());
                dialog.setView(contentV);
                dialog.setPositiveButton(activity.getString(R.string.yes),
                        new ChangeNameClickListener(this, contentText));
                dialog.setNegativeButton(activity.getString(R.string.button_no),
                        new NoOpClickListener(this));
                AlertDialog sigDialog = dialog.create();

                sigDialog.setOnShowListener(new DelayedFocusShowListener(this, contentText));
                sigDialog.show();
            }
            break;
        }

        // Every case falls through to the superclass result, except the camera case when the
        // permission check fails.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when a toggle may be applied. It returns false only for a forum-room id whose
     * forum the user is not in. It also returns true when activity or thread is null.
     */
    private boolean reloadRoomAt(int position) {
        StringUtils.prepare();
        if (activity != null && thread != null && AppHelpers.isForumRoomId(thread.getEntityID())
                && !AppHelpers.isInForum(activity, thread.getEntityID())) {
            // Rebinding the row from its data redraws the switch from the stored state, since the
            // toggle is not applied on this path.
            adapter.notifyItemChanged(position);
            TapatalkTracker.getInstance().trackForumChatLogin();
            showProgress();
            // Finds the room's forum locally or remotely, then ForumConversationFunc and
            // ForumStatusSubscriber continue from it on the main thread while the progress dialog
            // is shown.
            loadForum(AppHelpers.getForumIdOfRoom(thread.getEntityID()))
                    .flatMap(new ForumConversationFunc(this))
                    .compose(activity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ForumStatusSubscriber(this));
            return false;
        }
        return true;
    }

    /**
     * A null or empty URI is ignored. Otherwise the image is compressed, a cancelable spinner is
     * shown, and the upload runs on an AsyncTask that dismisses that spinner when it finishes.
     */
    private void setImage(Uri uri) {
        if (StringUtils.isEmpty(uri)) {
            return;
        }
        // The field must be set before ImageUploadTask is created, because its constructor builds
        // its own compressor from imageUri.
        imageUri = uri;
        if (StringUtils.isEmpty(imageUri)) {
            return;
        }

        imageProcessor = new ImageCompressor(activity, imageUri);
        imageProcessor.compressToLimit(0);

        ProgressDialog mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(activity.getResources().getString(R.string.loading));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();

        new ImageUploadTask(mProgressDialog).execute();
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getResources().getString(
                    R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }

        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    void dismissProgress() {
        // The dialog is closed only if it exists, is showing and the fragment is still attached,
        // so calling this with no dialog or after detaching does nothing.
        if (progressDialog != null && !isDetached() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Asks for confirmation, then sends the ban request for this room and user. On success the
     * user is removed from the adapter items. A toast reports either outcome.
     */
    private void confirmRemoveUser(final BUser user) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage(user.getName());
        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setPositiveButton(activity.getString(R.string.remove_user),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final BoolRequestHelper helper = new BoolRequestHelper(activity);
                        helper.checkAction(ServiceUrls.banUserUrl(activity, thread.getEntityID(), user.getEntityID(), false, false),
                                new BoolRequestHelper.BoolCallback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        if (result) {
                                            // Removal is by object equality with the clicked item,
                                            // so only the instance shown in the list is removed.
                                            adapter.getItems().remove(user);
                                            adapter.notifyDataSetChanged();
                                        }
                                        Toast.makeText(activity, result ? R.string.baned :
                                                R.string.ban_user_failed, Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                });
        dialogBuilder.create().requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBuilder.show();
    }

    private void showParticipantFragment(boolean addPeople) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Collects real member ids in adapter order. LinkedHashSet drops duplicate ids but keeps
        // the first-seen order, and the two marker ids are skipped.
        Set<String> temp = new LinkedHashSet<>();
        for (Object item : adapter.getItems()) {
            if (item instanceof BUser) {
                BUser user = (BUser) item;
                String id = user.getEntityID();
                if (!"add_people".equals(id) && !"remove_people".equals(id)) {
                    temp.add(id);
                }
            }
        }

        String tag = addPeople ? "ChatAddPeopleFragment" : "ChatRemoveUserFragment";
        if (addPeople) {
            // The add screen receives the current ids so it can recognise existing members.
            ChatAddPeopleFragment fragment = ChatAddPeopleFragment.newInstance(thread);
            fragment.setExistIds(new ArrayList<>(temp));
            fragmentTransaction.replace(R.id.content_frame, fragment);
        } else {
            // The remove screen gets the thread re-fetched by its id, together with the same id
            // list.
            fragmentTransaction.replace(R.id.content_frame,
                    ChatParticipantsFragment.newInstance(DaoCore.fetchOrCreateEntity(BThread.class, thread.getEntityID()), new ArrayList<>(temp)));
        }
        // Added to the back stack under the mode's tag, so Back returns to this settings list.
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    /**
     * Emits one forum and completes. The local repository is tried first, and only a miss triggers
     * the network loader, which reports through ForumFetchCallback to the same emitter. BUFFER
     * keeps the value until the subscriber requests it.
     */
    private Observable<TapatalkForum> loadForum(final int forumId) {
        return Observable.create(new Action1<Emitter<TapatalkForum>>() {
            @Override
            public void call(final Emitter<TapatalkForum> emitter) {
                BaseActivity activity = ChatRoomActivity.this.activity;
                TapatalkForum forum = ForumRepository.loadForum(forumId);
                if (forum != null) {
                    emitter.onNext(forum);
                    emitter.onCompleted();
                } else {
                    new ForumLoader(ChatRoomActivity.this.activity).loadForum(String.valueOf(forumId), new ForumFetchCallback(this, emitter));
                }
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    private Observable<List<BUser>> loadRoomUsers() {
        // First page, at most 100 users, with the flag set to true. The invite branch pairs this
        // with the same call using false.
        return loader.loadUsers(thread.getEntityID(),
                1, 100, true);
    }

    /**
     * Appends to the existing items, after the settings and header rows. An empty list, or a call
     * before onActivityCreated has created the adapter, is ignored.
     */
    public void addMembers(List<BUser> bUserList) {
        if (!StringUtils.isEmpty(bUserList) && adapter != null) {
            adapter.getItems().addAll(bUserList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Offers "remove from chatroom" only under both AppHelpers checks. It never does so for the current
     * user, the marker rows, or members whose role is not 0.
     */
    @Override
    public void onItemClick(final View view, final int position) {
        if (AppHelpers.isInviteGroup(thread)) {
            Object dataItem = adapter.getItems().get(position);
            if (dataItem instanceof BUser) {
                if (AppHelpers.isCreatedByMe(thread)) {
                    final BUser user = (BUser) dataItem;
                    // The session user id is a number, so it is turned into a string to compare
                    // with the entity id.
                    if (String.valueOf(UserSession.getInstance().getUserId()).equals(user.getEntityID())) {
                        return;
                    }
                    if ("add_people".equals(user.getEntityID())
                            || "remove_people".equals(user.getEntityID())) {
                        return;
                    }
                    if (user.getRole() != 0) {
                        return;
                    }
                    new AlertDialog.Builder(activity).setItems(new String[]{activity.getString(R.string.remove_from_chatroom)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            confirmRemoveUser(user);
                        }
                    }).create().show();
                }
            }
        }
    }

    @Override
    public void onDisableTipClick(View v, int position) {
        // The clicked row decides the action. The markers open the add or remove screens, and a
        // real member opens a profile.
        final Object dataItem = adapter.getItems().get(position);

        if (dataItem instanceof BUser) {
            BUser user = (BUser) dataItem;
            String id = user.getEntityID();
            if ("add_people".equals(id)) {
                showParticipantFragment(true);
            } else if ("remove_people".equals(id)) {
                showParticipantFragment(false);
            } else {
                if (AppHelpers.isForumRoom(thread)) {
                    // A forum-room member with neither a forum user name nor a forum user id
                    // cannot be resolved to a profile, so the click is ignored.
                    if (StringUtils.isEmpty(user.getForumUserName()) && user.getFuid() == 0) {
                        return;
                    } else {
                        OpenForumProfileBuilder builder = new OpenForumProfileBuilder(activity, AppHelpers.getForumIdOfRoom(thread.getEntityID()));
                        builder.setUserId(user.getFuid());
                        builder.setUserName(user.getForumUserName());
                        builder.launch();
                    }
                } else {
                    // Outside forum rooms the profile is looked up by the member's entity id.
                    PublicProfilesActivity.start(activity, String.valueOf(user.getEntityID()), null);
                }
            }
        }
    }

    @Override
    public void onSettingClick(View v, final int position) {
        // The item order matters: index 0 is everyone and index 1 is members only.
        final String[] items = new String[]{
                getString(R.string.everyone_can_view),
                getString(R.string.chatroom_member_only)
        };
        int checkedItem = 0;
        // Only a room option of exactly 1 pre-selects members only. Any other value pre-selects
        // index 0.
        if (thread.getRoomOption() == 1) {
            checkedItem = 1;
        }
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle(getString(R.string.who_can_view));
        // The listener receives the labels and the row position so it can apply the chosen index
        // and refresh that row.
        ad.setSingleChoiceItems(items, checkedItem, new RoomOptionClickListener(this, items, position));
        ad.setNegativeButton(activity.getString(R.string.cancel),
                new DismissDialogListener(this));

        AlertDialog settingDialog = ad.create();
        settingDialog.show();
    }

    @Override
    public void onMuteToggle(View view, final int position) {
        // For rooms where AppHelpers.isForumRoom holds, the toggle is applied only when reloadRoomAt allows it.
        // Other rooms apply it directly.
        if (!AppHelpers.isForumRoom(thread) || reloadRoomAt(position)) {
            if (view instanceof Switch) {
                Switch switcher = (Switch) view;
                // A checked switch means muted. Example: checked gives status 1, and unchecked
                // gives 0.
                int status = switcher.isChecked() ? 1 : 0;
                // The local preference is written before the remote setting, under the same
                // "mute_room_" plus room id key.
                PreferenceUtil.getPreferences(activity).edit()
                        .putBoolean("mute_room_" + thread.getEntityID(), switcher.isChecked())
                        .apply();
                String url = ServiceUrls.addIntSettingUrl(activity, "mute_room_" + thread.getEntityID(), status);
                ForumOpener.fetchRemote(activity, url, null);
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onInboxToggle(View view, final int position) {
        // Unlike mute, this always goes through reloadRoomAt. For rooms without a forum-room id it
        // returns true, so the toggle applies directly.
        if (reloadRoomAt(position) && view instanceof Switch) {
            Switch switcher = (Switch) view;
            // Checked maps to hide status 0 and unchecked to 2, which ChatRoomThreads stores for
            // this thread.
            int status = switcher.isChecked() ? 0 : 2;
            ChatRoomThreads.setHideStatus(activity, thread, status);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so neither request code reaches setImage.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            // picked from the photo selector
            case 1000: {
                // The photo selector returns an Image extra. A null extra leaves the group photo
                // unchanged.
                Image image = (Image) data.getExtras().get("image");
                if (null != image) {
                    setImage(Uri.fromFile(new File(image.getPath())));
                }
                break;
            }
            // taken with the camera
            case 1001: {
                // The camera result carries no data. The photo is read from the fixed camera path
                // that CacheManager gives.
                setImage(Uri.fromFile(new File(CacheManager.getCameraImagePath(activity))));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items added earlier in group NONE, so rebuilding the menu does not duplicate
        // them.
        menu.removeGroup(Menu.NONE);
        boolean isCreator = AppHelpers.isForumRoom(thread) && AppHelpers.isCreatedByMe(thread);
        if (AppHelpers.isInviteGroup(thread) && AppHelpers.isCreatedByMe(thread)) {
            menu.add(Menu.NONE, 1003, Menu.NONE, activity.getString(R.string.change_group_name));
            menu.add(Menu.NONE, 1004, Menu.NONE, activity.getString(R.string.change_group_photo));
        }
        // Switching to a private message needs a partner with a display or user name and a
        // non-zero forum id.
        if (AppHelpers.isOneToOne(thread) && oneToOneUser != null) {
            if(StringUtils.hasText(oneToOneUser.getForumUserDisplayNameOrUserName())) {
                if (oneToOneUser.getFid() != 0) {
                    menu.add(Menu.NONE, 1001, Menu.NONE, activity.getString(R.string.switch_pm));
                }
            }
        }
        // 1005 needs both AppHelpers.isForumRoom and AppHelpers.isCreatedByMe. 1002 needs
        // AppHelpers.isForumRoom to be false, so the two items never appear together.
        if (isCreator && (AppHelpers.isForumRoom(thread))) {
            menu.add(Menu.NONE, 1005, Menu.NONE, activity.getString(R.string.del_all_msgs));
        }
        if (!AppHelpers.isForumRoom(thread)) {
            menu.add(Menu.NONE, 1002, Menu.NONE, activity.getString(R.string.leave_chatroom));
        }
    }

    @Override
    public void onEvent(EventMessage event) {
        super.onEvent(event);
        String action = event.getAction();
        int index = -1;
        switch (action) {
            case "com.tapatalk.kontrolkalemicomforum|login_request":
                // When the login event is for this room's forum, the thread is saved. The list is
                // refreshed in every case so rows can redraw.
                int fid = AppHelpers.getForumIdOfRoom(thread.getEntityID());
                if (event.getInteger("forumid") == fid) {
                    ChatRoomThreads.saveThread(activity, thread);
                }
                adapter.notifyDataSetChanged();
                break;
            case "remove_chatroom_participant":
                String chatRoomId = (String) event.getData().get("chat_room_id");
                // Events for other rooms are ignored.
                if (!thread.getEntityID().equals(chatRoomId)) {
                    return;
                }
                String ttId = (String) event.getData().get("ttid");
                // With an empty list there is nothing to remove.
                if (!StringUtils.isNotEmpty(adapter.getItems())) {
                    return;
                }
                // Only the first member whose entity id equals the ttid is found, and later
                // duplicates stay.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItem(i) instanceof BUser) {
                        if (((BUser) adapter.getItem(i)).getEntityID().equals(ttId)) {
                            index = i;
                            break;
                        }
                    }
                }
                // Index -1 means no match, so nothing changes. Otherwise the item is removed and
                // only that row is animated out.
                if (index != -1) {
                    adapter.getItems().remove(index);
                    adapter.notifyItemRemoved(index);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // camera permission request
        if (requestCode == 2) {
            // Only an explicit denial of the first permission shows the explanation dialog. An
            // empty results array also opens the camera/gallery dialog.
            if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new PermissionDialog(activity, 2).show();
            } else {
                UploadDialogs.buildCameraGalleryDialog(activity, this).show();
            }
        }
    }

    /**
     * Uploads the compressed image as the room's picture off the main thread, then sends the
     * returned URL as the room logo update.
     */
    private class ImageUploadTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        private ImageCompressor imageProcessor;

        public ImageUploadTask(ProgressDialog dialog) {
            this.dialog = dialog;
            // Builds its own compressor from the current imageUri at construction time, so the URI
            // must already be stored.
            imageProcessor = new ImageCompressor(activity, imageUri);
            imageProcessor.compressToLimit(0);
        }

        @Override
        protected String doInBackground(String... args) {
            // Runs on the background thread. The returned response string is parsed on the main
            // thread in onPostExecute.
            return new AvatarUploader(activity)
                    .upload(imageProcessor, thread.getEntityID(), null, null);
        }

        @Override
        protected void onPostExecute(String response) {
            // The spinner is dismissed once the response is parsed, before the logo update request
            // is sent.
            UploadInfo uploadInfo = ImageCompressor.parseUploadResponse(response);
            dialog.dismiss();
            String logoUrl = uploadInfo.getUrl();
            // The update carries the uploaded URL. LogoChangeCallback receives the same URL so it
            // can apply it after the request answers.
            String url = ServiceUrls.updateRoomUrl(thread.getEntityID(),
                    1, logoUrl);
            new IdBoolRequestHelper(activity).checkActionById(url, new LogoChangeCallback(ChatRoomActivity.this,
                    logoUrl));
        }
    }
}
