/*
 * Gathers a user's profile and progress, filled by Gson from JSON and passed between Android
 * components as a Parcel. Besides plain fields it nests two UserRankLevel objects, a list of Month
 * and a Clock, and each of these is parcelled through its own Parcelable code. writeToParcel emits
 * the seventeen fields in one fixed order and the Parcel constructor reads them back in the same
 * order, so a new field must go into both at the same position. Several JSON keys differ from the
 * field names and are mapped by @SerializedName.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfo implements Parcelable {

    /**
     * An int here, while User holds user_id as a long, so a user_id above Integer.MAX_VALUE cannot
     * fit in this field.
     */
    @SerializedName("user_id")
    public int userId;
    @SerializedName("nickname")
    public String nickName;
    public String avatar;

    public void setMileAge(double mileAge) {
        this.mileAge = mileAge;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setShowPoint(String showPoint) {
        this.showPoint = showPoint;
    }

    public int integral;
    public String score;
    /**
     * Taken from the JSON key mileage as a double and parcelled with writeDouble, while RankPet
     * keeps the same key as a String.
     */
    @SerializedName("mileage")
    public double mileAge;
    public int count;
    /**
     * A long, parcelled with writeLong just before sex; reading it as an int would misalign every
     * later field.
     */
    public long time;
    public int sex;
    public String phone;
    @SerializedName("register_days")
    public int registerDays;
    /**
     * currentRank and nextRank are both UserRankLevel, filled from current_rank and next_rank.
     * Either may be null, because writeParcelable stores a null marker that readParcelable turns
     * back into null.
     */
    @SerializedName("current_rank")
    public UserRankLevel currentRank;
    @SerializedName("next_rank")
    public UserRankLevel nextRank;
    @SerializedName("show_point")
    public String showPoint;
    /**
     * showPoint and pointPropor come from show_point and point_propor and are kept as strings, so
     * no numeric parsing happens here.
     */
    @SerializedName("point_propor")
    public String pointPropor;
    public List<Month> months;
    public Clock clock;

    public int getCount() {
        return count;
    }

    public UserRankLevel getCurrentRank() {
        return currentRank;
    }

    public int getIntegral() {
        return integral;
    }

    public double getMileAge() {
        return mileAge;
    }

    public List<Month> getMonths() {
        return months;
    }

    public UserRankLevel getNextRank() {
        return nextRank;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPointPropor() {
        return pointPropor;
    }

    public int getRegisterDays() {
        return registerDays;
    }

    public String getScore() {
        return score;
    }

    public int getSex() {
        return sex;
    }

    public String getShowPoint() {
        return showPoint;
    }

    public long getTime() {
        return time;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeInt(this.integral);
        dest.writeString(this.score);
        dest.writeDouble(this.mileAge);
        dest.writeInt(this.count);
        dest.writeLong(this.time);
        dest.writeInt(this.sex);
        dest.writeString(this.phone);
        dest.writeInt(this.registerDays);
        dest.writeParcelable(this.currentRank, flags);
        dest.writeParcelable(this.nextRank, flags);
        dest.writeString(this.showPoint);
        dest.writeString(this.pointPropor);
        // months uses writeTypedList, so its elements carry no class names and must be rebuilt
        // with Month.CREATOR; clock then follows as a separate Parcelable written with its class
        // name.
        dest.writeTypedList(this.months);
        dest.writeParcelable(this.clock, flags);
    }

    public UserInfo() {
    }

    public UserInfo(Parcel in) {
        this.userId = in.readInt();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.integral = in.readInt();
        this.score = in.readString();
        this.mileAge = in.readDouble();
        this.count = in.readInt();
        this.time = in.readLong();
        this.sex = in.readInt();
        this.phone = in.readString();
        this.registerDays = in.readInt();
        // UserRankLevel's class loader lets readParcelable resolve the class name written for each
        // rank.
        this.currentRank = in.readParcelable(UserRankLevel.class.getClassLoader());
        this.nextRank = in.readParcelable(UserRankLevel.class.getClassLoader());
        this.showPoint = in.readString();
        this.pointPropor = in.readString();
        // A null months list, written as size -1, is read back as null rather than as an empty
        // list.
        this.months = in.createTypedArrayList(Month.CREATOR);
        this.clock = in.readParcelable(Clock.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public void setCount(int count) {
        this.count = count;
    }

    public void setNextRank(UserRankLevel nextRank) {
        this.nextRank = nextRank;
    }

    public void setRegisterDays(int registerDays) {
        this.registerDays = registerDays;
    }

    public void setPointPropor(String pointPropor) {
        this.pointPropor = pointPropor;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setCurrentRank(UserRankLevel currentRank) {
        this.currentRank = currentRank;
    }

    public Clock getClock() {
        return clock;
    }

    public void setMonths(List<Month> months) {
        this.months = months;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }


}
