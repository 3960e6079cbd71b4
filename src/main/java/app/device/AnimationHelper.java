/*
 * Pops an image in by scaling it from zero to full size, and starts the drawable's own animation
 * when it has one.
 */
package app.device;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

/**
 * The "finished walking / got shells" animation: the image pops in, and an animated image is
 * started.
 */
public class AnimationHelper {

    public static void startAnimation(ImageView view, Context context) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        // The scale is reset to 0 first so every call starts from nothing, even if an earlier run
        // left the view at full size.
        view.setScaleX(0F);
        view.setScaleY(0F);
        // The overshoot interpolator makes the scale pass 1 briefly before it settles there, over
        // 600 ms.
        view.animate()
                .scaleX(1F)
                .scaleY(1F)
                .setDuration(600)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }
}
