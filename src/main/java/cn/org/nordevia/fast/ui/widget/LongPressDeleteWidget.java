/*
 * Makes a frame layout into a hold-to-confirm button: a press shows a hint popup above the view,
 * shrinks the first child and starts a background Timer that grows a ring arc around it. The timer
 * thread only updates pressTime, sweepAngle and touchState and posts messages. The handler then
 * either invalidates so onDraw repaints, or calls the listener once the ring is full. Release or
 * cancel clears pressing, and the next tick resets the counters and stops the timer.
 */
package cn.org.nordevia.fast.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.org.nordevia.fast.R;

import java.util.Timer;
import java.util.TimerTask;

public class LongPressDeleteWidget extends FrameLayout {
  /**
   * Message codes for the handler; the same values are stored in touchState so onDraw can tell a
   * growing arc from a finished ring.
   */
  public static final int MSG_INVALIDATE = 2,
      MSG_LONG_PRESS = 3;
  // 定时器间隔，更新间隔
  public static final int TIMER_PERIOD = 10;
  // 长按持续时间
  public static final int PRESS_DURATION = 700;
  // 每次累加的按压计数，对应转动角度 5/700 * 360
  public static final int ANGLE_STEP = 5;
  // 旋转一圈的角度
  public static final int FULL_ANGLE = 360;
  // 默认的线条宽度
  public static final int DEFAULT_STROKE_WIDTH = 12;
  public static final int DEFAULT_COLOR = R.color.colorPrimary;

  /**
   * 长按事件监听器
   */
  public interface OnLongPressListener {
    void onLongPress();
  }

  public Paint progressPaint;
  public Paint trackPaint;

  public int strokeWidth = DEFAULT_STROKE_WIDTH;
  public int progressColor = DEFAULT_COLOR;

  /**
   * pressTime rises by ANGLE_STEP per timer tick and sweepAngle is derived from it; the timer
   * zeroes both once pressing is false.
   */
  public int pressTime = 0;
  public int sweepAngle = 0;

  public RectF progressRect = new RectF();
  public RectF trackRect = new RectF();

  // 按压
  public boolean pressing = false;
  // 进度状态：MSG_INVALIDATE 表示转动中，MSG_LONG_PRESS 表示已满一圈
  public int touchState = 0;
  // 定时器
  public Timer timer;
  // 监听器
  public OnLongPressListener longPressListener;

  /**
   * Built with the no-argument constructor, so it runs on the looper of the thread that creates
   * the view; the Timer thread posts here so invalidate and the listener run on that thread.
   */
  public Handler handler = new Handler() {
    @Override
    public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {
      case MSG_INVALIDATE:
        // 绘制
        invalidate();
        break;

      case MSG_LONG_PRESS:
        if (longPressListener != null) {
          longPressListener.onLongPress();
        }
        Log.i("", "Long press!");
        break;

      default:
        break;
      }
    }
  };

  // 设置气泡
  public PopupWindow popupWindow = new PopupWindow();

  public LongPressDeleteWidget(@NonNull Context context) {
    this(context, null);
  }

  public LongPressDeleteWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LongPressDeleteWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public LongPressDeleteWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    progressPaint = new Paint();
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(strokeWidth);
    progressPaint.setColor(getResources().getColor(progressColor));
    progressPaint.setAntiAlias(true);

    trackPaint = new Paint();
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeWidth(strokeWidth);
    trackPaint.setColor(getResources().getColor(R.color.colorBgOfOverOvay));
    trackPaint.setAntiAlias(true);

    // 设置 popupWindow
    setupPopup();
  }

  /**
   * 初始化popupWindow
   */
  private void setupPopup() {
    TextView textView = new TextView(getContext());
    textView.setText("长按结束");
    textView.setTextColor(getResources().getColor(R.color.colorLongPress));
    textView.setTextSize(12);
    textView.setGravity(Gravity.CENTER);
    textView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.small_padding));
    textView.setBackgroundResource(R.drawable.ic_note_text_bg);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setContentView(textView);
  }

  /**
   * 绘制底圈；按压时再绘制进度圆弧，满一圈后绘制完整的圆
   */
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // TRACK
    trackRect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth,
        getHeight() - strokeWidth);

    // Both rects are inset by strokeWidth: a stroke is centered on its path, so with width 12 only
    // 6 px lies outside the rect and the ring stays 6 px inside the view edges.
    canvas.drawArc(trackRect, 0, FULL_ANGLE, false, trackPaint);

    // After a completed press touchState stays MSG_LONG_PRESS, so the full ring is drawn on every
    // redraw until the first tick of a new press sets it back.
    if (pressing) {
      // PROGRESS
      progressRect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth,
          getHeight() - strokeWidth);

      // 绘制圆弧：从 -90 度（顶部）开始，顺时针扫过 sweepAngle 度
      canvas.drawArc(progressRect, -90, sweepAngle, false, progressPaint);
    }
    else if (touchState == MSG_LONG_PRESS) {
      // PROGRESS
      progressRect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth,
          getHeight() - strokeWidth);

      canvas.drawArc(progressRect, -90, FULL_ANGLE, false, progressPaint);
    }
  }

  /**
   * MotionEvent 按下，提示框出现；MotionEvent 放开，提示框消失
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // 第一步，设置提示框的位置，开始计算 xoff 和 yoff
      // 先计算 PopupWindow 的宽高（绝对尺寸size）
      popupWindow.getContentView().measure(toMeasureSpec(popupWindow.getWidth()),
          toMeasureSpec(popupWindow.getHeight()));

      /**
       * showAsDropDown(anchor, xoff, yoff, gravity)
       * 第二和第三个参数分别是 x 轴与 y 轴的偏移量；y 轴偏移量为负数，使提示框显示在控件上方
       */
      int xoff = Math.abs(popupWindow.getContentView().getMeasuredWidth() - getWidth()) / 2;
      // xoff is half the width difference taken as positive, e.g. a 120 px popup over an 80 px
      // view gives 20. showAsDropDown places the popup below the anchor, so yoff lifts it above
      // with a margin gap: popup 40 px, view 80 px and margin 8 px give -(40+80+8) = -128.
      int yoff = -(popupWindow.getContentView().getMeasuredHeight() + getHeight() + getResources()
          .getDimensionPixelSize(R.dimen.media_margin));

      popupWindow.showAsDropDown(this, xoff, yoff, Gravity.START);

      // 第二步，按钮图片缩小到 0.8 倍
      ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, .5f,

          Animation.RELATIVE_TO_SELF, .5f);

      // Fill-after keeps the child at 0.8 scale when the 200 ms animation ends, until release
      // scales it back.
      scaleAnimation.setDuration(200);
      scaleAnimation.setFillEnabled(true);
      scaleAnimation.setFillAfter(true);

      // 对第一个子 View 执行动画
      getChildAt(0).startAnimation(scaleAnimation);

      // 第三步，开始计时 => 环形进度条
      startPressTimer();
    }
    // 抬起或手势被取消时将 pressing 置为 false，定时器随后自行取消
    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      // 隐藏 popupWindow
      popupWindow.dismiss();

      // 按钮变大
      ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, .5f,

          Animation.RELATIVE_TO_SELF, .5f);

      scaleAnimation.setDuration(200);
      scaleAnimation.setFillEnabled(true);
      scaleAnimation.setFillAfter(true);
      // Both touch branches need at least one child, since getChildAt(0) returns null on an empty
      // layout.
      getChildAt(0).startAnimation(scaleAnimation);

      // Only the flag is cleared; the timer sees it on its next tick, resets pressTime and
      // sweepAngle and cancels itself.
      pressing = false;

      handler.removeMessages(MSG_INVALIDATE);
    }

    return true;
  }

  /**
   * 将宽高转为 MeasureSpec：WRAP_CONTENT 使用 UNSPECIFIED，其余使用 EXACTLY
   */
  public static int toMeasureSpec(int size) {
    // UNSPECIFIED lets the content report its natural size for WRAP_CONTENT; any other value is
    // taken as an exact pixel size.
    int mode = size == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY;
    return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(size), mode);
  }

  /**
   * TimerTask 定时累加 pressTime 并换算成 sweepAngle，不断重绘圆弧；满一圈后触发长按事件，松开后定时器取消
   */
  private void startPressTimer() {
    pressing = true;
    // A timer is only created when none exists; if a press starts before the old timer's next tick
    // has cancelled it, that timer keeps running and pressTime carries on from where it was.
    if (timer == null) {
      timer = new Timer();
      // First run after 5 ms (ANGLE_STEP doubles as the delay), then every TIMER_PERIOD of 10 ms.
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          if (!pressing) {
            pressTime = 0;
            sweepAngle = 0;
            timer.cancel();
            timer = null;
          }
          else {
            pressTime += ANGLE_STEP;

            if (sweepAngle < FULL_ANGLE) {
              // Example: the first tick gives pressTime 5 and sweepAngle (int)(5*360/700) = 2;
              // after 140 ticks pressTime is 700 and sweepAngle 360, so at 10 ms per tick the ring
              // fills in about 1.4 s and the next tick fires the long press.
              sweepAngle = (int) (pressTime * FULL_ANGLE * 1.0f / PRESS_DURATION);
              touchState = MSG_INVALIDATE;
              // 更新
              handler.sendEmptyMessage(MSG_INVALIDATE);
            }
            else {
              // Clearing pressing makes the following tick reset and cancel the timer, so the
              // long-press message is posted once per completed hold.
              pressing = false;
              // 长按事件
              touchState = MSG_LONG_PRESS;
              handler.sendEmptyMessage(MSG_LONG_PRESS);
            }
          }
        }
      }, ANGLE_STEP, TIMER_PERIOD);
    }
  }

  /**
   * 设置长按事件监听
   */
  public void setOnLongPressEvent(OnLongPressListener longPressListener) {
    this.longPressListener = longPressListener;
  }

  public OnLongPressListener getOnLongPressEvent() {
    return this.longPressListener;
  }
}
