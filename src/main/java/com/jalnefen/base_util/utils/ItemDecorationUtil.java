/*
 * Builds RecyclerView divider decorations: horizontal and vertical ones through the
 * flexible-divider library's builders, and grid ones through GridItemDecoration.Builder. Each
 * group of overloads fills in defaults and hands off to one full method, so any change to how a
 * divider is configured belongs in the last method of its group. The shortcut overloads pass zero
 * margins, zero extra margin and false for every show or head flag, and the grid shortcuts also
 * reuse one color and size for both directions. Each call builds and returns a new decoration;
 * nothing is cached or shared between calls.
 */
package com.jalnefen.base_util.utils;

import android.content.Context;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

/**
 * 公用设置分割线方法
 */
public class ItemDecorationUtil {
    //水平线
    public static HorizontalDividerItemDecoration getHorDivider(Context context,
                                                                int color, int size) {
        // A plain full-width line: it delegates with no margins and no forced divider after the
        // last item.
        return getHorDivider(context, color, size, 0, 0, 0, false);
    }

    //水平线，左右边留白
    public static HorizontalDividerItemDecoration getHorDivider(Context context,
                                                                int color, int size, int leftMargin, int rightMargin) {
        return getHorDivider(context, color, size, leftMargin, rightMargin, 0, false);
    }

    //水平线，左右边留白,额外留白，是否显示尾部分割线
    public static HorizontalDividerItemDecoration getHorDivider(Context context,
                                                                int color, int size, int leftMargin, int rightMargin, int extraMargin, boolean showLastDivider) {
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.
                Builder(context);
        // extraMargin is added to both sides, so leftMargin 10, rightMargin 20 and extraMargin 5
        // give margin(15, 25).
        builder.color(color)
                .size(size)
                .margin(leftMargin + extraMargin, rightMargin + extraMargin);
        // This method can only switch the trailing divider on; when the flag is false the
        // builder's own default applies.
        if (showLastDivider) {
            builder.showLastDivider();
        }
        return builder.build();
    }


    //垂直线
    public static VerticalDividerItemDecoration getVerDivider(Context context,
                                                              int color, int size) {
        return getVerDivider(context, color, size, 0, 0, 0, false);
    }

    //垂直线，上下边留白
    public static VerticalDividerItemDecoration getVerDivider(Context context,
                                                              int color, int size, int topMargin, int bottomMargin) {
        return getVerDivider(context, color, size, topMargin, bottomMargin, 0, false);
    }

    //垂直线，上下边留白,额外留白，是否显示尾部分割线
    public static VerticalDividerItemDecoration getVerDivider(Context context,
                                                              int color, int size, int topMargin, int bottomMargin, int extraMargin, boolean showLastDivider) {
        VerticalDividerItemDecoration.Builder builder = new VerticalDividerItemDecoration.
                Builder(context);
        // The arithmetic matches the horizontal version, but here the margins pad the top and
        // bottom: topMargin 4, bottomMargin 4 and extraMargin 2 give margin(6, 6).
        builder.color(color)
                .size(size)
                .margin(topMargin + extraMargin, bottomMargin + extraMargin);
        if (showLastDivider) {
            builder.showLastDivider();
        }
        return builder.build();
    }


    //底线
    public static GridItemDecoration getGridDivider(int color, int size) {
        // One color and one size serve both directions, with no margins.
        return getGridDivider(color, color, size, size, 0, 0, false, false, false);
    }

    //底线，左右边留白
    public static GridItemDecoration getGridDivider(int color, int size, int margin) {
        // The single margin value is passed as both the horizontal and the vertical margin.
        return getGridDivider(color, color, size, size, margin, margin, false, false, false);
    }

    //底线，横竖分别设置颜色和粗细，统一边距
    public static GridItemDecoration getGridDivider(int horColor, int verColor, int horSize,
                                                    int verSize, int margin) {
        return getGridDivider(horColor, verColor, horSize, verSize, margin, margin, false, false, false);
    }

    //底线，横竖分别设置边距
    public static GridItemDecoration getGridDivider(int color, int size, int marginHor,
                                                    int marginVer) {
        // marginHor and marginVer are set separately, while color and size are shared by both
        // directions.
        return getGridDivider(color, color, size, size, marginHor, marginVer, false, false, false);
    }

    //grid设置底部线条
    public static GridItemDecoration getGridDivider(int horColor, int verColor, int horSize,
                                                    int verSize, int marginHor, int marginVer) {

        return getGridDivider(horColor, verColor, horSize, verSize, marginHor, marginVer, false, false, false);
    }

    /**
     * grid设置分割线(这里的分割线是底线)
     *
     * @param horColor       横向分割线/底线的颜色
     * @param verColor       竖向分割线/底线的颜色
     * @param horSize        横向分割线/底线的粗细
     * @param verSize        竖向分割线/底线的粗细
     * @param isExistHead    是否有头部
     * @param showHeadDivide 是否显示头部分割线
     * @param showLastDivide 是否显示尾部分割线
     * @param marginHor      横向分割线/底线的边距
     * @param marginVer      竖向分割线/底线的边距
     */
    public static GridItemDecoration getGridDivider(int horColor, int verColor, int horSize,
                                                    int verSize, int marginHor, int marginVer, boolean isExistHead,
                                                    boolean showHeadDivide, boolean showLastDivide) {
        // All nine settings reach the builder on every call, so a shortcut's defaults are exactly
        // the zeros and falses its caller supplied; isExistHead and showHeadDivider can only be
        // set through this method.
        GridItemDecoration.Builder builder = new GridItemDecoration.Builder();
        builder.horColor(horColor)
                .verColor(verColor)
                .horSize(horSize)
                .verSize(verSize)
                .margin(marginHor, marginVer)
                .isExistHead(isExistHead)
                .showHeadDivider(showHeadDivide)
                .showLastDivider(showLastDivide);
        return builder.build();
    }


}
