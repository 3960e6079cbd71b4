/*
 * Shows one day of a clock-in calendar from an inflated layout and turns four flags (checked,
 * checkable, expired and gift) into the colors, icon and visibility of its children. The
 * constructor reads the flags from XML, and each setter stores its flag and restyles at once.
 * Expired styling overrides the checked look and turns checkable off, while clearing expired
 * reapplies the checked look. All touches are taken by this view itself.
 */
package cn.org.nordevia.fast.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


import cn.org.nordevia.fast.R;

public class OceanClockInDayView extends FrameLayout implements Checkable{

    public LinearLayout clockInLayout;
    public ImageView uncheckedBg;
    public TextView dayText;
    public TextView dogFoodText;
    public ImageView clockInIcon;
    public LinearLayout giftLayout;

    public OceanClockInDayView(@NonNull Context context) {
        this(context, null);
    }

    public OceanClockInDayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OceanClockInDayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OceanClockInDayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        // Attributes are read by styleable index; setCheckable runs before setChecked, so when the
        // checkable attribute is true the checked attribute is ignored.
        TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.OceanClockInDayView, defStyleAttr, defStyleRes);
        setCheckable(attributeArray.getBoolean(1, false));
        setChecked(attributeArray.getBoolean(0, false));
        setExpire(attributeArray.getBoolean(2, false));
        setGift(attributeArray.getBoolean(3, false));
        attributeArray.recycle();
        // Applies the styling again from the stored flags; for a cell that isn't expired this
        // draws the checked or unchecked look.
        setGiftVisible(isGift());
        applyExpired(isExpired());
    }

    /**
     * Only restyles; it never changes the stored flag, so callers set checked first.
     */
    private void applyChecked(boolean checked) {
        if (checked) {
            clockInLayout.setSelected(true);
            dogFoodText.setTextColor(getResources().getColor(R.color.colorClockedInTextView));
            clockInIcon.setImageResource(R.drawable.ic_clock_in_clocked);
        } else {
            clockInLayout.setSelected(false);
            dogFoodText.setTextColor(getResources().getColor(R.color.colorWhite));
            clockInIcon.setImageResource(R.drawable.ic_clock_in_dog_food);
        }
    }

    /**
     * Turning expired off reapplies the checked look but does not make the cell checkable again.
     */
    private void applyExpired(boolean expired) {
        if (expired) {
            setCheckable(false);
            dogFoodText.setTextColor(getResources().getColor(R.color.colorClockInExpiredTextView));
            clockInIcon.setImageResource(R.drawable.ic_clock_in_dog_food_unclock);
        } else {
            applyChecked(isChecked());
        }
    }

    private void setGiftVisible(boolean visible) {
        if (visible) {
            giftLayout.setVisibility(VISIBLE);
        } else {
            giftLayout.setVisibility(GONE);
        }
    }

    private void initViews() {
        // Inflated with a null parent and then added, so the layout becomes the only child and its
        // root's own layout params are not applied; the lookups below search that tree.
        View root = inflate(getContext(), R.layout.widget_ocean_clock_in, null);

        addView(root);

        clockInLayout = findViewById(R.id.llayoutClockIn);
        dogFoodText = findViewById(R.id.mTextViewDogFood);
        uncheckedBg = findViewById(R.id.mImageViewUncheckedBg);
        giftLayout = findViewById(R.id.llayoutClockInGift);
        dayText = findViewById(R.id.mTextViewDay);
        clockInIcon = findViewById(R.id.mImageViewClockInIcon);
    }

    /**
     * setCheckable compares against the false default, so an initial setCheckable(false) does
     * nothing and leaves uncheckedBg as the layout defines it.
     */
    public boolean expired = false;
    public boolean gift = false;
    public boolean checked = false;
    public boolean checkable = false;

    public boolean isExpired() {
        return expired;
    }

    public boolean isGift() {
        return gift;
    }

    /**
     * Intercepting every event means children never get touches; they go to this view's own
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public void setExpire(boolean expired) {
        this.expired = expired;
        applyExpired(expired);
    }

    public void setGift(boolean gift) {
        this.gift = gift;
        setGiftVisible(gift);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    public void setCheckable(boolean checkable) {
        if (this.checkable != checkable) {
            this.checkable = checkable;
            clockInLayout.setClickable(checkable);
            if (checkable) {
                uncheckedBg.setVisibility(View.VISIBLE);
            } else {
                uncheckedBg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Changes apply only while the cell is not checkable and the value differs, so on a
        // checkable cell setChecked and toggle do nothing.
        if (!checkable)
            if (this.checked != checked) {
                this.checked = checked;
                applyChecked(isChecked());
            }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setDay(String day, boolean today) {
        if (dayText != null) {
            dayText.setText(day);
        }
        if (today) {
            dayText.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            dayText.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    public void setDogFood(String dogFood) {
        if (dogFoodText != null) {
            dogFoodText.setText(dogFood);
        }
    }

}
