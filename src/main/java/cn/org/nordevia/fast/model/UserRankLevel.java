/*
 * Describes one rank level of a user: ints id, flag, level and star, and strings title, target,
 * completeAt and subtitle, with completeAt filled by Gson from complete_at. The fields are
 * declared in scattered places, some below the constructors, but all eight take part in parceling.
 * writeToParcel and the Parcel constructor share one fixed order: id, title, flag, target,
 * completeAt, subtitle, level, star. Any new field must be added to both at the same position.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserRankLevel implements Parcelable {
    public int id;

    /**
     * Gson fills this from the JSON key complete_at; it is kept as a raw string.
     */
    @SerializedName("complete_at")
    public String completeAt;

    public String title;

    public int flag;

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getStar() {
        return star;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.flag);
        dest.writeString(this.target);
        dest.writeString(this.completeAt);
        dest.writeString(this.subtitle);
        dest.writeInt(this.level);
        dest.writeInt(this.star);
    }

    public static final Creator<UserRankLevel> CREATOR = new Creator<UserRankLevel>() {
        public UserRankLevel createFromParcel(Parcel source) {
            return new UserRankLevel(source);
        }

        public UserRankLevel[] newArray(int size) {
            return new UserRankLevel[size];
        }
    };

    /**
     * Mirrors writeToParcel step by step; the reads run in the same sequence as the writes.
     */
    public UserRankLevel(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.flag = in.readInt();
        this.target = in.readString();
        this.completeAt = in.readString();
        this.subtitle = in.readString();
        this.level = in.readInt();
        this.star = in.readInt();
    }

    public String getCompleteAt() {
        return completeAt;
    }

    public int getFlag() {
        return flag;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setCompleteAt(String completeAt) {
        this.completeAt = completeAt;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public UserRankLevel() {
    }

    /**
     * Although declared after the constructors, target and level are still written and read in the
     * parcel, as target (4th) and level (7th).
     */
    public String target;
    public int level;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * star and subtitle are the last int and the 6th string slot in the parcel order.
     */
    public int star;
    public String subtitle;

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }
}
