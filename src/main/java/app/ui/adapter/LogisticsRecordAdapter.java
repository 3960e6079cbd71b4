/*
 * Feeds a RecyclerView with logistics records: one row per record, with the status and date texts
 * filled from the record's description and time. The list is held by reference, because the
 * constructor and setRecords both keep the caller's list, so later changes to that list appear
 * only after a notify call. getItemCount treats a null list as empty. A null entry leaves the
 * reused row showing whatever it held before.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.LogisticsRecordItemModel;

import java.util.ArrayList;

/**
 * 物流详情状态适配器
 */
public class LogisticsRecordAdapter extends RecyclerView.Adapter {

    /**
     * 上下文
     */
    public Context context;
    /**
     * 物流项的列表
     */
    public ArrayList<LogisticsRecordItemModel> records = new ArrayList<LogisticsRecordItemModel>();
    /**
     * 物流当前状态
     */
    public int currentStep = 1;

    /**
     * Throws NullPointerException for a null context, since inflation needs it. A null records
     * argument keeps the empty list created at the field.
     */
    public LogisticsRecordAdapter(Context context, ArrayList<LogisticsRecordItemModel> records) {
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;
        if (records != null) {
            this.records = records;
        }
    }

    private int countItems() {
        if (this.records == null) {
            return 0;
        }
        return this.records.size();
    }

    /**
     * Accepts null, which getItemCount then reports as zero rows. notifyDataSetChanged redraws
     * every row.
     */
    public void setRecords(ArrayList<LogisticsRecordItemModel> records) {
        this.records = records;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_of_order_logistic_record, parent, false);
        return new LogisticsViewHolder(view);
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public ArrayList<LogisticsRecordItemModel> getRecords() {
        return records;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    /**
     * Only positions below getItemCount reach here, so records is non-null. The holder cast holds
     * because onCreateViewHolder only builds LogisticsViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LogisticsRecordItemModel record = this.records.get(position);

        if (record == null) {
            return;
        }

        LogisticsViewHolder logisticsViewHolder = (LogisticsViewHolder)holder;

        logisticsViewHolder.statusText.setText(record.getDesc());
        logisticsViewHolder.dateText.setText(record.getTime());
    }

    @Override
    public int getItemCount() {
        if (this.records == null) {
            return 0;
        }
        return this.records.size();
    }

    public class LogisticsViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout aboveLineView;
        public FrameLayout belowLineView;
        public CheckBox statusCheckBox;
        public TextView statusText;
        public TextView dateText;

        /**
         * Looks up the row's views once, so binding does not search the hierarchy again for every
         * record.
         */
        public LogisticsViewHolder(@NonNull View itemView) {
            super(itemView);

            this.aboveLineView = itemView.findViewById(R.id.aboveLine);
            this.belowLineView = itemView.findViewById(R.id.belowLine);
            this.statusCheckBox = itemView.findViewById(R.id.mCheckBoxOrderStatus);
            this.statusText = itemView.findViewById(R.id.mTextViewOrderStatus);
            this.dateText = itemView.findViewById(R.id.mTextViewOrderStatusChangedDate);
        }
    }
}
