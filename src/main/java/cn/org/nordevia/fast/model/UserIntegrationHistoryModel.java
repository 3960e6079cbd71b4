/*
 * One integral history record: three int fields (charge, type, action) and two strings (remark,
 * createdAt), with createdAt filled by Gson from the JSON key created_at. The record can be
 * carried in a Parcel. writeToParcel and the Parcel constructor share one fixed order: charge,
 * type, action, remark, createdAt. That order is not the order the fields are declared in, so both
 * methods must be edited together.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserIntegrationHistoryModel implements Parcelable {
    public int action;


    public int charge;

    /**
     * Gson maps the JSON key created_at to this field; the string is stored exactly as received,
     * with no date parsing.
     */
    @SerializedName("created_at")
    public String createdAt;

    public String remark;

    public int type;

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getRemark() {
        return remark;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ints are written first, so swapping any two of these writes would still read
        // back without error but would silently exchange the values.
        dest.writeInt(this.charge);
        dest.writeInt(this.type);
        dest.writeInt(this.action);
        dest.writeString(this.remark);
        dest.writeString(this.createdAt);
    }

    public static final Creator<UserIntegrationHistoryModel> CREATOR = new Creator<UserIntegrationHistoryModel>() {
        public UserIntegrationHistoryModel createFromParcel(Parcel source) {
            return new UserIntegrationHistoryModel(source);
        }

        public UserIntegrationHistoryModel[] newArray(int size) {
            return new UserIntegrationHistoryModel[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; any field added here needs a matching write
     * at the same position.
     */
    public UserIntegrationHistoryModel(Parcel in) {
        this.charge = in.readInt();
        this.type = in.readInt();
        this.action = in.readInt();
        this.remark = in.readString();
        this.createdAt = in.readString();
    }

    public int getAction() {
        return action;
    }

    public int getCharge() {
        return charge;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    /**
     * Leaves every int at 0 and both strings at null until the setters or Gson fill them.
     */
    public UserIntegrationHistoryModel() {
    }
}
