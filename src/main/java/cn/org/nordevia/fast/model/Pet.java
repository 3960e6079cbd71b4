/*
 * Describes one pet profile as Gson reads it from JSON: identity, breed, body data, activity
 * totals and the device it is bound to. The profile can also travel through a Parcel. Keys such as
 * identy_id, hometime, is_sterilize, chipNo and mac differ from the field names, and
 * @SerializedName binds each one. writeToParcel and the Parcel constructor cover all 22 fields in
 * one fixed order that differs from declaration order. tokenId, immNo and macAddr are declared
 * near the end of the class but still belong to that sequence. PetRecordWithWalking nests a whole
 * Pet through writeParcelable.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * description: 宠物实体类
 */

public class Pet implements Parcelable {
    public String uuid;
    @SerializedName(value = "identy_id")
    public String identyId;
    @SerializedName(value = "nickname")
    public String nickName;
    public String avatar;
    /**
     * sex is a plain int with no range check; its coding comes from the server data.
     */
    public int sex;
    /**
     * 品种id
     */
    @SerializedName(value = "variety_id")
    public int varietyId;
    /**
     * 品种名字
     */
    @SerializedName(value = "variety_name")
    public String varietyName;
    /**
     * 生日
     */
    public String birth;
    /**
     * 来家时间
     */
    @SerializedName(value = "hometime")
    public String homeTime;
    /**
     * 绝育
     */
    @SerializedName(value = "is_sterilize")
    public int isSterilize;
    /**
     * 体重
     */
    public String weight;
    public int count;
    public int time;
    /**
     * isBind is an int flag rather than a boolean, so Gson needs a numeric JSON value for is_bind.
     */
    @SerializedName(value = "is_bind")
    public int isBind;
    /**
     * 里程
     */
    @SerializedName(value = "mileage")
    public float mileAge;
    /**
     * 健康值
     */
    public float health;
    /**
     * 狗的年龄
     */
    public String age;
    /**
     * 规定时长
     */
    @SerializedName(value = "standard_time")
    public int standardTime;

    /**
     * rank is a long and is the very last value written and read, after macAddr.
     */
    public long rank;


    public String getWeight() {
        return weight;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setIdentyId(String identyId) {
        this.identyId = identyId;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setVarietyId(int varietyId) {
        this.varietyId = varietyId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getCount() {
        return count;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVarietyName(String varietyName) {
        this.varietyName = varietyName;
    }

    public String getIdentyId() {
        return identyId;
    }

    public int getIsBind() {
        return isBind;
    }

    public int getIsSterilize() {
        return isSterilize;
    }

    /**
     * macAddr is declared further down the class; Java lets method bodies refer to fields declared
     * later, so its position makes no difference here.
     */
    public String getMacAddr() {
        return macAddr;
    }

    public float getMileAge() {
        return mileAge;
    }

    public String getNickName() {
        return nickName;
    }

    public long getRank() {
        return rank;
    }

    public int getSex() {
        return sex;
    }

    public int getStandardTime() {
        return standardTime;
    }

    public int getTime() {
        return time;
    }

    /**
     * Returns the value Gson fills from the JSON key chipNo, not from a key named tokenId.
     */
    public String getTokenId() {
        return tokenId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the Parcel layout. isBind follows weight, count and time come after
        // health, and rank comes after macAddr. The constructor below repeats it field for field,
        // so inserting a field means adding it at the same position in both.
        dest.writeString(this.uuid);
        dest.writeString(this.identyId);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeInt(this.sex);
        dest.writeInt(this.varietyId);
        dest.writeString(this.varietyName);
        dest.writeString(this.birth);
        dest.writeString(this.homeTime);
        dest.writeInt(this.isSterilize);
        dest.writeString(this.weight);
        dest.writeInt(this.isBind);
        // mileAge and health are floats here. Changing either to double needs writeDouble and
        // readDouble in both methods, or all later values misalign.
        dest.writeFloat(this.mileAge);
        dest.writeFloat(this.health);
        dest.writeInt(this.count);
        dest.writeInt(this.time);
        dest.writeString(this.age);
        dest.writeInt(this.standardTime);
        dest.writeString(this.tokenId);
        dest.writeString(this.immNo);
        dest.writeString(this.macAddr);
        dest.writeLong(this.rank);
    }

    public String getUuid() {
        return uuid;
    }

    public int getVarietyId() {
        return varietyId;
    }

    public String getVarietyName() {
        return varietyName;
    }

    public Pet() {
    }

    /**
     * Reads each value back with the same type and in the same position it was written.
     */
    public Pet(Parcel in) {
        this.uuid = in.readString();
        this.identyId = in.readString();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.sex = in.readInt();
        this.varietyId = in.readInt();
        this.varietyName = in.readString();
        this.birth = in.readString();
        this.homeTime = in.readString();
        this.isSterilize = in.readInt();
        this.weight = in.readString();
        this.isBind = in.readInt();
        this.mileAge = in.readFloat();
        this.health = in.readFloat();
        this.count = in.readInt();
        this.time = in.readInt();
        this.age = in.readString();
        this.standardTime = in.readInt();
        this.tokenId = in.readString();
        this.immNo = in.readString();
        this.macAddr = in.readString();
        this.rank = in.readLong();
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIsSterilize(int isSterilize) {
        this.isSterilize = isSterilize;
    }

    public void setHomeTime(String homeTime) {
        this.homeTime = homeTime;
    }

    public void setStandardTime(int standardTime) {
        this.standardTime = standardTime;
    }


    /**
     * 芯片号
     */
    @SerializedName(value = "chipNo")
    public String tokenId;
    /**
     * 免疫手册
     */
    public String immNo;

    /**
     * 绑定的 mac 地址
     */
    @SerializedName(value = "mac")
    public String macAddr;
    public void setImmNo(String immNo) {
        this.immNo = immNo;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getImmNo() {
        return immNo;
    }

    public String getBirth() {
        return birth;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public float getHealth() {
        return health;
    }

    public String getHomeTime() {
        return homeTime;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    public String getAge() {
        return age;
    }

    public void setMileAge(float mileAge) {
        this.mileAge = mileAge;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Android finds this field by name when unparceling. PetRecordWithWalking's readParcelable
     * also relies on it to rebuild its nested Pet.
     */
    public static final Creator<Pet> CREATOR = new Creator<Pet>() {
        @Override
        public Pet createFromParcel(Parcel source) {
            return new Pet(source);
        }

        @Override
        public Pet[] newArray(int size) {
            return new Pet[size];
        }
    };
}
