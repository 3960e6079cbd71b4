/*
 * Holds an account record, filled by Gson from JSON and passed between Android components as a
 * Parcel. The keys user_id, first_login and access_token map onto id, firstLogin and accessToken;
 * the other fields, including status, use their Java names as keys. writeToParcel writes nine
 * values in a fixed order and the Parcel constructor reads them back in the same order, so a field
 * added on one side only would shift everything after it.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class User implements Parcelable {

    /**
     * A long, so it is parcelled with writeLong; reading it with readInt would misalign the
     * strings that follow.
     */
    @SerializedName("user_id")
    public long id;
    public String nickname;
    public String avatar;
    public String phone;
    public String email;
    public String password;
    /**
     * Stored as an int rather than a boolean and passed through unchanged.
     */
    @SerializedName("first_login")
    public int firstLogin;
    @SerializedName("access_token")
    public String accessToken;

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Declared among the methods but parcelled last, after accessToken; its place in
     * writeToParcel, not its place here, decides the order.
     */
    public int status;

    public String getAvatar() {
        return avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public int getFirstLogin() {
        return firstLogin;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        // password and accessToken are parcelled as strings like the other fields, and null values
        // come back null.
        dest.writeString(this.password);
        dest.writeInt(this.firstLogin);
        dest.writeString(this.accessToken);
        dest.writeInt(this.status);
    }

    public User() {
    }

    public User(Parcel in) {
        this.id = in.readLong();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.phone = in.readString();
        this.email = in.readString();
        this.password = in.readString();
        this.firstLogin = in.readInt();
        this.accessToken = in.readString();
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public void setFirstLogin(int firstLogin) {
        this.firstLogin = firstLogin;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
