// Stand-in for BaseRecyclerAdapter of com.github.library (library not served by any registry).
package com.github.library;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows the caller's list (kept by reference, so the caller changes it and then calls
 * notifyDataSetChanged) with one row layout; subclasses fill each row in convert. With the load
 * animation on, each row fades in when bound.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected final Context mContext;
    protected final List<T> mData;
    protected final int mLayoutResId;
    private boolean mOpenAnimation;

    public BaseRecyclerAdapter(Context context, List<T> data, int layoutResId) {
        mContext = context;
        mData = data;
        mLayoutResId = layoutResId;
    }

    protected abstract void convert(BaseViewHolder holder, T item);

    public void openLoadAnimation(boolean open) {
        mOpenAnimation = open;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, mData.get(position));
        if (mOpenAnimation) {
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
