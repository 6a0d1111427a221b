/*
 * Lists users in an invite picker, one row per UserBean in the public users list, with name,
 * avatar and, when badges are not hidden, either the VIP icon or the tt_icon. Rows reuse inflated
 * views through a ViewHolder stored as the view's tag. Badge state is first set from the user's
 * own flags and then overridden by any followMap entry keyed by the user's fuid. That entry's VIP
 * status and target au id are also written back into the UserBean during binding.
 */
package com.syledor.tapatalkpro.adapter.message;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.Conversation;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.syledor.tools.json.ValueConverter;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InviteUserAdapter extends BaseAdapter {

    private final static String TAG = InviteUserAdapter.class.getSimpleName();

    private Activity activity;
    /**
     * Public and filled by callers; getCount and getView read it directly, so callers must call
     * notifyDataSetChanged after changing it.
     */
    public ArrayList<UserBean> users = new ArrayList<UserBean>();
    /**
     * May be null; a user without an entry keeps the badges decided from the UserBean alone.
     */
    private HashMap<String, ProfilesCheckFollowBean> followMap;
    private boolean hideBadges;

    public InviteUserAdapter(Activity activity, HashMap<String, ProfilesCheckFollowBean> followMap
    , Conversation conversation) {

        this.followMap = followMap;
        this.activity = activity;
        StringUtils.shouldHideBadges();
        hideBadges = true;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        View view = convertView;
        final UserBean user = users.get(position);
        // convertView is null only for a freshly needed row; recycled rows carry their ViewHolder
        // in the tag, so findViewById runs once per inflated view.
        if (view == null) {
            mHolder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(
                    R.layout.invite_name_item, null);

            mHolder.avatarView = (RoundedImageView) view.findViewById(R.id.avater_bg);
            mHolder.nameView = (TtfTypeTextView) view.findViewById(R.id.participatesUser);
            mHolder.ttIcon = view.findViewById(R.id.tt_icon);
            mHolder.vipIcon = view.findViewById(R.id.vip_icon);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        // Each branch sets both icons explicitly because a recycled view keeps the visibility from
        // the row it showed before.
        if (!hideBadges) {
            if (user.isVip()) {
                mHolder.vipIcon.setVisibility(View.VISIBLE);
                mHolder.ttIcon.setVisibility(View.GONE);
            } else if (user.isTapaUser()) {
                mHolder.vipIcon.setVisibility(View.GONE);
                mHolder.ttIcon.setVisibility(View.VISIBLE);
            } else {
                mHolder.vipIcon.setVisibility(View.GONE);
                mHolder.ttIcon.setVisibility(View.GONE);
            }
        } else {
            mHolder.vipIcon.setVisibility(View.GONE);
            mHolder.ttIcon.setVisibility(View.GONE);
        }
        // The follow data takes precedence over the UserBean flags and also mutates the UserBean,
        // so the written-back status persists after this row scrolls away.
        if (followMap != null && followMap.containsKey(user.getFuid())){
            ProfilesCheckFollowBean followBean = followMap.get(user.getFuid());
            if (!hideBadges){
                try {
                    // Example: a status of "2" shows the VIP icon and copies status and target au
                    // id into the user; "0" with isTid true shows the tt_icon and copies both; "0"
                    // with isTid false only records the status and hides both icons.
                    if (Integer.parseInt(followBean.getVipStatus()) > 0) {
                        user.setVipStatus(ValueConverter.toInteger(followBean.getVipStatus()));
                        user.setAuid(ValueConverter.toInteger(followBean.getTarget_au_id(), 0));
                        mHolder.vipIcon.setVisibility(View.VISIBLE);
                        mHolder.ttIcon.setVisibility(View.GONE);
                    } else {
                        if (followBean.isTid()) {
                            user.setAuid(ValueConverter.toInteger(followBean.getTarget_au_id(), 0));
                            user.setVipStatus(ValueConverter.toInteger(followBean.getVipStatus()));
                            mHolder.vipIcon.setVisibility(View.GONE);
                            mHolder.ttIcon.setVisibility(View.VISIBLE);
                        } else {
                            user.setVipStatus(ValueConverter.toInteger(followBean.getVipStatus()));
                            mHolder.vipIcon.setVisibility(View.GONE);
                            mHolder.ttIcon.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Reached when the status is not a parseable integer, for example "abc"; the
                    // status is still recorded through ValueConverter, no VIP icon is shown, and
                    // isTid alone decides whether the tt_icon appears.
                    user.setVipStatus(ValueConverter.toInteger(followBean.getVipStatus()));
                    if (followBean.isTid()) {
                        user.setAuid(ValueConverter.toInteger(followBean.getTarget_au_id(), 0));
                        mHolder.vipIcon.setVisibility(View.GONE);
                        mHolder.ttIcon.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.vipIcon.setVisibility(View.GONE);
                        mHolder.ttIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                mHolder.vipIcon.setVisibility(View.GONE);
                mHolder.ttIcon.setVisibility(View.GONE);
            }

        }
        // The purchase click is attached on every bind, whether or not the VIP icon ended up
        // visible.
        VipPurchaseManager.bindPurchaseClick(activity, mHolder.vipIcon);

        // The display name is preferred; the forum username is used when the display name is
        // empty.
        String name = StringUtils.isEmpty((CharSequence) user.getForumUserDisplayName())?
                user.getForumUsername(): user.getForumUserDisplayName();
        if (users != null) {
            mHolder.nameView.setText(name);
            // The placeholder drawable follows the theme: default_avatar for the light theme,
            // default_avatar_dark otherwise.
            ImageLoader.loadImage(users.get(position).getForumAvatarUrl(), mHolder.avatarView, ThemeSettings.isLightTheme(activity) ? R.drawable.default_avatar : R.drawable.default_avatar_dark);
        }
        return view;
    }

    /**
     * Cached child views of one row, stored in the row view's tag so recycled rows skip the
     * lookups.
     */
    public class ViewHolder {
        TtfTypeTextView nameView;
        RoundedImageView avatarView;
        View ttIcon, vipIcon;
    }
}
