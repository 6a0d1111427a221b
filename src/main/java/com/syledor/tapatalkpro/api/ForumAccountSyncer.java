/*
 * Reconciles the user's forum accounts from a server response with the locally visible forums, and
 * loads the ordered account list off the main thread. syncRemoteAccounts indexes local forums and
 * remote accounts by forum id and builds a TapatalkForum for each remote forum that has an
 * account, merging in local state where it applies. It then seeds list order from listOrder on a
 * first sync, lifts recently created forums to the top, and re-adds or deletes local forums
 * missing remotely. loadForums runs ForumLoadTask on the ChatExecutor and delivers the loaded
 * items to a ForumListListener on the main looper through ForumListHandler.
 */
package com.syledor.tapatalkpro.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.action.directory.AccountAdder;
import com.syledor.tapatalkpro.bean.ForumAccountBean;
import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.ForumAccount;
import com.syledor.tapatalkpro.chat.plugin.ChatExecutor;
import com.syledor.tapatalkpro.chat.task.PriorityTask;
import com.syledor.tapatalkpro.forumdb.AccountOrder;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.forumdb.ForumManager;
import com.syledor.tapatalkpro.forum.createforum.CreateForumHelper;
import com.syledor.tapatalkpro.util.ForumCache;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.SubforumConverter;
import com.syledor.tools.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class ForumAccountSyncer {
    /**
     * Used for the forum list, preferences, cache paths and created-forum bookkeeping; set once in
     * the constructor.
     */
    private Context context;

    /**
     * Synchronize remote accounts from response with local database.
     *
     * @param forumsJsonArr Array of forums to sync.
     * @param usersJsonArr Array of accounts to sync.
     * @param isCheckUrl Whether local forums missing remotely are added again instead of removed.
     * @param listOrder The sort order of forums.
     * @return List of forums that have a remote account.
     */
    public ArrayList<TapatalkForum> syncRemoteAccounts(JSONArray forumsJsonArr, JSONArray usersJsonArr,
                                                       boolean isCheckUrl, String listOrder) {
        DebugLog.log("track_order", "---- Begin Manager Remote Account ----");
        List<TapatalkForum> visibleForums = new ForumManager().getVisibleForums(context);
        // Keyed by forum id. Entries are removed as matching remote forums are seen, so after the
        // loop only local forums absent from the response remain.
        Map<Integer, TapatalkForum> localForums = new HashMap<>();

        for (TapatalkForum forum : visibleForums) {
            localForums.put(forum.getId(), forum);
        }

        // Keyed by forum id, so if two user entries share an fid the later one in the array wins;
        // entries that fail to parse are printed and skipped.
        Map<Integer, ForumAccountBean> remoteAccounts = new HashMap<>();
        for (int i = 0; i < usersJsonArr.length(); i++) {
            try {
                JSONObject user = usersJsonArr.optJSONObject(i);
                if (user != null) {
                    ForumAccountBean accountBean = ForumAccountBean.getDataByJson(user);
                    remoteAccounts.put(accountBean.fid, accountBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Holds the id of every remote forum, with or without an account, in response order; it is
        // written to the cache after the loop.
        List<Integer> fids = new ArrayList<>();
        // A sync with no visible local forums counts as the first one. Only then is listOrder
        // applied, and only otherwise are the forums re-sorted and their order persisted at the
        // end.
        boolean isFirstSyncOrder = StringUtils.isMapEmpty(localForums);

        ArrayList<TapatalkForum> accountForums = new ArrayList<>();
        ArrayList<String> urlList = new ArrayList<>();
        for (int i = 0; i < forumsJsonArr.length(); i++) {
            JSONObject forumJSON = forumsJsonArr.optJSONObject(i);
            if (forumJSON != null) {
                // Every remote forum is built so its id can be recorded and its local entry
                // removed, even when it has no account and is left out of the result.
                TapatalkForum remoteForum = TapatalkForum.getForum(forumJSON);
                int fid = remoteForum.getId();
                fids.add(fid);

                // Removing the entry here marks this local forum as still present remotely,
                // whether or not it has a remote account.
                TapatalkForum localForum = localForums.remove(fid);

                ForumAccountBean accountBean = remoteAccounts.get(fid);
                // Only forums with a remote account reach the result list; the others are dropped
                // after their id is recorded.
                if (accountBean != null) {
                    if (localForum != null) {
                        ForumAccount localAccount = localForum.getForumAccount();

                        remoteForum.setForumAccount(localAccount);

                        boolean userIdMatches;
                        try {
                            // A uid that cannot be parsed as an integer counts as a mismatch.
                            userIdMatches = Integer.valueOf(accountBean.uid).equals(localAccount.getUserId());
                        } catch (Exception e) {
                            userIdMatches = false;
                        }

                        // On a mismatch the raw password is cleared and the local push,
                        // conversation, API level, PM and version settings are not carried over.
                        // Visit count, last visit time and list order are still copied below in
                        // both cases.
                        if (!userIdMatches) {
                            remoteForum.setRawPassword(null);
                        } else {
                            remoteForum.setPush(localForum.isPush());
                            remoteForum.setSupportConve(localForum.isSupportConve());
                            remoteForum.setApiLevel(localForum.getApiLevel());
                            remoteForum.setPMEnable(localForum.isPMEnable());

                            // Keep the local version only if it is set.
                            if (!StringUtils.isEmpty(localForum.getVersion())) {
                                remoteForum.setVersion(localForum.getVersion());
                            }
                        }

                        // Keep the local visit count only if it is neither null nor 0.
                        Integer visitCount = localForum.getVisitCounts();
                        boolean isNullOrZeroVisit =  visitCount == null || visitCount.equals(0);
                        if (!isNullOrZeroVisit) {
                            remoteForum.setVisitCounts(localForum.getVisitCounts());
                        }

                        // Keep the local last visit time and list order only if they are set.
                        if (!StringUtils.isZeroLong(localForum.getLastVisitTimestamp())) {
                            remoteForum.setLastVisitTimestamp(localForum.getLastVisitTimestamp());
                        }
                        if (!StringUtils.isZeroInt(localForum.getListOrder())) {
                            remoteForum.setListOrder(localForum.getListOrder());
                        }
                    }

                    // Override some values with values from remote even if local exists.
                    remoteForum.setUserId(accountBean.uid);
                    remoteForum.setUserName(accountBean.username);
                    remoteForum.setDisplayName(accountBean.displayName);
                    remoteForum.setPostCount(accountBean.postCount);
                    remoteForum.setmUseEmail(accountBean.use_au_email);
                    remoteForum.setSsoStatus(accountBean.status);
                    remoteForum.setHide(accountBean.hide);

                    // Add children subscribed forums
                    ArrayList<Subforum> remoteSubscribedSubForums = accountBean.mSubscribeSubfora;
                    ArrayList<Subforum> subscribedSubForums = null;
                    // Each subscribed subforum is stamped with this forum's id as a string and its
                    // icon URL. A null or empty remote list leaves the forum's subscribed list
                    // null.
                    if (!StringUtils.isCollectionEmpty(remoteSubscribedSubForums)) {
                        subscribedSubForums = new ArrayList<>();
                        for (Subforum temp : remoteSubscribedSubForums) {
                            temp.setTapatalkForumId(String.valueOf(remoteForum.getId()));
                            temp.setTapatalkForumLogo(remoteForum.getIconUrl());
                            subscribedSubForums.add(temp);
                        }
                    }
                    remoteForum.setSubscribeSubForums(subscribedSubForums);
                    // A forum of the user's account list is one the user follows.
                    remoteForum.setFavorite(true);

                    accountForums.add(remoteForum);
                    // urlList stays index-aligned with accountForums, so an index found by URL
                    // below addresses the same forum.
                    urlList.add(remoteForum.getUrl());

                }
            }
        }

        // listOrder holds comma-separated "fid:position" pairs. A pair that fails to split or
        // parse is skipped silently.
        if (isFirstSyncOrder && !StringUtils.isEmpty(listOrder)) {
            SparseIntArray hashMap = new SparseIntArray();
            String[] array = listOrder.split(",");
            for (String aSplit : array) {
                try {
                    hashMap.put(Integer.valueOf(aSplit.split(":")[0]), Integer.valueOf
                            (aSplit.split(":")[1]));
                } catch (Exception ignore) {
                }
            }
            // Seeded timestamps start one week plus one millisecond before now and decrease by the
            // position, so lower positions get newer timestamps.
            long currentTime = System.currentTimeMillis();
            currentTime -= (1000 * 60 * 60 * 24 * 7);
            currentTime--;
            int size = accountForums.size();
            for (TapatalkForum tapatalkForum : accountForums) {
                // Forums absent from listOrder keep their values. Example with 3 account forums:
                // position 0 gets order 3, visit count 3 and the base timestamp; position 2 gets
                // order 1, visit count 1 and the base minus 2.
                int position = hashMap.get(tapatalkForum.getId(), -1);
                if(position != -1) {
                    int order = size - position;
                    tapatalkForum.setListOrder(order);
                    tapatalkForum.setLastVisitTimestamp(currentTime - position);
                    tapatalkForum.setVisitCounts(order);
                }
            }
        }

        // Put recent created forums on top
        ArrayList<TapatalkForum> createdForums = CreateForumHelper.getCreatedForums(context);
        // Each created forum found in the result is removed from the created list and ranked above
        // the others, with earlier entries ranked higher. With 5 account forums and 2 created
        // ones, index 0 gets order and visit count 7 and a timestamp of now plus 2; index 1 gets 6
        // and now plus 1.
        for (int i = 0; i < createdForums.size(); i++) {
            TapatalkForum forum = createdForums.get(i);
            int resetPosition = urlList.indexOf(forum.getUrl());
            if (resetPosition >= 0) {
                CreateForumHelper.removeCreatedForum(context, forum.getUrl());
                TapatalkForum withPosition = accountForums.get(resetPosition);
                withPosition.setLastVisitTimestamp(System.currentTimeMillis() + createdForums.size() - i);
                int accustomSIze = accountForums.size();
                withPosition.setVisitCounts(accustomSIze + createdForums.size() - i);
                int orderSize = accountForums.size();
                withPosition.setListOrder(orderSize + createdForums.size() - i);
            }
        }


        // Cache the ids of all remote forums.
        CacheManager.writeObject(CacheManager.getForumIdsPath(context), fids);

        // Forums left in localForums were not found remotely.
        // With isCheckUrl they are added again through AccountAdder,
        // otherwise they are removed locally.
        if (localForums.size() > 0) {
            // With isCheckUrl, each forum is re-added by its id and user id; otherwise its local
            // data is deleted.
            ArrayList<TapatalkForum> forumsToRemove = new ArrayList<>(localForums.values());
            if (isCheckUrl) {
                String joined;
                if (StringUtils.isCollectionEmpty(forumsToRemove)) {
                    joined = "";
                } else {
                    // Only the separators between the items are logged.
                    StringBuilder separators = new StringBuilder("");
                    boolean first = true;
                    for (int i = 0; i < forumsToRemove.size(); i++) {
                        ForumListItem item = (ForumListItem) forumsToRemove.get(i);
                        if (first) {
                            first = false;
                        } else {
                            separators.append(",");
                        }
                    }
                    joined = separators.toString();
                }
                DebugLog.log("track_order", "Sync :\t" + joined);
                for (TapatalkForum tapatalkForum : forumsToRemove) {
                    String userName = tapatalkForum.getUserNameOrDisplayName();
                    String userId = tapatalkForum.getUserId();
                    String fromTag = tapatalkForum.getFromByoAccountChannel();
                    // A user id of "0" is re-added as a guest under the name "Guest".
                    if (userId.equals("0")) {
                        userName = "Guest";
                    }

                    int fid = tapatalkForum.getId();
                    // The password argument is empty, and the channel tag falls back to "account"
                    // when the forum has none.
                    new AccountAdder(TapatalkApp.getInstance()).addAccountWithDefaults
                            (fid + "", tapatalkForum.getUserId(), userName, "", fromTag == null ? "account" : fromTag);
                }
            } else {
                // For each removed forum, its per-forum preference keys, cache file, subforum data
                // and push settings are cleared. The edits are applied once after the loop, the
                // forums are deleted from the repository in one call, and the current forum is
                // reset.
                if (!StringUtils.isCollectionEmpty(forumsToRemove)) {
                    ArrayList<Long> removedIds = new ArrayList<>();
                    SharedPreferences.Editor editor = PreferenceUtil.getSharedPreferences(context).edit();
                    for (TapatalkForum tapatalkForum : forumsToRemove) {
                        int fid = tapatalkForum.getId();
                        removedIds.add(Long.valueOf(fid));
                        editor.remove(fid + "forum_new_session_log_time_");
                        editor.remove(fid + "|notification");
                        editor.remove("lognewlogin|" + fid);
                        editor.remove(StringUtils.getForumKey(tapatalkForum));
                        editor.remove(StringUtils.getAccountKey(tapatalkForum));
                        CacheManager.deleteFile(CacheManager.getForumCachePath(context, fid));
                        SubforumConverter.removeForum(fid);
                        androidx.core.app.AppHelpers.removePushSettings(context, fid);
                    }
                    editor.apply();
                    ForumRepository.deleteForums(removedIds);
                    // Reset whether or not the current forum was among those removed.
                    ForumCache.setCurrentForum((TapatalkForum) null);
                }
            }
        }

        // Skipped when there were no local forums before the sync.
        if (!isFirstSyncOrder) {
            // Sorted by the "recent" key before ForumOrderUpdater persists the order of these
            // forums.
            SubforumConverter.sortForums(accountForums, "recent");
            new ForumOrderUpdater(context).updateForumOrder(accountForums);
        }

        DebugLog.log("track_order", "---- End Manager Remote Account ----");
        return accountForums;
    }

    /**
     * Returns at once. The listener is called later on the main thread, and never if this syncer
     * is garbage-collected before the task runs.
     */
    public void loadForums(ForumListListener listener) {
        ForumListHandler handler = new ForumListHandler(listener);
        ChatExecutor chatExecutor = ChatExecutor.getInstance();
        chatExecutor.execute(chatExecutor.getExecutor().newTaskFor(new ForumLoadTask(5, this,
                handler), null));
    }

    public ForumAccountSyncer(Context context) {
        this.context = context;
    }

    public interface ForumListListener {
        public void onForumsLoaded(ArrayList<ForumListItem> forumsObjects);
    }

    /**
     * Bound to the main looper, so onForumsLoaded runs on the UI thread. msg.obj must hold the
     * ArrayList of ForumListItem posted by ForumLoadTask.
     */
    private static class ForumListHandler extends Handler {
        ForumListListener listener;

        public ForumListHandler(ForumListListener callback) {
            super(Looper.getMainLooper());
            listener = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                listener.onForumsLoaded((ArrayList<ForumListItem>) msg.obj);
            }
        }
    }

    private static class ForumLoadTask extends PriorityTask {
        /**
         * The syncer reference is weak. If the syncer is collected before the task runs, nothing
         * is loaded and the listener is never called. The handler is held strongly so it stays
         * reachable until the task runs.
         */
        WeakReference<ForumAccountSyncer> owner;
        private final Handler handler;

        public ForumLoadTask(int priority, ForumAccountSyncer syncer, Handler handler) {
            super(priority);
            owner = new WeakReference<>(syncer);
            this.handler = handler;
        }

        @Override
        public void run() {
            // Loads accounts only while the syncer is still reachable. Otherwise the task ends
            // without sending a message.
            if (owner != null && owner.get() != null && handler != null) {
                ArrayList<ForumListItem> items = AccountOrder.loadAccounts(TapatalkApp.getInstance());

                Message message = handler.obtainMessage();
                message.obj = items;
                handler.sendMessage(message);
            }
        }
    }
}
