/*
 * Screen for changing the account's email on the forum. The user enters the current password and a
 * new email; submitEmailUpdate checks both, sends them through AccountApi.updateEmail and shows a
 * progress dialog, with the reply handled by RegisterEmailSubscriber. Views come from onCreateView
 * and the activity, forum status and dialog from onActivityCreated, which must both run before a
 * click can submit.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.base.ForumToolbarActivity;
import app.common.util.text.StringHelper;

import com.syledor.tapatalkpro.account.remote.AccountApi;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ui.base.NoBackgroundFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateEmailFragment
  extends NoBackgroundFragment
{
  /**
   * Package-private like activity and forumStatus, so other classes in this package can reach
   * them.
   */
  ProgressDialog progressDialog = null;
  ForumToolbarActivity activity;
  ForumStatus forumStatus;
  private EditText oldPasswordEdit;
  private EditText emailEdit;
  private View updateButton;
  private TextView tipText;
  
  void submitEmailUpdate()
  {
    String inputPwd = StringHelper.getText(this.oldPasswordEdit);
    String email=StringHelper.getText(emailEdit);
    // Either field empty shows one toast and sends nothing.
    if (StringUtils.isAnyEmpty(new CharSequence[] { inputPwd, email }))
    {
      StringUtils.showContextToast(this.activity, this.activity.getString(R.string.tapatalkid_usernameorpassword_empty));
    }
    else if (email.equals(this.forumStatus.getRegisterEmail()))
    {
      // Reached when the new email equals the registered one: a toast is shown and nothing is
      // sent.
      Activity currentActivity = this.activity;
      StringUtils.showContextToast(currentActivity, currentActivity.getString(R.string.email_same_error));
    }
    else
    {
      // Subscribed on io and observed on the main thread, bound to this fragment's lifecycle;
      // RegisterEmailSubscriber gets the fragment and the new email.
      new AccountApi(this.activity, this.forumStatus).updateEmail(email, inputPwd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(new RegisterEmailSubscriber(this, email));
      TkUtils.hideKeyboard(this.activity);
      // The dialog is shown after the request has been started.
      this.progressDialog.show();
    }
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // The host must be a ForumToolbarActivity, or this cast throws.
    this.activity = ((ForumToolbarActivity) getActivity());
    this.forumStatus =this.activity.getStatus();
    this.progressDialog = new ProgressDialog(this.activity);
    this.progressDialog.setMessage(this.activity.getString(R.string.tapatalkid_progressbar));
    androidx.appcompat.app.ActionBar ab = this.activity.getSupportActionBar();
    if (ab != null)
    {
      ab.setDisplayHomeAsUpEnabled(true);
      ab.setTitle(this.activity.getResources().getString(R.string.update_email));
    }
    // Tip text is formatted with the forum's host URL, as on the password reset screen.
    this.tipText.setText(this.activity.getString(R.string.forum_register_bottom_tip, new Object[] { this.forumStatus.tapatalkForum.getHostUrl() }));
    this.updateButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        UpdateEmailFragment.this.submitEmailUpdate();
      }
    });
    // The button background comes from ThemeUtil for the current activity.
    this.updateButton.setBackground(ThemeUtil.getBackgroundDrawable((Context) this.activity));
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.layout_forum_update_email, container, false);
    this.oldPasswordEdit = ((EditText)view.findViewById(R.id.forum_update_email_old_pwd_et));
    this.emailEdit = ((EditText)view.findViewById(R.id.forum_update_email_et));
    this.updateButton = view.findViewById(R.id.forum_update_email_btn);
    this.tipText = ((TextView)view.findViewById(R.id.forum_update_email_tip_tv));
    return view;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Any item other than the up arrow goes to the default handler; up closes the activity and
    // reports the event as handled.
    if (item.getItemId() != android.R.id.home) {
      return super.onOptionsItemSelected(item);
    }
    this.activity.finish();
    return true;
  }
}
