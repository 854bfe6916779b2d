/*
 * Hosts one step of the setup flow and reports navigation as broadcasts, not activity results. The
 * step index comes from the launching intent. Next sends code 20, while the Back button or Back
 * key sends 21. Losing every active SIM while on step 2 or 3 also sends 20. The SIM receiver is
 * registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.mediatek.oobe.basic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.mediatek.oobe.R;

import java.util.List;

public class SetupWizardForOobe extends Activity {

    private boolean mFirstRunMode;

    private boolean mNeedAnim = false;

    /**
     * Read from the launching intent's oobe_step_index extra, or 0 if it is absent; the SIM
     * receiver uses it to decide whether to react.
     */
    private int currentStep = 0;

    BroadcastReceiver mSimStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent msgIntent) {
            String action = msgIntent.getAction();
            if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                SubscriptionManager sm = SubscriptionManager.from(SetupWizardForOobe.this);
                List<SubscriptionInfo> simList = sm.getActiveSubscriptionInfoList();
                // No active SIM left: skip past the SIM-dependent steps
                if (simList == null || simList.size() <= 0) {
                    // Only steps 2 and 3 react; a SIM loss at any other step is ignored.
                    if (currentStep == 2 || currentStep == 3) {
                        finishActivityByResult(20);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setupwizard_for_oobe_layout);
        findViewById(R.id.left_btn).setOnClickListener(mBackListener);
        findViewById(R.id.right_btn).setOnClickListener(mNextListener);
        currentStep = getIntent().getIntExtra("oobe_step_index", 0);

        // The setting defaults to 0 when unset, so a missing setting also means first run; any
        // nonzero value counts as already run.
        if (Settings.System.getInt(getContentResolver(), "oobe_has_run", 0) == 0) {
            mFirstRunMode = true;
        } else {
            mFirstRunMode = false;
        }
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
        registerReceiver(mSimStateListener, intentFilter);
    }

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishActivityByResult(21);
        }
    };

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishActivityByResult(20);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFirstRunMode) {
            }
            finishActivityByResult(21);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * This does not finish the activity; it only broadcasts the code under action oobe_receive_msg
     * with extra oobe_step, for any receiver listening for that action.
     */
    private void finishActivityByResult(int resultCode) {
        Intent intent = new Intent();
        intent.setAction("oobe_receive_msg");
        intent.putExtra("oobe_step", resultCode);

        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(mSimStateListener);
        super.onDestroy();
    }
}
