/*
 * Shows a web page in a WebView with the forum's user agent. When the user presses Done, it
 * gathers that page's cookies into a name-to-value map. In normal mode the map and the user agent
 * go back to the caller as the activity result. In login mode the map is stored on the forum
 * status, a progress dialog is shown and a CloudFlareLoginTask is set up with
 * CloudFlareLoginCallback. Back steps through the WebView history before it closes the activity,
 * and stopping the activity wipes the cookies, history and cache.
 */
package com.syledor.tapatalkpro.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.AppHelpers;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.api.CloudFlareLoginTask;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.LoadingDialog;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.net.forum.TapatalkEngine;
import com.tapatalk.kontrolkalemicomforum.R;

import java.net.URI;
import java.util.HashMap;

public class CloudFlareWebActivity extends ForumToolbarActivity {
    public WebView webView;
    /**
     * The page loaded in normal mode. The Done handler reads cookies for this address even in
     * login mode.
     */
    private String url = null;
    private Toolbar toolbar;

    /**
     * Loaded instead of url when the login_forum extra is true.
     */
    private String loginForumUrl;

    private LoadingDialog progressDialog;

    /**
     * Package-visible so that CloudFlareLoginCallback can mark it logged in and save it.
     */
    ForumStatus forumStatus;

    private View loadingView;

    private boolean loginForum = false;
    private String userAgent;

    /**
     * Shows the progress dialog, creating it on first use and reusing it afterwards. hideProgress
     * only dismisses it, so one dialog object lasts for the whole activity.
     */
    public void styleToolbar() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.string.tapatalkid_progressbar);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        loadingView = findViewById(R.id.loading);
        // The loading view starts hidden, and each finished page hides it again.
        loadingView.setVisibility(View.GONE);
        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        String title = "";
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }

        if (getIntent().hasExtra("login_forum_url")) {
            loginForumUrl = getIntent().getStringExtra("login_forum_url");
        }

        loginForum = getIntent().getBooleanExtra("login_forum", false);

        int forumId = getIntent().getIntExtra("tapatalk_forum_id", 0);
        // When the extra is missing, forum id 0 is looked up.
        forumStatus = ForumStatusManager.getInstance().getForumStatus(forumId);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.loading));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        invalidateOptionsMenu();

        // Built once and reused by the client below, so every navigation in this WebView sends the
        // same user agent.
        userAgent = AppHelpers.getUserAgent(this, forumStatus);

        webView = findViewById(R.id.webView);
        if (!ThemeSettings.isLightTheme(this)) {
            webView.setBackgroundResource(R.color.dark_bg_color);
        }
        webView.getSettings().setUserAgentString(userAgent);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String message = "error code:" + errorCode;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用自己的WebView组件来响应Url加载事件

                WebSettings settings = view.getSettings();

                // The user agent is set again before each link is loaded, so pages reached by
                // following links keep the forum's user agent.
                settings.setUserAgentString(userAgent);

                view.loadUrl(url);
                return false;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setUserAgentString(AppHelpers.getUserAgent(this, forumStatus));
        // Only one of the two addresses is loaded.
        if (loginForum) {
            webView.loadUrl(loginForumUrl);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 

         // Back goes to the previous page while the WebView has history, and closes the activity
         // only when none is left. The key press is consumed in both cases.
         if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) { 
             if (webView.canGoBack()) {
                 webView.goBack();

             } else {

                 finish();

             }
             return true;
         }

         return super.onKeyDown(keyCode, event);
     }

     @Override
     public boolean onPrepareOptionsMenu(Menu menu) {
         super.onPrepareOptionsMenu(menu);
         // Group 0 is removed before the item is added, so repeated menu preparation still leaves
         // a single Done item.
         menu.removeGroup(0);
         menu.add(0, 0, 3, getString(R.string.done))
                 .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

         ThemeManager.getInstance().applyMenuTheme(this, 0);

         return super.onCreateOptionsMenu(menu);
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {

         switch (item.getItemId()) {
         case 0:
             // Cookies are collected only when the URL has no query string; any query ends the
             // handling here.
             String query = URI.create(url).getQuery();
             if (!StringUtils.isEmpty(query)) {

                 break;
             }
             CookieManager cookieManager = CookieManager.getInstance();
             // getCookie returns the cookies for that URL as one string, such as "a=1; b=2". An
             // empty result ends the handling.
             String cookiestr = cookieManager.getCookie(url);
             if (StringUtils.isEmpty(cookiestr)) {
                 break;
             }

             String parts[] = cookiestr.split(";");
             String logs = "All the cookies in a string:" + cookiestr;
             WebSettings webSettings = webView.getSettings();
             String userAgent = webSettings.getUserAgentString();
             // At least three ";"-separated pieces are needed, otherwise nothing is returned and
             // the activity stays open. For example, "a=1; b=2" splits into two pieces and is
             // ignored.
             if (parts.length > 2) {

                 HashMap<String, String> map = new HashMap<>();
                 for (int i = 0; i < parts.length; i++)
                 {

                     // Only "name=value" pairs are kept; the value may itself hold "=", and the
                     // space that follows each ";" is dropped from the name.
                     String[] pair = parts[i].split("=", 2);
                     if (pair.length == 2) {
                         map.put(pair[0].trim(), pair[1]);
                     }

                 }

                 // In login mode the map becomes the forum's cookies and the progress dialog is
                 // shown. The task gets CloudFlareLoginCallback, which hides the dialog on either
                 // outcome.
                 if (loginForum) {
                     forumStatus.cookies = map;

                     styleToolbar();


                     CloudFlareLoginTask cloudFlareLoginTask = new CloudFlareLoginTask(this, forumStatus, TapatalkEngine.CallMethod.ASNC);
                     cloudFlareLoginTask.setLoginListener(new CloudFlareLoginCallback(this));

                 } else {
                     // In normal mode the caller receives the cookie map and the WebView's current
                     // user agent under the keys "cookies" and "useragent".
                     Intent intent = new Intent();
                     intent.putExtra("cookies", map);
                     intent.putExtra("useragent", userAgent);
                     setResult(Activity.RESULT_OK, intent);
                     finish();
                 }

             }

             break;

         // The up arrow closes the activity without returning a result.
         case android.R.id.home:
             finish();
             break;
         default:
             break;
         }
         return super.onOptionsItemSelected(item);
     }

     @Override
     protected void onResume() {

         super.onResume();

     }

     @Override
     protected void onStop() {
         // Stopping removes every cookie from the app-wide CookieManager and drops the WebView's
         // history and cache. Cookies must therefore be gathered with Done before the activity
         // stops. The sync manager is created before the cookie manager is used.
         super.onStop();
         CookieSyncManager.createInstance(this);
         CookieManager.getInstance().removeAllCookie();
         webView.clearHistory();

         webView.clearCache(true);

     }

}
