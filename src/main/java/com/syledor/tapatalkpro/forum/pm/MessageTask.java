/*
 * Loads one page of private messages for a forum and stores them in the local message database.
 * run first refreshes the forum status and logs in if the session is missing or expired. It then
 * asks for conversations, or, on forums without conversations, finds the inbox and sent box ids
 * (cached per forum for up to a day, otherwise fetched with get_box_info) and asks for the chosen
 * box. All engine calls are made with callSync, and onMessageResponse turns a message response
 * into CachedMessage rows, replacing the cached first page. The parsed list is then available
 * through getMessages.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.app.Activity;

import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.api.CloudFlareLoginTask;
import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.MessageDao;
import com.syledor.tapatalkpro.cache.PmBoxIdDao;
import com.syledor.tapatalkpro.cache.PmBoxIdEntity;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.net.NamedTask;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.MapConfigReader;
import com.syledor.tools.net.net.forum.AbstractEngineCallback;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import de.greenrobot.dao.AbstractDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class MessageTask extends NamedTask {

	public static enum BoxType {Inbox, SendBox};

	/**
	 * Result of the last onMessageResponse, which can be null or empty when nothing parsed.
	 */
	private ArrayList<CachedMessage> messages;
	ForumStatus forumStatus;
	private CloudFlareLoginTask loginTask;
	private TapatalkEngine engine;
	private String inboxBoxId, sendBoxId;
	/**
	 * A weak reference, so the task does not keep the activity alive; the steps below stop when it
	 * has been collected.
	 */
	private WeakReference<Activity> activityRef;
	private BoxType boxType = BoxType.Inbox;
	/**
	 * Cleared when neither SSO nor password login is possible, which ends run before any message
	 * request.
	 */
	boolean canProceed = true;
	private int start, count;
	private boolean forumStatusOk = true;
	
	@Override
	public void run() {
		if (activityRef != null) {
			ForumEngineTask forumEngineTask = new ForumEngineTask(activityRef.get(),
					forumStatus.tapatalkForum, TapatalkEngine.CallMethod.SNC);
			forumEngineTask.setTimeouts(10, 10);
			// forumStatusOk and forumStatus are read right after this call, so they reflect the
			// fetch only if the callback has already run when fetchForumStatus returns.
			forumEngineTask.fetchForumStatus(false, new ForumEngineTask.ForumStatusCallback() {
				@Override
				public void onError(int fid, String url) {
					forumStatusOk = false;
				}

				@Override
				public void onSuccess(ForumStatus fs) {
					forumStatus = fs;
				}
			});
		}
		if (!forumStatusOk) {
			return;
		}

		if (activityRef.get() != null && (!forumStatus.isLogin() || forumStatus.loginExpire)){
			loginTask = new CloudFlareLoginTask(activityRef
					.get(), forumStatus, TapatalkEngine.CallMethod.SNC);
			loginTask.setTimeouts(10, 10);
			// SSO login is used for a signed-in user on an SSO forum with a stored user name but
			// no password. Password login needs both a user name and a password, and any other
			// case stops the task.
			if (!UserSession.getInstance().isGuest() && (forumStatus.isSsoSign() || forumStatus.isSsoLogin())
					&& !StringUtils.isEmpty(forumStatus.tapatalkForum.getUserName())
					&& !forumStatus.tapatalkForum.hasPassword()) {
				loginTask.ssoLogin(forumStatus.tapatalkForum.getUserName(), null,
						null, false, false, false,
						null,false,
						new SsoLoginCallback(this), null);
			} else if (!StringUtils.isEmpty(forumStatus.tapatalkForum.getUserName())
					&& forumStatus.tapatalkForum.hasPassword()) {
				loginTask.setRegisterEmail(
						forumStatus.getRegisterEmail());
				loginTask.login(
						forumStatus.tapatalkForum.getUserName(),
						forumStatus.tapatalkForum
								.getPassword(), true, false, false, false,
						new LoginCallback(this), null);
			} else{
				canProceed = false;
			}
		}

		if (!canProceed) {
			return;
		}

		Activity activity = activityRef.get();
		if (activity == null) {
			return;
		}
		// This engine is kept in a field because loadInbox and loadSendBox reuse it, including
		// when they are called from the box info callback in fetchBoxInfo.
		engine = new TapatalkEngine(new MessageEngineCallback(this),
				forumStatus, activity, null);
		engine.setTimeouts(10, 10);
		if (forumStatus.isSupportConversation()) {
			new StringBuilder("fetch message").append(forumStatus.tapatalkForum.getName()).toString();
			ArrayList<Integer> parames = new ArrayList<Integer>();
			parames.add(start);
			// The end index is inclusive: start 0 and count 20 request items 0 to 19.
			parames.add(start + count - 1);
			engine.callSync("get_conversations", parames);
		} else {
			PmBoxIdEntity pmBoxIdEntity = null;
			try {
				// uniqueOrThrow throws when no single row matches; the exception is swallowed,
				// leaving the entity null so the box ids are fetched again.
				pmBoxIdEntity = DaoManager.getPmBoxIdDao().queryBuilder()
						.where(PmBoxIdDao.Properties.Fid.eq(forumStatus.getForumId())).uniqueOrThrow();
			} catch (Exception e) {

			}

			if (pmBoxIdEntity != null) {
				long currTime = System.currentTimeMillis();
				long cachedTime = pmBoxIdEntity.getFetchTime() == null ? 0l : pmBoxIdEntity.getFetchTime().getTime();
				// Cached box ids are reused for up to one day
				if (cachedTime != 0l && cachedTime <= currTime && (currTime - cachedTime) / 1000 < 24 * 3600) {
					inboxBoxId = pmBoxIdEntity.getInboxId();
					sendBoxId = pmBoxIdEntity.getSendBoxId();
					if (boxType == BoxType.SendBox) {
						loadSendBox();
					} else {
						loadInbox();
					}
				} else {
					fetchBoxInfo();
				}
			} else {
				fetchBoxInfo();
			}
		}
	}

	private void fetchBoxInfo() {
		new StringBuilder("fetch message").append(forumStatus.tapatalkForum.getName()).toString();
		if (activityRef.get() != null) {
			// The callback saves the box ids first, then loads the box selected by boxType through
			// the field engine. This works only because run assigns that engine before calling
			// this method.
			TapatalkEngine engine = new TapatalkEngine(new AbstractEngineCallback() {
				@Override
				public void onResponse(EngineResponse response) {
					new StringBuilder("fetch message").append(forumStatus.tapatalkForum.getName()).toString();
					saveBoxInfo(response);
					if (MessageTask.BoxType.Inbox == boxType) {
						loadInbox();
					} else {
						loadSendBox();
					}
				}
			}, forumStatus, activityRef.get(), null);
			engine.setTimeouts(10, 10);
			engine.callSync("get_box_info", new ArrayList<Object>());
		}
	}

	protected void onMessageResponse(EngineResponse response) {
		ArrayList<CachedMessage> list = null;
		// Conversation forums and box-based forums use different parsers; box lists are tagged
		// with the id of the box they came from.
		if (forumStatus.isSupportConversation()) {
			list = AppHelpers.createMessageList(response, forumStatus.tapatalkForum);
		} else {
			if (BoxType.Inbox == boxType) {
				list = PrivateMessage.createMessageList(response, forumStatus.tapatalkForum, BoxType.Inbox, inboxBoxId);
			} else {
				list = PrivateMessage.createMessageList(response, forumStatus.tapatalkForum, BoxType.SendBox, sendBoxId);
			}
		}
		messages = list;
		// The result is stored when the server reports success or at least one message was parsed,
		// so a failed empty reply leaves the cache untouched.
		if (new MapConfigReader((HashMap) response.getResponse()).getBoolean("result", MapConfigReader
						.defaultBoolean) || StringUtils.isNotEmpty((Collection<?>) messages)) {
			AbstractDao dao = DaoManager
					.getMessageDao();
			// Only the first page wipes this user's cached messages for this forum, matched by
			// Tapatalk id, forum id and forum user id, so messages deleted on the server do not
			// linger. Later pages only add or replace rows.
			if (start == 0) {
			dao.queryBuilder()
					.where(MessageDao.Properties.Tid.eq(String.valueOf(UserSession.getInstance().getTapatalkId())),
								MessageDao.Properties.Fid.eq(forumStatus.getForumId()),
							MessageDao.Properties.Fuid.eq(forumStatus.tapatalkForum.getUserId()))
					.buildDelete().executeDeleteWithoutDetachingEntities();
			}
			dao.insertOrReplaceInTx(messages);
		}
	}

	public BoxType getBoxType() {
		return boxType;
	}

	public ArrayList<CachedMessage> getMessages() {
		return messages;
	}

	/**
	 * Defaults to the inbox.
	 */
	public MessageTask(ForumStatus fs, Activity instance, int start, int count) {
		this.activityRef = new WeakReference(instance);
		this.start = start;
		this.count = count;
		forumStatus = fs;
	}

	public MessageTask(ForumStatus fs, Activity instance, BoxType boxType, int start, int count) {
		this.activityRef = new WeakReference(instance);
		this.boxType = boxType;
		this.start = start;
		this.count = count;
		forumStatus = fs;
	}

	private void saveBoxInfo(EngineResponse response) {
		String inBoxId = "";
		String sendBoxId = "";
		try {
			HashMap<String, Object> map = (HashMap) response.getResponse();
			// The box entries are read from "posts" when that key exists, otherwise from "list"; a
			// missing list leaves both ids empty.
			Object[] boxItems = map.containsKey("posts") ? (Object[]) map.get("posts") : (Object[]) map.get("list");
			if (boxItems != null) {
				for (Object mapObj : boxItems) {
					HashMap<String, Object> boxMap = (HashMap<String, Object>) mapObj;
					MapConfigReader boxConfirm = new MapConfigReader(boxMap);
					// If several entries share a box type, the last one read wins.
					if ("INBOX".equals(boxConfirm.getString("box_type", ""))) {
						inBoxId = boxConfirm.getString("box_id", "");
					} else if ("SENT".equals(boxConfirm.getString("box_type", ""))) {
						sendBoxId = boxConfirm.getString("box_id", "");
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// The ids are cached only when both were found, and the current time stored here is
			// what run's one-day check compares against.
			if (!StringUtils.isEmpty(inBoxId) && !StringUtils.isEmpty(sendBoxId)) {
				PmBoxIdEntity pmBoxIdEntity = new PmBoxIdEntity(forumStatus.getForumId(), new Date(System.currentTimeMillis()), inBoxId, sendBoxId);
				DaoManager.getPmBoxIdDao().insertOrReplace(pmBoxIdEntity);
			}
		}
		// The fields take whatever was found, even empty strings, and that value is what the
		// following get_box request sends.
		this.inboxBoxId = inBoxId;
		this.sendBoxId = sendBoxId;
	}

	private void loadInbox() {
		new StringBuilder("fetch message").append(forumStatus.tapatalkForum.getName()).toString();
		ArrayList<Object> parames = new ArrayList<Object>();
		// The parameters are the box id followed by the inclusive start and end indexes, built the
		// same way as the conversation range in run.
		parames.add(inboxBoxId);
		parames.add(start);
		parames.add(start + count - 1);
		engine.callSync("get_box", parames);
	}

	private void loadSendBox() {
		ArrayList<Object> parames = new ArrayList<Object> ();
		parames.add(sendBoxId);
		parames.add(start);
		parames.add(start + count - 1);
		engine.callSync("get_box", parames);
	}
}
