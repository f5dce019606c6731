/*
 * Builds a full-size WebView at runtime inside the base activity's content container, then loads
 * the URL passed in by the starting Intent. onCreate runs initSubView before initOther, so the
 * view exists before loading begins, and unLoad destroys it after the base cleanup.
 */
package com.ixvilia.im.activity.common;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Shows the page of the Intent extra "url" under the title of the extra "title" (help, agreement
 * and H5 pages).
 */
public class WebViewActivity extends BaseNewActivity {

  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSubView();
    initOther();
  }

  @Override
  protected void initSubView() {
    super.initSubView();
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    // Links open inside this screen instead of an outside browser.
    webView.setWebViewClient(new WebViewClient());
    baseContentContainer.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    contentView = webView;
  }

  @Override
  protected void initOther() {
    super.initOther();
    setTitle(getIntent().getStringExtra("title"));
    String url = getIntent().getStringExtra("url");
    // Without a url extra the page stays blank, but the title is still set from the other extra.
    if (url != null) {
      webView.loadUrl(url);
    }
  }

  @Override
  protected void unLoad() {
    super.unLoad();
    // Runs after the base cleanup; the WebView must not be touched after this call.
    webView.destroy();
  }
}
