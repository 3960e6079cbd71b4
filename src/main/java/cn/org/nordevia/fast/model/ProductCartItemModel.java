/*
 * Holds one cart entry (a product id, a selection flag, a quantity and the nested ProductModel)
 * and copies it through an Android Parcel. writeToParcel and the Parcel constructor must handle
 * the four fields in the same order, because a Parcel is read back by position and carries no
 * field names.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductCartItemModel implements Parcelable {

    public String productId;
    /**
     * Starts true, so an item built with the no-arg constructor counts as selected until
     * setSelected(false) is called; the Parcel constructor overwrites it with the stored value.
     */
    public boolean isSelected = true;
    public int productCount;

    public ProductModel productModel;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public ProductModel getProductModel() {
        return productModel;
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        // No boolean writer is used here, so the flag goes out as one byte, 1 or 0, and is read
        // back as true for any nonzero byte.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.productCount);
        // Writes the nested product together with its class name; a null productModel is written
        // as a null marker and comes back null.
        dest.writeParcelable(this.productModel, flags);
    }

    public ProductCartItemModel() {
    }

    public ProductCartItemModel(Parcel in) {
        this.productId = in.readString();
        this.isSelected = in.readByte() != 0;
        this.productCount = in.readInt();
        // ProductModel's class loader is passed so that the class name stored by writeParcelable
        // can be resolved when the item is rebuilt.
        this.productModel = in.readParcelable(ProductModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductCartItemModel> CREATOR = new Parcelable.Creator<ProductCartItemModel>() {
        @Override
        public ProductCartItemModel createFromParcel(Parcel source) {
            return new ProductCartItemModel(source);
        }

        @Override
        public ProductCartItemModel[] newArray(int size) {
            return new ProductCartItemModel[size];
        }
    };

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setProductModel(ProductModel productModel) {
        this.productModel = productModel;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
