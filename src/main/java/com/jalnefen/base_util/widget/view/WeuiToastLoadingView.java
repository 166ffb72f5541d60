/*
 * Builds its children in code, with no layout file: a vertical stack of a progress bar, an icon
 * TextView and a text TextView, added in that order. The progress bar and the icon share the top
 * spot by visibility. showLoading shows the bar, and showIcon swaps in the glyph, so only one of
 * the two is visible at a time. The constructor ends in the loading state, and the text row
 * changes only through setText.
 */
package com.jalnefen.base_util.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.jalnefen.base_util.utils.DensityUtil;

/**
 * weui 风格的提示框内容：上方是转圈（加载中）或 ✓ / ✕ 图标（成功 / 失败），下方是文字。
 */
public class WeuiToastLoadingView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView iconTv;
    private TextView textTv;

    public WeuiToastLoadingView(Context context) {
        this(context, null);
    }

    public WeuiToastLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(context, 16);
        setPadding(padding, padding, padding, padding);
        setMinimumWidth(DensityUtil.dip2px(context, 120));
        // ARGB #CC000000 is black at about 80% opacity, on a rounded background with a 10 dp
        // radius.
        setBackground(CornerUtils.cornerDrawable(Color.parseColor("#CC000000"), DensityUtil.dip2px(context, 10)));

        progressBar = new ProgressBar(context);
        // The spinner has a fixed 40x40 dp size, so the box does not resize when it is swapped
        // with the icon.
        addView(progressBar, new LayoutParams(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 40)));

        iconTv = new TextView(context);
        iconTv.setTextColor(Color.WHITE);
        // The glyph itself is the icon, so it gets a large 36sp size.
        iconTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        iconTv.setGravity(Gravity.CENTER);
        addView(iconTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textTv = new TextView(context);
        textTv.setTextColor(Color.WHITE);
        textTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textTv.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 8 dp top margin separates the text from whichever top element is showing.
        textParams.topMargin = DensityUtil.dip2px(context, 8);
        addView(textTv, textParams);

        showLoading();
    }

    /**
     * 空文字时隐藏文字行
     */
    public void setText(String text) {
        textTv.setText(text);
        textTv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // The icon uses GONE rather than INVISIBLE, so it takes no space under the spinner.
        iconTv.setVisibility(View.GONE);
    }

    public void showSuccess() {
        showIcon("✓");
    }

    public void showFail() {
        showIcon("✕");
    }

    private void showIcon(String icon) {
        // The spinner is GONE, so the icon moves up into the spinner's spot.
        progressBar.setVisibility(View.GONE);
        iconTv.setText(icon);
        iconTv.setVisibility(View.VISIBLE);
    }
}
