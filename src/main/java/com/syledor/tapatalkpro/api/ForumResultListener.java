/*
 * Receives the forum picked from a loaded forum list.
 */
package com.syledor.tapatalkpro.api;

import com.syledor.tapatalkpro.bean.TapatalkForum;

interface ForumResultListener {
    void onForumSelected(TapatalkForum tapatalkForum);
}
