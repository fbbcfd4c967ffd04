/*
 * Shows the page named by the "url" intent extra in a WebView, using a layout and view ids
 * resolved by name through XPandAdAgent at runtime. onCreate inflates the layout, finds the views
 * and wires the back and reload buttons, then calls initWebView. initWebView either shows a
 * no-network panel or loads the URL and installs the settings, a chrome client that updates the
 * title and progress bar, and a view client that routes links. onDestroy tears the WebView down.
 */
package com.ixtario.ad.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtario.ad.core.XPandAdAgent;
import com.ixtario.ad.util.NetUtil;

public class WebActivity extends Activity {
    private WebChromeClient webChromeClient = null;
    private WebView webView = null;
    private ViewGroup notNetworkBtn = null;
    private TextView errText = null;
    private TextView titleView = null;
    private ProgressBar progressBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Integer actWebLayoutResId = XPandAdAgent.getActWebLayout();
        // The id is null if setResPackageName never ran and 0 if the layout was not found; the
        // activity then shows a toast and stays with no content and no WebView.
        if (null == actWebLayoutResId || 0 == actWebLayoutResId) {
            Toast.makeText(WebActivity.this, "You must add layout file named xpand_act_web!", Toast.LENGTH_SHORT).show();
            return;
        }

        setContentView(actWebLayoutResId);


        // Every named id must exist in the layout: the back and reload buttons are dereferenced
        // below without a null check.
        ImageButton backImgBtn = (ImageButton) findViewById(XPandAdAgent.getIdByName("xpand_web_back"));
        ImageButton reloadImgBtn = (ImageButton) findViewById(XPandAdAgent.getIdByName("xpand_web_reload"));
        webView = (WebView) findViewById(XPandAdAgent.getIdByName("xpand_web_browser"));

        notNetworkBtn = (ViewGroup) findViewById(XPandAdAgent.getIdByName("xpand_no_net_work"));
        errText = (TextView) findViewById(XPandAdAgent.getIdByName("xpand_err_text"));
        titleView = (TextView) findViewById(XPandAdAgent.getIdByName("xpand_web_title"));

        progressBar = (ProgressBar) findViewById(XPandAdAgent.getIdByName("xpand_web_progressBar"));


        backImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the page history first and closes the activity only when there is
                // nothing left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        reloadImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload does nothing while offline; when online it reruns the whole setup,
                // including loadUrl and re-creating the clients.
                if (NetUtil.isNetworkAvailable(WebActivity.this)) {
                    initWebView();
                }
            }
        });

        initWebView();
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // webView is null when the browser view was not found in the layout.
        if (null == webView) {
            return;
        }

        if (!NetUtil.isNetworkAvailable(getBaseContext())) {
            // When offline, the WebView is hidden and the no-network panel with its error text is
            // shown instead.
            webView.setVisibility(View.GONE);
            notNetworkBtn.setVisibility(View.VISIBLE);
            errText.setText("\u672a\u8fde\u63a5\u5230\u7f51\u7edc");

            return;
        }


        webView.setVisibility(View.VISIBLE);
        notNetworkBtn.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The URL comes only from the "url" extra of the starting intent.
        String url = intent.getStringExtra("url");

        webView.loadUrl(url);
        setSettings(webView);
        setWebChromeClient(webView);
        // 设置webviewclient
        seWebViewClient(webView);
    }

    @Override
    public void onDestroy() {
        // Cleanup clears the cache (true includes disk files), notifies the chrome client that the
        // window closed, clears form data and history, detaches the view from its parent and then
        // destroys it.
        if (webView != null) {
            webView.clearCache(true);
            if (webChromeClient != null) {
                webChromeClient.onCloseWindow(webView);
            }
            if (webView != null) {
               webView.clearFormData();
               webView.clearHistory();
               if (webView.getParent() instanceof ViewGroup) {
                   ((ViewGroup) webView.getParent()).removeView(webView);
               }
               webView.destroy();
               webView = null;
            }
        }

        super.onDestroy();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // 设置是否自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置编码集
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 支持数据库
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Offline with known network info falls back to cached pages; if there is no active
        // network info at all, the mode stays LOAD_DEFAULT.
        if (info != null) {
            if (info.isConnected()) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }
    }

    private void seWebViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is left for the WebView to handle.
                if (url == null) {
                    return false;
                }
                WebView.HitTestResult hit = view.getHitTestResult();
                try {
                    // http and https links with a hit-test result stay in the WebView. Other
                    // schemes, such as "tel:123", and links with no hit-test result go to an
                    // ACTION_VIEW intent.
                    if ((url.startsWith("http:") || url.startsWith("https:")) && null != hit) {
                        return false;
                    }
                    // 其他scheme或无点击来源的地址交给系统处理
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    WebActivity.this.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // If startActivity fails, for example when no app handles the scheme, the
                    // exception is swallowed and true still stops the WebView from loading the
                    // URL.
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based callback turns the request into a URL string and reuses the
                // String overload, so both callbacks follow the same routing rules.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    return shouldOverrideUrlLoading(view, url);
                }

                return false;
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
    }

    private void setWebChromeClient(WebView webView) {
        // Kept in a field so onDestroy can call onCloseWindow on it.
        webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar becomes INVISIBLE and keeps its layout space. A later load, for
                // example a reload reporting 10, makes it visible again before the progress is
                // set.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        };

        webView.setWebChromeClient(webChromeClient);
    }

}
