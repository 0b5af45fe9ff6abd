// Stands in for baoyz PullRefreshLayout's com.baoyz.widget.PullRefreshLayout: AndroidX
// SwipeRefreshLayout under that name (callers use its setOnRefreshListener and refreshing state).
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
