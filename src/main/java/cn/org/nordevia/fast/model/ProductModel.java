/*
 * Carries one product's text and numbers and flattens them into an Android Parcel, so that
 * ProductCartItemModel and ProductDataModel can embed it. writeToParcel emits six strings and then
 * three ints, and the Parcel constructor reads them back in exactly that sequence. Inserting,
 * removing or reordering a field on one side only would shift every later value.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductModel implements Parcelable {
    public String uuid;
    public String title;//商品标题
    public String intro;//商品简介
    public String pics;//图片
    /**
     * Kept as a String, unlike the int fields below, so it is parcelled with writeString and its
     * text passes through unchanged.
     */
    public String price;
    public String desc;//商品详情
    public int integral;//兑换积分
    public int stock;//剩余数量
    public int count;//总数量


    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getIntegral() {
        return integral;
    }

    public String getIntro() {
        return intro;
    }

    public String getPics() {
        return pics;
    }

    public String getPrice() {
        return price;
    }

    public int getStock() {
        return stock;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed: writeString records null and readString returns null for that
        // slot.
        dest.writeString(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.intro);
        dest.writeString(this.pics);
        dest.writeString(this.price);
        dest.writeString(this.desc);
        dest.writeInt(this.integral);
        dest.writeInt(this.stock);
        // stock and count travel as separate ints, and nothing in this class keeps stock at or
        // below count.
        dest.writeInt(this.count);
    }

    public ProductModel() {
    }

    public ProductModel(Parcel in) {
        this.uuid = in.readString();
        this.title = in.readString();
        this.intro = in.readString();
        this.pics = in.readString();
        this.price = in.readString();
        this.desc = in.readString();
        this.integral = in.readInt();
        this.stock = in.readInt();
        this.count = in.readInt();
    }

    /**
     * ProductDataModel uses this through createTypedArrayList, and the framework uses it when a
     * ProductModel has been written with writeParcelable.
     */
    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel source) {
            return new ProductModel(source);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    public int getCount() {
        return count;
    }

    public String getDesc() {
        return desc;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }
}
