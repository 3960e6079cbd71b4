/*
 * Wraps a total count and a list of ProductModel for passing through an Android Parcel, writing
 * the int before the list and reading them back in that same order.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProductDataModel implements Parcelable {
    public int total;
    public List<ProductModel> list;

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
        // writeTypedList stores the size and then each element's fields without class names, so
        // reading must use ProductModel.CREATOR; a null list is written as size -1, and
        // createTypedArrayList returns null for it.
        dest.writeTypedList(this.list);
    }

    public ProductDataModel() {
    }

    public ProductDataModel(Parcel in) {
        this.total = in.readInt();
        this.list = in.createTypedArrayList(ProductModel.CREATOR);
    }

    public static final Parcelable.Creator<ProductDataModel> CREATOR = new Parcelable.Creator<ProductDataModel>() {
        @Override
        public ProductDataModel createFromParcel(Parcel source) {
            return new ProductDataModel(source);
        }

        @Override
        public ProductDataModel[] newArray(int size) {
            return new ProductDataModel[size];
        }
    };

    public List<ProductModel> getList() {
        return list;
    }

    public void setList(List<ProductModel> list) {
        this.list = list;
    }
}
