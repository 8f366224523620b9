/*
 * Deferred task that calls the RigidWebView's relayout when it runs.
 */
package com.netease.mobimail.widget;

class RigidWebViewRunnable implements Runnable
{
    final RigidWebView webView;
    
    RigidWebViewRunnable(RigidWebView webView)
    {
        this.webView = webView;
    }
    
    public void run()
    {
        webView.relayout();
    }
}
