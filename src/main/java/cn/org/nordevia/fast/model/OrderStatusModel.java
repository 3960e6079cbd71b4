/*
 * Holds one status entry of an order: its id, a numeric status, a text description and a time
 * string. It moves that entry through a Parcel. All four fields are public and stored without
 * checks. writeToParcel and the Parcel constructor share one order: orderId, orderStatus,
 * orderStatusDesc, orderStatusTime.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderStatusModel implements Parcelable {

    public String orderId;
    /**
     * orderStatus and orderStatusDesc are set independently. Changing one does not update the
     * other, so callers must keep them consistent.
     */
    public int orderStatus;
    public String orderStatusDesc;
    public String orderStatusTime;

    public String getOrderId() {
        return orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatusTime(String orderStatusTime) {
        this.orderStatusTime = orderStatusTime;
    }

    public String getOrderStatusDesc() {
        return orderStatusDesc;
    }

    public String getOrderStatusTime() {
        return orderStatusTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The types run String, int, String, String. The reads must follow the same types in the
        // same order, or every later value is read from the wrong bytes.
        dest.writeString(this.orderId);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.orderStatusDesc);
        dest.writeString(this.orderStatusTime);
    }

    public OrderStatusModel() {
    }

    public OrderStatusModel(Parcel in) {
        this.orderId = in.readString();
        this.orderStatus = in.readInt();
        this.orderStatusDesc = in.readString();
        this.orderStatusTime = in.readString();
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderStatusDesc(String orderStatusDesc) {
        this.orderStatusDesc = orderStatusDesc;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels an OrderStatusModel.
     */
    public static final Creator<OrderStatusModel> CREATOR = new Creator<OrderStatusModel>() {
        @Override
        public OrderStatusModel createFromParcel(Parcel source) {
            return new OrderStatusModel(source);
        }

        @Override
        public OrderStatusModel[] newArray(int size) {
            return new OrderStatusModel[size];
        }
    };
}
