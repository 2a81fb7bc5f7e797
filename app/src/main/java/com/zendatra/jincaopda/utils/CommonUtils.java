/*
 * Helpers for parsing ints, reading this app's version code and formatting seconds, where a
 * failure gives 0.
 */
package com.zendatra.jincaopda.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public class CommonUtils {

    public static int stringToInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getVersionNum(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 秒数转成 "分：秒"
     */
    public static String change(long seconds) {
        // 125 gives 02：05; minutes aren't capped, so 3725 gives 62：05.
        return String.format(Locale.CHINA, "%02d：%02d", seconds / 60, seconds % 60);
    }
}
