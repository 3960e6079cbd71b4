/*
 * Extends WebView to report, on every scroll, whether the page is at its bottom, at its top or in
 * between, through a single OnScrollChangeListener.
 */
package app.dialog2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class ScrollWebView extends WebView {


    public ScrollWebView(Context context) {
        super(context);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        Log.i("webview onScrollChanged", "top : " + t);
        // Bottom is tested first. For example, a scaled content height of 1000 × 2.0 = 2000,
        // against a view height of 800 plus a scrollY of 1200 = 2000, differs by 0, so it reports
        // bottom. A page whose scaled height matches the view height within 1 pixel reports bottom
        // even at scrollY 0.
        if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1) {
            scrollListener.onScrollBottom(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            scrollListener.onScrollTop(l, t, oldl, oldt);
        } else {
            scrollListener.onScrollMiddle(l, t, oldl, oldt);
        }
    }

    /**
     * Must be set before the first scroll, since onScrollChanged calls it without a null check.
     */
    public OnScrollChangeListener scrollListener;

    public interface OnScrollChangeListener {
        void onScrollTop(int l, int t, int oldl, int oldt);

        void onScrollBottom(int l, int t, int oldl, int oldt);

        void onScrollMiddle(int l, int t, int oldl, int oldt);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }
}
