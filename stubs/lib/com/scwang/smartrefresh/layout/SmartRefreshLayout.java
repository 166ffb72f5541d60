// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.SmartRefreshLayout (library not served by any registry).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Wraps one content view (e.g. a RecyclerView). Dragging down while the content is at its top
 * starts a refresh, dragging up while it is at its end loads more (or call autoRefresh /
 * autoLoadMore); the listener does the work and ends it with finishRefresh / finishLoadMore.
 * The header shows while refreshing, the footer while loading. With no more data (as the
 * finish calls say), loading more does not start.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private ClassicsHeader mHeader;
    private ClassicsFooter mFooter;
    private OnRefreshLoadMoreListener mListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;
    private float mDownY;
    private boolean mPulled;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout setRefreshHeader(ClassicsHeader header) {
        removeView(mHeader);
        mHeader = header;
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        updateViews();
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(ClassicsFooter footer) {
        removeView(mFooter);
        mFooter = footer;
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        updateViews();
        return this;
    }

    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mRefreshing || mLoading) {
            return false;
        }
        mRefreshing = true;
        updateViews();
        if (mListener != null) {
            // The listener is called at once, inside autoRefresh, in this stub; the library first
            // animates the header open and calls it afterwards.
            mListener.onRefresh(this);
        }
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (mRefreshing || mLoading || mNoMoreData) {
            return false;
        }
        mLoading = true;
        updateViews();
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed, boolean success, final Boolean noMoreData) {
        runAfter(delayed, new Runnable() {
            @Override
            public void run() {
                mRefreshing = false;
                if (noMoreData != null) {
                    mNoMoreData = noMoreData;
                }
                updateViews();
            }
        });
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed, boolean success, final boolean noMoreData) {
        runAfter(delayed, new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                mNoMoreData = noMoreData;
                updateViews();
            }
        });
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }

    private void runAfter(int delayed, Runnable action) {
        if (delayed > 0) {
            postDelayed(action, delayed);
        } else {
            action.run();
        }
    }

    private void updateViews() {
        if (mHeader != null) {
            // Only visibility is toggled here, so nothing follows the finger while dragging,
            // unlike the library, whose header and footer slide in with the pull.
            mHeader.setVisibility(mRefreshing ? VISIBLE : GONE);
        }
        if (mFooter != null) {
            mFooter.setVisibility(mLoading ? VISIBLE : GONE);
        }
    }

    /** The first child that is neither the header nor the footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulled = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulled) {
            float dy = ev.getY() - mDownY;
            // A refresh or load starts here as soon as the finger has moved 64 dp, before release;
            // the library starts it when the drag is released past the header or footer height.
            float distance = 64 * getResources().getDisplayMetrics().density;
            View content = content();
            if (dy > distance && (content == null || !content.canScrollVertically(-1))) {
                mPulled = true;
                autoRefresh();
            } else if (-dy > distance && (content == null || !content.canScrollVertically(1))) {
                mPulled = true;
                autoLoadMore();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
