/*
 * Login screen that loops a bundled video on a TextureView behind the form. While the phone field
 * has focus, an overlay ImageView shows a blurred live copy of that video. Two handlers run the
 * blur: a worker HandlerThread grabs a downscaled TextureView frame every FRAME_DELAY_MS and posts
 * it to a main-thread handler, which blurs it into the overlay. Gaining focus starts this loop,
 * and losing focus, a valid login tap and onDestroy stop it. The MediaPlayer is created once the
 * texture surface is available and released in onDestroy.
 */
package cn.org.nordevia.fast.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.device.ToastHelper;

import androidx.annotation.NonNull;

import cn.org.nordevia.fast.R;

import jp.wasabeef.blurry.Blurry;

import java.io.IOException;

public class LoginActivity extends BaseActivity implements TextureView.SurfaceTextureListener
{
    public static final String TAG = "LoginActivity";

    /**
     * Message.what tag for a captured frame; a 40 ms gap between grabs gives about 25 frames per
     * second.
     */
    public static final int MSG_BLUR_FRAME = 200;
    public static final int FRAME_DELAY_MS = 40;
    /**
     * Worker-thread handler that captures frames; stopBlurLoop reaches its HandlerThread through
     * the looper so it can quit it.
     */
    public Handler pixelHandler;
    /**
     * Main-thread handler that turns captured frames into the blurred overlay.
     */
    public Handler blurHandler;
    public MediaPlayer mediaPlayer;
    public TextureView textureView;
    public ImageView imageViewVideo;
    public EditText editTextPhoneNumber;
    public TextView textViewLogin;

    private Handler getBlurHandler()
    {
        return blurHandler;
    }

    private void setPixelHandler(Handler handler)
    {
        pixelHandler = handler;
    }

    private Handler getPixelHandler()
    {
        return pixelHandler;
    }

    private void initViews()
    {
        imageViewVideo = findViewById(R.id.mImageViewVideoView);
        textureView = findViewById(R.id.mTextureView);
        textureView.setSurfaceTextureListener(this);

        editTextPhoneNumber = findViewById(R.id.editTextPhoneNumber);
        editTextPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {

                // Focus drives the blur: gaining focus starts the capture, and losing it stops the
                // capture, clears the overlay and hides the keyboard.
                if(hasFocus)
                {
                    startBlurLoop(LoginActivity.this, imageViewVideo);
                }
                else
                {
                    stopBlurLoop();
                    imageViewVideo.setImageBitmap(null);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                    {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });

        textViewLogin = findViewById(R.id.mTextViewLogin);
        textViewLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String phoneNumber = editTextPhoneNumber.getText().toString();
                // A non-empty number is the only check; the blur loop is stopped before leaving,
                // so no frames are grabbed while the next screen is open.
                if(validatePhone(phoneNumber))
                {
                    stopBlurLoop();
                    Intent intent = new Intent(LoginActivity.this, PhoneVerificationActivity.class);
                    intent.putExtra("phone_number", phoneNumber);
                    intent.putExtra("verify_code", "verify code");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the login hint and returns false only for null or empty input; any other string
     * passes, including one made only of spaces.
     */
    private boolean validatePhone(String phone)
    {
        if(TextUtils.isEmpty(phone))
        {
            new ToastHelper(LoginActivity.this).show(R.string.hint_login);
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * quitSafely lets messages already due run and drops later ones, then both handlers' queues
     * are cleared of pending captures and undelivered frames; a handler that was never set is
     * skipped.
     */
    private void stopBlurLoop()
    {
        if(getPixelHandler() != null)
        {
            HandlerThread handlerThread = ((HandlerThread)(getPixelHandler().getLooper().getThread()));
            handlerThread.quitSafely();
            getPixelHandler().removeCallbacksAndMessages(null);
        }

        if(getBlurHandler() != null)
        {
            getBlurHandler().removeCallbacksAndMessages(null);
        }
    }

    private void startBlurLoop(Context context, ImageView target)
    {
        // Needs a laid-out TextureView: before layout its width and height are 0 and no loop
        // starts, so focusing that early shows no blur.
        if(context != null && textureView.getWidth() > 0 && textureView.getHeight() > 0)
        {
            // Created on the calling thread, which is the UI thread because focus callbacks run
            // there, so Blurry draws into the ImageView on that thread with radius 20 and a
            // colorShadowPrimaryDark tint.
            Handler blurHandler = new Handler()
            {
                @Override
                public void handleMessage(@NonNull Message msg)
                {
                    super.handleMessage(msg);
                    if (msg.what == MSG_BLUR_FRAME)
                    {
                        if (target != null)
                        {
                            long time = System.currentTimeMillis();
                            Bitmap result = (Bitmap) msg.obj;
                            Blurry.with(context)
                                    .radius(20)
                                    .color(getResources().getColor(R.color.colorShadowPrimaryDark))
                                    .from(result)
                                    .into(target);
                        }
                    }
                }
            };
            setBlurHandler(blurHandler);
            // Each start creates a new HandlerThread, which gives frame capture its own looper
            // away from the UI thread.
            final HandlerThread handlerThread = new HandlerThread("PixelCopy");
            handlerThread.start();
            final Handler pixelHandler = new Handler(handlerThread.getLooper());
            // grab a downscaled frame of the video every few milliseconds and hand it to the blur handler
            pixelHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Each frame is scaled to one eighth per side before blurring; for example, a
                    // 1080x1920 texture gives a 135x240 bitmap, about 64 times fewer pixels to
                    // blur.
                    final Bitmap bitmap = Bitmap.createScaledBitmap(getTextureBitmap(), (int) (textureView.getWidth() / 8f), (int) (textureView.getHeight() / 8f), false);
                    final Message message = new Message();
                    message.what = MSG_BLUR_FRAME;
                    message.obj = bitmap;
                    blurHandler.sendMessage(message);
                    // The runnable posts itself again, so capture continues until stopBlurLoop
                    // quits the thread or clears its queue.
                    pixelHandler.postDelayed(this::run, FRAME_DELAY_MS);
                }
            },FRAME_DELAY_MS);
            // stopBlurLoop finds the capture thread only through this field.
            setPixelHandler(pixelHandler);
        }
    }

    private void setBlurHandler(Handler handler)
    {
        blurHandler = handler;
    }

    public Bitmap getTextureBitmap()
    {
        return textureView.getBitmap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBarColorWithLightFlag(this, android.R.color.transparent, true);
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Ends any capture loop and frees the player; mediaPlayer is set to null so a later
        // release is not attempted on it.
        stopBlurLoop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                          int width,
                                          int height)
    {
        // Wraps the new SurfaceTexture so MediaPlayer can draw into the TextureView; playback is
        // prepared asynchronously, started from onPrepared and looped.
        Surface videoSurface = new Surface(surface);
        try {
            mediaPlayer = new MediaPlayer();
            // Builds an android.resource URI from the package name and the raw resource id to
            // reach the bundled video.
            String path = "android.resource://" + getPackageName() + "/" + R.raw.fast_video_1;
            Uri uri = Uri.parse(path);
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setSurface(videoSurface);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IllegalArgumentException e) {
            // Setup errors of each caught type are only logged at debug level, and the login form
            // stays usable without playback.
            Log.d(TAG, e.getMessage());
        } catch (SecurityException e) {
            Log.d(TAG, e.getMessage());
        } catch (IllegalStateException e) {
            Log.d(TAG, e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                            int width,
                                            int height)
    {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // Returning true lets the TextureView release the SurfaceTexture; the player is already
        // released in onDestroy.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {

    }

    /**
     * Both policy handlers open ProtocalActivity with a page address under key_user_agreement_url,
     * and the two differ only in that address.
     */
    public void privacyPolicy(View view)
    {
        Intent intent = new Intent(this, ProtocalActivity.class);
        intent.putExtra("key_user_agreement_url", "https://pages.example/#/privacy-agreement");
        startActivity(intent);
    }

    public void userAgreement(View view)
    {
        Intent intent = new Intent(this, ProtocalActivity.class);
        intent.putExtra("key_user_agreement_url", "https://pages.example/#/user-agreement");
        startActivity(intent);
    }
}
