/*
 * Bottom-sheet picker with one wheel over caller-supplied strings. The constructor keeps the list
 * and preselects its first entry. The wheel updates selected as the user scrolls. Confirm hands
 * the action and selected to the OnWeightConfirmListener, passing the chosen string in the weight
 * parameter, and then dismisses. Cancel dismisses without a callback.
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

import java.util.List;

public class SingleWheelDialog extends DialogFragment {

    public PetConstants.PetAction action; // 宠物动作
    /**
     * The caller's list itself, shared with the wheel adapter and with the selection lookup.
     */
    public List<String> options;
    /**
     * Holds the first option until the wheel reports a selection.
     */
    public String selected; // 选中项
    public TextView cancelButton; // 取消按钮
    public TextView ensureButton; // 提交按钮
    public OnWeightConfirmListener listener; // 选项设置监听器

    /**
     * options must be non-empty. Otherwise the constructor returns early and options, action and
     * selected stay null. The list is kept, not copied.
     */
    public SingleWheelDialog(PetConstants.PetAction action, List<String> options) {
        if (options == null || options.isEmpty()) {
            return;
        }
        this.options = options;
        this.action = action;
        selected = this.options.get(0);
    }

    /**
     * May return null; confirm then delivers nothing.
     */
    public OnWeightConfirmListener getListener() {
        return listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wheel_view, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Gives the window the same bottom, full-width, transparent, animated style as the other
        // bottom dialogs here.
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

        // No current item is set, and selected already holds options.get(0) from the constructor.
        WheelView wheel = view.findViewById(R.id.mWheelView);
        wheel.setCyclic(false);
        wheel.setTextSize(16F);
        wheel.setAdapter(new ArrayWheelAdapter<>(options));
        wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                // i indexes the same list the adapter displays, so the stored string is the one
                // under the wheel's centre.
                selected = options.get(i);
            }
        });

        // 取消
        cancelButton = view.findViewById(R.id.mTextViewCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selected as it was and does not call the listener.
                dismiss();
            }
        });

        // 确认
        ensureButton = view.findViewById(R.id.mTextViewEnsure);
        ensureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    // action is passed back unchanged. selected is the last option picked on the
                    // wheel.
                    listener.onWeightConfirmed(action, selected);
                }

                dismiss();
            }
        });
    }

    /**
     * Must be set before the user confirms, or the choice is dropped.
     */
    public void setListener(OnWeightConfirmListener listener) {
        this.listener = listener;
    }
}
