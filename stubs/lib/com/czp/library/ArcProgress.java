// Stand-in for the ArcProgress view of com.czp.library (library not served by any registry).
package com.czp.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A progress bar; progress and max are ProgressBar's own (the arc look is not reproduced). */
public class ArcProgress extends ProgressBar {
    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
