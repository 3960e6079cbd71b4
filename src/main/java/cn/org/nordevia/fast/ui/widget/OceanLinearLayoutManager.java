/*
 * Lets a RecyclerView's linear layout have its scrolling switched off: each can-scroll check is
 * ANDed with scrollEnabled, so when it is false neither direction scrolls, and when it is true the
 * orientation decides as usual.
 */
package cn.org.nordevia.fast.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class OceanLinearLayoutManager extends LinearLayoutManager{

    public boolean scrollEnabled=true;
    public OceanLinearLayoutManager(Context context) {
        super(context);
    }

    public OceanLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public OceanLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Read on every can-scroll query, so a change applies to the next scroll; defaults to true.
     */
    public void setScrollEnabled(boolean scrollEnabled){
        this.scrollEnabled=scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled&&super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled&&super.canScrollVertically();
    }
}
