package com.syledor.tapatalkpro.youtube;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.base.BaseActivity;

/**
 * Plays a YouTube video full screen: the video's player page (extra "youtube_url" is the video
 * id; "url" its watch page, used when there is no id) in a web view.
 */
public class YoutubeFullscreenActivity extends BaseActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(0xff000000);
        setContentView(webView);
        String videoId = getIntent().getStringExtra("youtube_url");
        String url = TextUtils.isEmpty(videoId) ? getIntent().getStringExtra("url")
                : "https://www.youtube.com/embed/" + videoId + "?autoplay=1";
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
