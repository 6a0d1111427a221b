/*
 * Builds and runs the action menu for one chat message. The constructor lays out a list dialog and
 * fills it through buildActionList, and showDialog displays it. onItemClick matches the tapped
 * label text to copy, share, report, delete, recall, ban, promote or open the source room. Network
 * actions build request URLs from the UserSession id and token and report results with toasts. Ban
 * choices pass through showDeleteConfirm, which maps the answer to a banType for banUser. When
 * message or thread is null, or buildActionList throws, dialog stays null and showDialog does
 * nothing.
 */
package com.syledor.tapatalkpro.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ralberia.chatsdk.dao.BMessage;
import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.api.BoolRequestHelper;
import com.syledor.tapatalkpro.chat.api.SuccessFlagCheck;
import com.syledor.tapatalkpro.chat.api.SuccessFlagRequest;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.request.BaseUrls;
import com.syledor.tools.request.ServiceUrls;
import com.tapatalk.kontrolkalemicomforum.R;
import shared.util.text.builder.StringHelper;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ChatMessageDialog implements AdapterView.OnItemClickListener {
    /**
     * Labels shown in the list. The adapter is built on this same list, so clearing and refilling
     * it and then calling notifyDataSetChanged swaps the menu in place.
     */
    private List<String> actionLabels;
    private MessageActionsTarget callbackTarget;
    /**
     * Package-private so that ReportDoneListener and SetModeratorCallback can show their toasts
     * with it.
     */
    Context context;
    /**
     * Null when the constructor returned early or buildActionList threw; showDialog checks for
     * this.
     */
    private Dialog dialog;
    private ArrayAdapter<String> adapter;
    private BMessage message;
    private BThread thread;
    private int userRole;

    public ChatMessageDialog(Context context, BThread thread, BMessage message) {
        this.context = context;
        this.message = message;
        this.thread = thread;
        if (message == null || thread == null) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chat_dialog_list);
        ListView listView = (ListView) dialog.findViewById(R.id.chat_dialoglist);
        listView.setSelector(R.color.transparent);
        // The divider drawable follows the light or dark theme.
        if (ThemeSettings.isLightTheme(context)) {
            listView.setDivider(context.getResources().getDrawable(R.drawable.gray_drawable));
        } else {
            listView.setDivider(context.getResources().getDrawable(R.drawable.dark_drawable));
        }
        listView.setDividerHeight(context.getResources().getDimensionPixelOffset(R.dimen.divider_height));
        dialog.setCancelable(true);
        // If building the labels throws, every field is cleared and dialog is set to null. The
        // list view built above is then never shown.
        try {
            buildActionList();
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
            this.context = null;
            this.message = null;
            this.thread = null;
            return;
        }
        // The adapter wraps actionLabels itself. The ban branch of onItemClick relies on this when
        // it replaces the labels with a submenu.
        adapter = new ArrayAdapter<>(context, R.layout.tapatalk_simple_list_item_1, actionLabels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Sends a ban request for the message's sender in this thread. banType picks the extra flags:
     * 1 adds none, 2 adds ban_ttid=1, 3 adds del_msg=1, and 4 adds both ban_ttid=1 and del_msg=2.
     * For example, 4 ends the URL with &ban_ttid=1&del_msg=2. Any other value sends the request
     * with no extra flags.
     */
    private void banUser(int banType) {
        BoolRequestHelper helper = new BoolRequestHelper(context);
        String roomId = thread.getEntityID();
        String userId = message.getSender().getEntityID();
        String messageId = message.getEntityID();
        StringBuilder url = StringHelper.concatBuilder("https://apis.chatservice.example/api/firebase/ban_user", "?au_id=");
        url.append(UserSession.getInstance().getUserId())
                .append("&token=").append(UserSession.getInstance().getToken())
                .append("&room_id=").append(roomId)
                .append("&target_au_id=").append(userId);
        // message_id is added only when the message has a non-empty id.
        if (StringUtils.isNotEmpty(messageId)) {
            url.append("&message_id=").append(messageId);
        }
        switch (banType) {
        case 2:
            url.append("&ban_ttid=1");
            break;
        case 3:
            url.append("&del_msg=1");
            break;
        case 4:
            url.append("&ban_ttid=1");
            url.append("&del_msg=2");
            break;
        }

        helper.checkAction(url.toString(), new BoolRequestHelper.BoolCallback() {
            @Override
            public void onResult(boolean success) {
                // The toast depends only on the boolean that the helper reports.
                if (success) {
                    Toast.makeText(context, R.string.baned, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.ban_user_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        if (context.getString(R.string.copy_text).equals(adapter.getItem(position))) {
            dialog.dismiss();
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", message.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, context.getString(R.string.copyed_text), Toast.LENGTH_SHORT).show();

        } else if (context.getString(R.string.share).equals(adapter.getItem(position))) {
            dialog.dismiss();
            // Type 2 messages go through TkUtils.shareMessage. All other types are shared as plain
            // text through a chooser.
            if (message.getTypeSafely() == 2) {
                TkUtils.shareMessage(context, message);
            } else {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message.getText());

                // The chooser starts only when some activity can handle ACTION_SEND, so
                // startActivity does not throw ActivityNotFoundException.
                if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
                }
            }

        }  else if (context.getString(R.string.report_dialog_title).equals(adapter.getItem(position))) {
            dialog.dismiss();
            SuccessFlagCheck helper = new SuccessFlagCheck(context);
            Context context = this.context;
            // The room id comes from the message's own thread, not from the thread passed to the
            // constructor.
            String roomId = message.getThread().getEntityID();
            String messageId = message.getEntityID();
            String requestUrl = "https://apis.chatservice.example/api/firebase/flag_message?au_id=" + UserSession.getInstance().getUserId()
                    + "&token=" + UserSession.getInstance().getToken() + "&room_id=" + roomId + "&message_id=" + messageId;

            // The URL is passed through BaseUrls.buildUrlWithDefaults before it is sent.
            // ReportDoneListener shows the toast.
            helper.checkSuccess(BaseUrls.buildUrlWithDefaults(context, requestUrl), new ReportDoneListener(this));

        }  else if (context.getString(R.string.delete_reason_dialog_title).equals(adapter.getItem(position))) {
            dialog.dismiss();
            deleteMessage(false);
        }  else if (context.getString(R.string.ban).equals(adapter.getItem(position))) {
            // A session role of 9 gets a two-item submenu in the same dialog. Otherwise the thread
            // role decides: 1 bans at once with banType 1, 2 asks for confirmation for this room,
            // and any other role does nothing.
            if (UserSession.getInstance().getRole() == 9) {
                actionLabels.clear();
                actionLabels.add(context.getString(R.string.ban_from_this_room));
                actionLabels.add(context.getString(R.string.ban_from_tapatalk));
                adapter.notifyDataSetChanged();
            } else if (message.getThread().getRole() == 1) {
                dialog.dismiss();
                banUser(1);
            } else if (message.getThread().getRole() == 2) {
                dialog.dismiss();
                showDeleteConfirm(1);
            }
        }  else if (context.getString(R.string.set_moderator).equals(adapter.getItem(position))) {
            dialog.dismiss();
            BoolRequestHelper helper = new BoolRequestHelper(context);
            Context ctx = context;
            String threadId = thread.getEntityID();
            String userId = message.getSender().getEntityID();
            String requestUrl = ServiceUrls.promoteUserUrl(ctx, threadId, userId);
            // SetModeratorCallback reports whether the promotion succeeded.
            helper.checkActionAlt(requestUrl, new SetModeratorCallback(this));

        } else if (context.getString(R.string.recall).equals(adapter.getItem(position))) {
            dialog.dismiss();
            deleteMessage(true);

        } else if (context.getString(R.string.view_room).equals(adapter.getItem(position))) {
            dialog.dismiss();
            // Only a message with original data links to a room. The room is fetched or created
            // locally from the original_rid meta value and opened with is_from_super_court_room
            // set.
            if (!StringUtils.isEmpty(message.getOriginalData())) {
                Intent intent = new Intent(context, ChatRoomChatActivity.class);
                BThread thread = DaoCore.fetchOrCreateEntity(BThread.class, message.metaStringForKey("original_rid"));
                if (thread == null){
                    // A null thread leaves the dialog dismissed and opens nothing.
                    return;
                }
                intent.putExtra("is_from_super_court_room", true);
                intent.putExtra("bthread", thread);
                context.startActivity(intent);
            }
        }  else if (context.getString(R.string.ban_from_this_room).equals(adapter.getItem(position))) {
            dialog.dismiss();
            showDeleteConfirm(1);

        } else if (context.getString(R.string.ban_from_tapatalk).equals(adapter.getItem(position))) {
            dialog.dismiss();
            showDeleteConfirm(2);
        }
    }

    /**
     * Removes the message locally first and may then tell the server. With a callback target set,
     * the wrapper's parent drops the message at the wrapper's index. The message status then
     * becomes 1 and is saved through DaoCore before any request is made.
     */
    private void deleteMessage(boolean recall) {
        if (callbackTarget != null) {
            // setCallbackTarget accepts any MessageActionsTarget, but this cast needs a
            // ThreadListenerWrapper.
            ThreadListenerWrapper wrapper = (ThreadListenerWrapper) callbackTarget;
            wrapper.parent.removeMessage(wrapper.index);
        }

        message.setStatus(1);
        DaoCore.updateEntity(message);
        // A recall always goes to the server. A plain delete goes only when AppHelpers.isCreatedByMe(thread) holds.
        if (!recall && !androidx.core.app.AppHelpers.isCreatedByMe(thread)) {
            return;
        }

        SuccessFlagRequest helper = new SuccessFlagRequest(context);
        Context context = this.context;
        String roomId = message.getThread().getEntityID();
        String messageId = message.getEntityID();
        StringBuilder requestUrl = new StringBuilder("https://apis.chatservice.example/api/firebase/delete_message?");
        requestUrl.append("au_id=").append(UserSession.getInstance().getUserId());
        requestUrl.append("&token=").append(UserSession.getInstance().getToken());
        requestUrl.append("&room_id=").append(roomId);
        requestUrl.append("&message_id=").append(messageId);
        // Only a successful result shows a toast, either recalled or deleted depending on recall.
        // A failure shows nothing.
        helper.fetchSuccess(BaseUrls.buildUrlWithDefaults(context, requestUrl.toString()), new SuccessFlagRequest.SuccessFlagCallback() {
            @Override
            public void onSuccess(boolean success) {
                if (success) {
                    Toast.makeText(context, recall ? context.getResources().getString(R.string.recalled)
                            : context.getResources().getString(R.string.profiles_delete), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fills actionLabels in a fixed order: copy for type 0 messages, share for rooms that have an
     * id and are not private, then delete and possibly recall. For a forum room (option 2) whose
     * forum the user is not in, it stops after copy and share. Exceptions go to the constructor,
     * which then drops the dialog.
     */
    private void buildActionList() throws Exception {
        String userId = String.valueOf(UserSession.getInstance().getUserId());
        userRole = UserSession.getInstance().getRole();
        actionLabels = new ArrayList<>();

        // A null type throws here, and the constructor then drops the dialog.
        if (message.getType().equals(0)) {
            actionLabels.add(context.getString(R.string.copy_text));
        }
        if (thread.getEntityID() != null
                && !androidx.core.app.AppHelpers.isPrivateRoom(thread)) {
            actionLabels.add(context.getString(R.string.share));
        }
        if (thread.getRoomOption() == 2 && androidx.core.app.AppHelpers.isForumRoomId(thread.getEntityID())
                && !androidx.core.app.AppHelpers.isInForum(context, thread.getEntityID())) {
            return;
        }

        StringUtils.refresh();

        actionLabels.add(context.getString(R.string.delete_reason_dialog_title));

        // Own messages can be recalled within the first minute
        if (userId.equals(message.getSender().getEntityID())) {
            // The age is counted in whole seconds, truncated toward zero. A message sent 60.9 s
            // ago gives 60 and still qualifies, while 61.2 s gives 61 and does not. A date more
            // than a second in the future gives a negative value and is excluded.
            long startTime = (System.currentTimeMillis() - message.getDate().getTime()) / 1000;
            if (startTime >= 0 && startTime <= 60) {
                actionLabels.add(context.getString(R.string.recall));
            }
        }
    }

    /**
     * @param confirmType 1: ban from this room; 2: ban from the whole service.
     */
    private void showDeleteConfirm(int confirmType) {
        ArrayAdapter<String> deleteAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1);
        String title = "";
        if (confirmType == 1) {
            // The title names the sender through the %s-style format string.
            title = String.format(context.getString(R.string.confirm_del_msg),
                    message.getSender().getName());
        } else {
            title = String.format(context.getString(R.string.confirm_del_msg_from_tapatalk),
                    message.getSender().getName());
        }
        // Three fixed entries. Agree bans and deletes messages (banType 3 for this room, 4 for the
        // service). Neutral bans only (1 or 2). Cancel just dismisses.
        deleteAdapter.add(context.getString(R.string.del_message_agree));
        deleteAdapter.add(context.getString(R.string.del_message_neutral));
        deleteAdapter.add(context.getString(R.string.cancel));
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setAdapter(deleteAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String selection = deleteAdapter.getItem(which);
                if (context.getString(R.string.del_message_agree).equals(selection)) {
                    if (confirmType == 1) {
                        banUser(3);
                    } else {
                        banUser(4);
                    }
                } else if (context.getString(R.string.del_message_neutral).equals(selection)) {
                    if (confirmType == 1) {
                        banUser(1);
                    } else {
                        banUser(2);
                    }
                } else {
                    dialogInterface.dismiss();
                }
            }
        });
        dialog.show();
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Set this before a delete or recall if the message should leave the visible list at once.
     * Without it, deleteMessage only updates storage and the server.
     */
    public void setCallbackTarget(MessageActionsTarget callbackTarget) {
        this.callbackTarget = callbackTarget;
    }

    /**
     * Has no methods. deleteMessage casts it to ThreadListenerWrapper to reach parent and index.
     */
    interface MessageActionsTarget {
    }
}
