/*
 * Passes each change of this scroll view's position to the one listener set on it. The offsets
 * arrive in the order the platform gives them: new left, new top, old left, old top.
 */
package com.mediatek.oobe.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each change of its scroll position to its listener.
 */
public class MyScrollView extends ScrollView {
    public interface OnScrollLisener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private OnScrollLisener mOnScrollListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollLisener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, the scroll is handled by the base class alone. Setting null later
        // stops the reports.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t, oldl, oldt);
        }
    }
}
