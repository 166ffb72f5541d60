/*
 * Only Builder can create an instance, because the constructor is private. The decoration keeps
 * the Builder itself, so its settings are read again on every layout and draw. getItemOffsets
 * reserves verSize on the right and horSize below each item that has a divider, and onDraw paints
 * into that same space. Both call hasDivider, so gaps and lines always agree. A layout manager
 * that is not a GridLayoutManager is treated as a single column.
 */
package com.jalnefen.base_util.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid lines: a horizontal line under each item and a vertical line at its right. The
 * horizontal line is inset by marginHor at both ends, the vertical one by marginVer. With a head
 * (position 0) its line shows only if showHeadDivider; the last row's lines only if
 * showLastDivider.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A reference rather than a copy, so setter calls on the Builder after build() still change
     * this decoration.
     */
    private final Builder builder;
    /**
     * One Paint is reused for every rectangle, and its colour is switched before each draw.
     */
    private final Paint paint = new Paint();

    private GridItemDecoration(Builder builder) {
        this.builder = builder;
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    private boolean hasDivider(RecyclerView parent, int position) {
        // With no adapter the count is 0.
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Views being removed report NO_POSITION (-1) and get no divider.
        if (position < 0) {
            return false;
        }
        if (builder.isExistHead && position == 0) {
            return builder.showHeadDivider;
        }
        if (!builder.showLastDivider) {
            int head = builder.isExistHead ? 1 : 0;
            int spanCount = getSpanCount(parent);
            int count = itemCount - head;
            // Example with a head, 10 items and 3 spans: count 9, and 9 % 3 = 0, so lastRowCount
            // is 3. Positions below 7 get dividers and positions 7 to 9 do not. Without a head, 10
            // % 3 = 1, so only position 9 goes without.
            int lastRowCount = count % spanCount == 0 ? spanCount : count % spanCount;
            return position < itemCount - lastRowCount;
        }
        return true;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (hasDivider(parent, parent.getChildAdapterPosition(view))) {
            // Offsets only on the right and bottom, matching where onDraw paints. Items without a
            // divider get zero offsets, so they leave no gap.
            outRect.set(0, 0, builder.verSize, builder.horSize);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            paint.setColor(builder.horColor);
            // The horizontal line runs verSize past the child's right edge so it meets the
            // vertical line at the corner, then both ends are inset by marginHor. Example: child
            // from 0 to 100, verSize 2 and marginHor 10 give x from 10 to 92.
            c.drawRect(child.getLeft() + builder.marginHor, child.getBottom(),
                    child.getRight() + builder.verSize - builder.marginHor, child.getBottom() + builder.horSize, paint);
            paint.setColor(builder.verColor);
            // The vertical line fills the verSize gap to the child's right, shortened by marginVer
            // at the top and the bottom.
            c.drawRect(child.getRight(), child.getTop() + builder.marginVer,
                    child.getRight() + builder.verSize, child.getBottom() - builder.marginVer, paint);
        }
    }

    /**
     * Fields left unset stay 0: a size of 0 leaves no gap and draws nothing, and a colour of 0 is
     * fully transparent.
     */
    public static class Builder {
        private int horColor;
        private int verColor;
        private int horSize;
        private int verSize;
        private int marginHor;
        private int marginVer;
        private boolean isExistHead;
        private boolean showHeadDivider;
        private boolean showLastDivider;

        public Builder horColor(int horColor) {
            this.horColor = horColor;
            return this;
        }

        public Builder verColor(int verColor) {
            this.verColor = verColor;
            return this;
        }

        public Builder horSize(int horSize) {
            this.horSize = horSize;
            return this;
        }

        public Builder verSize(int verSize) {
            this.verSize = verSize;
            return this;
        }

        public Builder margin(int marginHor, int marginVer) {
            this.marginHor = marginHor;
            this.marginVer = marginVer;
            return this;
        }

        public Builder isExistHead(boolean isExistHead) {
            this.isExistHead = isExistHead;
            return this;
        }

        public Builder showHeadDivider(boolean showHeadDivider) {
            this.showHeadDivider = showHeadDivider;
            return this;
        }

        public Builder showLastDivider(boolean showLastDivider) {
            this.showLastDivider = showLastDivider;
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(this);
        }
    }
}
