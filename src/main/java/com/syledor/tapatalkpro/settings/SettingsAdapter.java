/*
 * Backs a RecyclerView with a list of string keys, and setData always appends "gdpr" after the
 * caller's keys, so the consent row is last. Binding reads the session and profile singletons each
 * time, so notifyItemChanged on a key's position redraws its current value. A tap looks up the
 * holder's current position and key, then either opens the consent dialog or maps the key through
 * actionFor and passes it to the listener.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the account settings screen, one per key ("profile_picture", "username", "birth",
 * "password", "email"), then the ad-consent choice ("gdpr"). A tap reports the row's settings
 * action to the listener; the ad-consent row first asks which of its two actions to send.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

    /** Receives the action of a tapped row, with the row key and its position. */
    public interface CardActionListener {
        /**
         * Data is the row key string; position is the adapter position at tap time, usable with
         * notifyItemChanged.
         */
        void onCardAction(CardActionName actionName, Object data, int position);
    }

    private final Activity activity;
    private final CardActionListener listener;
    /**
     * The same instance getData returns, so callers find a row's position with indexOf on it.
     */
    private final ArrayList<String> data = new ArrayList<>();

    public SettingsAdapter(Activity activity, CardActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Replaces all rows; an empty list still yields one row, the consent entry, and duplicate keys
     * are kept and bound alike.
     */
    public void setData(List<String> keys) {
        data.clear();
        data.addAll(keys);
        data.add("gdpr");
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; callers that change it bypass the notify calls.
     */
    public ArrayList<String> getData() {
        return data;
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.account_settings_item, parent, false);
        return new SettingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {
        String key = data.get(position);
        UserSession session = UserSession.getInstance();
        UserProfile profile = UserProfile.getInstance(activity);
        // Both views are reset first because holders are recycled: one last used for the avatar
        // row would otherwise keep its content hidden.
        holder.avatarView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.VISIBLE);
        switch (key) {
            case "profile_picture":
                holder.titleView.setText(R.string.settings_profile_picture);
                holder.contentView.setVisibility(View.GONE);
                holder.avatarView.setVisibility(View.VISIBLE);
                ImageLoader.loadAvatar(profile.getAvatar(), holder.avatarView, R.drawable.default_avatar);
                break;
            case "username":
                holder.titleView.setText(R.string.createaccountdialog_username);
                // Empty text rather than a stale name when there is none, so a recycled holder's
                // value is cleared.
                holder.contentView.setText(session.hasUsername() ? session.getUsername() : "");
                break;
            case "birth":
                holder.titleView.setText(R.string.settings_birthday);
                holder.contentView.setText(profile.getBirthday());
                break;
            case "password":
                holder.titleView.setText(R.string.settings_password);
                // Reads change password once a password exists; otherwise it repeats the title,
                // offering to set one.
                holder.contentView.setText(session.hasPassword() ? R.string.change_password : R.string.settings_password);
                break;
            case "email":
                holder.titleView.setText(R.string.email);
                holder.contentView.setText(session.hasEmail() ? session.getEmail() : "");
                break;
            case "gdpr":
                holder.titleView.setText(R.string.settings_ad_consent);
                // Cleared so text left in a recycled holder doesn't show.
                holder.contentView.setText("");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** The action a row key stands for. */
    static CardActionName actionFor(String key) {
        // The consent key and unknown keys give null, which the click handler treats as no action.
        switch (key) {
            case "profile_picture":
                return CardActionName.AccountSettings_AvatarAction;
            case "username":
                return CardActionName.AccountSettings_UsernameAction;
            case "birth":
                return CardActionName.AccountSettings_BirthdayAction;
            case "password":
                return CardActionName.AccountSettings_PasswordAction;
            case "email":
                return CardActionName.AccountSettings_EmailAction;
        }
        return null;
    }

    /** Offers consent and refusal, the saved choice checked, and reports the picked action. */
    private void chooseAdConsent(final int position) {
        // Order must match the entries of settings_ad_consent_choices, since the picked index
        // selects from this array: 0 consent, 1 refuse.
        final CardActionName[] actions = {CardActionName.AccountSettings_GdprConsentAction,
                CardActionName.AccountSettings_GdprRefuseAction};
        // The checked item comes from the saved value: 1 checks index 0, 0 checks index 1, and
        // anything else, for example -1 or 2, checks nothing.
        int gdpr = UserSession.getInstance().getGdpr();
        new AlertDialog.Builder(activity).setTitle(R.string.settings_ad_consent)
                .setSingleChoiceItems(R.array.settings_ad_consent_choices, gdpr == 1 ? 0 : (gdpr == 0 ? 1 : -1),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking an item closes the dialog at once; there is no confirm
                                // button.
                                dialog.dismiss();
                                listener.onCardAction(actions[which], "gdpr", position);
                            }
                        }).show();
    }

    class SettingsViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView contentView;
        final ImageView avatarView;

        SettingsViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.content);
            avatarView = itemView.findViewById(R.id.avatar);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taken at tap time, not bind time, so rows moved since binding report their
                    // current place; NO_POSITION appears while a change is pending.
                    int position = getAdapterPosition();
                    // Without a listener, taps do nothing.
                    if (position == RecyclerView.NO_POSITION || listener == null) return;
                    String key = data.get(position);
                    // The tapped position is carried into the dialog so the later report names the
                    // same row.
                    if ("gdpr".equals(key)) {
                        chooseAdConsent(position);
                        return;
                    }
                    CardActionName action = actionFor(key);
                    if (action != null) {
                        // The key itself is passed as the data.
                        listener.onCardAction(action, key, position);
                    }
                }
            });
        }
    }
}
