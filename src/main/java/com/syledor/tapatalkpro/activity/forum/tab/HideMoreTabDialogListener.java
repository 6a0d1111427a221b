/*
 * Handles the OK row. After the user agrees in a confirm dialog, it sets this forum's
 * isshow_home_moretab flag to false, saves the adapter's tabs in their current order and calls
 * ForumUtils.notifyTabsChanged.
 */
package com.syledor.tapatalkpro.activity.forum.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.syledor.tapatalkpro.forumdb.TabOrderDbHelper;
import com.syledor.tapatalkpro.util.ForumUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

class HideMoreTabDialogListener implements View.OnClickListener {
    final CustomizationTabAdapter adapter;

    HideMoreTabDialogListener(CustomizationTabAdapter customizationTabAdapter) {
        adapter = customizationTabAdapter;
    }

    @Override
    public void onClick(View view) {
        // No negative button is set, so dismissing the dialog saves nothing.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(adapter.activity);
        dialog.setMessage(this.adapter.activity.getString(R.string.home_moretab_dialogmessage));
        dialog.setPositiveButton(this.adapter.activity.getString(R.string.agree), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String key = "isshow_home_moretab" + adapter.forumId;
                PreferenceUtil.getPreferences(adapter.activity).edit().putBoolean(key, false).apply();
                // Only tab beans are copied, so the confirm and tip rows never reach the database.
                ArrayList<CustomizationTabBean> list = new ArrayList<>();
                for (Object o : adapter.getItems()) {
                    if (o instanceof CustomizationTabBean) {
                        CustomizationTabBean bean = (CustomizationTabBean) o;
                        list.add(bean);
                    }
                }
                TabOrderDbHelper dbHelper = new TabOrderDbHelper(adapter.activity, "forumtaborder.db", null, 2);
                // Keyed by the adapter's forumId, which is set through setForumId.
                dbHelper.saveTabOrder(adapter.forumId, list);
                ForumUtils.notifyTabsChanged();
            }
        });
        dialog.show();
    }
}
