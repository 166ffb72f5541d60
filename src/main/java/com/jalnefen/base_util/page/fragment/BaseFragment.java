package com.jalnefen.base_util.page.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.simple.eventbus.EventBus;

/**
 * onCreateView inflates getContentViewId(), then runs beforeInitView and initView on that view.
 * The fragment receives EventBus events while its view exists.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Kept from onAttach and never cleared, so timers and late callbacks still get an activity.
     */
    private Activity mActivity;

    protected abstract int getContentViewId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewId(), container, false);
        beforeInitView(view);
        initView(view);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    protected void beforeInitView(View view) {
    }

    protected void initView(View view) {
    }

    public Activity getActivityForNotNull() {
        return mActivity;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivityForNotNull(), cls));
    }
}
