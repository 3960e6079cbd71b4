/*
 * Holds the seven string fields of a payment request: appid, partnerid, prepayid, noncestr,
 * timestamp, packageValue and sign. Gson fills them from JSON, with packageValue taken from the
 * key "package". The object can be passed in a Parcel. writeToParcel and the Parcel constructor
 * share the order appid, partnerid, prepayid, timestamp, noncestr, packageValue, sign. That order
 * puts timestamp before noncestr, unlike the field declarations.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WxPayModel implements Parcelable{
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    /**
     * timestamp is kept as a String, not a number, so it is passed on unchanged.
     */
    public String timestamp;

    public String getAppid() {
        return appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * "package" is a Java keyword and can't be a field name, so the JSON key is mapped onto
     * packageValue.
     */
    @SerializedName("package")
    public String packageValue;
    public String sign;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All seven values are strings, so writing or reading two of them in the wrong order
        // raises no error; it only swaps their contents.
        dest.writeString(this.appid);
        dest.writeString(this.partnerid);
        dest.writeString(this.prepayid);
        dest.writeString(this.timestamp);
        dest.writeString(this.noncestr);
        dest.writeString(this.packageValue);
        dest.writeString(this.sign);
    }

    public static final Creator<WxPayModel> CREATOR = new Creator<WxPayModel>() {
        public WxPayModel createFromParcel(Parcel source) {
            return new WxPayModel(source);
        }

        public WxPayModel[] newArray(int size) {
            return new WxPayModel[size];
        }
    };

    /**
     * Reads the strings back in the order writeToParcel wrote them; keep the two lists aligned
     * when adding a field.
     */
    public WxPayModel(Parcel in) {
        this.appid = in.readString();
        this.partnerid = in.readString();
        this.prepayid = in.readString();
        this.timestamp = in.readString();
        this.noncestr = in.readString();
        this.packageValue = in.readString();
        this.sign = in.readString();
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    /**
     * All fields start null; Gson or the setters fill them.
     */
    public WxPayModel() {
    }
}
