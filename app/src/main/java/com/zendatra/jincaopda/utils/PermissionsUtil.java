/*
 * Runs a runtime-permission request for one activity and reports the outcome to a
 * PermissionListener. requestPermissions calls doAfterGrand at once when all permissions are
 * already held; otherwise it records itself in the static sAsking and asks the system. The
 * activity must pass its onRequestPermissionsResult to handleRequestPermissionsResult, which first
 * forwards to the pending instance. That instance then calls doAfterGrand if every result is
 * granted, or shows a dialog offering the app settings page, whose cancel button calls
 * doAfterDenied.
 */
package com.zendatra.jincaopda.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

public class PermissionsUtil {
    private static final int REQUEST_CODE = 7533;
    public static final int SETTINGS_REQUEST_CODE = 7534;//从应用设置页返回时的 requestCode
    private Activity mActivity;
    private String mRationale;
    private PermissionListener mListener;
    private static PermissionsUtil sAsking;//正在等待结果的请求（结果可能由另一个实例转交）

    public PermissionsUtil(Context context) {
        // The context must be an Activity; any other Context fails the cast here.
        mActivity = (Activity) context;
    }

    public void requestPermissions(String rationale, PermissionListener listener, String... permissions) {
        mRationale = rationale;
        mListener = listener;
        if (hasPermissions(mActivity, permissions)) {
            listener.doAfterGrand(permissions);
        } else {
            sAsking = this;
            ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE);
        }
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding hands the result to the waiting instance, which then clears sAsking itself
        // when it handles its own code.
        if (sAsking != null && sAsking != this) {
            sAsking.handleRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Results for other request codes, or with no listener set, are ignored, and sAsking then
        // stays as it was.
        if (requestCode != REQUEST_CODE || mListener == null) {
            return;
        }
        sAsking = null;
        for (int result : grantResults) {
            // One denied permission is enough to show the settings dialog instead of the grant
            // callback.
            if (result != PackageManager.PERMISSION_GRANTED) {
                showSettingsDialog(permissions);
                return;
            }
        }
        mListener.doAfterGrand(permissions);
    }

    /**
     * 被拒绝：说明用途，去应用设置页手动开启，否则 doAfterDenied
     */
    private void showSettingsDialog(final String[] permissions) {
        // The dialog is not cancelable, so the user must choose one of its two buttons.
        new AlertDialog.Builder(mActivity)
                .setMessage(mRationale + "，请在设置中开启权限")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null));
                        // The return from settings arrives under SETTINGS_REQUEST_CODE in the
                        // activity's onActivityResult; no listener is called on that path here.
                        mActivity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.doAfterDenied(permissions);
                    }
                })
                .show();
    }

    public boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not yet granted; an empty list counts as granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface PermissionListener {
        void doAfterGrand(String... permission);

        void doAfterDenied(String... permission);
    }
}
