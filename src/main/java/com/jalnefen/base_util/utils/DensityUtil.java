/*
 * Converts between dp and pixels using the display density, reads the default display height, and
 * builds Matrix objects that fit a bitmap into an ImageView. The matrix methods read the view's
 * current width and height, so they only give a useful result after layout. Each returns a new
 * Matrix and leaves the view unchanged.
 */
package com.jalnefen.base_util.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

public class DensityUtil {

    public static int getWindHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Reads the default display's metrics, which can exclude system bars.
        return dm.heightPixels;
    }

    /**
     * dp单位转换成像素 px 获取分辨率
     *
     * @param context
     * @param dpValue dp值
     * @return 像素 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for non-negative values; density 2.75 and
        // 10dp give 27.5 + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 像素单位转换成dip
     *
     * @param context
     * @param pxValue 像素 px
     * @return dip
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // With density 2.75, 100px gives 36.36 + 0.5, which truncates to 36dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取倍数Matrix
     */
    public static Matrix getHdmiHighSpeedScaleMatrix(Activity context, ImageView imageView,
                                                     Bitmap mBitmap) {
        // 屏幕旋转方向
        int screenOriention = context.getWindowManager().getDefaultDisplay().getRotation();
        Matrix displayMatrix = new Matrix();
        RectF viewRect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
        // Sized with the bitmap's height as width and width as height, which is the bitmap's
        // footprint after a quarter turn.
        RectF bitmapRect = new RectF(0, 0, mBitmap.getHeight(), mBitmap.getWidth());
        float cX = viewRect.centerX();
        float cY = viewRect.centerY();
        if (Surface.ROTATION_90 == screenOriention || Surface.ROTATION_270 == screenOriention) {
            // Moves the swapped rect so its centre lies on the view's centre before mapping.
            bitmapRect.offset(cX - bitmapRect.centerX(), cY - bitmapRect.centerY());
            displayMatrix.setRectToRect(viewRect, bitmapRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) imageView.getHeight() / mBitmap.getHeight(), (float) imageView.getWidth() / mBitmap.getWidth());
            displayMatrix.postScale(scale, scale, cX, cY);
            // 90°时旋转-90°，270°时旋转90°
            int r = screenOriention - 2;
            displayMatrix.postRotate(r * 90, cX, cY);

            displayMatrix.postScale(scale, scale, 0, 0);
            displayMatrix.postTranslate(0, cY);
            return displayMatrix;
        } else {
            // Upright orientations (0° and 180°) get an identity matrix.
            return displayMatrix;
        }
    }


    /**
     * 获取倍数Matrix
     *
     * @param imageWith  图片的宽
     * @param imageHigh  图片的高
     * @param imageView  目标控件
     * @param mImageInfo 图片的Bitmap
     * @return 倍数Matrix
     */
    public static Matrix getScaleMatrix(int imageWith, int imageHigh, ImageView imageView, Bitmap mImageInfo) {
        Matrix displayMatrix = new Matrix();
        if (mImageInfo == null) {
            // A null bitmap gets an identity matrix and no view sizes are read.
            return displayMatrix;
        }
        //获得控件宽高
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        //图片实际宽高
        int bitmapWidth = mImageInfo.getWidth();
        int bitmapHeight = mImageInfo.getHeight();//获得图片的高

        //分辨率宽高比
        float resolutionRatio = (float) imageWith / imageHigh;
        //以宽为基准的分辨率倍数
        float scaleResolutionW = (float) imageWith / bitmapWidth;

        //以宽为基准从分辨率大小->控件实际大小的倍数
        float scaleViewW = (float) viewWidth / bitmapWidth;
        //以高为基准从分辨率大小->控件实际大小的倍数
        float scaleViewH = (float) viewHeight / bitmapHeight;

        //从实际图片大小->控件的大小
        displayMatrix.preScale(scaleViewW, scaleViewH);

        // Only portrait sizes get narrowed. With imageWith 720, imageHigh 1280, bitmapWidth 1440
        // and viewWidth 1080, the extra x factor is 0.5625 × 0.5 = 0.28125. offSetW is then 1080 −
        // 303.75 = 776.25, and the image is shifted 388.125px right to centre it.
        if (imageWith < imageHigh) {
            //从实际图片大小->分辨的大小
            displayMatrix.postScale(resolutionRatio * scaleResolutionW, 1);
            //目前求出来的偏移量是在显示的时候，图片平铺后，在控件中的偏移量
            float offSetW = viewWidth - bitmapWidth * resolutionRatio * scaleResolutionW * scaleViewW;
            displayMatrix.postTranslate(offSetW / 2, 0);
        }
        return displayMatrix;
    }
}
