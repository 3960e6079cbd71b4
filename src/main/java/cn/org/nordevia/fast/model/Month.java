/*
 * Holds a year (from "y") and a month (from "m") as strings, plus start and end as longs. Gson
 * fills these, and they travel as a Parcelable. The Parcel constructor and writeToParcel both use
 * the order year, month, start, end.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Month implements Parcelable {

    /**
     * Neither field has a SerializedName, so Gson reads the keys "start" and "end". A missing key
     * leaves 0.
     */
    public long start;
    public long end;
    @SerializedName("y")
    public String year;
    @SerializedName("m")
    public String month;
    public void setMonth(String month) {
        this.month = month;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getStart() {
        return start;
    }

    public String getYear() {
        return year;
    }

    /**
     * The strings come first, then the two longs. Swapping start and end here alone would not fail
     * but would silently exchange the two values.
     */
    public Month(Parcel in) {
        year = in.readString();
        month = in.readString();
        start = in.readLong();
        end = in.readLong();
    }

    public static final Creator<Month> CREATOR = new Creator<Month>() {
        @Override
        public Month createFromParcel(Parcel in) {
            return new Month(in);
        }

        @Override
        public Month[] newArray(int size) {
            return new Month[size];
        }
    };

    public long getEnd() {
        return end;
    }

    public String getMonth() {
        return month;
    }

    public Month() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(year);
        dest.writeString(month);
        dest.writeLong(start);
        dest.writeLong(end);
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
