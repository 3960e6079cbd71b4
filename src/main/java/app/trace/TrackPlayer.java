/*
 * Replays a list of map points at a fixed pace. run() is meant for a background thread: it sends
 * each point to a handler bound to the main looper, sleeping interval milliseconds between sends,
 * so listener callbacks arrive on the main thread. stop() can be called from any thread to end the
 * loop early, in which case no finish message is sent. The handler holds the player weakly and
 * drops messages once the player has been collected.
 */
package app.trace;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.List;

public class TrackPlayer implements Runnable {

    public static final int MSG_POINT = 1;           //点坐标
    public static final int MSG_FINISH = 2;          //回放结束

    public List<LatLng> points;                      //回放的点
    public int interval;                             //间隔
    public PlaybackListener listener;                //回放监听
    public PlaybackHandler handler;
    /**
     * Written by stop() on one thread and read by the loop in run() on another, so it is volatile
     * and the loop sees the change.
     */
    public volatile boolean stopped = false;

    public TrackPlayer(List<LatLng> points, int interval, PlaybackListener listener) {
        this.points = points;
        this.interval = interval;
        this.listener = listener;
        handler = new PlaybackHandler(this);
    }

    @Override
    public void run() {
        if (points == null) {
            return;
        }
        // The flag is checked before each point. Example: 3 points at interval 500 are sent at
        // about 0, 500 and 1000 ms, and the finish message follows after about 1500 ms.
        for (int i = 0; i < points.size() && !stopped; ++i) {
            LatLng point = points.get(i);
            Message msg = handler.obtainMessage();
            msg.what = MSG_POINT;
            msg.obj = point;
            handler.sendMessage(msg);
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                // An interrupt is only printed and the loop goes on, so only stop() ends playback
                // early. Points already queued are still delivered after stop().
                e.printStackTrace();
            }
        }
        // After stop(), onFinished is not called.
        if(!stopped) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_FINISH;
            handler.sendMessage(msg);
        }
    }

    public void stop() {
        stopped = true;
    }

    public interface PlaybackListener {
        void onPoint(final LatLng point);
        void onFinished();
    }

    public static class PlaybackHandler extends Handler {
        public WeakReference<TrackPlayer> player;

        public PlaybackHandler(TrackPlayer player) {
            // Bound to the main looper whatever thread creates the player, so handleMessage and
            // the listener run on the UI thread.
            super(Looper.getMainLooper());
            this.player = new WeakReference<TrackPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages handled after the player has been collected are ignored.
            TrackPlayer obj = player.get();
            if (obj == null) {
                return;
            }
            switch (msg.what) {
                case MSG_POINT:
                    LatLng point = (LatLng) msg.obj;
                    if (obj.listener!=null) {
                        obj.listener.onPoint(point);
                    }
                    break;
                case MSG_FINISH:
                    if (obj.listener != null) {
                        obj.listener.onFinished();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
