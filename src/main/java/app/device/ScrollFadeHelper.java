/*
 * Ties a header's fade to a NestedScrollView's scroll: over a distance equal to the heights of
 * header and rankLevelHeader together, headerAlpha's alpha rises linearly from 0 to 1, and header
 * shows only at the very top.
 */
package app.device;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;
import androidx.core.widget.NestedScrollView;

/**
 * The header fade of the scrolling screens (the rank level and kilometre screens).
 */
public class ScrollFadeHelper {

    /**
     * View.setOnScrollChangeListener exists from API 23 on, hence the M requirement.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    public static void applyScrollFade(final ViewGroup headerAlpha,
                        final ViewGroup header,
                        final ViewGroup rankLevelHeader,
                        NestedScrollView scrollView) {

	    if(headerAlpha == null || header == null || rankLevelHeader == null || scrollView == null) {
	        return;
        }

	    scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Heights are read on each scroll, so they are real after layout; when both are 0
                // the else branch runs and nothing is divided by zero.
                int changeHeight = header.getHeight() + rankLevelHeader.getHeight();

                if(scrollY < changeHeight){
                    // E.g. heights 100 and 200 give 300, so scrollY 150 gives alpha 0.5.
                    float scale = scrollY*1f / changeHeight;
                    headerAlpha.setAlpha(scale);
                    if(scrollY == 0){
                        header.setVisibility(View.VISIBLE);
                    } else {
                        header.setVisibility(View.INVISIBLE);
                    }
                } else {
                    headerAlpha.setAlpha(1f);
                    header.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
