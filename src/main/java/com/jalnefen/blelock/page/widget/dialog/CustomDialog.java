/*
 * Single-button dialog whose title, content, button label and click handler are stored by setters
 * and applied to the views only in onCreate. Callers must configure it before it is first shown,
 * because later setter calls do not update the views. Content is plain text unless clickable spans
 * were supplied. When the dialog is built from an Activity, its window is sized to 80% of the
 * screen width.
 */
package com.jalnefen.blelock.page.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.style.CharacterStyle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalnefen.base_util.utils.TextSpanUtils;
import com.jalnefen.blelock.R;

import java.util.HashMap;

public class CustomDialog extends Dialog {
    /**
     * Null when the dialog was created from a context that is not an Activity. Then the width step
     * in onCreate is skipped and the window keeps its default width.
     */
    private Activity activity;

    private TextView titleTv;
    private TextView contentTv;
    private TextView btnTv;

    private String title;
    private String content;
    private String btn;
    private View.OnClickListener btnClickListener;
    private HashMap<String, CharacterStyle> clickableSpans = new HashMap<>();

    public CustomDialog(Context activity) {
        super(activity, R.style.dialog);
        if (activity instanceof Activity) {
            this.activity = (Activity) activity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_custom);

        titleTv = findViewById(R.id.tv_title);
        contentTv = findViewById(R.id.tv_content);
        btnTv = findViewById(R.id.tv_btn);

        titleTv.setText(title);
        btnTv.setText(btn);
        btnTv.setOnClickListener(btnClickListener);

        // An empty map, the default, means plain text; otherwise the content and the span map are
        // passed to TextSpanUtils.
        if (clickableSpans.isEmpty()) {
            contentTv.setText(content);
        } else {
            TextSpanUtils.putClickableSpan(contentTv, content, clickableSpans);
        }

        if (null != activity) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // A 1080-pixel-wide display gives 864 pixels; the cast drops any fraction.
            lp.width = (int) (dm.widthPixels * 0.8);
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Overloads Dialog's own setTitle for String arguments and only stores the text for the
     * layout's title view.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setClickableSpans(HashMap<String, CharacterStyle> clickableSpans) {
        this.clickableSpans = clickableSpans;
    }

    /**
     * The label and its handler are set together. Nothing in this class dismisses the dialog when
     * the button is tapped.
     */
    public void setBtnClickListener(String btn, View.OnClickListener clickListener) {
        this.btn = btn;
        this.btnClickListener = clickListener;
    }
}
