package com.mediatek.oobe.utils;

import android.preference.PreferenceActivity;
import android.view.View;

/**
 * A wizard step built from preferences. Its choices are answered through onPreferenceTreeClick,
 * so a click on any other view of the step changes nothing.
 */
public class OOBEStepPreferenceActivity extends PreferenceActivity {
    public void onClick(View v) {
    }
}
