// Stand-in for yqritc RecyclerView-FlexibleDivider's HorizontalDividerItemDecoration (library not served by any registry).
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Horizontal lines below the items of a vertical list; margins are left and right. */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    protected HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    protected Rect dividerBounds(RecyclerView parent, View child) {
        int top = child.getBottom() + (int) child.getTranslationY();
        return new Rect(parent.getPaddingLeft() + mStartMargin, top,
                parent.getWidth() - parent.getPaddingRight() - mEndMargin, top + mSize);
    }

    @Override
    protected void setOffset(Rect outRect) {
        outRect.bottom = mSize;
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
