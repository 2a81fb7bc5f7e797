package com.zendatra.jincaopda.ui.imageshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import okhttp3.Call;
import okhttp3.Response;

public class CommonUtil {

    public static void loadHttpImg(ImageView iv,String uri){
        final ImageView imageView = iv;
        if (!uri.startsWith("http")) {
            iv.setImageBitmap(BitmapFactory.decodeFile(uri));
            return;
        }
        OkGo.get(uri).execute(new AbsCallback<Bitmap>() {
            @Override
            public Bitmap convertSuccess(Response response) throws Exception {
                return BitmapFactory.decodeStream(response.body().byteStream());
            }

            @Override
            public void onSuccess(Bitmap bitmap, Call call, Response response) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

}
