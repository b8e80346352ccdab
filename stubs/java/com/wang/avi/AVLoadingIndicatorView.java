// Stand-in for com.wang.avi.AVLoadingIndicatorView (AVLoadingIndicatorView library, not served as used here):
// a spinning loading indicator, shown and hidden with setVisibility. No custom attributes.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        // Lacks the library's show() and hide() methods.
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
