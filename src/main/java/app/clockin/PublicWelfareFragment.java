/*
 * Shows a fixed agreement page in a WebView under a pull-to-refresh layout with a progress bar. A
 * pull reloads the page, and the page callbacks show the bar when loading starts, feed it
 * progress, and hide it and stop the refresh spinner when loading finishes. The cache mode is
 * chosen from the connection state when the view is set up, and a certificate error cancels the
 * load.
 */
package app.clockin;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.org.nordevia.fast.network.LiveNetworkMonitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.org.nordevia.fast.R;

public class PublicWelfareFragment extends Fragment {
    public static final String AGREEMENT_URL = "https://baozhang.baidu.com/guarantee/agreement";

    public WebView webView;
    public ProgressBar progressBar;
    public SwipeRefreshLayout refreshLayout;

    public PublicWelfareFragment() {}

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_public_welfare, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initExtras();
        initWebView();
    }

    private void initExtras() {

    }

    private void initWebView() {
        progressBar = getView().findViewById(R.id.progressBar);
        // Before Lollipop the indeterminate drawable is tinted with colorPrimary using SRC_IN.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary),
                            PorterDuff.Mode.SRC_IN);
        }
        refreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only reloads; the spinner is stopped later in onPageFinished.
                webView.reload();
            }
        });

        webView = getView().findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        // Online, normal cache rules apply; offline, a cached copy is used even when expired, and
        // the network is tried only if none exists.
        if (new LiveNetworkMonitor(getActivity().getApplicationContext()).isConnected()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上不加载 https 页面中的 http 内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Hiding the bar and clearing the refresh state here ends both the first load and
                // any pull-to-refresh reload.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of continuing to the page.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning the superclass result leaves link handling to the WebView, so links
                // open inside it.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The URL is loaded last so the first page's callbacks reach the clients set above.
        webView.loadUrl(AGREEMENT_URL);
    }
}
