// Stand-in for yqritc RecyclerView-FlexibleDivider's FlexibleDividerDecoration (library not served by any registry).
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a solid line of one color and thickness after every item, except after the last one
 * unless showLastDivider was asked for. The subclasses decide whether the line runs below the
 * item (horizontal dividers) or to its right (vertical dividers).
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {
    protected final Paint mPaint = new Paint();
    protected final int mSize;
    protected final int mStartMargin;
    protected final int mEndMargin;
    private final boolean mShowLastDivider;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        mPaint.setColor(builder.mColor);
        mPaint.setStyle(Paint.Style.FILL);
        mSize = builder.mSize;
        mStartMargin = builder.mStartMargin;
        mEndMargin = builder.mEndMargin;
        mShowLastDivider = builder.mShowLastDivider;
    }

    /** Where the divider after child goes, with the margins already taken off. */
    protected abstract Rect dividerBounds(RecyclerView parent, View child);

    /** Room for the divider: the bottom (horizontal) or right (vertical) side of outRect. */
    protected abstract void setOffset(Rect outRect);

    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return mShowLastDivider || position < count - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        if (hasDivider(parent, view)) {
            setOffset(outRect);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent, child)) {
                c.drawRect(dividerBounds(parent, child), mPaint);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        private int mColor;
        private int mSize = 1;
        private int mStartMargin;
        private int mEndMargin;
        private boolean mShowLastDivider;

        public Builder(Context context) {
        }

        public T color(int color) {
            mColor = color;
            return (T) this;
        }

        public T size(int size) {
            mSize = size;
            return (T) this;
        }

        /** Margins at the start and the end of the line (left/right, or top/bottom). */
        public T margin(int startMargin, int endMargin) {
            mStartMargin = startMargin;
            mEndMargin = endMargin;
            return (T) this;
        }

        public T showLastDivider() {
            mShowLastDivider = true;
            return (T) this;
        }
    }
}
