package com.mediatek.oobe.utils;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * One choice of a group: a click checks it and never unchecks it; the screen unchecks the others.
 */
public class RadioButtonPreference extends CheckBoxPreference {
    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        setChecked(true);
    }
}
