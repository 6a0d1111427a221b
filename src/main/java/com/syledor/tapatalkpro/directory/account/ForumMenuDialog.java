/*
 * Shows a per-forum action menu as a list dialog and sends the chosen entry back to a listener.
 * newInstance stores the target, its list position, an anchor view, the listener and a context.
 * onCreateDialog then builds a list of action keys; when the listener is a ForumMenuHandler, it
 * asks the handler which move, expand or collapse entries apply. MenuAdapter draws each key as a
 * themed icon plus a label. onClick maps the tapped index back to the same key list and either
 * calls the listener or starts a share chooser. That one list is both what is shown and what
 * clicks index into, so the two stay in step.
 */
package com.syledor.tapatalkpro.directory.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.app.AppHelpers;

import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class ForumMenuDialog extends AppCompatDialogFragment
        implements DialogInterface.OnClickListener {
    private Context context;
    /**
     * Action keys in display order, filled by onCreateDialog and read by index from both the
     * adapter and onClick.
     */
    private ArrayList<String> menuItems = new ArrayList<>();
    /**
     * Position of the target in the caller's list, handed back unchanged in every listener call
     * and used for the handler's position queries.
     */
    private int position;
    /**
     * The item the menu acts on; it is only treated as a TapatalkForum or ForumListItem after an
     * instanceof check.
     */
    private Object target;
    /**
     * Passed through to the listener callbacks untouched.
     */
    private View anchorView;
    /**
     * Receives the chosen action; it is null when the fragment was not made through newInstance,
     * which onCreate checks.
     */
    private MenuActionListener listener;

    /**
     * Keeps all state in plain fields rather than the argument bundle, and starts with an empty
     * key list that is filled when the dialog is built.
     */
    public static ForumMenuDialog newInstance(Context context, Object target, int position, MenuActionListener listener, View anchorView) {
        ForumMenuDialog dialog = new ForumMenuDialog();
        dialog.target = target;
        dialog.position = position;
        dialog.anchorView = anchorView;
        dialog.listener = listener;
        dialog.context = context;
        dialog.menuItems = new ArrayList<>();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A menu the system recreates has none of the fields newInstance set, so it goes away
        // instead of showing.
        if (listener == null) {
            // Turning dialog mode off keeps onCreateDialog, which needs the context and listener,
            // from running for this empty instance.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title stays empty when the target is not a TapatalkForum.
        String title = "";
        if (target instanceof TapatalkForum) {
            title = ((TapatalkForum) target).getName();
        }
        // Ordering and expand entries only appear for a ForumMenuHandler; a plain
        // MenuActionListener gets just share plus delete or leave.
        if (listener instanceof ForumMenuHandler) {
            if (!((ForumMenuHandler) listener).canMoveToTop(position))
                menuItems.add("move_to_top");
            if (!((ForumMenuHandler) listener).canMoveToEnd(position))
                menuItems.add("move_to_end");
            // Expand and collapse are exclusive: only items with subforums get one of them, picked
            // by the current expanded state.
            if (((ForumMenuHandler) listener).hasSubforums(position)) {
                if (((ForumMenuHandler) listener).isExpanded(position))
                    menuItems.add("collapse");
                else
                    menuItems.add("expand");
            }
        }
        // Share is always offered, and the last entry is leave when isTtgStage2 is true, otherwise
        // delete. For example, a plain MenuActionListener with such a forum yields [share,
        // delete].
        menuItems.add("share");
        if (target instanceof TapatalkForum && ((TapatalkForum) target).isTtgStage2())
            menuItems.add("leave");
        else
            menuItems.add("delete");

        // The dialog fragment itself is the click listener, so a tap arrives in onClick with the
        // row index.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setAdapter(new MenuAdapter(), this);
        return builder.create();
    }

    /**
     * List adapter over menuItems with a single view type; getItem, getCount and getView all index
     * that same list.
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row inflates the menu-item layout, casts it to TextView and
            // keeps its holder in the view tag for later reuse.
            MenuItemViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.forummenuitem, parent, false);
                holder = new MenuItemViewHolder((TextView) convertView);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemViewHolder) convertView.getTag();
            }
            String itemTitle = "";
            // Keys with no case below fall through with these defaults.
            int resId = -1;
            // A null entry becomes an empty key because a Java switch on a null String throws.
            String item = menuItems.get(position) != null ? menuItems.get(position) : "";
            // Each key picks a light or dark icon through ThemeUtil and a string resource for its
            // label.
            switch (item) {
                case "move_to_top":
                    resId = ThemeUtil.getDrawableByTheme(context, R.drawable.move_to_top, R.drawable.move_to_top_dark);
                    itemTitle = getResources().getString(R.string.move_to_top);
                    break;
                case "move_to_end":
                    resId = ThemeUtil.getDrawableByTheme(context, R.drawable.move_to_end, R.drawable.move_to_end_dark);
                    itemTitle = getResources().getString(R.string.move_to_end);
                    break;
                case "delete":
                    resId = ThemeUtil.getDrawableByTheme(context, R.drawable.menu_unfollow, R.drawable.menu_unfollow_dark);
                    itemTitle = getResources().getString(R.string.feedcard_dialog_unfollow);
                    break;
                case "leave":
                    resId = ThemeUtil.getDrawableByTheme(context, R.drawable.menu_unfollow, R.drawable.menu_unfollow_dark);
                    itemTitle = getResources().getString(R.string.leave);
                    break;
                case "expand":
                    resId = ThemeUtil.getDrawableByTheme(context, R.drawable.ic_menu_expand, R.drawable.ic_menu_expand_dark);
                    itemTitle = getResources().getString(R.string.favforum_dialog_expand_subscribe);
                    break;
                case "collapse":
                    resId = ThemeUtil.getDrawableByTheme(context, R.drawable.ic_menu_collapse, R.drawable.ic_menu_collapse_dark);
                    itemTitle = getResources().getString(R.string.favforum_dialog_collapse_subscribe);
                    break;
                case "addmore":
                    resId = ThemeUtil.getDrawableByTheme(context, R.drawable.menu_add_more, R.drawable.menu_add_more_dark);
                    itemTitle = getResources().getString(R.string.favforum_add_more);
                    break;
                case "share":
                    resId = ThemeUtil.getDrawableByTheme(context, R.drawable.menu_share, R.drawable.menu_share_dark);
                    itemTitle = getResources().getString(R.string.share);
                    break;
            }
            // The icon goes at the start edge, so it flips side in right-to-left layouts, and sits
            // 20dp from the text.
            holder.label.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
            holder.label.setCompoundDrawablePadding(AppHelpers.dpToPx(context, 20.0F));
            holder.label.setText(itemTitle);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The row index serves as the id.
            return position;
        }

        /**
         * With one view type, any recycled row can be reused for any key.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        /**
         * Caches the row's TextView so a recycled row needs no lookup.
         */
        class MenuItemViewHolder {
            TextView label;

            MenuItemViewHolder(TextView label) {
                this.label = label;
            }
        }
    }

    /**
     * Looks up the key at the tapped index in the list the adapter showed, then dispatches on it.
     * Handler-only actions do nothing for a plain MenuActionListener, and forum-only actions do
     * nothing when the target has another type.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (menuItems.get(which)) {
            case "move_to_top":
                if (listener instanceof ForumMenuHandler && target instanceof TapatalkForum)
                    ((ForumMenuHandler) listener).moveToTop((TapatalkForum) target, position, anchorView);
                break;
            case "move_to_end":
                if (listener instanceof ForumMenuHandler && target instanceof TapatalkForum)
                    ((ForumMenuHandler) listener).moveToEnd((TapatalkForum) target, position, anchorView);
                break;
            case "delete":
            // Delete and leave take one path; only their labels differ.
            case "leave":
                if (target instanceof ForumListItem)
                    listener.removeForum((ForumListItem) target, position, anchorView);
                break;
            case "expand":
            case "collapse":
                // Both keys go to toggleExpand, so the handler decides the direction from its own
                // state.
                if (listener instanceof ForumMenuHandler)
                    ((ForumMenuHandler) listener).toggleExpand(target, position, anchorView);
                break;
            case "addmore":
                // Add-more calls the listener with no type check and no target.
                listener.onAddMore();
                break;
            case "share":
                if (target instanceof TapatalkForum) {
                    TapatalkForum forum = (TapatalkForum) target;
                    // Blog-only forums share their own URL, others a directory link
                    StringBuilder shareText = new StringBuilder();
                    if (forum.isBlogOnly()) {
                        shareText.append(forum.getUrl());
                    } else {
                        shareText.append("https://www.forumhub.example");
                        shareText.append("/forum/");
                        shareText.append(forum.getId());
                    }
                    // A plain-text SEND intent wrapped in a chooser titled with the share string,
                    // started from the stored context rather than the fragment's activity.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.TEXT", shareText.toString());
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
                }
                break;
        }
    }
}
