/*
 * Shows a user agreement or privacy agreement page in a WebView, using the address from the
 * EXTRA_AGREEMENT_URL intent extra. onCreate reads the extra first, because initViews uses it both
 * to pick the title and to load the page. initViews sets up the WebView settings and a progress
 * bar driven by the chrome and page clients. It also adds a JavaScript object named Android,
 * through which the page can close the activity.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.activity.BaseActivity;
import cn.org.nordevia.fast.network.LiveNetworkMonitor;

import cn.org.nordevia.fast.R;

public class ProtocalActivity extends BaseActivity {
    public static final String TAG = "ProtocalActivity";

    /**
     * Callers put the page address under this key; if the extra is missing, mAgreementUrl stays
     * null.
     */
    public static final String EXTRA_AGREEMENT_URL = "key_user_agreement_url";

    public TextView mTextViewTitle;
    public WebView mWebView;
    public ProgressBar mProgressBar;
    public String mAgreementUrl;

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mAgreementUrl = intent.getStringExtra(EXTRA_AGREEMENT_URL);
        }
    }

    private void initViews() {
        //  设置标题
        mTextViewTitle = findViewById(R.id.textViewTitle);
        // With no address the title keeps the layout's text. An address containing privacy gets
        // the privacy title, and any other address the user agreement title.
        if (!TextUtils.isEmpty(mAgreementUrl)) {
            //  这里简单区分一下私隐协议 和 用户协议
            int subIndex = mAgreementUrl.contains("privacy") ? 1 : 0;
            if (subIndex == 1) {
                mTextViewTitle.setText(R.string.title_user_privacy_agreement);
            }
            else {
                mTextViewTitle.setText(R.string.title_user_agreement);
            }
        }

        //  处理显示进度
        mProgressBar = findViewById(R.id.progressBar);
        // Below Lollipop the indeterminate spinner is tinted to colorPrimary with a colour filter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = mProgressBar.getIndeterminateDrawable();
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }


        //  加载WebView
        mWebView = findViewById(R.id.webView);
            // 属性设定
            WebSettings webSettings = mWebView.getSettings();
            // JavaScript must be on for the page to reach the Android bridge added below.
            webSettings.setJavaScriptEnabled(true);
            // 支持页面的 viewport 设置
            webSettings.setUseWideViewPort(true);
            //  设置特定的Cache模式
            if (new LiveNetworkMonitor(getApplicationContext()).isConnected()) {
                //  有网络时使用默认的缓存模式
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
            else {
                //  无网络时优先使用缓存
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                //  在5.0以上允许加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            //  处理进度条问题
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    //  设置进度到主界面
                    mProgressBar.setProgress(newProgress);

                }
            });

            //  处理页面状态
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The bar is shown at each page start and hidden when that page finishes, so
                    // following a link shows it again.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    //  开始加载 显示进度条
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning the default lets links load inside this same WebView.
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    return super.shouldOverrideUrlLoading(webView, url);
                }

                // Cancelling the handler stops the load on a certificate error instead of
                // proceeding.
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // 证书校验失败时停止加载
                    handler.cancel();
                }
            });

            //  定义JS对象进行交互 JsBridge
            mWebView.addJavascriptInterface(new JsBridge(), "Android");
            //  加载网页
            mWebView.loadUrl(mAgreementUrl);
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocal);

        //  获取用户协议地址
        readIntent();

        initViews();
    }

    /**
     * 定义供前端所调用的交互方法。
     */
    public class JsBridge {
        /**
         * The no-argument constructor, which initViews uses, leaves this null, and neither back
         * method reads it.
         */
        public Context context;

        public JsBridge() { }

        public JsBridge(Context _context) {
            context = _context;
        }

        /**
         * Both back methods close the activity and are reachable from the page as Android.back;
         * this one first logs its argument when it is not empty.
         */
        @JavascriptInterface
        public void back(String test) {
            if (!TextUtils.isEmpty(test)) {
                Log.i(TAG, "test param : " + test);
            }

            //  后退页面
            finish();
        }

        @JavascriptInterface
        public void back() {
            //  后退页面
            finish();
        }
    }
}
