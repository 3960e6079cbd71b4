/*
 * Shows one product's page in a WebView and lets the user add that product to the cart. The
 * product comes from the launching Intent, and the page URL is built from its uuid plus the stored
 * user's access token; with no stored user or an empty token the screen calls logoutAndOpenLogin
 * and loads nothing. Page loads drive the progress bar, the token is masked in each logged URL,
 * and certificate errors cancel the load. Script on the page can close the screen through the
 * object exposed as Android.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.content.Intent;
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
import app.device.CartUtils;
import cn.org.nordevia.fast.network.LiveNetworkMonitor;
import app.device.ToastHelper;

import cn.org.nordevia.fast.MyDogApplication;
import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.ProductCartItemModel;
import cn.org.nordevia.fast.model.ProductModel;

import java.util.List;

public class ProductDetailActivity extends BaseActivity {

    public static final String TAG = "ProductDetailActivity";

    /**
     * Intent extra key under which the previous screen puts a Parcelable ProductModel.
     */
    public static final String PRODUCT_KEY = "product_in_cart_item";

    public static final String BASE_URL = "https://web.example/#/goods/view/";

    /**
     * The page URL is BASE_URL + uuid + TOKEN_PARAM + token, so uuid 42 and token abc give
     * BASE_URL followed by 42?token=abc.
     */
    public static final String TOKEN_PARAM = "?token=";

    public ProgressBar progressBar;

    public WebView webView;

    /**
     * Null if the extra is missing; onExchangeClick then does nothing.
     */
    public ProductModel product;

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            product = intent.getParcelableExtra(PRODUCT_KEY);
        }
    }

    private void initWebView() {
        progressBar = findViewById(R.id.progressBar);
        // The indeterminate drawable is tinted with colorPrimary only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Needed for the page's own scripts and for the Android bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        // 自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        // 有网络优先请求网络
        if (new LiveNetworkMonitor(getApplicationContext()).isConnected()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 没网络优先缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0 以上只允许加载 http 图片等被动混合内容，不加载 http 脚本
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress arrives as 0 to 100 and is passed straight to the bar.
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "finish url : " + maskToken(url));
                // The bar is hidden when a page finishes, and onPageStarted shows it again for the
                // next load.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                Log.i(TAG, "start url : " + maskToken(url));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.i(TAG, "errorCode : " + errorCode + "; description : " + description
                        + "; failingUrl : " + maskToken(failingUrl));
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                           SslError error) {
                // 证书有问题时不加载页面
                handler.cancel();
            }

            // Both overloads return the default result, so links keep loading inside this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // 清除缓存的页面
        webView.clearCache(true);
        // 注册供 javascript 调用的 Java 接口
        webView.addJavascriptInterface(new AndroidJsBridge(), "Android");
        // The user is checked only after the WebView is configured; without a stored user the
        // method hands off to logoutAndOpenLogin and returns before any load.
        if (PreferenceCache.getInstance(this).getUser() == null) {
            logoutAndOpenLogin();
            return;
        }
        // The second getUser call reads the same cache that was just checked for null.
        String userToken = PreferenceCache.getInstance(this).getUser().getAccessToken();
        if (TextUtils.isEmpty(userToken)) {
            Log.i(TAG, "userToken is null! Please debug.");
            logoutAndOpenLogin();
            return;
        }
        // product must be non-null here; initData runs first in onCreate to set it.
        String url = BASE_URL + product.getUuid() + TOKEN_PARAM + userToken;
        webView.loadUrl(url);
    }

    // 日志中隐藏 token
    private static String maskToken(String url) {
        // Replaces each token value up to the next & or #, e.g. "a?token=abc&b=1" becomes
        // "a?token=***&b=1"; a null URL returns null.
        return url == null ? null : url.replaceAll("token=[^&#]*", "token=***");
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set status bar color
        setStatusBarColorWithLightFlag(this, R.color.colorWhite, false);

        setContentView(R.layout.activity_product_detail);

        initData();

        initWebView();
    }

    // js 交互
    public class AndroidJsBridge {

        /**
         * Set only by the one-argument constructor; initWebView registers the bridge through the
         * no-argument one.
         */
        public Context context;

        public AndroidJsBridge(Context context) {
            this.context = context;
        }

        public AndroidJsBridge() {
        }

        /**
         * Page script calls this as Android.back(param); a non-empty param is logged before the
         * screen closes.
         */
        @JavascriptInterface
        public void back(String testParam) {
            if (!TextUtils.isEmpty(testParam)) {
                Log.i(TAG, "test param : " + testParam);
            }
            finish();
        }

        /**
         * Android.back() with no argument just closes the screen.
         */
        @JavascriptInterface
        public void back() {
            finish();
        }
    }

    /**
     * Adds the product to the cart list held by the application, then saves that same list object
     * through PreferenceCache. A missing product, application or list makes it return without a
     * toast.
     */
    public void onExchangeClick(View view) {
        if (product != null) {
            MyDogApplication application = (MyDogApplication) getApplicationContext();
            if (application == null) {
                return;
            }
            List<ProductCartItemModel> cartItems = application.getCartItems();
            if (cartItems == null) {
                return;
            }
            CartUtils.addToCart(cartItems, product);
            PreferenceCache.getInstance(this).saveShopCartData(cartItems);
            new ToastHelper(this).show("已加入购物车");
        }
    }
}
