/*
 * Holds an app-update record that Gson fills from snake_case JSON keys such as "app_version" and
 * "download_url", and that Android can pass between components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the same five values in the same order. CREATOR is the
 * field the framework uses to rebuild an instance from a Parcel.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppDownLoadInfoModel implements Parcelable {

    @SerializedName("app_version")
    public String appVersion;
    @SerializedName("download_url")
    public String downloadUrl;
    @SerializedName("update_content")
    public String updateContent;
    /**
     * Kept as the raw int from the "is_need" key. When the key is absent, Gson leaves it at 0.
     */
    @SerializedName("is_need")
    public int isNeedToDownload;
    @SerializedName("publish_at")
    public String publishTime;

    public String getAppVersion() {
        return appVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public int getIsNeedToDownload() {
        return isNeedToDownload;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public AppDownLoadInfoModel() {
    }

    /**
     * Reads appVersion, downloadUrl, updateContent, isNeedToDownload and publishTime in exactly
     * the order writeToParcel writes them. A new field must go at the same position in both
     * methods, or every later value is read shifted.
     */
    public AppDownLoadInfoModel(Parcel in) {
        appVersion = in.readString();
        downloadUrl = in.readString();
        updateContent = in.readString();
        isNeedToDownload = in.readInt();
        publishTime = in.readString();
    }

    public static final Creator<AppDownLoadInfoModel> CREATOR = new Creator<AppDownLoadInfoModel>() {
        @Override
        public AppDownLoadInfoModel createFromParcel(Parcel in) {
            return new AppDownLoadInfoModel(in);
        }

        @Override
        public AppDownLoadInfoModel[] newArray(int size) {
            return new AppDownLoadInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appVersion);
        dest.writeString(downloadUrl);
        dest.writeString(updateContent);
        dest.writeInt(isNeedToDownload);
        dest.writeString(publishTime);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setIsNeedToDownload(int isNeedToDownload) {
        this.isNeedToDownload = isNeedToDownload;
    }
}
