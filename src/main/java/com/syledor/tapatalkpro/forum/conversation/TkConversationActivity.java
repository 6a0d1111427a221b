/*
 * Hosts a ConversationDetailFragment and fills its argument Bundle either from a serialized
 * "hashmap" extra or, when that extra is absent, from plain intent extras such as the ones set by
 * startWithConfig and startWithIndex. If getStatus() already returns a forum status, the fragment
 * is added at once. Otherwise a spinner is shown and reloadForum runs on the io scheduler; its
 * first result on the main thread adds the fragment, and an error closes the activity. Activity
 * results and permission results go on to the fragment. The back key and the toolbar up button go
 * through BackPressHandler, and onDestroy cancels a pending reload.
 */
package com.syledor.tapatalkpro.forum.conversation;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.util.BackPressHandler;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TkConversationActivity extends ForumToolbarActivity {
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private Subscription reloadSubscription;
    /**
     * Read from the "intent_from" and "intent_backto" extras, defaulting to 0, and passed only to
     * BackPressHandler.
     */
    private int intentFrom = 0;
    private int intentBackTo = 0;
    /**
     * Created in onCreate; onActivityResult forwards to it without checking for null.
     */
    public ConversationDetailFragment conversationFragment;
    public HashMap<String, Object> extraParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        toolbar = setupToolbar(findViewById(R.id.toolbar));
        setupToolbar(toolbar);
        // When "hashmap" is present its entries take precedence, and the plain "conversation",
        // "conv_id" and forum extras are not read.
        if (getIntent().hasExtra("hashmap")) {
            extraParams = (HashMap<String, Object>) getIntent().getSerializableExtra("hashmap");
        }
        if(getIntent().hasExtra("amplitudeType")) {
            TapatalkTracker.getInstance().trackStartSession(getIntent().getStringExtra("amplitudeType"));
        }
        intentFrom = getIntent().getIntExtra("intent_from", 0);
        intentBackTo = getIntent().getIntExtra("intent_backto", 0);

        Bundle bun = new Bundle();
        if (extraParams != null) {
            if(extraParams.containsKey("conversation")){
                bun.putSerializable("conversation", (Conversation) extraParams.get("conversation"));
            }
            if (extraParams.containsKey("conv_id")) {
                bun.putString("conv_id", (String) extraParams.get("conv_id"));
            }
            if (extraParams.containsKey("index_in_conv_list")) {
                // Each map value must have the type it is cast to; a missing Integer or Boolean
                // value throws when it is unboxed.
                bun.putInt("index_in_conv_list", (Integer) extraParams.get("index_in_conv_list"));
            }
            if (extraParams.containsKey("tapatalkforum")) {
                bun.putSerializable("tapatalkforum", (TapatalkForum) extraParams.get("tapatalkforum"));
            }
            if(extraParams.containsKey("need_get_config")){
                bun.putBoolean("need_get_config", (Boolean) extraParams.get("need_get_config"));
            }

            if (extraParams.containsKey("isFromPush")) {
                boolean isPush = (boolean)extraParams.get("isFromPush");
                bun.putBoolean("isFromPush", isPush);
                PushNotification pushNotification = (PushNotification) getIntent().getSerializableExtra("pushnotification");
                if (isPush && pushNotification != null) {
                    NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                    // The notification id is the hashCode of these four values joined together, so
                    // a cancel only matches a notification posted under that same int.
                    String idNumStr = pushNotification.getForum_chat_id() + pushNotification.getDid() + pushNotification.getPid() + pushNotification.getType();
                    notificationManager.cancel(idNumStr.hashCode());
                    // Removes the stored push record as well, so the cache matches the
                    // notification that was just dismissed.
                    DaoManager.getInstance().delete(pushNotification);
                }
            }
        } else {
            if (getIntent().hasExtra("conversation")) {
                bun.putSerializable("conversation", getIntent().getSerializableExtra("conversation"));
            }
            if (getIntent().hasExtra("conv_id")) {
                bun.putString("conv_id", getIntent().getStringExtra("conv_id"));
            }
            // Defaults to true when the extra is absent; in the hashmap path the key is only set
            // when the map has it.
            boolean needGetConfig = getIntent().getBooleanExtra("need_get_config", true);
            TapatalkForum tapatalkForum = (TapatalkForum) getIntent().getSerializableExtra("tapatalkforum");
            if(tapatalkForum!=null){
                bun.putInt("tapatalk_forum_id",tapatalkForum.getId());
            }
            bun.putBoolean("need_get_config", needGetConfig);
            // Stored even when null, so the fragment always receives the key.
            bun.putSerializable("tapatalkforum", tapatalkForum);
            // An explicit extra overrides the forum's own id put above: a forum with id 7 plus an
            // extra of 9 leaves 9 in the bundle.
            if(getIntent().hasExtra("tapatalk_forum_id")){
                bun.putInt("tapatalk_forum_id",getIntent().getIntExtra("tapatalk_forum_id",0));
            }
            if (getIntent().hasExtra("index_in_conv_list")) {
                bun.putInt("index_in_conv_list", getIntent().getIntExtra("index_in_conv_list", 0));
            }
        }

        conversationFragment = new ConversationDetailFragment();
        conversationFragment.setArguments(bun);
        if(getStatus()!= null){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, conversationFragment);
            transaction.commit();
        }else{
            // forum not loaded yet: load it first, then show the conversation
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(this.getString(R.string.tapatalkid_progressbar));
            progressDialog.setIndeterminate(false);
            progressDialog.setCanceledOnTouchOutside(true);
            // The dialog is only shown while the activity is alive; any failure to show it is
            // ignored.
            if (!isFinishing()) {
                try {
                    progressDialog.show();
                } catch (Exception e) {
                }
            }
            // The subscription is kept so that onDestroy can stop callbacks from touching a
            // destroyed activity.
            reloadSubscription = reloadForum(getForum())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            try{
                                // Only TkRxException shows its message; any error closes the activity.
                                dismissProgress();
                                if(e instanceof TkRxException){
                                    TkRxException tkRxException = (TkRxException)e;
                                    Toast.makeText(TkConversationActivity.this, tkRxException.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                                finish();

                            }catch(Exception ignored){

                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            ForumStatus forumStatus = (ForumStatus) o;
                            dismissProgress();
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.add(R.id.content_frame, conversationFragment);
                            // The result can arrive after the activity state has been saved, and a
                            // plain commit would throw in that case.
                            transaction.commitAllowingStateLoss();
                        }
                    });
        }
    }

    /**
     * Only closes the activity; the toolbar is not changed.
     */
    public void styleToolbar() {
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        // The fragment sees the result before the superclass does.
        conversationFragment.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When BackPressHandler reports that it handled the press, false is returned and the
            // superclass key handling is skipped. Without a forum status the press takes the
            // default path.
            if (getStatus() != null &&
                    new BackPressHandler(this, getStatus().tapatalkForum, intentFrom, intentBackTo).handleBackPress()) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button follows the same rule as the back key, except that an unhandled press
        // finishes the activity before the superclass runs.
        if(item.getItemId() == android.R.id.home){
            // toolbar up button
            if (getStatus() != null &&
                    new BackPressHandler(this, getStatus().tapatalkForum, intentFrom, intentBackTo).handleBackPress()) {
                return false;
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from both reload callbacks; it is a no-op when no dialog was created, as in the
     * status-ready path, and it ignores exceptions from a dialog whose window is gone.
     */
    public void dismissProgress() {
        try{
            if (progressDialog!=null && progressDialog
                    .isShowing()) {
                progressDialog.cancel();
            }
        }catch (Exception e){

        }
    }

    /**
     * Uses the plain-extras path: the forum loaded by id is serialized into the intent together
     * with the id and the config flag.
     */
    public static void startWithConfig(Context context, Conversation conversation, int tapatalk_forum_id, boolean need_get_config) {
        Intent intent = new Intent(context, TkConversationActivity.class);
        intent.putExtra("conversation", conversation);
        intent.putExtra("tapatalk_forum_id", tapatalk_forum_id);
        intent.putExtra("tapatalkforum", ForumRepository.loadForum(tapatalk_forum_id));
        intent.putExtra("need_get_config", need_get_config);
        context.startActivity(intent);
    }
    /**
     * Sets no "need_get_config", so the activity defaults it to true.
     */
    public static void startWithIndex(Context context, Conversation conversation, int tapatalk_forum_id,int index_in_conv_list) {
        Intent intent = new Intent(context, TkConversationActivity.class);
        intent.putExtra("tapatalk_forum_id", tapatalk_forum_id);
        intent.putExtra("tapatalkforum", ForumRepository.loadForum(tapatalk_forum_id));
        intent.putExtra("conversation", conversation);
        intent.putExtra("index_in_conv_list", index_in_conv_list);
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results can arrive at any time in the lifecycle, so the fragment reference is
        // checked before forwarding.
        if (conversationFragment != null) {
            conversationFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Failures from the app lifecycle hook are printed and do not stop onResume.
            TapatalkApp.getInstance().appLifecycle.onResume();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The subscription is null when the status was available at creation, because no reload
        // was started.
        if (reloadSubscription != null) {
            reloadSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
