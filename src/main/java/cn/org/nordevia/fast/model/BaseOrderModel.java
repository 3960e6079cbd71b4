/*
 * Bundles an order number with a nested order and a payment configuration. Gson fills these, with
 * the payment part under "pay_config", and the bundle travels as a Parcelable. The nested objects
 * go through writeParcelable, which records each object's class name ahead of its data, so a null
 * member round-trips as null.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BaseOrderModel implements Parcelable {

    public String orderNo;
    public OrderModel order;
    @SerializedName("pay_config")
    public WxPayModel payConfig;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public WxPayModel getPayConfig() {
        return payConfig;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public BaseOrderModel(Parcel in) {
        orderNo = in.readString();
        // Each nested read passes the class loader of the expected type, so the framework can
        // resolve the class name that writeParcelable stored. The order orderNo, order, payConfig
        // must match writeToParcel.
        order = in.readParcelable(OrderModel.class.getClassLoader());
        payConfig = in.readParcelable(WxPayModel.class.getClassLoader());
    }

    public static final Creator<BaseOrderModel> CREATOR = new Creator<BaseOrderModel>() {
        @Override
        public BaseOrderModel createFromParcel(Parcel in) {
            return new BaseOrderModel(in);
        }

        @Override
        public BaseOrderModel[] newArray(int size) {
            return new BaseOrderModel[size];
        }
    };

    public OrderModel getOrder() {
        return order;
    }

    public BaseOrderModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNo);
        // Forwards flags so the nested models see the same write context as this object.
        dest.writeParcelable(order, flags);
        dest.writeParcelable(payConfig, flags);
    }

    public void setOrder(OrderModel order) {
        this.order = order;
    }

    public void setPayConfig(WxPayModel payConfig) {
        this.payConfig = payConfig;
    }
}
