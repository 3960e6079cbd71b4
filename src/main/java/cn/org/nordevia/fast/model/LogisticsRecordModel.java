/*
 * Groups a shipment's number (from "express_sn") and carrier name (from "express_name") with its
 * ordered list of LogisticsRecordItemModel entries. Gson fills the object, and it travels as a
 * Parcelable. The two strings come first in the Parcel and the list comes last.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LogisticsRecordModel implements Parcelable {

    @SerializedName("express_sn")
    public String expressSn;
    @SerializedName("express_name")
    public String expressName;
    public List<LogisticsRecordItemModel> record;

    public String getExpressName() {
        return expressName;
    }

    public String getExpressSn() {
        return expressSn;
    }

    public List<LogisticsRecordItemModel> getRecord() {
        return record;
    }

    public LogisticsRecordModel() {
    }

    public LogisticsRecordModel(Parcel in) {
        expressSn = in.readString();
        expressName = in.readString();
        // createTypedArrayList rebuilds each entry with the item class's CREATOR. It returns null
        // if writeTypedList wrote a null list, so record can be null after a round trip, just as
        // it can be after Gson when the "record" key is absent.
        record = in.createTypedArrayList(LogisticsRecordItemModel.CREATOR);
    }

    public static final Creator<LogisticsRecordModel> CREATOR = new Creator<LogisticsRecordModel>() {
        @Override
        public LogisticsRecordModel createFromParcel(Parcel in) {
            return new LogisticsRecordModel(in);
        }

        @Override
        public LogisticsRecordModel[] newArray(int size) {
            return new LogisticsRecordModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(expressSn);
        dest.writeString(expressName);
        // writeTypedList writes the size and then each item through its own writeToParcel. It must
        // stay after the two strings to match the constructor.
        dest.writeTypedList(record);
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public void setExpressSn(String expressSn) {
        this.expressSn = expressSn;
    }

    public void setRecord(List<LogisticsRecordItemModel> record) {
        this.record = record;
    }
}
