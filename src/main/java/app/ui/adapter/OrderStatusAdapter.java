/*
 * Draws a vertical progress indicator for an order, with one row per step joined by connector
 * lines. Each step is marked done or pending by comparing it against currentStep. A step is done
 * when its status value is at most currentStep; it gets a checked 20 dp checkbox and shows its
 * time. Later steps get an unchecked 15 dp checkbox and no time. setCurrentStep does not refresh
 * rows, so call it before setSteps, whose notifyDataSetChanged rebinds everything, or follow it
 * with a notify call.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.device.FontUtils;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.OrderStatusModel;

import java.util.ArrayList;

/***
 * OrderStatusAdapter订单状态列表适配器
 */
public class OrderStatusAdapter extends RecyclerView.Adapter {

    public ArrayList<OrderStatusModel> steps = new ArrayList<OrderStatusModel>();
    /**
     * Compared with each step's status value, not with the step's position in the list.
     */
    public int currentStep = 1;
    public Context context;

    /**
     * A null context throws NullPointerException. A null steps list keeps the empty list from the
     * field.
     */
    public OrderStatusAdapter(Context context, ArrayList<OrderStatusModel> steps) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;

        if (steps != null) {
            this.steps = steps;
        }
    }

    private int countItems() {
        if (this.steps == null) {
            return 0;
        }
        return this.steps.size();
    }

    /**
     * 设置列表项数据
     * @param steps
     */
    public void setSteps(ArrayList<OrderStatusModel> steps) {
        // Kept by reference. Null is allowed and shows no rows.
        this.steps = steps;

        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_of_order_status_indicator, parent, false);
        return new OrderStatusViewHolder(view);
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public ArrayList<OrderStatusModel> getSteps() {
        return steps;
    }

    /**
     * 设置当前订单状态
     * @param currentStep
     */
    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only positions below getItemCount reach here, so steps is non-null. A null entry leaves
        // the reused row unchanged.
        OrderStatusModel orderStatusModel = this.steps.get(position);
        if (orderStatusModel == null) {
            return;
        }

        OrderStatusViewHolder orderStatusViewHolder = (OrderStatusViewHolder)holder;

        // The first row has no line above it, and the last row has none below; a single row has
        // neither. INVISIBLE keeps the space so every checkbox stays at the same spot. Each branch
        // sets both lines because holders are reused across positions.
        if (position == 0) {
            orderStatusViewHolder.aboveLineView.setVisibility(View.INVISIBLE);
            orderStatusViewHolder.belowLineView.setVisibility(getItemCount() == 1 ? View.INVISIBLE : View.VISIBLE);
        } else if (position == getItemCount() - 1) {
            orderStatusViewHolder.aboveLineView.setVisibility(View.VISIBLE);
            orderStatusViewHolder.belowLineView.setVisibility(View.INVISIBLE);
        } else {
            orderStatusViewHolder.aboveLineView.setVisibility(View.VISIBLE);
            orderStatusViewHolder.belowLineView.setVisibility(View.VISIBLE);
        }

        // The cast assumes the checkbox sits in a RelativeLayout. The same params object is
        // changed and then set back, so the new size gets laid out.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)orderStatusViewHolder.statusCheckBox.getLayoutParams();
        // Example: with currentStep 2 and steps whose status values are 1, 2 and 3, the first two
        // rows are checked and show their times, and the third is unchecked.
        if (orderStatusModel.getOrderStatus() <= this.currentStep) {
            orderStatusViewHolder.statusCheckBox.setChecked(true);
            params.width = FontUtils.dpToPx(context, 20f);
            params.height = FontUtils.dpToPx(context, 20f);
            orderStatusViewHolder.statusCheckBox.setLayoutParams(params);

            orderStatusViewHolder.dateText.setVisibility(View.VISIBLE);
            orderStatusViewHolder.dateText.setText(orderStatusModel.getOrderStatusTime());
        } else {
            orderStatusViewHolder.statusCheckBox.setChecked(false);
            params.width = FontUtils.dpToPx(context, 15f);
            params.height = FontUtils.dpToPx(context, 15f);
            orderStatusViewHolder.statusCheckBox.setLayoutParams(params);

            orderStatusViewHolder.dateText.setVisibility(View.GONE);
            // Clearing the text as well as hiding it keeps a reused holder from carrying another
            // step's time.
            orderStatusViewHolder.dateText.setText("");
        }

        orderStatusViewHolder.statusText.setText(orderStatusModel.getOrderStatusDesc());
    }

    @Override
    public int getItemCount() {
        if (this.steps == null) {
            return 0;
        }
        return this.steps.size();
    }

    public class OrderStatusViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout aboveLineView;
        public FrameLayout belowLineView;
        public CheckBox statusCheckBox;
        public TextView statusText;
        public TextView dateText;

        /**
         * Looks up both connector lines, the checkbox and the two texts once per inflated row.
         */
        public OrderStatusViewHolder(@NonNull View itemView) {
            super(itemView);

            this.aboveLineView = itemView.findViewById(R.id.aboveLine);
            this.belowLineView = itemView.findViewById(R.id.belowLine);
            this.statusCheckBox = itemView.findViewById(R.id.mCheckBoxOrderStatus);
            this.statusText = itemView.findViewById(R.id.mTextViewOrderStatus);
            this.dateText = itemView.findViewById(R.id.mTextViewOrderStatusChangedDate);
        }
    }
}
