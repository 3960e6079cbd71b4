// Stand-in for com.contrarywind.view.WheelView of Android-PickerView's wheelview, which no registry serves:
// a plain view showing a few rows of the adapter's items around the selected one.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Dragging up or down by n rows, or tapping a row n rows away from the middle one, selects the item
 * n places on (wrapping round when cyclic, else stopping at the ends) and reports its index to the
 * OnItemSelectedListener when the finger lifts. setCurrentItem selects without reporting.
 */
public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final int touchSlop;
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic;
    private int currentItem;
    private String label;
    private float downY;
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setColor(0xFFA8A8A8);
        centerPaint.setColor(0xFF2A2A2A);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        setTextSize(20f);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    /**
     * Gives the value as it was set, even past the adapter's end, where the library's
     * getCurrentItem clamps it into the item range.
     */
    public int getCurrentItem() {
        return currentItem;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        // A size of zero or less is applied as it is, where the library ignores it and keeps the
        // old size.
        float px = size * getResources().getDisplayMetrics().density;
        textPaint.setTextSize(px);
        centerPaint.setTextSize(px);
        requestLayout();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /** Text shown after the selected item, e.g. a unit. */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        return textPaint.getTextSize() * 2f;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The item index n rows from the middle, or -1 where there is none. */
    private int indexAt(int rows) {
        int n = count();
        if (n == 0) {
            return -1;
        }
        int index = Math.max(0, Math.min(n - 1, currentItem)) + rows;
        if (cyclic) {
            return ((index % n) + n) % n;
        }
        return index >= 0 && index < n ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < count(); i++) {
            widest = Math.max(widest, centerPaint.measureText(String.valueOf(adapter.getItem(i))));
        }
        if (label != null) {
            widest += 2 * centerPaint.measureText(label);
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + (int) rowHeight();
        int height = (int) (rowHeight() * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, dividerPaint);
        canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, dividerPaint);
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        for (int r = -VISIBLE_ROWS / 2 - 1; r <= VISIBLE_ROWS / 2 + 1; r++) {
            int index = indexAt(r);
            if (index < 0) {
                continue;
            }
            String text = String.valueOf(adapter.getItem(index));
            float y = centerY + r * row + dragOffset + baseline;
            canvas.drawText(text, centerX, y, r == 0 ? centerPaint : textPaint);
            if (r == 0 && label != null) {
                canvas.drawText(label, centerX + centerPaint.measureText(text) / 2 + centerPaint.measureText(label), y, centerPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                float moved = event.getY() - downY;
                // The wheel moves only by the rows dragged or the row tapped, where the library's
                // wheel keeps scrolling after a fling.
                int rows = Math.abs(moved) < touchSlop
                        ? Math.round((event.getY() - getHeight() / 2f) / rowHeight())
                        : -Math.round(moved / rowHeight());
                dragOffset = 0;
                select(rows);
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void select(int rows) {
        int n = count();
        if (n == 0) {
            invalidate();
            return;
        }
        int index = Math.max(0, Math.min(n - 1, currentItem)) + rows;
        currentItem = cyclic ? ((index % n) + n) % n : Math.max(0, Math.min(n - 1, index));
        invalidate();
        if (listener != null) {
            // Reported at once as the finger lifts, where the library posts the report with a
            // delay after its scroll settles.
            listener.onItemSelected(currentItem);
        }
    }
}
