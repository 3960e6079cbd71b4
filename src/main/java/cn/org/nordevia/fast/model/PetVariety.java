/*
 * Describes one breed: an id, a name, and three numbers for mileage, health and time. It is mapped
 * from JSON by Gson and passed through a Parcel. Only mileage has a renamed key. writeToParcel and
 * the Parcel constructor follow declaration order, with the types long, String, float, float, int.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * description:宠物品种
 */

public class PetVariety implements Parcelable {
    /**
     * id is a long written with writeLong, while Pet.varietyId is an int. An id of 3000000000 fits
     * here, but it would not fit in Pet.
     */
    public long id;
    /**
     * 种类
     */
    public String name;
    /**
     * 里程
     */
    @SerializedName(value = "mileage")
    public float mileAge;
    /**
     * 健康
     */
    public float health;
    /**
     * 时长
     */
    public int time;


    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public float getMileAge() {
        return mileAge;
    }

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The five values go out as long, String, float, float, int. The constructor reads them
        // with the matching read calls in that order; changing one type without the other misreads
        // everything after it.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeFloat(this.mileAge);
        dest.writeFloat(this.health);
        dest.writeInt(this.time);
    }

    public PetVariety() {
    }

    public PetVariety(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.mileAge = in.readFloat();
        this.health = in.readFloat();
        this.time = in.readInt();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMileAge(float mileAge) {
        this.mileAge = mileAge;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild a PetVariety from a Parcel.
     */
    public static final Creator<PetVariety> CREATOR = new Creator<PetVariety>() {
        @Override
        public PetVariety createFromParcel(Parcel source) {
            return new PetVariety(source);
        }

        @Override
        public PetVariety[] newArray(int size) {
            return new PetVariety[size];
        }
    };
}
