/*
 * Describes one ranking entry, filled from JSON by Gson and passed between Android components as a
 * Parcel. The @SerializedName annotations map the JSON keys mileage and nickname onto mileAge and
 * nickName, while uuid, avatar, rank and isme keep their field names as keys. Parcelling writes
 * four strings and then two ints, and the Parcel constructor reads them in the same order.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 排行榜上的宠物
 */
public class RankPet implements Parcelable{
    public String uuid;
    /**
     * Stored as a String, so the value keeps the text form the JSON gave it and is never parsed as
     * a number here.
     */
    @SerializedName("mileage")
    public String mileAge;
    public String avatar;

    @SerializedName("nickname")
    public String nickName;
    public int rank;
    /**
     * Kept as a plain int and parcelled with writeInt; this class does not interpret its values.
     */
    public int isme;

        public void setMileAge(String mileAge) {
        this.mileAge = mileAge;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMileAge() {
        return mileAge;
    }

    public String getNickName() {
        return nickName;
    }


    public int getRank() {
        return rank;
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
        dest.writeString(this.uuid);
        dest.writeString(this.mileAge);
        dest.writeString(this.avatar);
        dest.writeString(this.nickName);
        dest.writeInt(this.rank);
        dest.writeInt(this.isme);
    }

    public RankPet() {
    }

    public RankPet(Parcel in) {
        this.uuid = in.readString();
        this.mileAge = in.readString();
        this.avatar = in.readString();
        this.nickName = in.readString();
        this.rank = in.readInt();
        this.isme = in.readInt();
    }

    public static final Parcelable.Creator<RankPet> CREATOR = new Parcelable.Creator<RankPet>() {
        @Override
        public RankPet createFromParcel(Parcel source) {
            return new RankPet(source);
        }

        @Override
        public RankPet[] newArray(int size) {
            return new RankPet[size];
        }
    };

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setIsme(int isme) {
        this.isme = isme;
    }

    public int getIsme() {
        return isme;
    }
}
