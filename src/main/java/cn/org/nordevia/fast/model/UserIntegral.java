/*
 * Holds four points figures as strings and passes them through an Android Parcel; Gson maps the
 * JSON keys today_total and today_mileage onto todayTotal and todayMileage. writeToParcel writes
 * current, total, todayTotal and todayMileage in that order, and the Parcel constructor reads them
 * in the same order.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 我的积分
 */
public class UserIntegral implements Parcelable{

    /**
     * All four values are Strings, so Gson stores their text and no arithmetic or parsing happens
     * in this class; null values survive parcelling.
     */
    public String current;
    public String total;

    @SerializedName("today_total")
    public String todayTotal;
    @SerializedName("today_mileage")
    public String todayMileage;

    public String getCurrent() {
        return current;
    }

    public String getTodayMileage() {
        return todayMileage;
    }

    public void setTodayTotal(String todayTotal) {
        this.todayTotal = todayTotal;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTodayTotal() {
        return todayTotal;
    }

    public String getTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.current);
        dest.writeString(this.total);
        dest.writeString(this.todayTotal);
        dest.writeString(this.todayMileage);
    }

    public UserIntegral() {
    }

    public UserIntegral(Parcel in) {
        this.current = in.readString();
        this.total = in.readString();
        this.todayTotal = in.readString();
        // Because every field is a String, reading them in the wrong order would not fail but
        // would hand values to the wrong fields.
        this.todayMileage = in.readString();
    }

    public static final Creator<UserIntegral> CREATOR = new Creator<UserIntegral>() {
        @Override
        public UserIntegral createFromParcel(Parcel source) {
            return new UserIntegral(source);
        }

        @Override
        public UserIntegral[] newArray(int size) {
            return new UserIntegral[size];
        }
    };

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setTodayMileage(String todayMileage) {
        this.todayMileage = todayMileage;
    }
}
