/*
 * Keeps at most one loading dialog app-wide in a static field: show does nothing while one is
 * showing, and dimiss closes any showing dialog and clears the field.
 */
package com.zendatra.jincaopda.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadDialogUtil {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        if (isLoadShowing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中，请稍后...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void dimiss(Context context) {
        if (isLoadShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static boolean isLoadShowing() {
        return dialog != null && dialog.isShowing();
    }
}
