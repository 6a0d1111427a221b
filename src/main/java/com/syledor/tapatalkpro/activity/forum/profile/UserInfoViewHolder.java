/*
 * Holds one name/value row of profile details and binds its two texts. The divider below is hidden
 * when the adapter reports the row as the last in its run of info rows.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.tapatalk.kontrolkalemicomforum.R;

public class UserInfoViewHolder extends RecyclerView.ViewHolder {
    private TtfTypeTextView nameView;
    private TextView valueView;
    private View divider;

    public UserInfoViewHolder(View itemView) {
        super(itemView);
        itemView.getContext();
        nameView = itemView.findViewById(R.id.userinfo_item_name);
        valueView = itemView.findViewById(R.id.userinfo_item_value);
        divider = itemView.findViewById(R.id.profiles_diver);
    }

    public void bind(String name, String value, boolean lastUserInfo) {
        nameView.setText(name);
        valueView.setText(value);
        // Lets links in the value text respond to taps, since spans only become clickable with
        // this movement method.
        valueView.setMovementMethod(LinkMovementMethod.getInstance());
        divider.setVisibility(lastUserInfo ? View.GONE : View.VISIBLE);
    }
}
