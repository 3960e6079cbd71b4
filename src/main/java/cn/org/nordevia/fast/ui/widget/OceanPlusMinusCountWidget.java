/*
 * Provides a quantity stepper for a cart item: minus and plus change count by one within MIN_COUNT
 * to MAX_COUNT (1 to 999), and an edit field shows the value and accepts typing. Each button
 * change is reported to the listener with the cart item and list position that the owner stores
 * through the setters. Typed values are picked up while the view is measured, where they are
 * range-checked, applied through setCount and reported.
 */
package cn.org.nordevia.fast.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;


import app.device.ToastHelper;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.ProductCartItemModel;

public class OceanPlusMinusCountWidget extends FrameLayout implements View.OnClickListener {

    public static final int MIN_COUNT = 1;
    public static final int MAX_COUNT = 999;

    public interface OnCountChangeListener {
        void onCountChanged(ProductCartItemModel productCartItemModel,int count, int position);
    }

    public int position = 0;
    /**
     * Starts at 1 so initView can show a value before the XML attribute is applied through
     * setCount.
     */
    public int count = 1;

    public TextView minusView;
    public EditText countEdit;
    public TextView plusView;

    public ProductCartItemModel productCartItemModel;

    public OnCountChangeListener onCountChangeListener;

    public OceanPlusMinusCountWidget(Context context) {
        this(context, null);
    }

    public OceanPlusMinusCountWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OceanPlusMinusCountWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OceanPlusMinusCountWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
        TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.OceanPlusMinusCountWidget, defStyleAttr, defStyleRes);
        // Index 0 of the styleable holds the starting count, defaulting to 1; setCount then sets
        // the button states to match.
        int count = attributeArray.getInt(0, 1);
        attributeArray.recycle();
        setCount(count);
    }

    private void initView(Context context) {
        View rootView = inflate(context, R.layout.widget_ocean_plus_minus_count, null);
        addView(rootView);

        minusView = findViewById(R.id.mTextViewMinus);
        minusView.setOnClickListener(this);

        countEdit = findViewById(R.id.mEditTextCount);
        countEdit.setText(String.valueOf(count));
        plusView = findViewById(R.id.mTextViewPlus);
        plusView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Disabling minus at MIN_COUNT is what stops further decrements. Example: 2 becomes 1,
            // minus is disabled, the minimum toast shows and the listener gets 1.
            case R.id.mTextViewMinus:
                --count;
                countEdit.setText(String.valueOf(count));
                if (count <= MIN_COUNT) {
                    minusView.setEnabled(false);
                    new ToastHelper(getContext()).show(R.string.min_count);
                    if (onCountChangeListener != null) {
                        onCountChangeListener.onCountChanged(productCartItemModel,count, position);
                    }
                } else {
                    // Stepping down from the top re-enables plus, e.g. 999 becomes 998.
                    if (count < MAX_COUNT) {
                        plusView.setEnabled(true);
                    }
                    if (onCountChangeListener != null) {
                        onCountChangeListener.onCountChanged(productCartItemModel,count, position);
                    }
                }
                break;
            case R.id.mTextViewPlus:
                ++count;
                countEdit.setText(String.valueOf(count));
                // Reaching MAX_COUNT disables plus; the listener hears of that count too, as minus
                // reports MIN_COUNT.
                if (count >= MAX_COUNT) {
                    plusView.setEnabled(false);
                    if (onCountChangeListener != null) {
                        onCountChangeListener.onCountChanged(productCartItemModel,count, position);
                    }
                } else {
                    // Stepping up from the bottom re-enables minus, e.g. 1 becomes 2.
                    if (count > MIN_COUNT) {
                        minusView.setEnabled(true);
                    }
                    if (onCountChangeListener != null) {
                        onCountChangeListener.onCountChanged(productCartItemModel,count, position);
                    }
                }
                break;
            default:
                break;
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // count keeps the raw argument while the text shows it clamped: setCount(0) leaves count
        // at 0 but shows 1 with minus disabled, and setCount(1200) shows 999 with plus disabled.
        this.count = count;
        countEdit.setText(String.valueOf(count));
        if (this.count <= MIN_COUNT) {
            countEdit.setText(String.valueOf(MIN_COUNT));
            minusView.setEnabled(false);
        } else {
            minusView.setEnabled(true);
        }
        if (this.count >= MAX_COUNT) {
            countEdit.setText(String.valueOf(MAX_COUNT));
            plusView.setEnabled(false);
        } else {
            plusView.setEnabled(true);
        }
    }

    public void setOnCountChangeListener(OnCountChangeListener onCountChangeListener) {
        this.onCountChangeListener = onCountChangeListener;
    }

    public OnCountChangeListener getOnCountChangeListener(){
        return onCountChangeListener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs on measure passes whose height spec is at least the current height, such as the
        // first pass when getHeight() is 0, and commits typed text. Empty text is refilled from
        // count, an out-of-range value like 0 or 1500 is replaced by count, and a valid one like 5
        // goes through setCount.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (getHeight() <= heightSize) {
            if (TextUtils.isEmpty(countEdit.getText().toString())) {
                countEdit.setText(String.valueOf(count));
            }

            // Integer.valueOf throws NumberFormatException for text that is not a plain integer.
            int editCount = Integer.valueOf(countEdit.getText().toString());
            if (editCount < MIN_COUNT || editCount > MAX_COUNT) {
                countEdit.setText(String.valueOf(count));
            } else {
                setCount(editCount);
                // The listener hears of the count on every such pass, even when it has not
                // changed.
                if (onCountChangeListener != null) {
                    onCountChangeListener.onCountChanged(productCartItemModel,count, position);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ProductCartItemModel getProductCartItemModel() {
        return productCartItemModel;
    }

    public void setProductCartItemModel(ProductCartItemModel productCartItemModel) {
        this.productCartItemModel = productCartItemModel;
    }

}
