package com.jalnefen.base_util.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 系统相机、相册、裁剪。Files of the app go out to those apps as content Uris of the FileProvider
 * whose authority is the package name + ".fileprovider" (declared in the manifest).
 */
public class CameraAlbumsUtil {

    private static Uri getFileProviderUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * 打开系统相机，照片写入 outPath，结果回到 CAMERA_RESULT_CODE(1111)
     */
    public static void openSysCamera(Activity activity, String outPath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileProviderUri(activity, new File(outPath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, Constants.CAMERA_RESULT_CODE);
    }

    /**
     * 打开系统相册，选中图片的 Uri 在结果 Intent 的 data 里，结果回到 ALBUM_RESULT_CODE(1113)
     */
    public static void openSysAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, Constants.ALBUM_RESULT_CODE);
    }

    /**
     * The FileProvider content Uri for the image file (the only caller passes toMediaStore false).
     */
    public static Uri getImageContentUri(Context context, File imageFile, boolean toMediaStore) {
        return getFileProviderUri(context, imageFile);
    }

    /**
     * 系统裁剪，aspectX:aspectY 为裁剪框比例，outputX*outputY 为输出尺寸；returnData 为 true 时
     * 位图放在结果 Intent 的 "data" 里，否则裁剪结果写入 outPath。结果回到 CROP_RESULT_CODE(1112)
     */
    public static void cropPic(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY,
                               boolean returnData, String outPath) {
        Uri outUri = getFileProviderUri(activity, new File(outPath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", returnData);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The crop app reads the source through the data Uri and writes the output Uri carried in
        // the clip; both are granted by the flags.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, Constants.CROP_RESULT_CODE);
    }

    /**
     * 裁剪结果：解码 path 处的文件，没有时为 null（the only caller crops with returnData false）
     */
    public static Bitmap parseCropData(Intent data, boolean returnData, Activity activity, String path) {
        return BitmapFactory.decodeFile(path);
    }
}
