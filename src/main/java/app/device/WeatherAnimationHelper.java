/*
 * Builds a looping frame animation from one to three weather drawables and starts it on an image
 * view. Each public method only picks the frame set for one kind of weather and hands it to a
 * shared builder.
 */
package app.device;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cn.org.nordevia.fast.R;

/**
 * Puts a running frame animation for the weather kind into the home screen's animation view.
 * The frames are the weather icons of that kind. HomeFragment stops and restarts it in
 * onPause/onResume through Animatable.
 */
public class WeatherAnimationHelper {

    /**
     * Each frame shows for half a second, so the three rain frames cycle once every 1.5 seconds.
     */
    public static final int FRAME_DURATION_MS = 500;

    /**
     * With a single frame, the running animation shows one unchanging image.
     */
    public static void startSunAnimation(ImageView view, Context context) {
        startAnimation(view, context, R.drawable.ic_weather_sun);
    }

    public static void startCloudAnimation(ImageView view, Context context) {
        startAnimation(view, context, R.drawable.ic_weather_cloudy, R.drawable.ic_weather_overcast);
    }

    public static void startRainAnimation(ImageView view, Context context) {
        startAnimation(view, context, R.drawable.ic_weather_light_rain, R.drawable.ic_weather_moderate_rain, R.drawable.ic_weather_rainstorm);
    }

    public static void startFogAnimation(ImageView view, Context context) {
        startAnimation(view, context, R.drawable.ic_weather_light_fog, R.drawable.ic_weather_fog, R.drawable.ic_weather_haze);
    }

    public static void startSnowAnimation(ImageView view, Context context) {
        startAnimation(view, context, R.drawable.ic_weather_snow);
    }

    private static void startAnimation(ImageView view, Context context, int... frames) {
        if (view == null || context == null) {
            return;
        }
        // A new drawable is built on every call and replaces whatever the view showed. A frame
        // whose resource cannot be loaded is skipped, so the cycle gets shorter instead of
        // failing.
        AnimationDrawable animation = new AnimationDrawable();
        for (int frame : frames) {
            Drawable drawable = ContextCompat.getDrawable(context, frame);
            if (drawable != null) {
                animation.addFrame(drawable, FRAME_DURATION_MS);
            }
        }
        // setOneShot(false) makes the animation loop until something stops it.
        animation.setOneShot(false);
        view.setImageDrawable(animation);
        animation.start();
    }
}
