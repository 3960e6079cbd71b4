/*
 * Subclasses VideoView only to change measurement, and the four constructors pass straight to the
 * parent.
 */
package app.dialog2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullSizeVideoView extends VideoView {

    public FullSizeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FullSizeVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FullSizeVideoView(Context context) {
        super(context);
    }

    public FullSizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Fill the space given by the parent instead of keeping the video's aspect ratio
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a desired size of 0, getDefaultSize returns the spec size for EXACTLY and AT_MOST
        // and returns 0 for UNSPECIFIED. For example, a width of EXACTLY 1080 and a height of
        // AT_MOST 1920 measure as 1080 by 1920.
        int width = 0;
        int height = 0;
        width = getDefaultSize(width, widthMeasureSpec);
        height = getDefaultSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
