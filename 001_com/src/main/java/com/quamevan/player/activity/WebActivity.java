/*
 * Shows a web page, whose address comes from the launching intent's "url" extra, inside an in-app
 * WebView with a back button, a title bar and a progress bar. onCreate binds the annotated views,
 * wires the back and reload buttons and then calls initWebView. initWebView either shows the
 * no-network panel or loads the page and installs the settings and both clients. The
 * WebChromeClient kept in webChromeClient feeds page titles and load progress into the title text
 * and progress bar, and onDestroy closes it again. The WebViewClient keeps http and https
 * navigation in the WebView and hands any other scheme to an ACTION_VIEW intent.
 */
package com.quamevan.player.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.R;
import com.quamevan.player.common.BindView;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.utils.StatusBarUtils;

public class WebActivity extends BaseActivity {

    /**
     * The fields marked with BindView are resolved by ViewUtils.bindViews in onCreate, so they can
     * only be used after that call.
     */
    @BindView(R.id.web_browser)
    WebView webView;

    @BindView(R.id.imgbt_back_web)
    ImageButton imgbt_back_web;

    @BindView(R.id.tv_web_title)
    TextView tv_web_title;

    @BindView(R.id.rl_no_net_work)
    RelativeLayout rl_no_net_work;

    @BindView(R.id.imgbt_reload)
    ImageButton imgbt_reload;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Kept so that onDestroy can call onCloseWindow on the same client that setWebChromeClient
     * installed; it stays null until initWebView gets past the network check.
     */
    WebChromeClient webChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews so that the annotated ids exist in the view
        // tree.
        this.setContentView(R.layout.activity_web);
        ViewUtils.bindViews(this,this);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);

        this.imgbt_back_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView's own history first and leaves the activity only when
                // there is no earlier page.
                if(webView.canGoBack()){
                    webView.goBack();//返回上个页面
                }else {
                    finish();
                }
            }
        });

        this.imgbt_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While still offline, reload does nothing and the no-network panel stays; once
                // online it reruns the whole initWebView, which reads the url extra again.
                if(NetUtil.Companion.isNetworkAvailable()){
                    initWebView();
                }
            }
        });

        initWebView();
    }

    private void initWebView(){
        // When offline, the WebView is hidden, the reload panel is shown and the title shows the
        // no-connection text, and loading and setup are skipped.
        if(!NetUtil.Companion.isNetworkAvailable()){
            this.webView.setVisibility(View.GONE);
            this.rl_no_net_work.setVisibility(View.VISIBLE);
            this.tv_web_title.setText(TextUtil.getString(R.string.no_net_connected));
            return;
        }
        this.webView.setVisibility(View.VISIBLE);
        this.rl_no_net_work.setVisibility(View.GONE);
        String url = getIntent().getStringExtra("url");
        // Only a non-empty url with an http or https scheme is loaded; a missing extra or a file:
        // address leaves the WebView blank, but the settings and clients below are still
        // installed.
        if(!TextUtil.isEmpty(url) && isWebUrl(url)) {
            this.webView.loadUrl(url);
        }
        setSettings(webView);
        setWebChromeClient(webView);
        seWebViewClient(webView);
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onDestroy() {
        // The null check, paired with the null assignment at the end, keeps a second call from
        // touching a WebView that was already destroyed.
        if (webView != null) {
            webView.clearCache(true);

            if (webChromeClient != null) {
                webChromeClient.onCloseWindow(webView);
            }

            webView.clearFormData();
            webView.clearHistory();
            // The WebView is detached from its parent before destroy(), so the view tree no longer
            // holds it.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 设置网页可以具有功能
     *
     * @param mWebView
     */
    @SuppressWarnings("all")
    private void setSettings(WebView mWebView) {
        WebSettings settings = mWebView.getSettings();
        // 有些网页需要开启图片加载功能,否则加载不出来图片显示
        settings.setLoadsImagesAutomatically(true);
        // 对WebView支持javaScript的支持
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        // 默认的编码格式
        settings.setDefaultTextEncodingName("utf-8");
        // 允许使用javaScript打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置WebView的运行优先级
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置支持缓存
        settings.setAppCacheEnabled(true);
        // 支持是否支持本地存储
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

            /*
             * cache
             * 实际编程中，要获得可靠、实时的数据，就不要使用Cache模式。只在网络不可用的情况下，使用Cache模式来显示缓存数据。
             * (1)LOAD_CACHE_ELSE_NETWORK
             * 只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
             * (2)LOAD_NO_CACHE 不使用缓存，只从网络获取数据
             * (3)LOAD_DEFAULT：根据cache-control判断是否从网络上取数据
             * (4)LOAD_CACHE_ONLY 不使用网络，只读取本地缓存数据
             */
        // 缓存的加载模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 根据网络状态判断是否加载缓存
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo can be null when no network is active, and then the LOAD_DEFAULT
        // set above stays; otherwise an available network keeps LOAD_DEFAULT and an unavailable
        // one switches to cache-only.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            // 有网络
            if (ni.isAvailable()) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                // 没有网络
                settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        }
    }

    public void seWebViewClient(WebView mWebView) {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            // 设置不用系统浏览器打开,直接显示在当前Webview
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null url is not intercepted, so the WebView handles it itself.
                if(url == null) return false;
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                // 如果是网页类型的，在WebView中处理跳转,其他的交给第三方应用处理
                try {
                    // http and https links stay in this WebView when a hit-test result exists,
                    // because returning false lets it load them; any other scheme, such as tel:,
                    // goes to an ACTION_VIEW intent and is consumed by returning true.
                    if ((url.startsWith("http:") || url.startsWith("https:")) && hitTestResult != null) {
                        return false;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    WebActivity.this.startActivity(intent);
                    return true;
                }catch(Exception ex){
                    // If the url cannot be parsed or no app takes the intent, the exception is
                    // swallowed and the load is still reported as handled, so the WebView does not
                    // try to load it.
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based callback forwards the url string to the String overload, so
                // both callbacks follow one rule.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return shouldOverrideUrlLoading(view, request.getUrl()
                            .toString());
                } else {
                    return false;
                }
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
    }


    /**
     * setting webchrome client
     *
     * @param mWebView
     */
    private void setWebChromeClient(WebView mWebView) {
        webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(tv_web_title != null) {
                    tv_web_title.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if an earlier load hid
                // it and sets its progress, so 40 and then 100 shows 40% and then hides the bar.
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
        // WebChromeClient 的回调处理标题和进度条
        mWebView.setWebChromeClient(webChromeClient);
    }

}
