/*
 * Turns a membership status string into localized action-label or description text taken from
 * string resources, and checks whether a status on a forum whose isTtg flag is set is the guest
 * value "0". Both lookups return an empty string for an empty or unrecognized status.
 */
package com.syledor.tapatalkpro.util.membership;

import android.content.Context;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.Arrays;
import java.util.List;

public class MembershipStatusUtils {

    /**
     * Public, non-final and fixed-size list of the known statuses. "validating" has no case in
     * either switch below, so both lookups return an empty string for it.
     */
    public static List<String> statuses = Arrays.asList("banned", "unapproved", "inactive", "validating");
    public static String getActionLabel(Context context, String status) {
        if (StringUtils.isEmpty(status)) {
            return "";
        }
        switch (status) {
            case "banned":
                return context.getString(R.string.lift_ban);
            case "unapproved":
                return context.getString(R.string.approve_membership);
            case "inactive":
                return context.getString(R.string.active_membership);
            default:
                return "";
        }
    }

    public static boolean isTtgGuestUser(TapatalkForum forum, String status) {
        // Throws NullPointerException on a null forum. A null status just yields false, because
        // the literal is the receiver of equals.
        return forum.isTtg() && "0".equals(status);
    }

    public static String getStatusDescription(Context context, String status) {
        if (StringUtils.isEmpty(status)) {
            return "";
        }
        switch (status) {
            case "banned":
                return context.getString(R.string.banned_descp);
            case "unapproved":
                return context.getString(R.string.pending_descp);
            case "inactive":
                return context.getString(R.string.inactive_descp);
            default:
                return "";
        }
    }

}
