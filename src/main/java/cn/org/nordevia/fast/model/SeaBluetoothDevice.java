/*
 * Bundles a scanned Android BluetoothDevice with its name, raw manufacturer bytes, signal strength
 * and a boolean flag, so that the set can be passed through a Parcel. writeToParcel and the Parcel
 * constructor use the same order: string, parcelable device, byte array, int and then byte.
 */
package cn.org.nordevia.fast.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class SeaBluetoothDevice implements Parcelable {

    public String deviceName;
    public BluetoothDevice bluetoothDevice;
    /**
     * The array reference is stored and returned as given, because the setter and getter do not
     * copy it, so a caller's later changes to the array show through.
     */
    public byte[] manufactureData;
    public int rssi;
    public boolean isBioTag;


    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte[] getManufactureData() {
        return manufactureData;
    }

    public int getRssi() {
        return rssi;
    }


    public boolean isBioTag() {
        return isBioTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceName);
        // BluetoothDevice is itself Parcelable, so it is written together with its class name; a
        // null device is written as null and read back as null.
        dest.writeParcelable(this.bluetoothDevice, flags);
        dest.writeByteArray(this.manufactureData);
        dest.writeInt(this.rssi);
        dest.writeByte(this.isBioTag ? (byte) 1 : (byte) 0);
    }

    public SeaBluetoothDevice() {
    }

    public SeaBluetoothDevice(Parcel in) {
        this.deviceName = in.readString();
        this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        // createByteArray reads the length and bytes laid down by writeByteArray, and it returns
        // null when null was written.
        this.manufactureData = in.createByteArray();
        this.rssi = in.readInt();
        // The flag is rebuilt from one byte, and any nonzero byte counts as true.
        this.isBioTag = in.readByte() != 0;
    }

    public static final Creator<SeaBluetoothDevice> CREATOR = new Creator<SeaBluetoothDevice>() {
        @Override
        public SeaBluetoothDevice createFromParcel(Parcel source) {
            return new SeaBluetoothDevice(source);
        }

        @Override
        public SeaBluetoothDevice[] newArray(int size) {
            return new SeaBluetoothDevice[size];
        }
    };

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }


    public void setManufactureData(byte[] manufactureData) {
        this.manufactureData = manufactureData;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setBioTag(boolean bioTag) {
        isBioTag = bioTag;
    }
}
