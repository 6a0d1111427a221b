/*
 * Keeps a context and a URL and starts the join screen with them when openJoin is called. openJoin
 * casts the context, so it must be an Activity.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;

import com.syledor.tapatalkpro.directory.tapatalklogin.ObJoinActivity;

public class JoinLauncher {
    private Context context;
    private String url;

    public void openJoin() {
        ObJoinActivity.startJoin((Activity) context, url, null);
    }

    public JoinLauncher(Context context, String url) {
        super();
        this.context = context;
        this.url = url;
    }
}
