/*
 * Weight picker shown as a bottom sheet with two wheels. One wheel holds whole kilograms from 0 to
 * 150 and the other holds tenths from 0 to 9. Each wheel writes its current item into integerPart
 * or decimalPart as the user scrolls. Confirm joins the two parts as "integer.decimal" and passes
 * the result, with the action given at construction, to weightListener, then dismisses. Cancel
 * only dismisses.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.device.PetConstants;

import cn.org.nordevia.fast.R;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SetPetWeightDialog extends DialogFragment {

    /**
     * Not used to choose anything here; it is returned unchanged to the listener on confirm.
     */
    public PetConstants.PetAction action; // 宠物动作
    public List<String> integerItems = new ArrayList<>(); // 重量整数部分，最小单位千克
    public List<String> decimalItems = new ArrayList<>(); // 重量小数部分
    public String integerPart; // 重量整数部分值
    public String decimalPart; // 重量小数部分值
    public String weight; // 重量
    public TextView cancelButton; // 取消按钮
    public TextView ensureButton; // 提交重量按钮
    public OnWeightConfirmListener weightListener; // 重量设置监听器
    /**
     * The bound is inclusive, so the integer wheel has 151 entries, "0" to "150".
     */
    public static final int MAX_INTEGER_PART = 150; // 单位千克
    /**
     * The bound is exclusive for the decimal wheel, so it has 10 entries, "0" to "9", each one
     * tenth of a kilogram.
     */
    public static final int MAX_DECIMAL_PART = 10;

    /**
     * Both lists are filled before any view exists, so the defaults can be read from them here.
     * Index 5 of the integer list is "5" and index 0 of the decimal list is "0", so weight starts
     * as "5.0".
     */
    public SetPetWeightDialog(PetConstants.PetAction action) {
        this.action = action;
        fillItems(integerItems, MAX_INTEGER_PART, true);
        fillItems(decimalItems, MAX_DECIMAL_PART, false);
        // Keep this index equal to the setCurrentItem(5) call in onViewCreated. integerPart
        // changes only when the wheel reports a selection, so a mismatch would confirm a value the
        // wheel is not showing.
        integerPart = integerItems.get(5);
        decimalPart = decimalItems.get(0);
        weight = integerPart + "." + decimalPart;
    }

    /**
     * May return null; confirm then reports nothing.
     */
    public OnWeightConfirmListener getWeightListener() {
        return weightListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_set_pet_weight, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.ChoosePictureDialogAnimation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WheelView integerWheel = view.findViewById(R.id.mWheelViewInteger);
        integerWheel.setCyclic(false);
        // Puts the wheel on "5" to match the default integerPart chosen in the constructor.
        integerWheel.setCurrentItem(5);
        integerWheel.setTextSize(16F);
        integerWheel.setDividerColor(Color.TRANSPARENT);
        // The "." label sits beside the integer wheel, so the two wheels read like a decimal
        // number.
        integerWheel.setLabel(".");
        integerWheel.setAdapter(new ArrayWheelAdapter<>(integerItems));
        integerWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                // i indexes the same list the adapter shows. For example, i = 42 gives "42".
                integerPart = integerItems.get(i);
            }
        });

        WheelView decimalWheel = view.findViewById(R.id.mWheelViewDecimal);
        decimalWheel.setCyclic(false);
        decimalWheel.setTextSize(16F);
        decimalWheel.setDividerColor(Color.TRANSPARENT);
        decimalWheel.setLabel("Kg");
        decimalWheel.setAdapter(new ArrayWheelAdapter<>(decimalItems));
        decimalWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                decimalPart = decimalItems.get(i);
            }
        });

        // 取消
        cancelButton = view.findViewById(R.id.mTextViewCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 确认
        ensureButton = view.findViewById(R.id.mTextViewEnsure);
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // weight is rebuilt here and nowhere else after construction. For example, integer
                // "12" and decimal "3" give "12.3". A cancel leaves weight at its last confirmed
                // or default value.
                weight = integerPart + "." + decimalPart;

                if (weightListener != null) {
                    weightListener.onWeightConfirmed(action, weight);
                }

                dismiss();
            }
        });
    }

    /**
     * === 填充数据
     *
     * @param items 要被填充的数据
     */
    private void fillItems(List<String> items, int max, boolean isFull) {
        // A null list or a non-positive max adds nothing and leaves the list as it was.
        if (items == null || max <= 0) {
            return;
        }

        // Counts i from 0 through max. With isFull true and max 150, every value is added, giving
        // "0" to "150". With isFull false and max 10, the final i == max is skipped, giving "0" to
        // "9".
        for (int i = 0; i <= max; i++) {
            if (isFull) {
                items.add(String.valueOf(i));
            } else {
                if (i != max) {
                    items.add(String.valueOf(i));
                }
            }
        }
    }

    /**
     * Must be called before confirm for the weight to reach anyone.
     */
    public void setWeightListener(OnWeightConfirmListener weightListener) {
        this.weightListener = weightListener;
    }
}
