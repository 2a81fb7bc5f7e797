/*
 * Holds a found Bluetooth device with its name and address. equals and hashCode both use only the
 * address, so two beans with the same address count as one in lists and sets, whatever their name
 * or device.
 */
package com.zendatra.jincaopda.bean;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索到的蓝牙设备，按地址判断是否相同
 */
public class BluetoothBean {

    public String mBluetoothName;
    public String mBluetoothAddress;
    public BluetoothDevice mBluetoothDevice;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BluetoothBean)) {
            return false;
        }
        String address = ((BluetoothBean) o).mBluetoothAddress;
        // Two null addresses are equal, and hashCode returns 0 for null to match.
        return mBluetoothAddress == null ? address == null : mBluetoothAddress.equals(address);
    }

    @Override
    public int hashCode() {
        return mBluetoothAddress == null ? 0 : mBluetoothAddress.hashCode();
    }
}
