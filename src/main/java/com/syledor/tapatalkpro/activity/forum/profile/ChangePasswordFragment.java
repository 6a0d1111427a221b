/*
 * Lets the signed-in user change their forum password. onCreateView inflates the form and binds
 * its fields; onActivityCreated then reads the host activity's forum status, builds the account
 * API and wires up the submit button. Submitting checks the three fields locally, shows a progress
 * dialog and sends the change on an IO thread. ChangePasswordSubscriber receives the result on the
 * main thread, dismisses the dialog and, on success, saves the new password and closes the
 * activity.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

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

public class ChangePasswordFragment extends NoBackgroundFragment{

    /**
     * ChangePasswordSubscriber reads the host activity, forum status and progress dialog through
     * these package-visible fields, so they must be set before a request is sent.
     */
    ForumToolbarActivity activity;
    ForumStatus forumStatus;
    ProgressDialog progressDialog = null;
    private AccountApi changePasswordEngine;

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private View     submitButton;
    private TextView tipView;



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a ForumToolbarActivity; any other activity type makes this cast throw
        // ClassCastException.
        activity = (ForumToolbarActivity) getActivity();
        forumStatus = activity.getStatus();
        changePasswordEngine = new AccountApi(activity, forumStatus);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity
                .getString(R.string.tapatalkid_progressbar));

        ActionBar actionbar = activity.getSupportActionBar();

        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(activity.getResources().getString(
                    R.string.change_password));
        }

        // The view fields used here and below are bound in onCreateView, which the framework runs
        // before onActivityCreated, so they are already set at this point.
        tipView.setText(activity.getString(R.string.forum_register_bottom_tip, forumStatus.tapatalkForum.getHostUrl()));


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = StringHelper.getText(oldPasswordEdit);
                String newPwd = StringHelper.getText(newPasswordEdit);
                String cfmNewPwd = StringHelper.getText(confirmPasswordEdit);

                // The checks run in order and only the first failing one is reported: any empty
                // field, then a new password that differs from its confirmation, then the length.
                if(StringUtils.isAnyEmpty(new CharSequence[]{oldPwd, newPwd, cfmNewPwd})){
                    StringUtils.showToast(activity, activity.getString(R.string.tapatalkid_usernameorpassword_empty));
                }else if(!newPwd.equals(cfmNewPwd)){
                    StringUtils.showToast(activity, activity.getString(R.string.tapatalkid_passwordandconfirm));
                }else if(newPwd.length() <= 3){
                    StringUtils.showToast(activity, activity.getString(R.string.tapatalkid_password_length));
                }else{
                    TkUtils.hideKeyboard(activity);
                    // The dialog stays up until the subscriber's onNext or onError dismisses it.
                    progressDialog.show();

                    // The request runs on Schedulers.io() and its result is delivered on the main
                    // thread, where the subscriber touches views. bindToLifecycle ties the
                    // subscription to the activity's lifecycle.
                    changePasswordEngine.updatePasswordDirect(oldPwd, newPwd)
                            .compose(activity.bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ChangePasswordSubscriber(ChangePasswordFragment.this, newPwd));
                }
            }
        });
        submitButton.setBackground(ThemeUtil.getButtonBackground(activity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_forum_change_pwd, container, false);
        oldPasswordEdit = (EditText) rootView.findViewById(R.id.forum_change_pwd_old_pwd_et);
        newPasswordEdit = (EditText) rootView.findViewById(R.id.forum_change_pwd_new_pwd_et);
        confirmPasswordEdit = (EditText) rootView.findViewById(R.id.forum_change_pwd_new_pwd_confirm_et);
        submitButton = rootView.findViewById(R.id.forum_change_pwd_btn);
        tipView = (TextView) rootView.findViewById(R.id.forum_change_pwd_info_tip_tv);

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the whole host activity.
        if(item.getItemId() == android.R.id.home){
           activity.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
