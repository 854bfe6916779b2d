/*
 * Shows two mutually exclusive radio choices for internet access: Wi-Fi plus mobile data, or Wi-Fi
 * only. onCreate loads the preferences from XML and gets the managers, then setLayout checks the
 * radio that matches the current mobile-data state. A tap sets both radios and switches mobile
 * data on or off through the telephony manager.
 */
package com.mediatek.oobe.basic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.view.View;

import com.mediatek.oobe.R;
import com.mediatek.oobe.utils.OOBEStepPreferenceActivity;
import com.mediatek.oobe.utils.RadioButtonPreference;

public class InternetConnectionActivity extends OOBEStepPreferenceActivity implements View.OnClickListener {

    private RadioButtonPreference mWifiNGprsPref;
    private RadioButtonPreference mWifiOnlyPref;
    private TelephonyManager telephonyManager;
    private ConnectivityManager mConnectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.oobe_preference_internet_connection);

        telephonyManager = new TelephonyManager(this);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Must run after the managers are assigned, because setLayout reads the mobile-data state
        // through mConnectivityManager.
        setLayout();
    }

    protected void setLayout() {
        setTitle(R.string.oobe_title_internet_connection_setting);
        // These keys must match the XML resource; a missing key yields null and the setChecked
        // calls below would throw.
        mWifiNGprsPref = (RadioButtonPreference) findPreference("wifi_and_gprs");
        mWifiOnlyPref = (RadioButtonPreference) findPreference("wifi_only");

        boolean isDataEnable = mConnectivityManager.getMobileDataEnabled();
        // Both states come from one boolean, so exactly one radio is on; for example, data enabled
        // checks wifi_and_gprs and unchecks wifi_only.
        mWifiNGprsPref.setChecked(isDataEnable);
        mWifiOnlyPref.setChecked(!isDataEnable);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Each branch sets both radios itself to keep them exclusive; clicks on any other
        // preference change nothing, but the true return still consumes them.
        if (preference == mWifiNGprsPref) {
            mWifiNGprsPref.setChecked(true);
            mWifiOnlyPref.setChecked(false);
            telephonyManager.setDataEnabled(true);
        } else if (preference == mWifiOnlyPref) {
            mWifiNGprsPref.setChecked(false);
            mWifiOnlyPref.setChecked(true);
            telephonyManager.setDataEnabled(false);
        }
        return true;
    }
}
