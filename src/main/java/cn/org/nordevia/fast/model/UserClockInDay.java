/*
 * Holds one day's record as a day string plus count, status and integral ints, and round-trips it
 * through an Android Parcel. The string is written first and the three ints after it, and the
 * Parcel constructor reads them back in the same order.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打卡
 */
public class UserClockInDay implements Parcelable{

    /**
     * Kept as a String, so no date parsing or validation happens here, and a null value survives
     * parcelling.
     */
    public String day;
    public int count;
    public int status;
    public int integral;

    public void setDay(String day) {
        this.day = day;
    }


    public String getDay() {
        return day;
    }


    public void setStatus(int status) {
        this.status = status;
    }

    public int getIntegral() {
        return integral;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.day);
        dest.writeInt(this.count);
        dest.writeInt(this.status);
        dest.writeInt(this.integral);
    }

    public UserClockInDay() {
    }

    public UserClockInDay(Parcel in) {
        this.day = in.readString();
        // The three ints must be read in the write order count, status, integral; because they
        // share a type, a swap would not fail but would silently exchange values.
        this.count = in.readInt();
        this.status = in.readInt();
        this.integral = in.readInt();
    }

    public static final Parcelable.Creator<UserClockInDay> CREATOR = new Parcelable.Creator<UserClockInDay>() {
        @Override
        public UserClockInDay createFromParcel(Parcel source) {
            return new UserClockInDay(source);
        }

        @Override
        public UserClockInDay[] newArray(int size) {
            return new UserClockInDay[size];
        }
    };

    public int getCount() {
        return count;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
