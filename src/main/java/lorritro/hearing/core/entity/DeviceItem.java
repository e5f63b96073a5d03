/*
 * Carries one BluetoothDevice together with its bond state, A2DP and headset profile states as
 * plain ints, plus an address and a name that are stored separately and set from outside. Nothing
 * ties the address or name to mDevice, so a caller that changes one must update the others itself.
 */
package lorritro.hearing.core.entity;

import android.bluetooth.BluetoothDevice;

/**
 * 一项系统设备
 */
public class DeviceItem {

    private BluetoothDevice mDevice;
    private int mBondState;
    private int mA2dpProfileState;
    private int mHeadsetProfileState; // 蓝牙耳机模式

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public void setDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
    }

    public int getBondState() {
        return mBondState;
    }

    public void setBondState(int mBondState) {
        this.mBondState = mBondState;
    }

    public int getA2dpProfileState() {
        return mA2dpProfileState;
    }

    public void setA2dpProfileState(int mA2dpProfileState) {
        this.mA2dpProfileState = mA2dpProfileState;
    }

    public int getHeadsetProfileState() {
        return mHeadsetProfileState;
    }

    public void setHeadsetProfileState(int mHeadsetProfileState) {
        this.mHeadsetProfileState = mHeadsetProfileState;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    private String mAddress;
    private String mName;

    @Override
    public String toString() {
        // Shows only the address, the bond state and the A2DP state. The headset state and the
        // name are left out, and an address that was never set prints as "null".
        return mAddress + " : Bond = " + mBondState + " A2dp= " + mA2dpProfileState;
    }
}
