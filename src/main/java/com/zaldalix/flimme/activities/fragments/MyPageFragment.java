/*
 * Shows the user's portal page in a WebView. onCreateView wires the views and hides the progress
 * bar when a page finishes loading. reload, called from outside, shows the bar again and loads the
 * page with the token from the hosting activity, which must implement HomeFragmentHolder.
 */
package com.zaldalix.flimme.activities.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldalix.flimme.R;
import com.zaldalix.flimme.network.flimmePortal;

/**
 * Shows the user's page from the portal, addressed with the user's token.
 */
public class MyPageFragment extends Fragment {

    /**
     * The activity hosting this fragment hands out the token of the logged-in user.
     */
    public interface HomeFragmentHolder {
        String getToken();
    }

    private WebView webView;
    private View progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_main_mypage, container, false);
        webView = (WebView) rootView.findViewById(R.id.webview_mypage);
        progressBar = rootView.findViewById(R.id.progressBar_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden after every finished load, so each reload shows the bar only until its
                // page completes.
                progressBar.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    public void reload() {
        // Needs onCreateView to have run first, because webView and progressBar are set there.
        String token = ((HomeFragmentHolder) getActivity()).getToken();
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(flimmePortal.uri + "portal/mypage?token=" + token);
    }
}
