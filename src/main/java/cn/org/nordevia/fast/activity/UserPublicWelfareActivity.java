/*
 * Shows the welfare web page in a WebView for the logged-in user. initWebView enables JavaScript,
 * chooses a cache mode from current connectivity, blocks mixed content, and ties a ProgressBar to
 * page loading. It loads the page with the user's access token appended after TOKEN_PARAM, and
 * loads nothing when the token is empty. The page can close the screen through the object exposed
 * to JavaScript as Android. hideToken strips the token from every URL written to the log.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import app.activity.BaseActivity;
import app.cache.PreferenceCache;
import cn.org.nordevia.fast.network.LiveNetworkMonitor;

import cn.org.nordevia.fast.R;

/**
 * 用户的"公共福利"页面(即公益)
 */

public class UserPublicWelfareActivity extends BaseActivity {

    public static final String TAG = "UserPublicWelfare";

    public static final int COUNT = 0x14;
    /**
     * Used both to build the page URL and by hideToken to cut it, so the two stay in step.
     */
    public static final String TOKEN_PARAM = "?token=";

    public ProgressBar progressBar;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setStatusBarColorWithLightFlag(this, R.color.colorWhite, false);
        setContentView(R.layout.activity_public_welfare);

        initData();
        initWebView();
    }

    private void initData() {
    }

    // 日志中不输出 URL 里的 token
    private static String hideToken(String url) {
        if (url == null) {
            return null;
        }
        // Everything from the first occurrence of the marker onward is dropped: page?token=abc&x=1
        // becomes page, so any parameters after the token are missing from the log too. URLs
        // without the marker are logged whole.
        int index = url.indexOf(TOKEN_PARAM);
        return index >= 0 ? url.substring(0, index) : url;
    }

    private void initWebView() {
        progressBar = findViewById(R.id.progressBar);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            /*
             * 设置progressbar的颜色
             **/
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Connectivity is read once, here. Online loads follow normal cache rules, while offline
        // loads prefer cached content even when it is expired.
        if (new LiveNetworkMonitor(getApplicationContext()).isConnected()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // 从 5.0 开始 WebView 默认不允许加载 http 与 https 混合的页面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches the ProgressBar's default maximum.
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 加载完毕后，去掉 ProgressBar
                Log.i(TAG, "finish url : " + hideToken(url));
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 加载开始时，设置 ProgressBar 显示
                progressBar.setVisibility(View.VISIBLE);
                Log.i(TAG, "start url : " + hideToken(url));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i(TAG, "errorCode : " + errorCode + "; description : " + description + "; failingUrl : " + hideToken(failingUrl));
            }

            // Both overloads return the default false, so every navigation, including links on the
            // page itself, loads inside this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            // 处理 SSL 证书问题
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时取消加载
                handler.cancel();
            }
        });
        // 清空所有Cache
        webView.clearCache(true);

        // 注入H5能力给js
        webView.addJavascriptInterface(new JsInterface(), "Android");

        // 获取 UserToken
        String userToken = PreferenceCache.getInstance(this).getUser().getAccessToken();
        // An empty token only produces a log line, and the page is not loaded at all.
        if (TextUtils.isEmpty(userToken)) {
            Log.i(TAG, "userToken is null! Please debug.");
        } else {
            // 加载指定的 URL
            String APP_URL = "https://h5.example/#/welfare";
            String url = APP_URL + TOKEN_PARAM + userToken;
            webView.loadUrl(url);
        }
    }

    public void back(View view) {
        finish();
    }

    // JS能力接口
    public class JsInterface {

        public Context context;

        public JsInterface() {
        }

        public JsInterface(Context context) {
            this.context = context;
        }

        /**
         * JavaScript can call only methods carrying this annotation. Because JsInterface is an
         * inner class, finish closes the enclosing activity. The argument is logged only when it
         * is non-empty.
         */
        @JavascriptInterface
        public void back(String test) {
            if (!TextUtils.isEmpty(test)) {
                Log.i(TAG, "test param : " + test);
            }
            finish();
        }

        @JavascriptInterface
        public void back() {
            finish();
        }
    }
}
