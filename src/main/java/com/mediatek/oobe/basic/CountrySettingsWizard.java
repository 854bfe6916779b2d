/*
 * Shows a single-choice list of country names, saves the chosen country's code, and broadcasts
 * whether a real country is chosen. onCreate loads the names twice. mCountryList_old keeps the
 * resource order and mCountryList keeps a display order. mCountryCodeList stays parallel to the
 * resource order, so every lookup converts between the two orders by matching names. init wires up
 * the list, restores the saved selection, broadcasts its state and registers a receiver that
 * repeats that state on request; onDestroy unregisters it.
 */
package com.mediatek.oobe.basic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mediatek.oobe.R;
import com.tecno.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CountrySettingsWizard extends Activity {
    /**
     * Names in display order: the first and last resource entries stay fixed and the entries
     * between them are sorted.
     */
    private String[] mCountryList = null;
    private String[] mCountryCodeList = null;
    private boolean mFirstRun = false;
    /**
     * Names in resource order; index i here matches index i of mCountryCodeList.
     */
    private String[] mCountryList_old =  null;
    private BroadcastReceiver mReceiver;
    private ListView mListView;
    /**
     * Holds a display position after setSelectPosition but a resource index after a click; index 0
     * is the same fixed first entry in both orders.
     */
    private int mSelectedCountry = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("CountrySettingsWizard", "onCreate()");
        setContentView(R.layout.country_layout);
        mCountryList = getResources().getStringArray(R.array.country_name_array_hios);
        mCountryList_old = getResources().getStringArray(R.array.country_name_array_hios);
        // Must come after the line above, because getCountryList reads mCountryList_old for the
        // fixed ends and fills the current mCountryList array, whose length matches.
        mCountryList= getCountryList();
        mCountryCodeList = getResources().getStringArray(R.array.country_code_array_hios);

        ImageView img=(ImageView)findViewById(R.id.title_image);
        img.setImageResource(R.drawable.country);

        mListView = (ListView)findViewById(R.id.list);
        // True while the oobe_has_run system setting is 0 or absent; onKeyDown then ignores the
        // back key.
        mFirstRun = Settings.System.getInt(getContentResolver(),"oobe_has_run", 0) == 0;
        TextView title = (TextView) findViewById(R.id.settings_title);
        title.setText(R.string.oobe_title_country_setting);
        init();
    }

    public void init() {
        Log.d("CountrySettingsWizard", "onResume()");

        mListView.setAdapter(new ArrayAdapter<String>(this,
                          R.layout.oobe_simple_list_item_checked,
                mCountryList));
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Converts the saved country code to a display position before that row is checked; with
        // no saved or matching code on this first call, the row stays at 0.
        setSelectPosition();
        Log.d("CountrySettingsWizard", "onResume() mSelectedCountry = " + mSelectedCountry);
        mListView.setItemChecked(mSelectedCountry, true);

        // Announces the restored state at once: any row after the fixed first entry counts as a
        // chosen country.
        if (mSelectedCountry>0) {
            Intent intent = new Intent();
            intent.setAction("com.ws.country");
            intent.putExtra("name", "true");
            sendBroadcast(intent);
        }else{
            Intent noCountryIntent = new Intent();
            noCountryIntent.setAction("com.ws2.no_country");
            noCountryIntent.putExtra("name", "true");
            sendBroadcast(noCountryIntent);
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                String defaultInputMethod="";
                String enabledInputMethods = "";
                // Position 0 is the fixed first entry, so it sends the no-country action and
                // stores 0 in the global OOBE_SELECT_COUNTRY flag; any other row stores 1.
                if (position >0 ) {
                    intent.setAction("com.ws.country");
                    Settings.Global.putInt(getContentResolver(),
                        "OOBE_SELECT_COUNTRY", 1);
                } else {
                    intent.setAction("com.ws2.no_country");
                    Settings.Global.putInt(getContentResolver(),
                        "OOBE_SELECT_COUNTRY", 0);
                }
                intent.putExtra("name", "true");
                sendBroadcast(intent);
                // map the sorted list position back to the original array index
                for (int i=0; i<mCountryList.length; i++) {

                    // There is no break, so if names repeat, the last matching resource index
                    // wins. Example: resources [A, D, B, C, Z] display as [A, B, C, D, Z];
                    // clicking position 1 (B) gives index 2, and the code at index 2 is saved.
                    if (mCountryList_old[i].equals(mCountryList[position])) {
                        mSelectedCountry = i;
                    }

                }
                Log.d("CountrySettingsWizard", "setOnItemClickListener mSelectedCountry = " + mSelectedCountry);

                // The code array is indexed in resource order, so the mapping loop above must run
                // first.
                setCountryCode(mCountryCodeList[mSelectedCountry]);
            // Resource index 12 makes the first keyboard pair the enabled and default input
            // methods; every other index, including 0, uses the second pair. Both pairs also keep
            // the stock Latin keyboard enabled.
            if (mSelectedCountry==12){
            defaultInputMethod = "com.fynsystems.fyngeez/.SoftKeyboard";
            enabledInputMethods = "com.fynsystems.fyngeez/.SoftKeyboard:com.android.inputmethod.latin/.LatinIME";
            Settings.Secure.putString(getContentResolver(),Settings.Secure.ENABLED_INPUT_METHODS, enabledInputMethods);
                Settings.Secure.putString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, defaultInputMethod);
            } else {
                defaultInputMethod = "com.emoji.keyboard.touchpal/com.cootek.smartinput5.TouchPalIME";
                enabledInputMethods = "com.emoji.keyboard.touchpal/com.cootek.smartinput5.TouchPalIME:com.android.inputmethod.latin/.LatinIME";
                Settings.Secure.putString(getContentResolver(),Settings.Secure.ENABLED_INPUT_METHODS, enabledInputMethods);
                    Settings.Secure.putString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, defaultInputMethod);
                }
            }
        });
        // Runs once per init whatever country is chosen.
        maybeSetFingerprintAsUnlock();
        initReciver();
    }

    private void initReciver() {
        // Answers the registered action by recomputing the selection from the saved code, then
        // sends the received intent back out under the country or no-country action.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setSelectPosition();
                Log.d("CountrySettingsWizard", "onResume() mSelectedCountry = " + mSelectedCountry);
                if (mSelectedCountry >0){
                        intent.setAction("com.ws.country");
                        intent.putExtra("name", "true");
                        sendBroadcast(intent);
                }else{
                        intent.setAction("com.ws2.no_country");
                        intent.putExtra("name", "true");
                        sendBroadcast(intent);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ws.contry.tecno");
        // Registered once from init, which only onCreate calls, and released in onDestroy.
        registerReceiver(mReceiver, filter);
    }

    /**
     * Writes the code both to the COUNTRY_CODE system setting, which getCountryCode reads back,
     * and to a persist. system property, which keeps its value across reboots.
     */
    private void setCountryCode(String countryCode) {
        Settings.System.putString(getContentResolver(), "COUNTRY_CODE", countryCode);
        Log.d("CountrySettingsWizard", "setCountryCode = " + countryCode);
        SystemProperties.set("persist.sys.oobe_country", countryCode);
    }

    /**
     * Builds the display order. Example: resources [A, D, B, C, Z] become [A, B, C, D, Z], with
     * the middle sorted by natural String order. The array needs at least two entries, or the
     * second remove has no element to take.
     */
    private String[] getCountryList() {
        String[] allCountries = getResources().getStringArray(R.array.country_name_array_hios);
        List<String> strlist = new ArrayList<String>(Arrays.asList(allCountries));
        // sort everything except the first and last entries, which keep their places
        strlist.remove(0);
        strlist.remove(strlist.size() - 1);
        Collections.sort(strlist);
        strlist.add(0, mCountryList_old[0]);
        strlist.add(mCountryList_old[mCountryList_old.length - 1]);

        // The list has as many items as mCountryList, so toArray fills that array and returns it.
        return strlist.toArray(mCountryList);
    }

    /**
     * Works in two steps: it finds the saved code's resource index, then finds that name's
     * position in the display list. If the code is null or unmatched, the first loop leaves
     * mSelectedCountry as it was.
     */
    private void setSelectPosition()
    {
        String countrycode = getCountryCode();
        String countryname;
        Log.d("CountrySettingsWizard", "setSelectPosition() setSelectPosition = " + countrycode);

        for (int i=0; i<mCountryCodeList.length; i++) {
            if (mCountryCodeList[i].equals(countrycode)) {
                mSelectedCountry = i;
                break;
            }
        }
        countryname=mCountryList_old[mSelectedCountry];
        for (int i=0; i<mCountryList.length; i++) {
            if (countryname.equals(mCountryList[i])) {
                mSelectedCountry = i;
                break;
            }
        }

    }

    /**
     * Returns null if the setting was never written; setSelectPosition still works, because it
     * calls equals on the array element, not on this value.
     */
    private String getCountryCode() {
        return Settings.System.getString(getContentResolver(), "COUNTRY_CODE");
    }

    private void finishActivityByResult(int resultCode) {
        Intent intent  = new Intent();
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On first run the back key is consumed; otherwise the activity finishes with result code
        // 21 for its caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFirstRun) {
                return true;
            } else {
               finishActivityByResult(21);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the secure fingerprint_use_as_unlock flag to 1 only when hardware is present and at
     * least one fingerprint is enrolled; it never sets the flag to 0.
     */
    private void maybeSetFingerprintAsUnlock() {
        FingerprintManager fpm = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        if (fpm == null || !fpm.isHardwareDetected()) {
            Log.v("CountrySettingsWizard","No fingerprint hardware detected!!");
            return;
        }
        List<Fingerprint> fpids = fpm.getEnrolledFingerprints();
        int size = fpids != null ? fpids.size() : 0;
        if (size > 0) {
            Settings.Secure.putInt(getContentResolver(), "fingerprint_use_as_unlock",1);
        }
        Log.d("CountrySettingsWizard", "--jsmith--" + "maybeSetFingerprintAsUnlock:" + Settings.Secure.getInt(getContentResolver(), "fingerprint_use_as_unlock",0));
    }
@Override
    protected void onDestroy() {
        // Pairs with registerReceiver in initReciver.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
