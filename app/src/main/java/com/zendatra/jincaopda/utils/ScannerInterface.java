package com.zendatra.jincaopda.utils;

import android.content.Context;
import android.content.Intent;

/**
 * The scan service is the PDA's own (part of the device, not of this app): each command goes to it as a
 * broadcast "android.intent.action.SCANNER_<COMMAND>" carrying its value in the extra "value"; the service
 * sends the scanned code back as the broadcast com.android.server.scannerservice.broadcast (extra "scannerdata").
 */
public class ScannerInterface {
    private static final String ACTION_PREFIX = "android.intent.action.SCANNER_";
    private Context mContext;

    public ScannerInterface(Context context) {
        mContext = context;
    }

    private void send(String command, boolean value) {
        mContext.sendBroadcast(new Intent(ACTION_PREFIX + command).putExtra("value", value));
    }

    private void send(String command, int value) {
        mContext.sendBroadcast(new Intent(ACTION_PREFIX + command).putExtra("value", value));
    }

    public void open() {
        send("POWER", true);
    }

    public void close() {
        send("POWER", false);
    }

    public void setOutputMode(int mode) {
        send("OUTPUT_MODE", mode);
    }

    public void unlockScanKey() {
        send("LOCK_SCAN_KEY", false);
    }

    public void enablePlayBeep(boolean enable) {
        send("PLAY_BEEP", enable);
    }

    public void enableFailurePlayBeep(boolean enable) {
        send("FAILURE_BEEP", enable);
    }

    public void enablePlayVibrate(boolean enable) {
        send("PLAY_VIBRATE", enable);
    }

    public void timeOutSet(int timeout) {
        send("TIMEOUT", timeout);
    }

    public void intervalSet(int interval) {
        send("INTERVAL", interval);
    }

    public void lightSet(boolean enable) {
        send("LIGHT", enable);
    }

    public void SetErrorBroadCast(boolean enable) {
        send("ERROR_BROADCAST", enable);
    }

    public void scan_stop() {
        send("SCAN", false);
    }

    public void continceScan(boolean enable) {
        send("CONTINUOUS_SCAN", enable);
    }
}
