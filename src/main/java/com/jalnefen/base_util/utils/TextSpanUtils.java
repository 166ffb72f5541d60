/*
 * Styles parts of a TextView's text. The two setTextColor methods read the view's current text,
 * color the first occurrence of each key, and set the result back; putClickableSpan instead sets
 * the text passed in and attaches caller-supplied styles. Only the first match of each key is
 * styled, and keys not found are skipped.
 */
package com.jalnefen.base_util.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 适用于在一个textview中对一行数据的某几个字进行着色或设置点击事件
 */
public class TextSpanUtils {
    /**
     * 对一个String类型的数据，把第一次出现的keyString设置成指定颜色
     */
    public static void setTextColor(TextView mTextView, int mColor, String keyString) {
        // A null view or empty text leaves the view unchanged.
        if (mTextView == null) {
            return;
        }
        String alltext = mTextView.getText().toString();
        if (TextUtils.isEmpty(alltext)) {
            return;
        }
        // indexOf finds only the first occurrence; an empty keyString matches at index 0 and gives
        // a zero-length span.
        int start_index = alltext.indexOf(keyString);
        if (start_index >= 0 && (start_index + keyString.length()) <= alltext.length()) {
            SpannableString spanString = new SpannableString(alltext);
            //绘制对应的字体颜色
            ForegroundColorSpan span = new ForegroundColorSpan(mColor);
            // With INCLUSIVE_INCLUSIVE, text later inserted right at either edge of the span takes
            // on the color too.
            spanString.setSpan(span, start_index, start_index + keyString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mTextView.setText(spanString);
        }
    }


    /**
     * 对一个String类型的数据，凡是在keyStrings中的字段，设置成对应下标的颜色,长度必须对等
     * 问题:当substrings中有多个相同的字符串时,只有第一个会被修改
     */
    public static void setTextColor(TextView mTextView, int[] mColors, String[] keyStrings) {
        if (mTextView == null) {
            return;
        }
        String alltext = mTextView.getText().toString();
        if (TextUtils.isEmpty(alltext)) {
            return;
        }
        // When the arrays differ in length, nothing is colored at all.
        if (mColors.length != keyStrings.length) {
            return;
        }

        // All spans go onto one SpannableString, which is set on the view once. For the text "red
        // and blue", with keys {"red","blue"}, the spans cover [0,3) and [8,12) in their matching
        // colors.
        SpannableString spanString = new SpannableString(alltext);
        for (int i = 0; i < keyStrings.length; i++) {
            int start_index = alltext.indexOf(keyStrings[i]);
            if (start_index >= 0 && (start_index + keyStrings[i].length()) <= alltext.length()) {
                //绘制对应的字体颜色
                ForegroundColorSpan span = new ForegroundColorSpan(mColors[i]);
                spanString.setSpan(span, start_index, start_index + keyStrings[i].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // A key not found is skipped; the keys after it are still colored.
                continue;
            }
        }
        mTextView.setText(spanString);
    }

    //设置可点击的字体
    public static void putClickableSpan(TextView ttv, String allText, HashMap<String, CharacterStyle> hashMap) {
        // The view's previous text is discarded and replaced by allText.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(allText);
        // HashMap order is unspecified, so when keys overlap, the order in which their spans are
        // applied can vary.
        for (Map.Entry<String, CharacterStyle> entry : hashMap.entrySet()) {
            int keyIndex = allText.indexOf(entry.getKey());
            if (keyIndex < 0) {
                continue;
            }
            spannableStringBuilder.setSpan(entry.getValue(), keyIndex, keyIndex + entry.getKey().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is needed for any ClickableSpan among the styles to receive taps.
        ttv.setMovementMethod(LinkMovementMethod.getInstance());
        ttv.setText(spannableStringBuilder);
    }


}
