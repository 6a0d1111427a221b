/*
 * Shows the user's stored forums in a grid and, once one is picked, lets the user post to its chat
 * room, start a topic or start a private message. loadData fills the adapter from ForumManager. A
 * tap goes through ForumClickHandler to showActionDialog, which maps the chosen row to an action
 * code and calls fetchForumStatus. That loads the forum status and hands it to handleForumStatus,
 * which either starts a login or launches the matching screen and finishes the host activity.
 * actionType and currentForumId keep the pending choice so a later login_request event for the
 * same forum can resume it.
 */
package com.syledor.tapatalkpro.favforum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.ics.slidingMenu.login.ForumLoginHelper;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.LoadingDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tapatalkpro.view.ForumGridDecoration;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.Collection;

import app.base.LazyRecyclerFragment;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class FavForumFragment extends LazyRecyclerFragment {

    private FavForumAdapter adapter;
    // action type: 0 = post to chat room, 1 = start topic, 2 = start private message
    private int actionType, currentForumId;
    private LoadingDialog loadingDialog;

    /**
     * Reads all stored forums through ForumManager on the calling thread, then clears the loading
     * state before showing either the grid or the empty view.
     */
    @Override
    public void loadData() {
        ForumManager f = new ForumManager();
        ArrayList<TapatalkForum> result = f.getAllForums(activity);
        hideLoading();
        // The empty view appears only while the fragment is resumed; a null or empty result
        // otherwise leaves the adapter as it was.
        if (StringUtils.isEmpty((Collection<?>) result)) {
            if (isResumed())
                showNoData(getString(R.string.search_directory_result), R.drawable.empty_search);
        } else {
            adapter.setForums(result);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before loadIfReady below, because loadData writes into it.
        adapter = new FavForumAdapter(activity);
        adapter.setForumClickListener(new ForumClickHandler(this));
        // The decoration and the layout manager both take this one span count, so spacing lines up
        // with the columns.
        int spanCount = getResources().getInteger(R.integer.favforum_columns);
        int fixedSpace = StringUtils.dpToPx(activity, 12.0F);
        ForumGridDecoration forumGridDecoration = new ForumGridDecoration();
        forumGridDecoration.setSpacing(fixedSpace);
        forumGridDecoration.setSpanCount(spanCount);
        recyclerView.addItemDecoration(forumGridDecoration);
        // Arguments are span count, orientation 1 (vertical) and no reversal.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The list is loaded once and kept fixed, so paging and pull-to-refresh are switched off.
        recyclerView.setLoadingMoreEnabled(false);
        refreshLayout.setEnabled(false);

        refreshLayout.setBackgroundColor(ContextCompat.getColor(activity, ThemeSettings.isLightTheme(activity) ? R.color.text_white : R.color.black_2c2e));
        inflateNoData();
        // The pager marks the first tab visible before it is created, so it loads here.
        loadIfReady();
    }

    /**
     * Acts on a loaded status for the dialog's action code: 0 opens the chat room, 1 a new topic
     * and 2 a private message. The code and forum id are stored before any login starts, so
     * onEvent can retry the same action for this forum. A null status means the load failed: a
     * network error toast is shown and any pending ShareData is cleared.
     */
    private void handleForumStatus(ForumStatus status, int actionType) {
        if (status != null) {
            this.actionType = actionType;
            this.currentForumId = status.getId();
            boolean isNeedLogin = !status.isLogin();
            // Nothing is launched for a logged-out user; the login helper runs, and the stored
            // action can resume later through onEvent.
            if (isNeedLogin) {
                new ForumLoginHelper(activity).login(status, null);
            } else {
                if (actionType == 2) {
                    // Without PM permission an alert is shown instead and the activity stays open.
                    if (status.isCanSendPm()) {
                        // Forums that support conversations get the conversation composer, the
                        // others the plain private-message composer, both with no preset
                        // recipient.
                        if (status.isSupportConversation()) {
                            CreateMessageActivity.startConversation((Activity) activity, status.getId(), (UserBean) null,
                                    Integer.valueOf(0));
                        } else {
                            CreateMessageActivity.startPrivateMessage((Activity) activity,
                                    status.getId(), (UserBean) null, Integer.valueOf(0));
                        }
                        activity.finish();
                    } else {
                        // Skips the alert when the activity is already finishing, since it has no
                        // usable window for a dialog.
                        if (!activity.isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(getString(R.string.no_permission_pm));
                            builder.setPositiveButton(getResources().getString(R.string.dlg_positive_button),
                                    new DismissClickListener(this));
                            AlertDialog dialog = builder.create();
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        }
                    }
                } else if (actionType == 1) {
                    TapatalkForum tapatalkForum = status.tapatalkForum;
                    if (tapatalkForum != null) {
                        tapatalkForum.getSsoStatus().value();
                    }

                    // Only a logged-in normal user may compose; a logged-in user of another kind
                    // is asked to log in normally, and anyone else goes to the login helper.
                    if (status.isLogin() && status.isNormalLoginUser()) {
                        Intent intent = new Intent(activity, CreateTopicActivity.class);
                        // The extras name the target forum and give the composer channel value 1.
                        intent.putExtra("tapatalk_forum_id", status.getId());
                        intent.putExtra("compose_channel", 1);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if (status.isLogin() && !status.isNormalLoginUser()) {
                        StringUtils.promptNormalLogin(activity, status);
                    } else {
                        new ForumLoginHelper(activity).login(status, null);
                    }
                } else if (actionType == 0) {
                    // Fetches the group chat thread, or creates it if absent, under the id
                    // ChatManager builds from this forum's id.
                    BThread bThread = DaoCore.fetchOrCreateEntity(BThread.class,
                            ChatManager.getInstance().buildForumGroupChatId(status.getId()));
                    ChatRoomChatActivity.startFromForum(activity, bThread, status.tapatalkForum);
                    activity.finish();
                }
            }
        } else {
            StringUtils.showToast(activity, R.string.ob_silent_register_network_err_tip);
            if (ShareData.getInstance().hasData()) {
                ShareData.getInstance().clear();
            }
        }
    }

    /**
     * Loads the forum status on an IO thread and delivers it on the main thread. One loading
     * dialog is created on first use and then reused. It is shown on subscribe and dismissed on
     * completion or error, and each emitted status is passed to handleForumStatus with the chosen
     * action.
     */
    private void fetchForumStatus(TapatalkForum forum, final int action) {
        ForumStatusManager manager = ForumStatusManager.getInstance();
        manager.loadForumStatus(activity, forum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity);
                }
                loadingDialog.show();
            }
        }).compose(activity.bindToLifecycle()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                if(null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if(null != loadingDialog) {
                    loadingDialog.dismiss();
                }
                // TkRxException carries its own message for the user; any other error gets the
                // generic network message.
                if (throwable instanceof TkRxException) {
                    StringUtils.showToast(activity, ((TkRxException) throwable).getMsg());
                } else {
                    StringUtils.showToast(activity, R.string.ob_silent_register_network_err_tip);
                }
            }

            @Override
            public void onNext(Object o) {
                // Each emitted item is cast to ForumStatus; a null item reaches handleForumStatus
                // and takes its failure branch.
                ForumStatus status = (ForumStatus) o;
                handleForumStatus(status, action);
            }
        });
    }

    /**
     * Lists the chat entry first only when the forum has group chat, then always start topic and
     * start PM, and calls fetchForumStatus with the code of the tapped row.
     */
    void showActionDialog(TapatalkForum forum, String forumName, final boolean enableChat) {
        final ArrayList<String> items = new ArrayList<String>();
        if (enableChat) {
            items.add(getString(R.string.post_to_chatroom));
        }
        items.add(getString(R.string.start_topic));
        items.add(getString(R.string.start_pm));
        final CharSequence[] list = items.toArray(new CharSequence[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(forumName);
        builder.setItems(list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                int id = item;
                // without the chat entry the list starts at "start topic"
                if (!enableChat) {
                    id = item + 1;
                }
                // Example: without chat, tapping row 1 (start PM) gives id 2; with chat, row 1 is
                // start topic and gives id 1.
                if (id == 0) {
                    fetchForumStatus(forum, 0);
                } else if (id == 1) {
                    fetchForumStatus(forum, 1);
                } else if (id == 2) {
                    fetchForumStatus(forum, 2);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onEvent(EventMessage event) {
        String action = event.getAction();
        switch (action) {
            case "com.tapatalk.kontrolkalemicomforum|login_request":
                int forumId = event.getInt("forumid");
                if (forumId == currentForumId) {
                    ForumStatus forumStatus = ForumStatusManager.getInstance().getForumStatus(forumId);
                    handleForumStatus(forumStatus, actionType);
                }
                break;
        }
    }
}
