/*
 * Pairs a token id with a health id, both Strings, and passes them through a Parcel in the order
 * tokenId, then healthId.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PetToken implements Parcelable {

    public String tokenId;
    public String healthId;


    public PetToken() {
    }

    public String getHealthId() {
        return healthId;
    }

    public String getTokenId() {
        return tokenId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both values are Strings, so swapping the write order or the read order would not throw;
        // it would silently exchange the two ids.
        dest.writeString(this.tokenId);
        dest.writeString(this.healthId);
    }

    public PetToken(Parcel in) {
        this.tokenId = in.readString();
        this.healthId = in.readString();
    }

    public void setHealthId(String healthId) {
        this.healthId = healthId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * Android locates this field by the name CREATOR to rebuild a PetToken.
     */
    public static final Creator<PetToken> CREATOR = new Creator<PetToken>() {
        @Override
        public PetToken createFromParcel(Parcel source) {
            return new PetToken(source);
        }

        @Override
        public PetToken[] newArray(int size) {
            return new PetToken[size];
        }
    };
}
