/*
 * Pairs an integer total with a list of OrderModel entries. Gson fills them from the keys "total"
 * and "list", and the pair travels as a Parcelable of an int followed by a typed list.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderDataModel implements Parcelable {
    /**
     * Stored as received. Nothing here ties it to list.size(), so the two can differ.
     */
    public int total;
    public List<OrderModel> list;

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public OrderDataModel(Parcel in) {
        total = in.readInt();
        // Rebuilt through OrderModel.CREATOR after the int, matching writeToParcel. A list written
        // as null comes back null.
        list = in.createTypedArrayList(OrderModel.CREATOR);
    }

    public static final Creator<OrderDataModel> CREATOR = new Creator<OrderDataModel>() {
        @Override
        public OrderDataModel createFromParcel(Parcel in) {
            return new OrderDataModel(in);
        }

        @Override
        public OrderDataModel[] newArray(int size) {
            return new OrderDataModel[size];
        }
    };

    public List<OrderModel> getList() {
        return list;
    }

    public void setList(List<OrderModel> list) {
        this.list = list;
    }

    public OrderDataModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeTypedList(list);
    }
}
