/*
 * Holds the values of one walking record: an image, mileage as text, duration, start and end
 * times, a trace string and a status. The object can be passed through a Parcel. Gson binds the
 * keys mileage, start_at and end_at to the renamed fields. Unlike PetRecordWithWalking, it carries
 * no uuid, dog id or nested Pet.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PetRecordToCommit implements Parcelable {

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
    public String endAt;
    /**
     * 轨迹
     */
    public String trace;
    /**
     * 运动状态
     */
    public int status;


    /**
     * Leaves strings null and ints zero until the setters fill them.
     */
    public PetRecordToCommit() {
    }

    public String getEndAt() {
        return endAt;
    }

    public String getImage() {
        return image;
    }

    /**
     * mileAge is a String here, while Pet and PetVariety keep mileage as a float. It is stored and
     * parceled as text with no conversion.
     */
    public void setMileAge(String mileAge) {
        this.mileAge = mileAge;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    /**
     * trace is kept as one String; how the track points are encoded inside it is decided outside
     * this class.
     */
    public void setTrace(String trace) {
        this.trace = trace;
    }

    public String getMileAge() {
        return mileAge;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is image, mileAge, time, startAt, endAt, trace, status. The Parcel constructor
        // must read the same types in the same order.
        dest.writeString(this.image);
        dest.writeString(this.mileAge);
        dest.writeInt(this.time);
        dest.writeString(this.startAt);
        dest.writeString(this.endAt);
        dest.writeString(this.trace);
        dest.writeInt(this.status);
    }

    public PetRecordToCommit(Parcel in) {
        this.image = in.readString();
        this.mileAge = in.readString();
        this.time = in.readInt();
        this.startAt = in.readString();
        this.endAt = in.readString();
        this.trace = in.readString();
        this.status = in.readInt();
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild the record from a Parcel.
     */
    public static final Creator<PetRecordToCommit> CREATOR = new Creator<PetRecordToCommit>() {
        @Override
        public PetRecordToCommit createFromParcel(Parcel source) {
            return new PetRecordToCommit(source);
        }

        @Override
        public PetRecordToCommit[] newArray(int size) {
            return new PetRecordToCommit[size];
        }
    };
}
