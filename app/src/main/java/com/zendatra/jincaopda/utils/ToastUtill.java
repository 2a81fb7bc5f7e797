/*
 * Shows a short toast through the application context, so callers need no Activity.
 */
package com.zendatra.jincaopda.utils;

import android.widget.Toast;

import com.zendatra.jincaopda.MyApplication;

public class ToastUtill {

    public static void shortToast(String msg) {
        Toast.makeText(MyApplication.getsAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
