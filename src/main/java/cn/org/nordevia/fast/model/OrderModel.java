/*
 * Holds one order as Gson maps it from JSON, and carries it between Android components as a
 * Parcelable. Gson sets the public fields directly. @SerializedName binds each snake_case JSON
 * key, such as pay_money or product_info, to its camelCase field. The getters and setters only
 * store and return values and check nothing. writeToParcel and the Parcel constructor work as a
 * pair: the constructor reads back every value in exactly the order it was written. CREATOR is the
 * hook Android calls to run that constructor, and nested ProductModel items go through their own
 * CREATOR.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>
 * 订单实体类
 */

public class OrderModel implements Parcelable {

    public String address;
    /**
     * price and payMoney stay Strings from JSON through the Parcel, so this class never parses,
     * rounds or formats them; any arithmetic on amounts has to happen elsewhere.
     */
    public String price;
    @SerializedName("pay_money")
    public String payMoney;
    public String sn;
    /**
     * integral and payIntegral are longs on both sides of the Parcel (writeLong/readLong), so
     * changing either type means changing the write and the read together.
     */
    public long integral;
    @SerializedName("pay_integral")
    public long payIntegral;
    @SerializedName("product_info")
    public List<ProductModel> productInfo;
    /**
     * status is any int the server sends; setStatus stores it without a range check, and no
     * status-to-text mapping lives in this class.
     */
    public int status;
    public int count;
    public String name;
    public String phone;
    @SerializedName("express_sn")
    public String expressSn;
    @SerializedName("express_type")
    public int expressType;
    /**
     * 创建时间
     */
    @SerializedName("created_at")
    public String createdAt;
    /**
     * 付款时间
     */
    @SerializedName("pay_at")
    public String payAt;
    /**
     * 发货时间
     */
    @SerializedName("send_at")
    public String sendAt;
    /**
     * 完成时间
     */
    @SerializedName("finish_at")
    public String finishAt;
    /**
     * 取消订单时间
     */
    @SerializedName("cancel_at")
    public String cancelAt;

    public void setIntegral(long integral) {
        this.integral = integral;
    }

    public void setExpressType(int expressType) {
        this.expressType = expressType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPayIntegral(long payIntegral) {
        this.payIntegral = payIntegral;
    }

    public void setFinishAt(String finishAt) {
        this.finishAt = finishAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayAt(String payAt) {
        this.payAt = payAt;
    }

    public String getAddress() {
        return address;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getExpressType() {
        return expressType;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getIntegral() {
        return integral;
    }

    public String getName() {
        return name;
    }

    public String getPayAt() {
        return payAt;
    }

    public long getPayIntegral() {
        return payIntegral;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrice() {
        return price;
    }

    public List<ProductModel> getProductInfo() {
        return productInfo;
    }

    public String getSendAt() {
        return sendAt;
    }

    public String getSn() {
        return sn;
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
        // This sequence is the Parcel layout, and it differs from the declaration order: address
        // is written after phone even though it is declared first. If the constructor read address
        // one step earlier, it would receive the name string instead, and every later string would
        // shift by one.
        dest.writeString(this.sn);
        dest.writeString(this.price);
        dest.writeString(this.payMoney);
        dest.writeLong(this.integral);
        dest.writeLong(this.payIntegral);
        // writeTypedList writes the element count (or a null marker) and then each ProductModel's
        // own writeToParcel output. A null list comes back null, and an empty list comes back as
        // an empty ArrayList.
        dest.writeTypedList(this.productInfo);
        dest.writeInt(this.status);
        dest.writeInt(this.count);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeString(this.expressSn);
        dest.writeInt(this.expressType);
        dest.writeString(this.createdAt);
        dest.writeString(this.payAt);
        dest.writeString(this.sendAt);
        dest.writeString(this.finishAt);
        dest.writeString(this.cancelAt);
    }

    /**
     * Leaves every reference null and every number zero; Gson or the setters fill them in
     * afterwards.
     */
    public OrderModel() {
    }

    public OrderModel(Parcel in) {
        this.sn = in.readString();
        this.price = in.readString();
        this.payMoney = in.readString();
        this.integral = in.readLong();
        this.payIntegral = in.readLong();
        // createTypedArrayList rebuilds each element through ProductModel.CREATOR, so the round
        // trip also depends on ProductModel reading exactly what it writes.
        this.productInfo = in.createTypedArrayList(ProductModel.CREATOR);
        this.status = in.readInt();
        this.count = in.readInt();
        this.name = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
        this.expressSn = in.readString();
        this.expressType = in.readInt();
        this.createdAt = in.readString();
        this.payAt = in.readString();
        this.sendAt = in.readString();
        this.finishAt = in.readString();
        this.cancelAt = in.readString();
    }

    public void setProductInfo(List<ProductModel> productInfo) {
        this.productInfo = productInfo;
    }

    public String getCancelAt() {
        return cancelAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setExpressSn(String expressSn) {
        this.expressSn = expressSn;
    }

    public int getCount() {
        return count;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getExpressSn() {
        return expressSn;
    }

    public void setSendAt(String sendAt) {
        this.sendAt = sendAt;
    }

    public String getFinishAt() {
        return finishAt;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCancelAt(String cancelAt) {
        this.cancelAt = cancelAt;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Android finds this public static field by the name CREATOR when it unparcels an OrderModel,
     * for example from an Intent extra. Renaming it or making it non-static breaks reading.
     */
    public static final Creator<OrderModel> CREATOR = new Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel in) {
            return new OrderModel(in);
        }

        @Override
        public OrderModel[] newArray(int size) {
            // Lets Parcel allocate a typed OrderModel array whose slots start out null.
            return new OrderModel[size];
        }
    };
}
