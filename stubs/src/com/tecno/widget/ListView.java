/*
 * Stand-in for the device's own list widget (com.tecno.widget.ListView), which is part of the
 * phone's framework and not to be had here: a plain android.widget.ListView with the constructors
 * that layout inflation needs.
 */
package com.tecno.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {
    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
