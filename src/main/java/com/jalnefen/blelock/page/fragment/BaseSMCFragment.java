/*
 * Binds each subclass's annotated views and click handlers to its inflated view in beforeInitView.
 */
package com.jalnefen.blelock.page.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.jalnefen.base_util.page.fragment.BaseFragment;

public abstract class BaseSMCFragment extends BaseFragment {

    @Override
    protected void beforeInitView(View view) {
        ButterKnife.bind(this, view);
    }

}
