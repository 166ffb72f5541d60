/*
 * Static helpers that start Glide image loads into an ImageView. Each load is bound to an Activity
 * so the request follows that activity's lifecycle, and none starts while the activity is
 * finishing. URL, File and Bitmap loads are center-cropped with placeholder and error drawables;
 * the shorter overloads reuse the placeholder as the error image. The circle variants add a
 * CircleCrop transform. GIF loads go through a request listener that sets the loop count and
 * restarts playback, and getGifPlaytime reads per-frame delays through reflection into Glide
 * internals.
 */
package com.jalnefen.blelock.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GlideUtil {

    // 普通加载URl
    public static void loadUrl(Activity activity, ImageView imageView, String path, int placeholder) {
        // The placeholder doubles as the error image, so a failed load looks the same as one still
        // in progress.
        loadUrl(activity, imageView, path, placeholder, placeholder);
    }

    public static void loadUrl(Activity activity, ImageView imageView, String path, int placeholder, int error) {
        // Every loader has this guard, so no request starts for an activity that is finishing.
        if (activity.isFinishing()) return;

        Glide.with(activity)
                .load(path)
                .centerCrop()
                .placeholder(placeholder)
                .error(error)
                .into(imageView);
    }

    // 加载圆形URl
    public static void loadCircleUrl(Activity activity, ImageView imageView, String path, int placeholder) {
        loadCircleUrl(activity, imageView, path, placeholder, placeholder);
    }

    public static void loadCircleUrl(Activity activity, ImageView imageView, String path, int placeholder, int error) {
        if (activity.isFinishing()) return;

        Glide.with(activity)
                .load(path)
                .centerCrop()
                .placeholder(placeholder)
                .error(error)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
    }

    // 加载图像为圆形。
    public static void loadCircleBitmap(Activity activity, ImageView imageView, Bitmap bitmap, int placeholder) {
        loadCircleBitmap(activity, imageView, bitmap, placeholder, placeholder);
    }

    public static void loadCircleBitmap(Activity activity, ImageView imageView, Bitmap bitmap, int placeholder, int error) {
        if (activity.isFinishing()) return;

        Glide.with(activity)
                .load(bitmap)
                .centerCrop()
                .placeholder(placeholder)
                .error(error)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(imageView);
    }

    // 普通加载File
    public static void loadFile(Activity activity, ImageView imageView, File file, int placeholder) {
        loadFile(activity, imageView, file, placeholder, placeholder);
    }

    public static void loadFile(Activity activity, ImageView imageView, File file, int placeholder, int error) {
        if (activity.isFinishing()) return;

        Glide.with(activity)
                .load(file)
                .centerCrop()
                .placeholder(placeholder)
                .error(error)
                .into(imageView);
    }

    // 加载GIF
    public static void loadGif(Activity activity, ImageView imageView, int id) {
        // -1 is not positive, so the GIF loops forever and no ready callback is registered.
        loadGif(activity, imageView, id, -1);
    }

    public static void loadGif(Activity activity, ImageView imageView, int id, final int loopCount) {
        loadGif(activity, imageView, id, loopCount, null);
    }

    public static void loadGif(Activity activity, ImageView imageView, int id, final int loopCount, final OnResourceReadyListener resourceReadyListener) {
        if (activity.isFinishing()) return;

        Glide.with(activity).load(id).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) resource;
                    // A GIF that is already running is left alone, and the ready callback is not
                    // called for it.
                    if (gifDrawable.isRunning()) {
                        return false;
                    }
                    // -1 loops forever
                    gifDrawable.setLoopCount(loopCount > 0 ? loopCount : -1);
                    // Restarting from the first frame makes the new loop count start from the
                    // beginning.
                    gifDrawable.startFromFirstFrame();
                }
                if (resourceReadyListener != null) {
                    resourceReadyListener.onResourceReady(resource);
                }
                // Returning false lets Glide still place the drawable into the ImageView.
                return false;
            }
        }).into(imageView);

    }

    // 获取Gif播放时间
    public static int getGifPlaytime(GifDrawable gifDrawable) {
        // Sums the delay of every frame. It follows GifDrawable.state, GifState.frameLoader and
        // GifFrameLoader.gifDecoder by reflection, then calls GifDecoder.getDelay for each frame
        // index. Any exception, such as a renamed internal field, is caught. The sum reached so
        // far is then returned, or 0 if the failure comes before the loop.
        int duration = 0;
        try {
            Field stateField = GifDrawable.class.getDeclaredField("state");
            stateField.setAccessible(true);
            Field frameLoaderField = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState").getDeclaredField("frameLoader");
            frameLoaderField.setAccessible(true);
            Field decoderField = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader").getDeclaredField("gifDecoder");
            decoderField.setAccessible(true);
            Class<?> decoderClass = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");
            Object decoder = decoderField.get(frameLoaderField.get(stateField.get(gifDrawable)));
            Method delayMethod = decoderClass.getDeclaredMethod("getDelay", int.class);
            delayMethod.setAccessible(true);
            int frameCount = gifDrawable.getFrameCount();
            for (int i = 0; i < frameCount; i++) {
                // Three frames with delays of 100, 100 and 200 give 400.
                duration += (Integer) delayMethod.invoke(decoder, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Called from the GIF listener with the loaded drawable, after the loop setup and only when
     * the GIF was not already running.
     */
    public interface OnResourceReadyListener {
        void onResourceReady(Drawable resource);
    }
}
