/*
 * Represents one walk record from the server together with the pet it belongs to. Gson reads that
 * pet from the nested dog object into a full Pet. Mileage, vitality, walking and health values
 * stay Strings, while dog_id, time, standardTime, integral and status are ints. writeToParcel
 * writes the scalar fields first and the Pet last with writeParcelable. The Parcel constructor
 * reads them back in the same order and rebuilds the Pet through Pet's CREATOR.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * description:狗的一次运动记录
 */

public class PetRecordWithWalking implements Parcelable {

    /**
     * uuid has no annotation, so Gson fills it from a JSON key of the same name.
     */
    public String uuid;
    /**
     * 狗id
     */
    @SerializedName(value = "dog_id")
    public int dog_id;
    /**
     * 昵称
     */
    public String dogNickName;
    /**
     * 图片
     */
    public String image;
    /**
     * 里程
     */
    @SerializedName(value = "mileage")
    public String mileAge;
    /**
     * 时长
     */
    public int time;
    /**
     * 开始时间
     */
    @SerializedName(value = "start_at")
    public String startAt;
    /**
     * 结束时间
     */
    @SerializedName(value = "end_at")
    public String end_at;
    /**
     * 运动轨迹
     */
    public String trace;
    /**
     * 活力
     */
    public String huoli;
    /**
     * 溜狗
     */
    public String liugou;
    /**
     * 健康度
     */
    public String health;
    /**
     * 规定时长
     */
    @SerializedName(value = "standard_time")
    public int standardTime;
    /**
     * 奖励积分
     */
    public int integral;

    /**
     * 状态
     */
    public int status;


    @SerializedName(value = "dog")
    public Pet pet;


    public void setPet(Pet pet) {
        this.pet = pet;
    }

    /**
     * getDogId and setDogId wrap the snake_case field dog_id, whose JSON key is also dog_id.
     */
    public int getDogId() {
        return dog_id;
    }


    /**
     * health here is a String, while Pet.health is a float. The two are separate values and this
     * class does not convert between them.
     */
    public void setHealth(String health) {
        this.health = health;
    }

    public void setHuoli(String huoli) {
        this.huoli = huoli;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLiugou(String liugou) {
        this.liugou = liugou;
    }

    public void setMileAge(String mileAge) {
        this.mileAge = mileAge;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImage() {
        return image;
    }

    public int getIntegral() {
        return integral;
    }

    public String getLiugou() {
        return liugou;
    }

    public String getMileAge() {
        return mileAge;
    }

    public Pet getPet() {
        return pet;
    }

    public int getStandardTime() {
        return standardTime;
    }

    public String getStartAt() {
        return startAt;
    }

    public int getStatus() {
        return status;
    }

    public int getTime() {
        return time;
    }

    public String getTrace() {
        return trace;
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
        // integral is written before status and standardTime even though it is declared after
        // standardTime. The constructor follows this written order, not the declaration order.
        dest.writeString(this.uuid);
        dest.writeInt(this.dog_id);
        dest.writeString(this.dogNickName);
        dest.writeString(this.image);
        dest.writeString(this.mileAge);
        dest.writeInt(this.time);
        dest.writeString(this.startAt);
        dest.writeString(this.end_at);
        dest.writeString(this.trace);
        dest.writeString(this.huoli);
        dest.writeString(this.liugou);
        dest.writeString(this.health);
        dest.writeInt(this.integral);
        dest.writeInt(this.status);
        dest.writeInt(this.standardTime);
        // writeParcelable writes Pet's class name and then Pet's own writeToParcel output. A null
        // pet is written as a null marker and read back as null.
        dest.writeParcelable(this.pet, flags);
    }

    public PetRecordWithWalking(Parcel in) {
        this.uuid = in.readString();
        this.dog_id = in.readInt();
        this.dogNickName = in.readString();
        this.image = in.readString();
        this.mileAge = in.readString();
        this.time = in.readInt();
        this.startAt = in.readString();
        this.end_at = in.readString();
        this.trace = in.readString();
        this.huoli = in.readString();
        this.liugou = in.readString();
        this.health = in.readString();
        this.integral = in.readInt();
        this.status = in.readInt();
        this.standardTime = in.readInt();
        // Pet's class loader lets readParcelable resolve the class name written above, find
        // Pet.CREATOR and run the Pet(Parcel) constructor.
        this.pet = in.readParcelable(Pet.class.getClassLoader());
    }

    public void setDogId(int dog_id) {
        this.dog_id = dog_id;
    }

    public void setEndAt(String end_at) {
        this.end_at = end_at;
    }

    public void setStandardTime(int standardTime) {
        this.standardTime = standardTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getEndAt() {
        return end_at;
    }

    public String getHealth() {
        return health;
    }

    public String getHuoli() {
        return huoli;
    }


    public String getDogNickName() {
        return dogNickName;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    /**
     * Leaves pet null until setPet is called or Gson fills the dog object.
     */
    public PetRecordWithWalking() {
    }

    public void setDogNickName(String dogNickName) {
        this.dogNickName = dogNickName;
    }

    /**
     * Android finds this field by name to rebuild a PetRecordWithWalking, nested Pet included.
     */
    public static final Creator<PetRecordWithWalking> CREATOR = new Creator<PetRecordWithWalking>() {
        @Override
        public PetRecordWithWalking createFromParcel(Parcel source) {
            return new PetRecordWithWalking(source);
        }

        @Override
        public PetRecordWithWalking[] newArray(int size) {
            return new PetRecordWithWalking[size];
        }
    };
}
