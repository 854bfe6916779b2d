package com.mediatek.oobe.basic;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The scroller that TecnoActivity puts into its ViewPager, so pages move with its interpolator.
 */
public class MyScorll extends Scroller {
    public MyScorll(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
}
