/*
 * Holds a list of PetRecordWithWalking entries together with an int total and a mileage string, as
 * mapped from JSON by Gson, and round-trips them through an Android Parcel. The write order
 * (string, int, list) is repeated exactly by the Parcel constructor.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecordListResponse implements Parcelable{

    /**
     * Filled from the JSON key total_mileage and kept as text, so no numeric parsing or summing
     * happens in this class.
     */
    @SerializedName("total_mileage")
    public String totalMileage;
    public int total;
    public List<PetRecordWithWalking> list;

    public void setTotalMileage(String totalMileage) {
        this.totalMileage = totalMileage;
    }

    public int getTotal() {
        return total;
    }

    public String getTotalMileage() {
        return totalMileage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.totalMileage);
        dest.writeInt(this.total);
        dest.writeTypedList(this.list);
    }

    public RecordListResponse() {
    }

    public RecordListResponse(Parcel in) {
        this.totalMileage = in.readString();
        this.total = in.readInt();
        // Elements are rebuilt with PetRecordWithWalking.CREATOR because writeTypedList stores no
        // class names; a null list, written as size -1, comes back null.
        this.list = in.createTypedArrayList(PetRecordWithWalking.CREATOR);
    }

    public static final Parcelable.Creator<RecordListResponse> CREATOR = new Parcelable.Creator<RecordListResponse>() {
        @Override
        public RecordListResponse createFromParcel(Parcel source) {
            return new RecordListResponse(source);
        }

        @Override
        public RecordListResponse[] newArray(int size) {
            return new RecordListResponse[size];
        }
    };

    public void setTotal(int total) {
        this.total = total;
    }

    public List<PetRecordWithWalking> getList() {
        return list;
    }

    public void setList(List<PetRecordWithWalking> list) {
        this.list = list;
    }
}
