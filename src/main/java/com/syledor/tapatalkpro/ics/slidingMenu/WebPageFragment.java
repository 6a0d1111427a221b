/*
 * Shows a web page inside the app. newInstance stores the url and title in the fragment's
 * arguments. onCreateView builds a bare WebView as the whole view. onActivityCreated runs after
 * it, sets the activity's title and loads the url into that WebView.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syledor.tapatalkpro.ui.base.BaseFragment;

/**
 * A web page of a forum's menu, shown in the app with its title on the screen.
 */
public class WebPageFragment extends BaseFragment {
    private WebView webView;

    public static WebPageFragment newInstance(String url, String title) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        // With a WebViewClient set, links the page opens load in this WebView and are not handed
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects the arguments set by newInstance; a null title leaves the activity's title as it
        // was.
        String title = getArguments().getString("title");
        if (title != null) {
            getActivity().setTitle(title);
        }
        String url = getArguments().getString("url");
        // A null url leaves the view blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
