/*
 * Builds its only view in code, a ViewPager with a black background and no layout resource. It
 * hands BrowseImagesAdapter this activity and the string list from the Intent.
 */
package com.zendatra.jincaopda.ui.imageshow;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

/**
 * 查看大图："drawImgList" 中的图片路径
 */
public class BrowseImageActvity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        setContentView(viewPager);
        // If the drawImgList extra is absent, the adapter receives null.
        viewPager.setAdapter(new BrowseImagesAdapter(this, getIntent().getStringArrayListExtra("drawImgList")));
    }
}
