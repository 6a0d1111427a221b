/*
 * Lists chat users whose ids come from ChatManager's getConnectedUserIds, and hands long presses
 * to BlockUserLongClickListener. The ids are deduplicated, joined into one comma-separated string
 * and passed to ChatManager.loadUsers along with a BlockListLoader built from this activity and
 * the raw id list. A loading footer sits under the list while that load runs. With no ids the
 * footer is removed at once and the list stays empty. The adapter reads the blockedUsers list,
 * which it shares with the activity.
 */
package com.syledor.tapatalkpro.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.ralberia.chatsdk.dao.BUser;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChatBlockListActivity extends BaseActivity {

    ListView participatesList;
    TapaTalkLoading loadingView;
    ChatBlockListAdapter adapter;
    private View emptyView;
    /**
     * The adapter is given this same list object, so changes made to it show after
     * notifyDataSetChanged.
     */
    ArrayList<BUser> blockedUsers = new ArrayList<BUser>();
    private Toolbar blockListToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.blockusers_layout);

        participatesList = (ListView) findViewById(R.id.participates_list);
        emptyView = findViewById(R.id.empty_view);
        ((ImageView) emptyView.findViewById(R.id.message_icon)).setImageResource(ThemeUtil.getThemedResId(this, R.drawable.empty_icon_people, R.drawable.empty_icon_people_dark));
        ((TextView) emptyView.findViewById(R.id.message_text)).setText(R.string.empty_block_tip);

        participatesList.setDivider(null);
        participatesList.setSelector(R.color.transparent);
        participatesList.setEmptyView(emptyView);
        blockListToolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(blockListToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.blocked_list_users);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadingView = new TapaTalkLoading(this);
        // The footer is added before setAdapter, which older Android versions require for footer
        // views.
        participatesList.addFooterView(loadingView);

        participatesList.setOnItemLongClickListener(new BlockUserLongClickListener(this));

        List<String> blockedIds = ChatManager.getInstance().getConnectedUserIds();
        // HashSet iteration order is unspecified, so the joined ids need not follow the order of
        // the source list.
        HashSet<String> idSet = new HashSet<String>();

        adapter = new ChatBlockListAdapter(this, blockedUsers);
        participatesList.setAdapter(adapter);

        // Drop duplicate ids
        for (String blockedId: blockedIds)
            idSet.add(blockedId);

        // Example: ids 7, 3, 7 give the set {7, 3} and a builder such as 7,3, whose trailing comma
        // is deleted, leaving 7,3. The set is non-empty here, so lastIndexOf always finds a comma.
        if (idSet.size() > 0)
        {
            blockedUsers.clear();

            // Making a single string from the users list.
            StringBuilder builder = new StringBuilder();
            for (String id : idSet)
            {
                builder.append(id).append(",") ;
            }
            String ids = builder.deleteCharAt(builder.lastIndexOf(",")).toString();
            // The loader gets the original list, duplicates included, not the deduplicated set.
            ChatManager.getInstance().loadUsers(ids, new BlockListLoader(this, blockedIds));
        }
        else
        {
            // The footer is removed only if it is still attached, so the loading indicator does
            // not linger when nothing will load.
            if (participatesList.getFooterViewsCount() > 0 && loadingView != null)
            {
                participatesList.removeFooterView(loadingView);
            }
            // blockedUsers is still empty here, so the list shows no rows.
            adapter.setUsers(blockedUsers);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i=item.getItemId();
        if (i == android.R.id.home) {
            // Up finishes the screen, and super still runs afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each BUser to a chat_user_item row showing a name and an avatar; setUsers can swap the
     * list it reads.
     */
    class ChatBlockListAdapter extends BaseAdapter
    {
        private ArrayList<BUser> users = new ArrayList<BUser>();
        private Context context;

        public ChatBlockListAdapter(Context context, ArrayList<BUser> users)
        {
            this.context = context;
            this.users = users;
        }

        public void setUsers(ArrayList<BUser> users){
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            BUser user = users.get(position);
            BlockedUserViewHolder viewHolder;

            // Rows are recycled: a view is inflated and its holder stored as the tag only when
            // convertView is null, otherwise the stored holder is reused.
            if (convertView == null)
            {
                viewHolder = new BlockedUserViewHolder();

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.chat_user_item, null);

                viewHolder.avatarView = (RoundedImageView) convertView.findViewById(R.id.avater_bg);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.participatesUser);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (BlockedUserViewHolder) convertView.getTag();
            }

            // An empty name still sets the text to an empty string, so a recycled row does not
            // keep the previous user's name.
            if (!StringUtils.isEmpty(user.getName())) {
                viewHolder.nameView.setText(user.getName());
            } else {
                viewHolder.nameView.setText("");
            }
            // The placeholder avatar is default_avatar_trans in the dark theme and
            // default_avatar_dark otherwise.
            ImageLoader.displayImage(user.getPictureThumbnail(), viewHolder.avatarView, ThemeSettings.isDarkTheme(context) ? R.drawable.default_avatar_trans : R.drawable.default_avatar_dark);

            return convertView;
        }

        public class BlockedUserViewHolder
        {
            TextView nameView;
            RoundedImageView avatarView;
        }
    }
}
