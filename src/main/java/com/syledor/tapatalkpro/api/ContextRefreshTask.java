/*
 * Runnable holding a context and a refresh flag. run reads the application context and calls
 * StringUtils.checkState, swallowing any exception so the task does not fail from it.
 */
package com.syledor.tapatalkpro.api;

import android.content.Context;

import com.syledor.tapatalkpro.util.StringUtils;

final class ContextRefreshTask implements Runnable {
    final Context context;
    final boolean forceRefresh;

    ContextRefreshTask(Context context, boolean forceRefresh){
        this.context = context;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void run(){
        context.getApplicationContext();
        try {
            StringUtils.checkState();
        } catch (Exception e) {

        }
    }
}
