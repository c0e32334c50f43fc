package com.ec.zizera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate spinner, styled by the given default style attribute (for example
 * android.R.attr.progressBarStyleLarge).
 */
public class ZCustomProgress extends ProgressBar {

    public ZCustomProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

}
