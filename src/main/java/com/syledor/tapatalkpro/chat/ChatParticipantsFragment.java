/*
 * Shows the chat room participants the current user may remove, and removes the chosen one after a
 * confirmation dialog. newInstance sets the thread and participant IDs, onCreateView builds the
 * list view, and onActivityCreated filters the IDs into users and attaches the adapter, so the
 * view must exist before the activity-created step. A tapped row opens a confirm dialog whose
 * positive button sends a ban request; on success the thread's member count is lowered and saved,
 * the fragment leaves the back stack, and a removal event is posted. The thread is saved and
 * restored through the instance state under "bThread".
 */
package com.syledor.tapatalkpro.chat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.BUser;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.api.BoolRequestHelper;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.base.BaseFragment;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.syledor.tools.request.ServiceUrls;
import com.tapatalk.kontrolkalemicomforum.R;
import app.base.BaseActivity;

import java.util.ArrayList;

public class ChatParticipantsFragment extends BaseFragment implements
		OnItemClickListener {
 
	/**
	 * Set in onCreateView and used by onActivityCreated and onConfigurationChanged, which checks
	 * it for null.
	 */
	private ListView listView;
	private BaseActivity activity;
	/**
	 * Entity IDs of everyone in the room, given by newInstance; onActivityCreated filters these
	 * into users.
	 */
	private ArrayList<String> participantIds = new ArrayList<String>();
	private BThread thread;
	/**
	 * Removable participants shown by the adapter; the click handler indexes it by list position,
	 * so it must match the adapter's order.
	 */
	ArrayList<BUser> users = new ArrayList<BUser>();

	/**
	 * Fields are set directly instead of through arguments, so only the thread survives
	 * recreation, via onSaveInstanceState.
	 */
	public static ChatParticipantsFragment newInstance(BThread thread,
			ArrayList<String> participantIds) {

		ChatParticipantsFragment f = new ChatParticipantsFragment();
		f.thread = thread;
		f.participantIds = participantIds;
		return f;
	}

	@Override
	public void applyThemeBackground(Context context) {
		if (ThemeSettings.isDarkTheme(this.getActivity())) {
			getView().setBackgroundResource(R.color.all_white);
		} else {
			getView().setBackgroundResource(R.color.dark_bg_color);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Restores the thread saved under "bThread" when the fragment is recreated.
		if (savedInstanceState != null) {
			thread = (BThread) savedInstanceState.getSerializable("bThread");
		}

		activity = (BaseActivity) this.getActivity();
		activity.getToolbar().setTitle(activity.getResources().getString(R.string.remove_people));
		// Role level 9 marks a super admin, who bypasses the role comparison below.
		boolean isSuperAdmin = UserSession.getInstance().getRoleLevel() == 9;

		for (String id : participantIds) {
			// the current user cannot remove himself
			if (id.equals(ChatManager.getInstance().getCurrentUser().getEntityID()))
				continue;

			// Each ID maps to a local user entity, created if not stored yet, so its role can be
			// read.
			BUser user = DaoCore.fetchOrCreateEntity(BUser.class, id);
			// super admins may remove anyone, others only users with a lower role
			if (user.getRole() < thread.getRole() || isSuperAdmin)
				users.add(user);
		}


		final ParticipantsAdapter adapter = new ParticipantsAdapter(activity,
				users);
		// The same users list is shared with the adapter, so clicks and rows stay aligned.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// The view may not be created yet when the configuration changes, hence the null check.
		if (listView != null) {
			int margin = (int) getResources().getDimension(
					R.dimen.activity_lone_horizontal_margin);
			listView.setPadding(margin, 0, margin, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the root's layout parameters come from the container the
		// fragment is attached to.
		View view = inflater.inflate(R.layout.chat_invite_layout, null);
		listView = (ListView) view.findViewById(R.id.participates_list);
		listView.setDivider(null);
		// No divider and a transparent selector, so rows show no highlight on touch.
		listView.setSelector(R.color.transparent);

		return view;
	}

	/**
	 * Renders one row per removable user from the list passed in, using a view holder cached in
	 * the row's tag.
	 */
	private class ParticipantsAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<BUser> users = new ArrayList<BUser>();

		public class ParticipantViewHolder {

			RoundedImageView avatarView;
			TextView nameView;
			ImageView adminLogo;
			ImageView vipLogo;
		}

		public ParticipantsAdapter(Context context, ArrayList<BUser> users) {

			this.context = context;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ParticipantViewHolder holder;
			BUser user = users.get(position);
			// New rows are inflated and their child views looked up once; recycled rows reuse the
			// holder from their tag.
			if (convertView == null) {
				holder = new ParticipantViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.chat_user_item, null);
				holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.avater_bg);
				holder.nameView = (TextView) convertView.findViewById(R.id.participatesUser);
				holder.adminLogo = (ImageView) convertView.findViewById(R.id.admin_logo);
				holder.vipLogo = (ImageView) convertView.findViewById(R.id.vip_logo);
				// The VIP badge click handler is bound only when the row is first created.
				VipPurchaseManager.bindPurchaseClick(getActivity(), holder.vipLogo);
				convertView.setTag(holder);
			} else {
				holder = (ParticipantViewHolder) convertView.getTag();
			}

			// Every field is set on each call because recycled rows still show the previous user's
			// data; a missing name becomes an empty string.
			if (!StringUtils.isEmpty(user.getName()))
				holder.nameView.setText(user.getName());
			else
				holder.nameView.setText("");

			if (user.isVip())
				holder.vipLogo.setVisibility(View.VISIBLE);
			else
				holder.vipLogo.setVisibility(View.GONE);

			// Role 1 shows the moderator badge, any higher role the admin badge, and 0 or below
			// hides it; for example role 2 gives the admin badge.
			if (user.getRole() > 0) {
				holder.adminLogo.setVisibility(View.VISIBLE);
				if (user.getRole() == 1)
					holder.adminLogo
							.setImageResource(R.drawable.moderator_logo);
				else
					holder.adminLogo
							.setImageResource(R.drawable.chat_admin_logo);
			} else {
				holder.adminLogo.setVisibility(View.GONE);
			}

			// The placeholder avatar depends on the theme and shows until the thumbnail loads or
			// when it fails.
			ImageLoader.loadImage(user.getPictureThumbnail(),
					holder.avatarView, 
					ThemeSettings.isDarkTheme(context) ? 
							R.drawable.default_avatar_trans : R.drawable.default_avatar_dark);
			return convertView;
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps straight into users because the adapter shows that same list.
		final BUser user = users.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(getResources().getString(R.string.confirm_ban_user,
				user.getName()));
		builder.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		builder.setPositiveButton(
				getResources().getString(R.string.agree),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						final ProgressDialog progressDialog = new ProgressDialog(
								activity);
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setMessage(activity.getResources()
								.getString(R.string.loading));
						progressDialog.setCancelable(true);
						progressDialog.setIndeterminate(true);
						progressDialog.show();

						// The server decides the removal; the progress dialog is closed in the
						// callback whichever way it ends.
						new BoolRequestHelper(activity).checkAction(ServiceUrls.banUserUrl(activity,
								thread.getEntityID(), user.getEntityID(), false,
								false), new BoolRequestHelper.BoolCallback() {

							@Override
							public void onResult(boolean isSuccess) {
								progressDialog.dismiss();
								if (isSuccess) {

									// Tells the room info screen to reload when it comes back into
									// view.
									if (activity instanceof ChatRoomInfoActivity) {
										((ChatRoomInfoActivity) activity)
												.setNeedRefresh(true);
									}

									// Lowers the stored member count by one, for example 5 to 4,
									// and saves it so other screens read the new count without a
									// refresh.
									long memberCount = thread
											.getRoomMemberCount() - 1;
									thread.setRoomMemberCount(memberCount);
									DaoCore.updateEntity(thread);
									
									getFragmentManager().popBackStack();
									StringUtils.showToast(activity,
											R.string.removed);

									// notify listeners that the participant was removed
									String entityID = thread.getEntityID();
									String kickTTID = user.getEntityID();
									EventMessage message = new EventMessage("remove_chatroom_participant");
									message.getData().put(
											"chat_room_id", entityID);
									message.getData().put(
											"ttid", kickTTID);
									ForumUtils.postEvent(message);
								} else {
									// A failure on a user with any nonzero role shows the message
									// about removing that user first; a plain member gets the
									// generic ban failure.
									if (user.getRole() != 0)
										Toast.makeText(
												activity,
												R.string.remove_user_first_failed,
												Toast.LENGTH_LONG).show();
									else
										Toast.makeText(activity,
												R.string.ban_user_failed,
												Toast.LENGTH_LONG).show();

								}
							}
						});
					}
				});

		AlertDialog dialog = builder.create();
		// The title feature must be requested before show, as Android needs for window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Matches the key read back in onActivityCreated.
		outState.putSerializable("bThread", thread);
	}

}
