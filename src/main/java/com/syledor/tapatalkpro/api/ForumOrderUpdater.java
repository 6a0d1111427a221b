/*
 * Sends the user's subscribed-forum order to the account service. updateForumOrder drops interest
 * tags and encodes each remaining forum as "id:position". It joins these with commas, appends a
 * "|" terminator and posts the string with the shared request parameters built from the stored
 * context. Nothing is sent when the user is logged out or the list is empty.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumListItem;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringUtils;

import common.code.shared.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Helper for updating the forum order of a user's subscriptions on the server.
 * 
 */
public class ForumOrderUpdater {
    private Context context;

    /**
     * Updates the order of subscribed forums on the server.
     * 
     * @param datas The updated list of forum items (including interest tags).
     */
    public void updateForumOrder(List<? extends ForumListItem> datas) {

        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

		if (StringUtils.isEmptyCollection(datas)) {
            return;
        }

        List<ForumListItem> realDatas = new ArrayList<ForumListItem>();
        for (ForumListItem data : datas) {
            if (data instanceof InterestTag) {
                continue;
            }
            realDatas.add(data);
        }

        String orderSrt = "";
        // Positions come from the index in the filtered list, so an item that survives filtering
        // but is not a TapatalkForum still uses up a position number. Example: [forum 5, interest
        // tag, forum 9] gives "5:1,9:2".
        if (!StringUtils.isEmptyCollection((Collection) realDatas)) {
            boolean first = true;
            StringBuilder sb = new StringBuilder(orderSrt);

            for (int i = 0; i < realDatas.size(); i++) {
                ForumListItem data = realDatas.get(i);
                if (data instanceof TapatalkForum) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(",");
                    }
                    sb.append(((TapatalkForum) data).getId());
                    sb.append(":");
                    sb.append(i + 1);
                }
            }
            orderSrt = sb.toString();
        }
        HashMap params = StringHelper.requestParams(context);
        // If every item was an interest tag, the posted order is just "|".
        params.put("order", orderSrt + "|");
        ForumOpener.postRequest(context, "http://api.appservice.example/api/user/account/update_order", params);
    }

    public ForumOrderUpdater(Context context) {
        this.context = context;
    }
}
