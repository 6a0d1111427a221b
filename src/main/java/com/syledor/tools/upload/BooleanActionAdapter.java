/*
 * Adapts an Rx Action1 to UploadDialogs.ResultCallback by casting each emitted value to Boolean
 * and skipping delivery when the callback is null.
 */
package com.syledor.tools.upload;

import rx.functions.Action1;

final class BooleanActionAdapter implements Action1 {
    final UploadDialogs.ResultCallback callback;

    @Override
    public void call(Object object) {
        Boolean b = (Boolean) object;
        if (callback != null) callback.onResult(b);
    }

    BooleanActionAdapter(UploadDialogs.ResultCallback callback) {
        this.callback = callback;
    }
}
