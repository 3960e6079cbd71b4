/*
 * A page of integral history records: the total count and the list of record models, able to
 * travel inside an Android Parcel. writeToParcel writes the total and then the typed list, and the
 * Parcel constructor reads them back in that same order. Each element is rebuilt through
 * UserIntegrationHistoryModel.CREATOR, so the element format is whatever that class writes and
 * reads.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserIntegrationHistoryData implements Parcelable {
    public int total;
    public List<UserIntegrationHistoryModel> list;

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        // A null list is written as a length marker that createTypedArrayList turns back into
        // null, so a null list survives the round trip as null rather than as an empty list.
        dest.writeTypedList(this.list);
    }

    public static final Creator<UserIntegrationHistoryData> CREATOR = new Creator<UserIntegrationHistoryData>() {
        public UserIntegrationHistoryData createFromParcel(Parcel source) {
            return new UserIntegrationHistoryData(source);
        }

        public UserIntegrationHistoryData[] newArray(int size) {
            return new UserIntegrationHistoryData[size];
        }
    };

    public UserIntegrationHistoryData(Parcel in) {
        this.total = in.readInt();
        // This must read in the same order as writeToParcel: first the int total, then the typed
        // list.
        this.list = in.createTypedArrayList(UserIntegrationHistoryModel.CREATOR);
    }

    public List<UserIntegrationHistoryModel> getList() {
        return list;
    }

    public void setList(List<UserIntegrationHistoryModel> list) {
        this.list = list;
    }

    public UserIntegrationHistoryData() {
    }
}
