/*
 * Holds a static helper taking an ImageView and an image URI string.
 */
package com.zendatra.jincaopda.ui.imageshow;

import android.widget.ImageView;

public class CommonUtil {

    public static void loadHttpImg(ImageView iv,String uri){
    }

}
