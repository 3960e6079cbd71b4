/*
 * Holds one page of CardItem results plus paging numbers, filled by Gson from the JSON keys total,
 * ras, kn, ps, lastindex and list, and round-trips them through an Android Parcel. Two long fields
 * and three int fields are written with writeLong and writeInt in declaration order, followed by
 * the typed list, and the Parcel constructor reads them in the same order. Reading a long as an
 * int would misalign every later value.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultData implements Parcelable {


    @SerializedName("total")
    public long totalCount;
    /**
     * pageSize is taken from the JSON key "ras", pagePos from "kn" and pageTotalCount from "ps";
     * these keys must stay as they are if the Java names change.
     */
    @SerializedName("ras")
    public int pageSize;
    @SerializedName("kn")
    public int pagePos;
    @SerializedName("ps")
    public int pageTotalCount;
    /**
     * Filled from the key lastindex and held as a long, like totalCount, so it is parcelled with
     * writeLong rather than writeInt.
     */
    @SerializedName("lastindex")
    public long offset;
    @SerializedName("list")
    public List<CardItem> listData;

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageTotalCount(int pageTotalCount) {
        this.pageTotalCount = pageTotalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public int getPagePos() {
        return pagePos;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageTotalCount() {
        return pageTotalCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.totalCount);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.pagePos);
        dest.writeInt(this.pageTotalCount);
        dest.writeLong(this.offset);
        dest.writeTypedList(this.listData);
    }

    public ResultData() {
    }

    public ResultData(Parcel in) {
        this.totalCount = in.readLong();
        this.pageSize = in.readInt();
        this.pagePos = in.readInt();
        this.pageTotalCount = in.readInt();
        this.offset = in.readLong();
        // CardItem.CREATOR rebuilds each element because writeTypedList omits class names; a null
        // list stays null.
        this.listData = in.createTypedArrayList(CardItem.CREATOR);
    }

    public static final Creator<ResultData> CREATOR = new Creator<ResultData>() {
        @Override
        public ResultData createFromParcel(Parcel source) {
            return new ResultData(source);
        }

        @Override
        public ResultData[] newArray(int size) {
            return new ResultData[size];
        }
    };

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getOffset() {
        return offset;
    }

    public List<CardItem> getListData() {
        return listData;
    }

    public void setListData(List<CardItem> listData) {
        this.listData = listData;
    }

}
