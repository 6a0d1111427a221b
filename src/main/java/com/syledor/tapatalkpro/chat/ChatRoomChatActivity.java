/*
 * Shows one chat room, passed as a BThread in the launching intent, in a view pager. The first
 * page is the chat fragment; a gallery page follows only when the thread has more than four
 * images. onCreate reads the intent extras and, when the screen is opened from a push, clears the
 * notification and posts a mark-read event. It then sets the toolbar title and builds the pager
 * and tab strip. Back and up go first to BackPressHandler. While on screen the room's id is
 * registered as current with ChatManager, and finish returns the thread id as the activity result.
 */
package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.base.ForumToolbarActivity;

import com.ralberia.chatsdk.dao.BThread;
import com.google.android.material.tabs.TabLayout;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.BackPressHandler;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tapatalkpro.view.PagerSlidingTabStrip;
import com.syledor.tools.DebugLog;
import com.syledor.tools.image.imagedownload.ImageDownloadManager;
import com.syledor.tools.tracking.TapatalkTracker;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class ChatRoomChatActivity extends ForumToolbarActivity{

    private ActionBar actionBar;
    private TabLayout tabLayout;

    private ViewPager viewPager;

    private boolean fromSuperCourtRoom = false;

    private TapaTalkToChatBean chatBean;
    private boolean fromShareLink;
    private PushNotification pushNotification;
    private String chatMsgId = "";
    private long chatMsgTime = 0;
    private boolean fromAbnormalForum;
    private boolean fromPush;
    private int pushId;
    /**
     * Read from intent_from and intent_backto, default 0, and passed to BackPressHandler on back
     * and up.
     */
    private int intentFrom = 0;
    private int intentBackTo = 0;

    private BThread thread;

    /**
     * Shared by every instance and incremented on each resume of any room screen.
     */
    private static int lastResumeSerial = 0;
    /**
     * The value this instance took on its last resume; it equals lastResumeSerial only if no other
     * room screen has resumed since.
     */
    private int resumeSerial = 0;

    private ChatRoomFragment chatFragment;
    private ChatGalleryFragment galleryFragment;

    /**
     * Starts the room screen for a thread. The forum extra is added only when non-null, and
     * opened_from_forum only when the caller is a SlidingMenuActivity.
     */
    public static void startFromForum(Context context, BThread thread, TapatalkForum tapatalkForum) {
        Intent intent = new Intent(context, ChatRoomChatActivity.class);
        intent.putExtra("bthread", thread);
        String chatMsgId = null;
        if (!StringUtils.isEmpty(chatMsgId)) {
            intent.putExtra("chatMsgId", chatMsgId);
        }
        long chatMsgTime = 0;
        if (!StringUtils.isEmpty(chatMsgTime)) {
            intent.putExtra("chatMsgTime", chatMsgTime);
        }
        if (tapatalkForum != null) {
            intent.putExtra("tapatalkforum", tapatalkForum);
        }
        int tapatalkForumId = 0;
        if (StringUtils.isEmpty(tapatalkForumId)) {
            intent.putExtra("tapatalk_forum_id", tapatalkForumId);
        }
        if (context instanceof SlidingMenuActivity) {
            intent.putExtra("opened_from_forum", true);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_base_layout);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setupToolbar(findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();

        findViewById(R.id.chat_prushfullloading);
        tabLayout = (TabLayout)findViewById(R.id.tablayout);
        viewPager = (ViewPager)findViewById(R.id.pager);
        // The tab strip background and indicator take their colors from the current theme.
        tabLayout.setBackgroundColor(ThemeManager.getInstance().getTabBackgroundColor(activity));
        tabLayout.setSelectedTabIndicatorColor(ThemeManager.getInstance().getIndicatorColor(activity));


        // Missing extras fall back to defaults: false for flags, 0 for numbers and null for the
        // thread, bean, message id and notification.
        if(getIntent()!=null ){
            thread = (BThread) getIntent().getSerializableExtra("bthread");
            fromPush = getIntent().getBooleanExtra("isFromPush", false);
            fromShareLink =getIntent().getBooleanExtra("sharelink",false);
            chatBean=(TapaTalkToChatBean) getIntent().getSerializableExtra("tapachatbean");
            pushId = getIntent().getIntExtra("push_id", 0);
            fromSuperCourtRoom = getIntent().getBooleanExtra("is_from_super_court_room",false);
            chatMsgId = getIntent().getStringExtra("chatMsgId");
            chatMsgTime = getIntent().getLongExtra("chatMsgTime", 0);
            fromAbnormalForum =getIntent().getBooleanExtra("from_abnormal_forum",false);
            pushNotification = (PushNotification) getIntent().getSerializableExtra("pushnotification");
            getIntent().getBooleanExtra("openGalleryItem", false);
            getIntent().getStringExtra("msg_id");

            intentFrom = getIntent().getIntExtra("intent_from", 0);
            intentBackTo = getIntent().getIntExtra("intent_backto", 0);
        }

        // From a push, the notification numbered push_id is cancelled, and an event carrying the
        // room id is posted so the room can be marked read.
        if(fromPush){
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(pushId);
            String roomId = thread.getEntityID();
            EventMessage message = new EventMessage("com.tapatalk.kontrolkalemicomforum|mark_chatroom_read");
            message.getParams().put("roomid",roomId);
            ForumUtils.sendEventMessage(message);
            TapatalkTracker.getInstance().trackEvent("Push_Chat");
            if(pushNotification != null){
                // A second notification is cancelled and its stored record deleted; its id is the
                // hash code of the forum chat id, room type and type joined as text.
                notificationManager.cancel((pushNotification.getForum_chat_id()+pushNotification.getRoom_type()+pushNotification.getType()).hashCode());
                DaoManager.getInstance().delete(pushNotification);
            }
        }

        // Title priority: the chat bean's user name comes first. For invitegroup it is "name
        // (count)", or the chat_group label when getNotChangeName is true. Otherwise it is the
        // thread name, with the chatroom suffix when androidx.core.app.AppHelpers.isForumRoomId is true for the
        // entity id.
        if(chatBean!=null&&StringUtils.isNotEmpty(chatBean.getTapaUserName())){
            actionBar.setTitle(chatBean.getTapaUserName());
        }else if("invitegroup".equals(thread.getType())){
            // Example: a room named Team with 3 members is titled Team (3).
            long memberCount = thread.getRoomMemberCount();
            DebugLog.log("chat_count","memCount="+memberCount);
            if (thread.getNotChangeName()){
                actionBar.setTitle(getString(R.string.chat_group) + " (" + memberCount + ")");
            }else {
                actionBar.setTitle(thread.getName() + " (" + memberCount + ")");
            }
        }else if(!StringUtils.isEmpty(thread.getName())){
            if (androidx.core.app.AppHelpers.isForumRoomId(thread.getEntityID())) {
                actionBar.setTitle(thread.getName() + " " + getString(R.string.chatroom));
            } else {
                actionBar.setTitle(thread.getName());
            }
        }

        // chatFragment is still null on a new instance, so a fresh ChatRoomFragment is built from
        // the thread and the options read above.
        if (chatFragment == null) {
            chatFragment=ChatRoomFragment.newInstanceForThread(thread, null, fromSuperCourtRoom, fromAbnormalForum, forum, fromShareLink, chatMsgId, chatMsgTime, chatBean);
        }
        // Example: 5 images give a gallery page and a visible tab strip; 4 images give the chat
        // page alone with the strip hidden.
        if (thread.getImageCount() > 4 && galleryFragment == null) {
            galleryFragment = ChatGalleryFragment.newInstance(thread);
        }

        // The gallery page follows the chat page when the room has one; the tab strip shows only then.
        ArrayList<BaseFragment> fragmentArrayList = new ArrayList<BaseFragment>();
        fragmentArrayList.add(chatFragment);
        if (galleryFragment != null) fragmentArrayList.add(galleryFragment);
        tabLayout.setVisibility(galleryFragment != null ? View.VISIBLE : View.GONE);
        ChatPagerAdapter chatPagerAdapter = new ChatPagerAdapter(getSupportFragmentManager(), fragmentArrayList);
        viewPager.setAdapter(chatPagerAdapter);
        // setupWithViewPager makes one tab per page, titled by getPageTitle, so tabs can be
        // customised only after this call.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 exists only when the gallery page was added.
                if (position==1) {
                    TapatalkTracker.getInstance().trackEvent("chat_view_gallery");
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Custom tab views from createTabView are TextViews and are recolored here; tabs
                // with default views skip this.
                if(tab.getCustomView() instanceof TextView) {
                    ((TextView)tab.getCustomView()).setTextColor(ThemeManager.getInstance().getSelectedTabColor(activity));
                }
                // Keeps the pager in step with the tab the user picked.
                ChatRoomChatActivity.this.viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getCustomView() instanceof TextView) {
                    ((TextView)tab.getCustomView()).setTextColor(ThemeManager.getInstance().getUnselectedTabColor(activity));
                }
            }
        });

        /** Tabs */
        if (thread.getImageCount() > 4) {
            // This uses the same image count test as the gallery page, so the two custom tabs are
            // set only when both pages exist. The null checks skip any tab that is absent.
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            TabLayout.Tab chatTab = tabLayout.getTabAt(0);
            if (chatTab != null) {
                chatTab.setCustomView(createTabView(0, getString(R.string.upper_chat)));
            }
            TabLayout.Tab galleryTab = tabLayout.getTabAt(1);
            if (galleryTab != null) {
                galleryTab.setCustomView(createTabView(1, getString(R.string.upper_gallery)));
            }
        }


    }

    /**
     * Builds a bold, centred tab label sized from text_size_14. Position 0 starts in the selected
     * color because the pager opens on the first page, and the tab listener recolors labels after
     * that.
     */
    private View createTabView(int position, String name) {
        TextView textView = new TextView(this);

        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(name);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_size_14));
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(position == 0 ? ThemeManager.getInstance().getSelectedTabColor(activity) : ThemeManager.getInstance().getUnselectedTabColor(activity));
        textView.setVisibility(View.VISIBLE);

        return textView;
    }

    public void setmLoading(View mLoading) {
    }


    /**
     * Starts the room screen with a chat bean, whose user name then takes first place as the
     * toolbar title.
     */
    public static void startFromChatBean(Context context, BThread thread, TapaTalkToChatBean tapaTalkToChatBean) {
        Intent intent = new Intent(context, ChatRoomChatActivity.class);
        intent.putExtra("bthread", thread);
        intent.putExtra("tapachatbean", tapaTalkToChatBean);

        context.startActivity(intent);
    }

    /**
     * Returns the chat bean from the launching intent, or null when none was passed.
     */
    public TapaTalkToChatBean styleToolbar() {
        return chatBean;
    }


    /**
     * Before closing, clears the image download failure record and hides the soft keyboard, then
     * returns the thread id with RESULT_OK to the caller.
     */
    @Override
    public void finish() {
        ImageDownloadManager.getInstance().clearFailures();
        DebugLog.log("chat", "finish called");

        // peekDecorView returns null when no decor view has been created, so the keyboard is
        // hidden only when one exists.
        View v = getWindow().peekDecorView();
        if (v != null) {
            TkUtils.hideKeyboard(this, v);
        }

        Intent intent = new Intent();
        intent.putExtra("threadid", thread.getEntityID());
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    /**
     * Serves the fragments from the list given at construction, in that order.
     * FragmentPagerAdapter keeps each fragment in the fragment manager after it is first created
     * and reuses it by position.
     */
    private class ChatPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements PagerSlidingTabStrip.TabIconProvider{

        ArrayList<BaseFragment> pages;

        ChatPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> pages) {
            super(fm);
            this.pages = pages;
        }

        /**
         * Page 0 uses the chat icon and any other page uses the gallery icon, each in its themed
         * light or dark version.
         */
        @Override
        public int getPageIconResId(int position) {
            return position == 0 ? ThemeUtil.getThemedResId(ChatRoomChatActivity.this, R.drawable.chat, R.drawable.chat_dark) : ThemeUtil.getThemedResId(ChatRoomChatActivity.this, R.drawable.chat_gallery, R.drawable.chat_gallery_dark);
        }

        @Override
        public int getPageSelectedIconResId(int position) {
            return position == 0 ? R.drawable.chat_select : R.drawable.gallery_select;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0 gets the chat label and every later page the gallery upload label. The custom
            // tab views replace these when the gallery is shown.
            return position == 0 ? ChatRoomChatActivity.this.getString(R.string.chat) : ChatRoomChatActivity.this.getString(R.string.upload_by_gallery);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so super never handles it. BackPressHandler gets
        // the first say, and otherwise the chat fragment receives the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (new BackPressHandler(this, null, intentFrom, intentBackTo).handleBackPress())
                return true;

            if (chatFragment != null)
                chatFragment.onBackKey(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i=item.getItemId();
        if (i == android.R.id.home) {

            // When BackPressHandler takes the up press, the method returns false and finish is
            // skipped. Otherwise the screen finishes and super still runs.
            if (new BackPressHandler(this, null, intentFrom, intentBackTo).handleBackPress()) {
                return false;
            }

            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission result is also passed on to the chat fragment.
        if (chatFragment != null)
            chatFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current room id is set while this screen is in front and reset to "" in onStop,
        // unless another room screen has resumed since. The two calls must stay paired.
        resumeSerial = ++lastResumeSerial;
        if(thread!=null){
            ChatManager.setCurrentRoomId(thread.getEntityID());
        }
    }

    @Override
    protected void onStop() {
        // Example: room A resumes with serial 1, then room B resumes with 2 and sets its id. When
        // A stops, 1 differs from 2, so B's id stays current.
        if(thread!=null && resumeSerial == lastResumeSerial){
            ChatManager.setCurrentRoomId("");
        }
        super.onStop();
    }
}
