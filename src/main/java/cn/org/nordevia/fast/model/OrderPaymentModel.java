/*
 * Holds the payment parameter set returned for an order, mapped from JSON by Gson and passed
 * between components as a Parcelable. All seven fields are Strings, including timestamp, so values
 * are kept and re-parceled exactly as received. The Parcel constructor reads them back in the
 * order writeToParcel writes them, which is not the declaration order.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * 支付实体类
 */

public class OrderPaymentModel implements Parcelable {

    public String appid;
    public String noncestr;
    @SerializedName("package")
    public String packagePayment;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setPackagePayment(String packagePayment) {
        this.packagePayment = packagePayment;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPackagePayment() {
        return packagePayment;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The written order is appid, partnerid, prepayid, timestamp, noncestr, packagePayment,
        // sign. Because every value is a String, a mismatch with the constructor would not throw;
        // it would silently put values into the wrong fields.
        dest.writeString(this.appid);
        dest.writeString(this.partnerid);
        dest.writeString(this.prepayid);
        dest.writeString(this.timestamp);
        dest.writeString(this.noncestr);
        dest.writeString(this.packagePayment);
        dest.writeString(this.sign);
    }

    public OrderPaymentModel() {
    }

    public OrderPaymentModel(Parcel in) {
        this.appid = in.readString();
        this.partnerid = in.readString();
        this.prepayid = in.readString();
        this.timestamp = in.readString();
        this.noncestr = in.readString();
        this.packagePayment = in.readString();
        this.sign = in.readString();
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    /**
     * Android locates this field by the name CREATOR to rebuild an OrderPaymentModel from a
     * Parcel.
     */
    public static final Creator<OrderPaymentModel> CREATOR = new Creator<OrderPaymentModel>() {
        @Override
        public OrderPaymentModel createFromParcel(Parcel in) {
            return new OrderPaymentModel(in);
        }

        @Override
        public OrderPaymentModel[] newArray(int size) {
            return new OrderPaymentModel[size];
        }
    };
}
