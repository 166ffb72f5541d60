/*
 * Shows a web page inside the app: a caller builds the start intent with initIntent, and initView
 * reads the same two extras back to set the title bar and load the page.
 */
package com.jalnefen.blelock.page.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.jalnefen.blelock.R;

/*
 * 网页 页面：打开 url，标题栏显示 title
 */
public class BaseWebViewActivity extends BaseSMCActivity {
    @BindView(R.id.web_view)
    protected WebView webView;

    /**
     * The keys "url" and "title" are the ones initView reads back, so both places must change
     * together.
     */
    public static Intent initIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, BaseWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_base_web_view;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getIntent().getStringExtra("title"));
        // Links open inside this view instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
