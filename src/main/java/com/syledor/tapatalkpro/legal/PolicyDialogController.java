package com.syledor.tapatalkpro.legal;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.bean.FunctionConfig;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Tells a returning user that the privacy policy changed. The version the user last accepted is
 * the "pp_version" preference that onboarding saves; the current one comes from the function
 * config. Accepting saves the current version, so the dialog shows once per policy version.
 */
public class PolicyDialogController {

    private final Activity activity;

    public PolicyDialogController(Activity activity) {
        this.activity = activity;
    }

    public void showPolicyDialogs() {
        final int currentVersion = FunctionConfig.getFunctionConfig(activity).getPpVersion();
        int acceptedVersion = PreferenceUtil.getPreferences(activity).getInt("pp_version", 0);
        if (currentVersion <= acceptedVersion || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.policy_update_title)
                .setMessage(R.string.policy_update_message)
                .setCancelable(false)
                .setPositiveButton(R.string.policy_update_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtil.savePpVersion(activity, currentVersion);
                    }
                })
                .show();
    }
}
