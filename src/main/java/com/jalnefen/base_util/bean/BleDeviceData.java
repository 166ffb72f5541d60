/*
 * Holds one scanned lock so it can be passed between screens as a Parcelable. The Parcel
 * constructor reads name, cid, did and then the BleDevice in the same order that writeToParcel
 * writes them, so changing one order without the other mixes the fields up. Android rebuilds
 * instances through CREATOR.
 */
package com.jalnefen.base_util.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.clj.fastble.data.BleDevice;

/**
 * A scanned lock: its advertised name, product id (cid), serial (did, the name's last 8
 * characters) and the FastBle device used to connect.
 */
public class BleDeviceData implements Parcelable {
    private String name;
    private String cid;
    private String did;
    private BleDevice bleDevice;

    public BleDeviceData(String name, String cid, String did, BleDevice bleDevice) {
        this.name = name;
        this.cid = cid;
        this.did = did;
        this.bleDevice = bleDevice;
    }

    /**
     * Reads must follow writeToParcel's order exactly. BleDevice's class loader is passed so the
     * nested Parcelable can be rebuilt.
     */
    protected BleDeviceData(Parcel in) {
        name = in.readString();
        cid = in.readString();
        did = in.readString();
        bleDevice = in.readParcelable(BleDevice.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public String getCid() {
        return cid;
    }

    public String getDid() {
        return did;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(cid);
        dest.writeString(did);
        // The caller's flags are passed on, so the nested device is written under the same write
        // rules.
        dest.writeParcelable(bleDevice, flags);
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields carries a file descriptor.
        return 0;
    }

    /**
     * Android looks this static field up by the name CREATOR to unmarshal the class.
     */
    public static final Creator<BleDeviceData> CREATOR = new Creator<BleDeviceData>() {
        @Override
        public BleDeviceData createFromParcel(Parcel in) {
            return new BleDeviceData(in);
        }

        @Override
        public BleDeviceData[] newArray(int size) {
            return new BleDeviceData[size];
        }
    };
}
