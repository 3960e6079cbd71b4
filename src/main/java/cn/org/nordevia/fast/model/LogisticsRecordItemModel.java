/*
 * Holds one logistics record entry, a description and a time string, parceled as two strings in
 * the order desc then time. LogisticsRecordModel rebuilds lists of these through this class's
 * CREATOR, so changing this layout changes how those lists decode.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LogisticsRecordItemModel implements Parcelable {

    public String desc;
    public String time;

    public String getDesc() {
        return desc;
    }

    public String getTime() {
        return time;
    }

    /**
     * Needed by Gson and by code that fills the item through setters. Both fields start null.
     */
    public LogisticsRecordItemModel() {
    }

    public LogisticsRecordItemModel(Parcel in) {
        desc = in.readString();
        time = in.readString();
    }

    public static final Creator<LogisticsRecordItemModel> CREATOR = new Creator<LogisticsRecordItemModel>() {
        @Override
        public LogisticsRecordItemModel createFromParcel(Parcel in) {
            return new LogisticsRecordItemModel(in);
        }

        @Override
        public LogisticsRecordItemModel[] newArray(int size) {
            return new LogisticsRecordItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
        dest.writeString(time);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
