/*
 * Collects the fields of a pet profile: identifier, nickname, avatar, sex, variety id, birth, home
 * time, sterilization flag and weight. Gson maps them from keys such as "identy_id", "hometime"
 * and "is_sterilize", and the profile travels as a Parcelable. Sex, varietyId and isSterilize are
 * ints, while birth, homeTime and weight stay strings exactly as received. Parceling writes all
 * nine values in declaration order, and the Parcel constructor reads them back in that same order.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NewPet implements Parcelable {

    @SerializedName("identy_id")
    public String identyId;
    @SerializedName("nickname")
    public String nickName;
    public String avatar;
    /**
     * Int fields default to 0 when the JSON omits them, so 0 cannot be told apart from an absent
     * key.
     */
    public int sex;
    @SerializedName("variety_id")
    public int varietyId;
    public String birth;
    @SerializedName("hometime")
    public String homeTime;
    @SerializedName("is_sterilize")
    public int isSterilize;
    /**
     * Kept as a String, so no unit or number format is checked here.
     */
    public String weight;

    public String getAvatar() {
        return avatar;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setVarietyId(int varietyId) {
        this.varietyId = varietyId;
    }

    public void setIdentyId(String identyId) {
        this.identyId = identyId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHomeTime() {
        return homeTime;
    }

    public String getIdentyId() {
        return identyId;
    }

    public int getIsSterilize() {
        return isSterilize;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public int getVarietyId() {
        return varietyId;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Reads three strings, two ints, two strings, one int and one string. Because the types are
     * mixed, an order mismatch with writeToParcel can misalign every later read, not just swap two
     * values.
     */
    public NewPet(Parcel in) {
        identyId = in.readString();
        nickName = in.readString();
        avatar = in.readString();
        sex = in.readInt();
        varietyId = in.readInt();
        birth = in.readString();
        homeTime = in.readString();
        isSterilize = in.readInt();
        weight = in.readString();
    }

    public static final Creator<NewPet> CREATOR = new Creator<NewPet>() {
        @Override
        public NewPet createFromParcel(Parcel in) {
            return new NewPet(in);
        }

        @Override
        public NewPet[] newArray(int size) {
            return new NewPet[size];
        }
    };

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirth() {
        return birth;
    }

    public NewPet() {
    }

    public void setHomeTime(String homeTime) {
        this.homeTime = homeTime;
    }

    public void setIsSterilize(int isSterilize) {
        this.isSterilize = isSterilize;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identyId);
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeInt(sex);
        dest.writeInt(varietyId);
        dest.writeString(birth);
        dest.writeString(homeTime);
        dest.writeInt(isSterilize);
        dest.writeString(weight);
    }
}
