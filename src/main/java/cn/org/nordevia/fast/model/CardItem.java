/*
 * Describes a card with an id, two titles and two thumbnail strings. Gson maps the "id" key to
 * cardId and "litetitle" to liteTitle, and the card travels as a Parcelable. Where a field is
 * declared affects neither path. The Parcel constructor and writeToParcel share the fixed order
 * cardId, thumb, title, liteTitle, thumbBak.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CardItem implements Parcelable {
    @SerializedName("id")
    public String cardId;
    @SerializedName("litetitle")
    public String liteTitle;
    @SerializedName("thumb_bak")
    public String thumbBak;

    public String getCardId() {
        return cardId;
    }

    public String getLiteTitle() {
        return liteTitle;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumbBak(String thumbBak) {
        this.thumbBak = thumbBak;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumbBak() {
        return thumbBak;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Declared after the accessors but still mapped from "thumb". Neither Gson nor the Parcel code
     * depends on where a field sits in the class.
     */
    @SerializedName("thumb")
    public String thumb;
    @SerializedName("title")
    public String title;

    /**
     * All five values are strings, so an order mismatch with writeToParcel would not throw.
     * Instead it would swap contents, for example thumb and title.
     */
    public CardItem(Parcel in) {
        cardId = in.readString();
        thumb = in.readString();
        title = in.readString();
        liteTitle = in.readString();
        thumbBak = in.readString();
    }

    public static final Creator<CardItem> CREATOR = new Creator<CardItem>() {
        @Override
        public CardItem createFromParcel(Parcel in) {
            return new CardItem(in);
        }

        @Override
        public CardItem[] newArray(int size) {
            return new CardItem[size];
        }
    };

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public CardItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardId);
        dest.writeString(thumb);
        dest.writeString(title);
        dest.writeString(liteTitle);
        dest.writeString(thumbBak);
    }

    public void setLiteTitle(String liteTitle) {
        this.liteTitle = liteTitle;
    }
}
