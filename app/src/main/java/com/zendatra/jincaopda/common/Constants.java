/*
 * Holds a publicly writable static token string and a fixed timeout constant.
 */
package com.zendatra.jincaopda.common;

public class Constants {

    public static String token = "";

    public static final int TIME_OUT = 30000;
}
