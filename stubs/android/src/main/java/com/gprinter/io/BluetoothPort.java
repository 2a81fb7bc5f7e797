// Stand-in for the Gprinter SDK's BluetoothPort (com.gprinter.io, a vendor jar): the label printer's Bluetooth
// serial (SPP/RFCOMM) socket, opened through the platform's BluetoothAdapter.
package com.gprinter.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

public class BluetoothPort {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final String macAddress;
    private BluetoothSocket socket;

    public BluetoothPort(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean openPort() {
        closePort();
        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)
                    .createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return true;
        } catch (Exception e) {
            closePort();
            return false;
        }
    }

    public void closePort() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    public void writeDataImmediately(Vector<Byte> data) throws IOException {
        if (socket == null) {
            throw new IOException("printer port is not open");
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        OutputStream out = socket.getOutputStream();
        out.write(bytes);
        out.flush();
    }
}
