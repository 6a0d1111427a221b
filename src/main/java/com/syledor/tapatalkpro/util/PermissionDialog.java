package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.syledor.tapatalkpro.theme.ThemeManager;
import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Shown after the user denied a permission: says what it is needed for and offers to open the
 * app's system settings, where it can be allowed. Type 2 is camera and storage, type 4 contacts.
 */
public class PermissionDialog {

    public static final int TYPE_CAMERA_STORAGE = 2;
    public static final int TYPE_CONTACTS = 4;

    private final Activity activity;
    private final int type;

    public PermissionDialog(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public AlertDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(type == TYPE_CONTACTS ? R.string.permission_dialog_contacts
                        : R.string.permission_dialog_camera_storage)
                .setPositiveButton(R.string.permission_dialog_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return dialog;
    }

    /** The same dialog with its buttons in the forum's colour. */
    public AlertDialog showInForum() {
        AlertDialog dialog = show();
        int color = ThemeManager.getInstance().getThemeColor(activity);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        return dialog;
    }
}
