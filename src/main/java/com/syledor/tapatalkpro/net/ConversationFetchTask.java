/*
 * Fetches one cached item for a forum when run from a task queue. For conversations and messages
 * it first refreshes the forum status. When private messages are enabled but the forum is not
 * logged in or its login has expired, it logs in by single sign-on or with the stored password. A
 * failure in any of these steps ends the run quietly. It then calls get_conversation or
 * get_message on the forum engine. Chat requests skip both steps and send a GET for the room list.
 * The callbacks write forumStatus, requestOk and loginOk, and run reads these right after each
 * call.
 */
package com.syledor.tapatalkpro.net;

import android.content.Context;

import com.syledor.tapatalkpro.api.CloudFlareLoginTask;
import com.syledor.tapatalkpro.api.ForumEngineTask;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CachedMessage;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.PmBoxIdDao;
import com.syledor.tapatalkpro.cache.PmBoxIdEntity;
import com.syledor.tapatalkpro.chat.api.GetRequest;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.request.ServiceUrls;
import com.syledor.tools.net.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.List;

public class ConversationFetchTask extends NamedTask {
	ForumStatus forumStatus;
	private CachedMessage fetchRequest;
	/**
	 * Starts true and is cleared only by the status-fetch error callback.
	 */
	private boolean requestOk = true;
	private Context appContext;
	/**
	 * Starts true and is cleared by a login failure callback or when no credentials fit either
	 * login path. It is package-visible so that LoginCallback and SsoLoginCallback can set it.
	 */
	boolean loginOk = true;
	private CloudFlareLoginTask loginTask;

	@Override
	public void run() {
		// Chat requests (type 2) need no forum session, so they skip the status refresh and the
		// login.
		if (fetchRequest.getFetchType() != 2) {
			ForumEngineTask task = new ForumEngineTask(this.appContext, this.forumStatus.tapatalkForum, TapatalkEngine.CallMethod.SNC);
			task.setTimeouts(10, 10);
			task.fetchForumStatus(false, new ForumEngineTask.ForumStatusCallback() {
				@Override
				public void onError(int errorCode, String errorMsg) {
					ConversationFetchTask.this.requestOk = false;
				}
				@Override
				public void onSuccess(ForumStatus forumStatus) {
					ConversationFetchTask.this.forumStatus = forumStatus;
				}
			});
			// The checks here read what the callback stored, so the callback must have run before
			// fetchForumStatus returns.
			if (!this.requestOk) {
                return;
            }
			if (!this.forumStatus.isPmEnable()) {
				return;
			}

			// A login is tried only when the forum is not logged in or its login has expired.
			// Otherwise loginOk stays true.
			if (!this.forumStatus.isLogin() || this.forumStatus.loginExpire) {
				this.loginTask = new CloudFlareLoginTask(this.appContext, this.forumStatus, TapatalkEngine.CallMethod.SNC);
				this.loginTask.setTimeouts(10, 10);
				// Single sign-on is used only when there is no app-wide user session, the forum
				// allows SSO sign-in or SSO login, and there is neither a stored username nor a
				// password. A stored username together with a password uses normal login. Any
				// other combination sets loginOk to false.
				if (!UserSession.getInstance().isLoggedIn() && (this.forumStatus.isSsoSign() || this.forumStatus.isSsoLogin())
						&& StringUtils.isEmpty(this.forumStatus.tapatalkForum.getUserName())
						&& !this.forumStatus.tapatalkForum.hasPassword()) {
					this.loginTask.ssoLogin(this.forumStatus.tapatalkForum.getUserName(), null, null, false, false, false,
							null, false, new SsoLoginCallback(this), null);
				} else if (!StringUtils.isEmpty(this.forumStatus.tapatalkForum.getUserName()) && this.forumStatus.tapatalkForum.hasPassword()) {
					this.loginTask.login(this.forumStatus.tapatalkForum.getUserName(), this.forumStatus.tapatalkForum.getPassword(), true, false, false,
							false, new LoginCallback(this), null);
				} else {
					this.loginOk = false;
				}
			}
			if (!this.loginOk) {
				return;
			}
		}
		// Fetch type: 0 = conversation, 1 = message, 2 = chat request
		switch (fetchRequest.getFetchType()) {
		case 0:
			TapatalkEngine engine = new TapatalkEngine(null, this.forumStatus, this.appContext, null);
			engine.setTimeouts(10, 10);
			// The arguments are the message id, then 0 and 9, plus true only when the forum
			// supports BBCode.
			ArrayList<Object> list = new ArrayList<>();
			list.add(this.fetchRequest.getMessageId());
			list.add(Integer.valueOf(0));
			list.add(Integer.valueOf(9));
			if (this.forumStatus.isSupportBBCode()) {
				list.add(Boolean.valueOf(true));
			}
			engine.call("get_conversation", list);
			return;
		case 1:
			ArrayList<Object> messageList = new ArrayList<>();
			messageList.add(this.fetchRequest.getMessageId());
			String sendBoxID = "";
			// The first stored box-id row for this forum id supplies the send box id.
			List<PmBoxIdEntity> pmBoxIdEntities = DaoManager.getPmBoxIdDao().queryBuilder().where(PmBoxIdDao.Properties.Fid.eq(this.fetchRequest.getFid())).list();

			if (!StringUtils.isEmptyList(pmBoxIdEntities)) {
				sendBoxID = pmBoxIdEntities.get(0).getSendBoxId();
			}
			// The send box id is passed only from API level 3 upward, and only when one was found.
			if (this.forumStatus.getApiLevel() >= 3 && !StringUtils.isEmpty(sendBoxID)) {
				messageList.add(sendBoxID);
			}
			TapatalkEngine messageEngine = new TapatalkEngine(null, this.forumStatus, this.appContext, null);
			messageEngine.setTimeouts(10, 10);
			messageEngine.call("get_message", messageList);
			return;
		case 2:
			new GetRequest(this.appContext).sendGet(ServiceUrls.listRoomUrl(this.appContext, this.fetchRequest.getFid()));
			return;
		default:
			return;
		}
	}

	public ConversationFetchTask(Context context, ForumStatus forum, CachedMessage request) {
		// Only the application context is kept, so a queued task does not hold on to an activity.
		this.appContext = context.getApplicationContext();
		this.forumStatus = forum;
		this.fetchRequest = request;
	}
}
