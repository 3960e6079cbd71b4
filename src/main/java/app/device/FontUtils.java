package app.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

/**
 * Fonts and screen sizes.
 */
public class FontUtils {

    /**
     * Sets a font resource (R.font.x) on a text view. A font that cannot be loaded leaves the
     * view's typeface as it is.
     */
    public static void applyFont(Context context, int fontRes, TextView textView) {
        if (context == null || textView == null) return;
        try {
            Typeface typeface = ResourcesCompat.getFont(context, fontRes);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    /**
     * A smallest screen width of 600dp or more counts as a tablet. Reads the metrics that
     * DeviceUtils.loadDisplayMetrics stored; before that it returns false.
     */
    public static boolean isTablet() {
        if (DeviceUtils.density <= 0) return false;
        float smallestWidthDp = Math.min(DeviceUtils.screenWidth, DeviceUtils.screenHeight) / DeviceUtils.density;
        return smallestWidthDp >= 600;
    }

    /**
     * A height/width ratio of 2.0 or more, the same bound HomeFragment uses for its tallest
     * background.
     */
    public static boolean isLongScreen() {
        if (DeviceUtils.screenWidth <= 0) return false;
        return (DeviceUtils.screenHeight * 1F / DeviceUtils.screenWidth) >= 2.0F;
    }
}
