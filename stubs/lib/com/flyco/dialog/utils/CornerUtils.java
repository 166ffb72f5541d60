// Stand-in for FlycoDialog's com.flyco.dialog.utils.CornerUtils (library not served by any registry).
package com.flyco.dialog.utils;

import android.graphics.drawable.GradientDrawable;

public class CornerUtils {
    /** A solid rectangle of the given color with all four corners rounded by radius pixels. */
    public static GradientDrawable cornerDrawable(int bgColor, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
