/*
 * Shows a list of UserClockInDay records as OceanClockInDayView cells in a RecyclerView. Each bind
 * first resets the cell, since holders are reused. It then sets the checked state from status 1
 * and marks unchecked past days as expired by comparing yyyy-MM-dd strings with today. The gift
 * goes on the last position. Only today's unchecked cell becomes tappable: a tap checks it once
 * and passes the day and its integral to the ClockInListener. setDays swaps the list and refreshes
 * every row.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import cn.org.nordevia.fast.R;
import cn.org.nordevia.fast.model.UserClockInDay;
import cn.org.nordevia.fast.ui.widget.OceanClockInDayView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClockInDayAdapter extends RecyclerView.Adapter {
    /**
     * Starts as an empty list, so a null list given to the constructor still leaves getItemCount
     * at 0.
     */
    public List<UserClockInDay> days = new ArrayList<>();
    public Context context;
    public int padding;

    /**
     * Receives today's clock-in tap; it may be null, and every call site checks it first.
     */
    public ClockInListener listener;

    public ClockInDayAdapter(Context context, List<UserClockInDay> days) {
        // The context is required because onCreateViewHolder inflates every cell through
        // LayoutInflater.from(context).
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        this.context = context;
        // A null argument keeps the default empty list.
        if(days!=null){
            this.days = days;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_of_clock_in_day, parent, false);
        return new ClockInViewHolder(view);
    }

    public List<UserClockInDay> getDays(){
        return days;
    }

    public void setDays(List<UserClockInDay> days){
        this.days = days;
        // Rebinds every row, because the gift position and today's cell both depend on the whole
        // list.
        notifyDataSetChanged();
    }

    public ClockInListener getListener() {
        return listener;
    }

    public void setListener(ClockInListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.days.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final UserClockInDay clockInDay = days.get(position);
        if(clockInDay==null)return;
        final ClockInViewHolder mHolder = (ClockInViewHolder) holder;
        // Holders are recycled, so the checkable state, click listener and expiry are cleared
        // before this day's values are applied; otherwise a reused cell could keep another day's
        // tap handler.
        mHolder.clockInView.setCheckable(false);
        mHolder.clockInView.setOnClickListener(null);
        mHolder.clockInView.setExpire(false);
        if (clockInDay.getStatus() == 1) {
            mHolder.clockInView.setChecked(true);
        } else {
            mHolder.clockInView.setChecked(false);
        }
        // A past day not clocked in has expired; the week's last day brings the gift.
        mHolder.clockInView.setExpire(clockInDay.getStatus() != 1 && isPast(clockInDay.getDay()));
        // Only the last row shows the gift; with 7 days, position 6 gets it.
        mHolder.clockInView.setGift(position == getItemCount() - 1);
        if (isToday(clockInDay.getDay())) {
            // 我们可以在这里完成签到任务
            if (!mHolder.clockInView.isChecked()) {
                // The cell is made tappable only when today's entry is not yet checked, so a day
                // already clocked in cannot report again.
                mHolder.clockInView.setCheckable(true);
                mHolder.clockInView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the listener and the checkable flag first means a second tap
                        // does nothing, so the same day is reported at most once per bind.
                        v.setOnClickListener(null);
                        mHolder.clockInView.setCheckable(false);
                        mHolder.clockInView.setChecked(true);
                        if (getListener() != null) {
                            // The day's integral is passed as the coins argument.
                            getListener().onDayClicked(clockInDay,clockInDay.getIntegral());
                        }
                    }
                });
            }
            // Today gets the fixed label; other days show their count followed by the day suffix,
            // so a count of 3 shows "3天".
            mHolder.clockInView.setDay("今天", true);
        } else {
            mHolder.clockInView.setDay(clockInDay.getCount() +"天", false);
        }
        // The integral is shown as plain decimal text.
        mHolder.clockInView.setDogFood(String.valueOf(clockInDay.getIntegral()));
    }

    /**
     * 这个方法判断是否是今天，如果是今天，我们可以在这里完成签到任务
     * @param day String ,格式为yyyy-MM-dd
     * @return boolean
     */
    private boolean isToday(String day){
        // Today is formatted from the system clock in the default time zone and compared by exact
        // string equality, so the day must use the same zero-padded yyyy-MM-dd form to match.
        if(TextUtils.isEmpty(day))return false;
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowDay = sdf.format(date);
        if (nowDay.equals(day)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Zero-padded yyyy-MM-dd strings sort in calendar order, so a negative compareTo against today
     * means an earlier day; a null or empty day never counts as past.
     */
    private boolean isPast(String day) {
        return !TextUtils.isEmpty(day) && day.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    public  interface ClockInListener {
        void onDayClicked(UserClockInDay  clockInDay,int coins);
    }

    public class ClockInViewHolder extends RecyclerView.ViewHolder {
        public OceanClockInDayView clockInView;

        public ClockInViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cell view is looked up once per holder, so binding does not search the layout
            // again.
            clockInView = itemView.findViewById(R.id.mOceanClockInDayView);
        }
    }
}
