// Stand-in for yqritc RecyclerView-FlexibleDivider's VerticalDividerItemDecoration (library not served by any registry).
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Vertical lines right of the items of a horizontal list; margins are top and bottom. */
public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected Rect dividerBounds(RecyclerView parent, View child) {
        int left = child.getRight() + (int) child.getTranslationX();
        return new Rect(left, parent.getPaddingTop() + mStartMargin,
                left + mSize, parent.getHeight() - parent.getPaddingBottom() - mEndMargin);
    }

    @Override
    protected void setOffset(Rect outRect) {
        outRect.right = mSize;
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
