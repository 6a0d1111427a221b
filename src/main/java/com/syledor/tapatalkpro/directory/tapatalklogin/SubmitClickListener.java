/*
 * Forwards a tap on the bind fragment's submit button to its bindTapatalkId method.
 */
package com.syledor.tapatalkpro.directory.tapatalklogin;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final BindTidFragment fragment;

    SubmitClickListener(BindTidFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.bindTapatalkId();
    }
}
