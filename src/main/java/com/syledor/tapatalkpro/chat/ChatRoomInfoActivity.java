/*
 * Hosts one chat-room screen chosen by the intent: a serialized BThread under "bthread" and an
 * "open" mode that picks the fragment placed in content_frame. Mode 1 shows a ChatRoomActivity
 * fragment for the thread's room, and only in that mode is currentFragment kept, so setUsers and
 * the member refresh act only there; any other mode shows ChatInviteFragment. Pages pushed above
 * it can call setNeedRefresh, and the flag is acted on when the user goes back through
 * onBackPressed or the toolbar home button.
 */
package com.syledor.tapatalkpro.chat;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.ForumToolbarActivity;
import androidx.core.content.ContextCompat;

import java.util.List;

public class ChatRoomInfoActivity extends ForumToolbarActivity {


    private BThread chatThread;
    private ChatRoomActivity currentFragment;
    /** Set when members changed on a page above the member list. */
    private boolean needRefresh;
    private View searchContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_relative);
        setupToolbar(findViewById(R.id.toolbar));
        searchContainer = getToolbar().findViewById(R.id.exploresearch_container);
        EditText searchText = (EditText) findViewById(R.id.exploresearch_edittext);
        // The hint gets a fixed gray only under an active, enabled theme; the text color comes
        // from ThemeManager either way.
        if (ThemeManager.getInstance().hasTheme(activity) && ThemeSettings.isThemeEnabled(this)){
            searchText.setHintTextColor(ContextCompat.getColor(this, R.color.text_gray_6e));
        }
        searchText.setTextColor(ThemeManager.getInstance().getTextColor(activity));
        final ImageView searchicon = (ImageView) findViewById(R.id.search_icon);
        searchicon.setImageDrawable(ThemeManager.getInstance().getThemedDrawable(activity, R.drawable.ic_search_outicon));
        final ImageView searchClean = (ImageView) findViewById(R.id.exploresearch_clear);
        searchClean.setImageDrawable(ThemeManager.getInstance().getThemedDrawable(activity, R.drawable.explore_search_deleteicon));
        getSupportActionBar().setHomeButtonEnabled(true);
        chatThread = (BThread) getIntent().getSerializableExtra("bthread");
        // Without an "open" extra the mode defaults to 1, the member page.
        int open = getIntent().getIntExtra("open", 1);
        // With no thread in the intent no fragment is added and content_frame stays empty.
        if (chatThread != null) {
            FragmentTransaction fragm = getSupportFragmentManager().beginTransaction();
            BaseFragment f;
            if (open == 1) {
                f = new ChatRoomActivity();
                // Kept so setUsers and refreshMembersIfNeeded can reach this page; with other
                // modes it stays null and both do nothing.
                currentFragment = (ChatRoomActivity) f;
                String room_id = chatThread.getEntityID();
                Bundle ar = new Bundle();
                ar.putString("chatroom_id", room_id);
                ar.putSerializable("start_one_to_one_with", null);
                f.setArguments(ar);
            }else {
                f = ChatInviteFragment.newInstance(chatThread,open);
            }
            fragm.replace(R.id.content_frame, f);
            fragm.commit();
        }
    }

    public void styleToolbar() {
    }

    /**
     * Forwards a loaded member list to the member page; ignored while the invite fragment is
     * shown.
     */
    public void setUsers(List<BUser> users){
        if(currentFragment != null){
            currentFragment.addMembers(users);
        }
    }

    public void setDisplayHomeUp(boolean upEnabled) {
    }


    @Override
    public void onBackPressed() {
        // The toolbar search field is hidden before leaving the current page, and the member page
        // is rebuilt afterwards if a change was marked.
        searchContainer.setVisibility(View.GONE);
        super.onBackPressed();
        refreshMembersIfNeeded();
    }

    /** Marks the member list as changed, so it is loaded again when it shows next. */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** Rebuilds the member list page once a change was marked. */
    private void refreshMembersIfNeeded() {
        if (needRefresh && currentFragment != null) {
            // The flag is cleared first, so one marked change leads to one rebuild.
            needRefresh = false;
            // popBackStack only schedules the pop; running pending transactions first lets it
            // finish before the member fragment is detached and attached again, which recreates
            // its view.
            getSupportFragmentManager().executePendingTransactions();
            getSupportFragmentManager().beginTransaction().detach(currentFragment).attach(currentFragment).commit();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With pages on the back stack, home acts like back and consumes the event; with
                // none, the activity finishes and the item still goes on to the superclass.
                if(getSupportFragmentManager().getBackStackEntryCount() > 0){
                    getSupportFragmentManager().popBackStack();
                    searchContainer.setVisibility(View.GONE);
                    refreshMembersIfNeeded();
                    return true;
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
