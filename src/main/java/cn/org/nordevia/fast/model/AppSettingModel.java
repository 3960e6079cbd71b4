/*
 * Carries server-side app settings as strings. Gson maps them from snake_case keys, and Android
 * can pass them as a Parcelable. Every value stays a String, even those under keys named like
 * counts, times and intervals, so nothing here converts or checks them, and a missing key leaves
 * the field null. Parceling follows a fixed order that differs from the declaration order, and the
 * Parcel constructor and writeToParcel share that order.
 */
package cn.org.nordevia.fast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppSettingModel implements Parcelable
{
    /**
     * Declared first but parceled second to last, just before orderInfoTips.
     */
    @SerializedName("adr_permission")
    public String adrPermission;
    @SerializedName("rate_warn")
    public String rateWarn;

    /**
     * Declared third but parceled first, so the declaration order is no guide to the Parcel
     * layout.
     */
    @SerializedName("exchange_rate")
    public String exchangeRate;

    @SerializedName("public_minded")
    public String publicMinded;

    @SerializedName("public_good_shell")
    public String publicGoodShell;
    @SerializedName("public_good_people")
    public String publicGoodPeople;
    @SerializedName("public_good")
    public String publicGood;

    @SerializedName("rssi_scan_num")
    public String rssiScanNum;
    @SerializedName("rssi_scan_time")
    public String rssiScanTime;
    @SerializedName("rssi_scan_time_adr")
    public String rssiScanTimeAdr;
    @SerializedName("rssi_scan_time_ing_adr")
    public String rssiScanTimeIngAdr;
    @SerializedName("rssi_warning")
    public String rssiWarning;

    @SerializedName("rssi_warning_interval_adr")
    public String rssiWarningIntervalAdr;

    @SerializedName("scan_interval")
    public String scanInterval;
    @SerializedName("order_info_tips")
    public String orderInfoTips;



    public String getPublicGood() {
        return publicGood;
    }

    /**
     * No-arg constructor for Gson and for callers that fill the model through setters. Every field
     * starts null.
     */
    public AppSettingModel() {

    }

    public String getPublicGoodPeople() {
        return publicGoodPeople;
    }

    public String getPublicGoodShell() {
        return publicGoodShell;
    }

    public String getPublicMinded() {
        return publicMinded;
    }

    public String getRateWarn() {
        return rateWarn;
    }

    public String getRssiScanTimeAdr() {
        return rssiScanTimeAdr;
    }

    public String getRssiScanTimeIngAdr() {
        return rssiScanTimeIngAdr;
    }

    public String getRssiWarning() {
        return rssiWarning;
    }

    public String getRssiWarningIntervalAdr() {
        return rssiWarningIntervalAdr;
    }

    public String getScanInterval() {
        return scanInterval;
    }


    /**
     * Reads fifteen strings in this order: exchangeRate, rateWarn, publicMinded, rssiWarning,
     * rssiWarningIntervalAdr and scanInterval, then the three public-good values, then the four
     * scan values, then adrPermission and orderInfoTips. Every entry is a String, so a reordering
     * mistake does not throw. The values simply land in the wrong fields, so keep this list and
     * writeToParcel aligned line for line.
     */
    public AppSettingModel(Parcel in) {
        exchangeRate = in.readString();
        rateWarn = in.readString();
        publicMinded = in.readString();
        rssiWarning = in.readString();
        rssiWarningIntervalAdr = in.readString();
        scanInterval = in.readString();
        publicGoodPeople = in.readString();
        publicGoodShell = in.readString();
        publicGood = in.readString();
        rssiScanNum = in.readString();
        rssiScanTime = in.readString();
        rssiScanTimeAdr = in.readString();
        rssiScanTimeIngAdr = in.readString();
        adrPermission = in.readString();
        orderInfoTips = in.readString();
    }

    /**
     * newArray only allocates an empty array of the requested size. Filling it is left to the
     * framework through createFromParcel.
     */
    public static final Creator<AppSettingModel> CREATOR = new Creator<AppSettingModel>() {
        @Override
        public AppSettingModel createFromParcel(Parcel in) {
            return new AppSettingModel(in);
        }

        @Override
        public AppSettingModel[] newArray(int size) {
            return new AppSettingModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same fifteen strings in the constructor's order. A null field is written as a
        // null string and reads back as null.
        dest.writeString(exchangeRate);
        dest.writeString(rateWarn);
        dest.writeString(publicMinded);
        dest.writeString(rssiWarning);
        dest.writeString(rssiWarningIntervalAdr);
        dest.writeString(scanInterval);
        dest.writeString(publicGoodPeople);
        dest.writeString(publicGoodShell);
        dest.writeString(publicGood);
        dest.writeString(rssiScanNum);
        dest.writeString(rssiScanTime);
        dest.writeString(rssiScanTimeAdr);
        dest.writeString(rssiScanTimeIngAdr);
        dest.writeString(adrPermission);
        dest.writeString(orderInfoTips);
    }

    public void setAdrPermission(String adrPermission) {
        this.adrPermission = adrPermission;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getOrderInfoTips() {
        return orderInfoTips;
    }

    public void setOrderInfoTips(String orderInfoTips) {
        this.orderInfoTips = orderInfoTips;
    }

    public void setPublicGood(String publicGood) {
        this.publicGood = publicGood;
    }

    public void setPublicGoodPeople(String publicGoodPeople) {
        this.publicGoodPeople = publicGoodPeople;
    }

    public void setPublicGoodShell(String publicGoodShell) {
        this.publicGoodShell = publicGoodShell;
    }

    public void setPublicMinded(String publicMinded) {
        this.publicMinded = publicMinded;
    }

    public void setRateWarn(String rateWarn) {
        this.rateWarn = rateWarn;
    }

    public void setRssiScanNum(String rssiScanNum) {
        this.rssiScanNum = rssiScanNum;
    }

    public void setRssiScanTime(String rssiScanTime) {
        this.rssiScanTime = rssiScanTime;
    }

    public void setRssiScanTimeAdr(String rssiScanTimeAdr) {
        this.rssiScanTimeAdr = rssiScanTimeAdr;
    }

    public void setRssiScanTimeIngAdr(String rssiScanTimeIngAdr) {
        this.rssiScanTimeIngAdr = rssiScanTimeIngAdr;
    }

    public void setRssiWarning(String rssiWarning) {
        this.rssiWarning = rssiWarning;
    }

    public void setRssiWarningIntervalAdr(String rssiWarningIntervalAdr) {
        this.rssiWarningIntervalAdr = rssiWarningIntervalAdr;
    }

    public void setScanInterval(String scanInterval) {
        this.scanInterval = scanInterval;
    }

    public String getAdrPermission() {
        return adrPermission;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public String getRssiScanNum() {
        return rssiScanNum;
    }

    public String getRssiScanTime() {
        return rssiScanTime;
    }
}
