/*
 * Base for screens that take a photo or pick one from the gallery, shrink it, and then either
 * upload it or hand it to the subclass. getCameraPermissions records the target file and mode,
 * asks for camera and storage permissions through PermissionsUtil, and starts the camera or
 * picker. onActivityResult compresses the result into that same file and, depending on mDir, calls
 * uploadImgompressSuccess or uploads it. The upload reply returns through the overridden
 * onNetDataSuccess, which sends replies from the upload address to uploadImgSuccess and all others
 * to the base route. mDir and mPicFile survive activity recreation through the saved instance
 * state.
 */
package com.zendatra.jincaopda.base;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lzy.okgo.model.HttpParams;
import com.zendatra.jincaopda.common.Constants;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.UpLoadPicResponse;
import com.zendatra.jincaopda.utils.PermissionsUtil;
import com.zendatra.jincaopda.utils.ToastUtill;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照/相册选图，压缩后上传的activity基类
 */
public abstract class CameraActyivity extends BaseTitleActivity {

    /**
     * onNetDataSuccess compares against this exact string, so uploads only reach uploadImgSuccess
     * when getNetData is called with it.
     */
    private static final String UPLOAD_FILE = "https://app.pharmacy.example:8443/api/file/upload";
    private static final int REQUEST_CAMERA = 2001;
    private static final int REQUEST_ALBUM = 2002;
    /**
     * The longest side, in pixels, that compress downsamples an image to at most.
     */
    private static final int MAX_SIZE = 1280;

    private PermissionsUtil mPermissionsUtil;
    private String mDir;
    private File mPicFile;

    /**
     * @param type 0 拍照 1 相册
     * @param dir  "process" 压缩后交给uploadImgompressSuccess，否则直接上传
     * @param name 图片文件名（空则用时间）
     */
    protected void getCameraPermissions(final int type, String dir, String name) {
        mDir = dir;
        // The external cache is preferred; when getExternalCacheDir returns null, the internal
        // cache is used.
        File picDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        // With no name, the file is named after the current time in milliseconds, for example
        // 1234567890123.jpg; a repeated name overwrites the earlier file.
        mPicFile = new File(picDir, (TextUtils.isEmpty(name) ? String.valueOf(System.currentTimeMillis()) : name) + ".jpg");
        if (mPermissionsUtil == null) {
            mPermissionsUtil = new PermissionsUtil(this);
        }
        mPermissionsUtil.requestPermissions("获取相机和存储权限", new PermissionsUtil.PermissionListener() {
            @Override
            public void doAfterGrand(String... permission) {
                if (type == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full-size photo into mPicFile through a content uri
                    // from the app's FileProvider, whose authority is the package name plus
                    // .fileprovider.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(CameraActyivity.this, getPackageName() + ".fileprovider", mPicFile));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
                }
            }

            @Override
            public void doAfterDenied(String... permission) {
                ToastUtill.shortToast("没有相机或存储权限");
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper can be null here after the activity was recreated while the permission dialog
        // was open; a fresh instance then forwards the result to the pending one through its
        // static field.
        if (mPermissionsUtil == null) {
            mPermissionsUtil = new PermissionsUtil(this);
        }
        mPermissionsUtil.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 相机或相册打开时本页可能被系统回收，重建后还要用到这两项
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mDir", mDir);
        // File is Serializable, so the target path is restored along with mDir when the activity
        // is recreated.
        outState.putSerializable("mPicFile", mPicFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mDir = savedInstanceState.getString("mDir");
        mPicFile = (File) savedInstanceState.getSerializable("mPicFile");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes, including PermissionsUtil's return from the
        // settings page, are ignored.
        if (resultCode != RESULT_OK || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM)) {
            return;
        }
        try {
            // For the camera, the photo already sits in mPicFile; it is read back and overwritten
            // with the smaller version. For the album, the picked content uri is read and the
            // result is written to mPicFile.
            compress(requestCode == REQUEST_CAMERA ? Uri.fromFile(mPicFile) : data.getData(), mPicFile);
        } catch (IOException e) {
            ToastUtill.shortToast("图片读取失败");
            return;
        }
        // "process" keeps the compressed file local for the subclass; any other value, including
        // null, uploads it.
        if ("process".equals(mDir)) {
            uploadImgompressSuccess(mPicFile);
        } else {
            uploadImgFile(mPicFile, UpLoadPicResponse.class);
        }
    }

    /**
     * 缩小到最长边不超过MAX_SIZE，按JPEG质量70写入out
     */
    private void compress(Uri uri, File out) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        decode(getContentResolver().openInputStream(uri), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side divided by it is at most MAX_SIZE. For
        // example, 4000x3000 gives 4000/1=4000, then 4000/2=2000, then 4000/4=1000, so
        // inSampleSize 4 decodes about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(getContentResolver().openInputStream(uri), options);
        // decodeStream returns null when the stream is not a decodable image; throwing here sends
        // that case down the same path as read errors.
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        FileOutputStream fos = new FileOutputStream(out);
        try {
            // Quality 70 of 100 trades detail for size; opening the stream replaces the file's
            // earlier contents.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
        } finally {
            fos.close();
        }
    }

    /**
     * The finally block closes the stream whatever decodeStream does, both for the two passes in
     * compress and for readBitmapByPath.
     */
    private static Bitmap decode(InputStream in, BitmapFactory.Options options) throws IOException {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    protected <T extends BaseResponse> void uploadImgFile(File file, Class<T> clazz) {
        HttpParams params = new HttpParams();
        // Multipart form fields: the image under file and the current session token under token.
        params.put("file", file);
        params.put("token", Constants.token);
        // true shows the loading dialog; no view is disabled.
        getNetData(UPLOAD_FILE, params, true, null, clazz);
    }

    @Override
    void onNetDataSuccess(String url, BaseResponse data) {
        if (UPLOAD_FILE.equals(url)) {
            // The cast relies on the upload having been sent with UpLoadPicResponse or a subclass
            // of it, as onActivityResult does.
            uploadImgSuccess((UpLoadPicResponse) data);
        } else {
            super.onNetDataSuccess(url, data);
        }
    }

    /**
     * Decodes the file at full size with default options. Returns null when the file cannot be
     * opened or read, and decodeStream itself yields null for data that is not an image.
     */
    public static Bitmap readBitmapByPath(String path) {
        try {
            return decode(new FileInputStream(path), null);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Receives the parsed reply of an upload whose code was 0.
     */
    protected abstract void uploadImgSuccess(UpLoadPicResponse response);

    /**
     * Receives the compressed file when mDir is "process"; no upload is made in that case.
     */
    protected abstract void uploadImgompressSuccess(File file);
}
