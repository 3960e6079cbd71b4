// Stand-in for com.bigkoo.pickerview.view.TimePickerView of Android-PickerView, which no registry serves:
// the date is picked in Android's own DatePickerDialog.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar date;
    private final Calendar startDate;
    private final Calendar endDate;
    private final int submitColor;
    private final int cancelColor;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date,
                          Calendar startDate, Calendar endDate, int submitColor, int cancelColor) {
        this.context = context;
        this.listener = listener;
        this.date = date;
        this.startDate = startDate;
        this.endDate = endDate;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
    }

    /**
     * Opens a DatePickerDialog on the set date (moved into the range), limited to the range. On OK
     * the listener gets the picked year, month and day with the set date's time of day. The dialog
     * picks year, month and day whatever the type says.
     */
    public void show() {
        final Calendar shown = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        if (startDate != null && shown.before(startDate)) {
            shown.setTimeInMillis(startDate.getTimeInMillis());
        }
        if (endDate != null && shown.after(endDate)) {
            shown.setTimeInMillis(endDate.getTimeInMillis());
        }
        final DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = (Calendar) shown.clone();
                picked.set(year, month, dayOfMonth);
                // The time of day comes from the set date, so it may fall outside the range on its
                // first or last day: the range holds.
                if (startDate != null && picked.before(startDate)) {
                    picked.setTimeInMillis(startDate.getTimeInMillis());
                }
                if (endDate != null && picked.after(endDate)) {
                    picked.setTimeInMillis(endDate.getTimeInMillis());
                }
                listener.onTimeSelect(picked.getTime(), null);
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        if (startDate != null) {
            dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (submitColor != 0) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitColor);
                }
                if (cancelColor != 0) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
                }
            }
        });
        dialog.show();
    }
}
