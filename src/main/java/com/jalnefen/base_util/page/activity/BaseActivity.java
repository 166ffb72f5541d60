package com.jalnefen.base_util.page.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnefen.base_util.utils.ActivityManager;
import com.jalnefen.base_util.utils.net.retrofit.BaseResponse;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * onCreate runs setContentView(getContentViewId()), then findViews, beforeInitView, initView and
 * initData in that order. The title bar views (backIv, titleTv, rightTv) are set by findViews and
 * are null on screens without a title bar.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected ImageView backIv;
    protected TextView titleTv;
    protected TextView rightTv;
    /**
     * true: dark status bar icons (for light backgrounds). Set before super.initView() to change.
     */
    protected boolean isStatusBarDark = true;

    protected abstract int getContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        EventBus.getDefault().register(this);
        findViews();
        beforeInitView();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void findViews() {
    }

    protected void beforeInitView() {
    }

    protected void initView() {
        if (backIv != null) {
            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (rightTv != null) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightBtnClick();
                }
            });
        }
        View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (isStatusBarDark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    protected void initData() {
    }

    protected void onRightBtnClick() {
    }

    protected void setTitleContent(String title) {
        titleTv.setText(title);
    }

    /**
     * 标题栏右侧按钮：文字及其左侧图标（drawableRes 为 0 时无图标）
     */
    protected void setRightContent(String text, int drawableRes) {
        rightTv.setText(text);
        rightTv.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        rightTv.setVisibility(View.VISIBLE);
    }

    protected void setRightBtnMargin(int leftMargin, int rightMargin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rightTv.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        rightTv.setLayoutParams(layoutParams);
    }

    public Activity getActivityForNotNull() {
        return this;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Every registered screen gets TAG_ERROR_CODE; only the top one turns an expired token into
     * TAG_TOKEN_EXPIRATION, so that event is posted once per error.
     */
    @Subscriber(tag = "TAG_ERROR_CODE")
    private void onErrorCode(int code) {
        if (code == BaseResponse.ResponseCode.TOKEN_EXPIRATION.getCode() && ActivityManager.topActivity() == this) {
            EventBus.getDefault().post("", "TAG_TOKEN_EXPIRATION");
        }
    }
}
