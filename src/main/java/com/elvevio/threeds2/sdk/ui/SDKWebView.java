/*
 * Restricts the WebView in its constructor: JavaScript and content access are switched off through
 * the parent's settings, and pages load without the cache. Outside callers get null from
 * getSettings, and addJavascriptInterface and setWebViewClient do nothing, so a client can only be
 * set through setWebViewClientInternal.
 */
package com.elvevio.threeds2.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SDKWebView extends WebView {

    public SDKWebView(Context context) {
        this(context, null);
    }

    public SDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.getSettings().setJavaScriptEnabled(false);
        super.getSettings().setAllowContentAccess(false);
        super.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public WebSettings getSettings() {
        return null;
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
    }

    protected void setWebViewClientInternal(WebViewClient client) {
        super.setWebViewClient(client);
    }

}
