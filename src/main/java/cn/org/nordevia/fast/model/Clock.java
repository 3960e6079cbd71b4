/*
 * Holds three integer counters, count, nextIntegral (from "next_integral") and today_clock (from
 * "today_clock"). Gson fills them, and they travel as a Parcelable of three ints that are written
 * and read in the same order.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Clock implements Parcelable {
    /**
     * Has no SerializedName, so Gson reads it from a JSON key named exactly "count". A missing key
     * leaves 0, as with the other two ints.
     */
    public int count;

    public int getCount() {
        return count;
    }

    public int getNextIntegral() {
        return nextIntegral;
    }

    /**
     * The accessors use a camel-case name, while the field keeps its underscore spelling and its
     * JSON key.
     */
    public void setTodayClock(int today_clock) {
        this.today_clock = today_clock;
    }

    public int getTodayClock() {
        return today_clock;
    }

    @SerializedName("next_integral")
    public int nextIntegral;
    @SerializedName("today_clock")
    public int today_clock;

    public Clock(Parcel in) {
        count = in.readInt();
        nextIntegral = in.readInt();
        today_clock = in.readInt();
    }

    public static final Creator<Clock> CREATOR = new Creator<Clock>() {
        @Override
        public Clock createFromParcel(Parcel in) {
            return new Clock(in);
        }

        @Override
        public Clock[] newArray(int size) {
            return new Clock[size];
        }
    };

    public void setCount(int count) {
        this.count = count;
    }

    public void setNextIntegral(int nextIntegral) {
        this.nextIntegral = nextIntegral;
    }

    public Clock() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeInt(nextIntegral);
        dest.writeInt(today_clock);
    }
}
