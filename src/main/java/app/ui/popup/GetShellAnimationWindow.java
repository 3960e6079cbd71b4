/*
 * Shows an animation and a sound for shells earned. The constructor inflates the layout, moves the
 * count text down on tablets, creates a MediaPlayer, starts playback on a new thread and starts
 * the image animation. setShellCount puts the count into a formatted string resource. The dismiss
 * override stops and releases the player whether the ensure button or an outside touch closed the
 * window. playSound and stopSound are synchronized on this window, so the background start and the
 * UI-thread stop never interleave.
 */
package app.ui.popup;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.device.AnimationHelper;
import app.device.FontUtils;

import cn.org.nordevia.fast.R;

public class GetShellAnimationWindow extends PopupWindow {

    private FrameLayout rootLayout;
    private ImageView animImage;
    private TextView shellCountText;
    private Button ensureButton;

    /**
     * Kept only for getShellCount; the text view holds the displayed copy.
     */
    private int shellCount;
    private MediaPlayer player;

    public GetShellAnimationWindow(Context context) {
        super(context);
        setOutsideTouchable(true);
        setFocusable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(context.getDrawable(R.drawable.bg_of_choose_pet_window));
        setContentView(LayoutInflater.from(context).inflate(R.layout.window_get_shell_aniamtion, null, false));
        initViews(context);
    }

    private void initViews(Context context) {
        rootLayout = getContentView().findViewById(R.id.frameLayoutFinishedWalking);
        animImage = getContentView().findViewById(R.id.imageViewFinishedWalkingAnimation);
        shellCountText = getContentView().findViewById(R.id.textViewGetShellCount);
        if (FontUtils.isTablet()) {
            // On tablets the count text gets a 180 dp top margin, converted to pixels for this
            // device.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shellCountText.getLayoutParams();
            params.topMargin = FontUtils.dpToPx(context, 180.0F);
            shellCountText.setLayoutParams(params);
        }
        ensureButton = getContentView().findViewById(R.id.buttonEnsure);
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopSound();
                dismiss();
            }
        });
        // The player must exist before playback starts, so playSound normally takes its else
        // branch. Its create branch runs only after stopSound has set player to null.
        initPlayer(context);
        startPlaySound(context);
        AnimationHelper.startAnimation(animImage, context);
    }

    private void startPlaySound(Context context) {
        // Starts a new thread on every call, so playback setup stays off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                playSound(context);
            }
        }).start();
    }

    private synchronized void playSound(Context context) {
        if (player == null) {
            player = MediaPlayer.create(context, R.raw.media_get_shell);
            player.setLooping(false);
            player.start();
        } else {
            player.start();
        }
    }

    public int getShellCount() {
        return shellCount;
    }

    /**
     * The resource string is the format pattern and shellCount its only argument. For example, 5
     * fills the pattern's placeholder with 5.
     */
    public void setShellCount(Context context, int shellCount) {
        this.shellCount = shellCount;
        shellCountText.setText(String.format(
                context.getResources().getString(R.string.walking_pet_detail_finished),
                shellCount));
    }

    private void initPlayer(Context context) {
        player = MediaPlayer.create(context, R.raw.media_get_shell);
        player.setLooping(false);
    }

    /**
     * The order is stop, release, then null. The null makes playSound build a fresh player instead
     * of reusing a released one. Every dismiss calls this, the ensure button's and an outside touch's.
     */
    private synchronized void stopSound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void dismiss() {
        // Stops the sound before the window closes.
        stopSound();
        super.dismiss();
    }

}
