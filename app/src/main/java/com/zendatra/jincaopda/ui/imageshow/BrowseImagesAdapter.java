/*
 * Supplies a ViewPager with zoomable image pages, each decoded from a file path or loaded from a
 * drawable resource id, depending on which constructor built the adapter. Whenever the path list
 * is non-null, it takes precedence over the resource list.
 */
package com.zendatra.jincaopda.ui.imageshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BrowseImagesAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imgUris;
    private ArrayList<Integer> drawList;

    public BrowseImagesAdapter(Context context, ArrayList<String> imgUris) {
        this.context = context;
        this.imgUris = imgUris;
    }

    public BrowseImagesAdapter(ArrayList<Integer> imgList, Context context) {
        this.context = context;
        this.drawList = imgList;
    }

    @Override
    public int getCount() {
        // When imgUris is null, the count comes from drawList, so at least one of the two lists
        // must be non-null.
        return imgUris != null ? imgUris.size() :  drawList.size() ;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == o;
    }

    @Override

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of reusing existing
        // ones.
        return POSITION_NONE;
    }

    @SuppressLint("SdCardPath")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZoomImageView imgView = new ZoomImageView(context);
        if(imgUris !=null){
            String path=imgUris.get(position);
            imgView.setImageBitmap(readBitmapByPath(path));
        }else {
            imgView.setImageResource(drawList.get(position));
        }
        // The returned view is also the key later passed to isViewFromObject and destroyItem.
        container.addView(imgView, 0);
        return imgView;
    }

    /**
     * Decodes through the file descriptor; returns null when opening or decoding fails, and only
     * prints the exception.
     */
    public static Bitmap readBitmapByPath(String path) {
        Bitmap bitmap = null;
        FileInputStream fin = null;
        BitmapFactory.Options bfOpt = new BitmapFactory.Options();
        bfOpt.inDither = false;
        bfOpt.inPurgeable = true;
        bfOpt.inInputShareable = true;
        bfOpt.inTempStorage = new byte[32 * 1024];
        File file = new File(path);
        try {
            fin = new FileInputStream(file);
            if (fin != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fin.getFD(), null, bfOpt);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
