/*
 * A link span that, on click, shows a cancelable loading dialog and then either opens a chat room
 * straight away for share-room links or resolves the URL through DeepLinkHandler on an IO thread
 * and opens each result on the main thread. It draws with the given link color when that color is
 * nonzero, and always underlined.
 */
package com.syledor.tapatalkpro.link;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import app.base.BaseActivity;

import com.ralberia.chatsdk.dao.BThread;
import com.ralberia.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.api.RedirectBean;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class MyClickSpan extends URLSpan {
    private BaseActivity activity;
    private String forumUrl;
    private int linkColor;
    private String url;

    public MyClickSpan(String url, BaseActivity activity, String forumUrl, int linkColor) {
        super(url);
        this.activity = activity;
        this.forumUrl = forumUrl;
        this.linkColor = linkColor;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        final ProgressDialog progressDialog = StringUtils.createProgressDialog(activity, activity.getResources().getString(R.string.loading), 0);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        if (this.url.startsWith("https://r.tapatalk.com/shareRoom")) {
            // Exactly two parts are needed: a shareRoom URL ending in "room_id=abc" splits into
            // the prefix and "abc"; with no room_id, or room_id twice, roomId stays empty and the
            // link goes through deep-link resolution instead.
            String[] urls = this.url.split("room_id=");
            String roomId = urls.length == 2 ? urls[1] : "";
            if (!StringUtils.isEmpty(roomId)) {
                // This branch returns before any subscriber exists, so the dialog has to be closed
                // here.
                progressDialog.dismiss();
                BThread bThread = DaoCore.fetchOrCreateEntity(BThread.class, roomId);
                Intent openRoomIntent = new Intent(activity, ChatRoomChatActivity.class);
                openRoomIntent.putExtra("bthread", bThread);
                openRoomIntent.putExtra("sharelink", true);
                activity.startActivity(openRoomIntent);
                return;
            }
        }

        // bindToLifecycle ties the subscription to the activity; both completion and error close
        // the dialog, and an error is otherwise dropped.
        DeepLinkHandler.resolveLinkWithFlag(activity, url, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(new Subscriber<RedirectBean>() {
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                    }


                    @Override
                    public void onNext(RedirectBean redirectBean) {
                        DeepLinkHandler.openLink(activity, redirectBean);
                    }
                });
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        super.updateDrawState(tp);
        // Zero means no color was given, so the color set by URLSpan is kept.
        if(this.linkColor != 0) {
            tp.setColor(this.linkColor);
        }
        tp.setUnderlineText(true);
    }
}
