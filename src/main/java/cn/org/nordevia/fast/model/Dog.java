/*
 * Holds a record made of an id, a name, a rank, a description, a token string, a mac string and a
 * kilometer count, and passes it between Android components as a Parcelable. The class carries no
 * Gson annotations, so any reflective JSON mapping would use the Java field names as keys. The
 * Parcel layout is fixed by the constructor and writeToParcel rather than by field order.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Dog implements Parcelable {
    public long kilometer;
    public long rank;
    public String id;
    public String mac;
    public String name;
    public String description;
    public String idToken;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdToken() {
        return idToken;
    }

    public long getKilometer() {
        return kilometer;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public long getRank() {
        return rank;
    }

    /**
     * Reads id, name, rank, description, idToken, mac and kilometer. This is not the declaration
     * order, but it is exactly writeToParcel's order. The two longs sit third and last, so moving
     * one in only one of the two methods makes the following reads decode the wrong types. Strings
     * are then read from long data and the other way round, and every value after that point comes
     * out garbled.
     */
    public Dog(Parcel in) {
        id = in.readString();
        name = in.readString();
        rank = in.readLong();
        description = in.readString();
        idToken = in.readString();
        mac = in.readString();
        kilometer = in.readLong();
    }

    public static final Creator<Dog> CREATOR = new Creator<Dog>() {
        @Override
        public Dog createFromParcel(Parcel in) {
            return new Dog(in);
        }

        @Override
        public Dog[] newArray(int size) {
            return new Dog[size];
        }
    };

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setKilometer(long kilometer) {
        this.kilometer = kilometer;
    }

    public Dog() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(rank);
        dest.writeString(description);
        dest.writeString(idToken);
        dest.writeString(mac);
        dest.writeLong(kilometer);
    }
}
