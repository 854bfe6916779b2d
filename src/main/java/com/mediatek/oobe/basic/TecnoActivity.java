/*
 * Runs a first-boot setup wizard as one screen that hosts several setup activities inside a
 * ViewPager. onCreate registers broadcast receivers that let the embedded pages enable or disable
 * the floating Next button. It also samples SIM and network state, then posts a Handler message
 * whose handling runs initStep once to build the pages. Each page is the decor view of an activity
 * started through a LocalActivityManager, so the lifecycle callbacks here forward to that manager.
 * Next, Back and the finish broadcast all go through onActivityResult codes 20, 21 and 22, which
 * move mCurrentStep or call finishOOBE to clean up per country and mark the device provisioned.
 */
package com.mediatek.oobe.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IActivityManager;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.android.internal.app.LocalePicker;
import com.mediatek.oobe.R;
import com.mediatek.oobe.WizardActivity;
import com.mediatek.oobe.qsg.QuickStartGuideMainForTecno;
import com.mediatek.oobe.utils.PDebug;
import com.mediatek.oobe.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TecnoActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "OOBE.TecnoActivity";

    private static int changeColorPosation = 0;

    private int mBootMode = 0;

    private ImageButton mButtonNext;
    private ImageButton mButtonBack;
    /**
     * True while the System setting oobe_has_run is still 0; it gates the provisioning writes in
     * finishOOBE and the status bar re-enabling in onDestroy.
     */
    private boolean mIsFirstRun;
    /**
     * Guard that lets initStep's body run at most once, even if several handler messages arrive.
     */
    private boolean mIsStepInitiated = false;
    private int mSimCount = 0;

    /**
     * After setActivityList and getTotalPage run, this holds the page count (5 with a network, 4
     * without), not the size of mStepActivityies.
     */
    private int mTotalStep = 0;

    private int mSaveTotalStep = 0;

    /**
     * -1 means no page is shown yet; the first nextActivity(true) in initStep moves it to 0, and
     * onPageSelected later keeps it equal to the selected page.
     */
    private int mCurrentStep = -1;

    /**
     * Hosts the embedded step activities; the dispatch calls in the lifecycle methods keep them in
     * step with this activity.
     */
    private LocalActivityManager mActivityManager;
    private RelativeLayout mRelativeLayout;
    private OOBEPagerAdapter mOOBePageAdapter;

    private ViewPager mViewPager;
    private ArrayAdapter<LocalePicker.LocaleInfo> mAdapter;

    private Locale mCurrentLocale;

    private BroadcastReceiver mReceiver;
    private BroadcastReceiver mReceiver2;
    private BroadcastReceiver mReceiver_country;
    private BroadcastReceiver mReceiver_no_country;
    private BroadcastReceiver mFinishReceiver;

    private List<SubscriptionInfo> mSubInfoList;
    private View mBottomView;

    private boolean mSimExist = false;
    /**
     * Sampled once in onCreate; it fixes the page count and which activity each page index maps
     * to, so later connectivity changes do not reshape the pager.
     */
    private boolean mNetWorkExist = false;
    /**
     * Set only when restoring from saved state; together with a SIM it lets visibleMainLayout
     * force the main layout visible.
     */
    private boolean mSaveInstanceExist = false;
    /**
     * Mirrors the last com.ws or com.ws2 broadcast; onPageSelected reads it to decide whether Next
     * is usable on some pages.
     */
    private boolean isChecked = true;
    /**
     * Starts from the Global setting OOBE_SELECT_COUNTRY and then follows the com.ws.country and
     * com.ws2.no_country broadcasts; it gates Next on the first page.
     */
    private boolean isCountry_select = false;
    private RelativeLayout mRelativeLayout_oobe;
    private boolean isEnter = false;
    private boolean isScrollable = false;
    
    /**
     * One slot per page, in page order; a null slot is built on demand by
     * OOBEPagerAdapter.instantiateItem.
     */
    private ArrayList<View> mPagers = new ArrayList<View>(6);
    private int mPageCount = 0;
    private boolean mIsBeginRun = true;
    private List<OobeActivityInfo> mStepActivityies = new ArrayList<OobeActivityInfo>();

    // Current OOBE steps
    private OobeActivityInfo mLanguageSettings = new OobeActivityInfo("com.mediatek.oobe.basic.OOBE_LANGUAGE_SETTING", null);
    private OobeActivityInfo mDateTimeSettings = new OobeActivityInfo("com.mediatek.settings.SETTINGS_SETUP_FOR_OOBE",
            2);
    private OobeActivityInfo mSimInfoSettings = new OobeActivityInfo("com.mediatek.settings.SETTINGS_SETUP_FOR_OOBE",
            3);
    private OobeActivityInfo mDefaultSimSettings = new OobeActivityInfo("com.mediatek.settings.SETTINGS_SETUP_FOR_OOBE",
            4);
    private OobeActivityInfo mContactsSettings = new OobeActivityInfo("com.mediatek.oobe.basic.OOBE_IMPORT_CONTACTS", null);
    private OobeActivityInfo mInternetSettings = new OobeActivityInfo("com.mediatek.oobe.basic.OOBE_INTERNET_CONNECTION", null);

    private OobeActivityInfo mWifiSettings = new OobeActivityInfo("com.mediatek.settings.SETTINGS_SETUP_FOR_OOBE",
            7);

    private OobeActivityInfo mDeclare = new OobeActivityInfo("com.mediatek.oobe.basic.OOBE_DECLARE", null);

    private OobeActivityInfo mCountry = new OobeActivityInfo("com.mediatek.oobe.basic.OOBE_COUNTRY_SETTING", null);

    private OobeActivityInfo mLogin = new OobeActivityInfo("com.mediatek.oobe.baseic.OOBE_LOGIN_SETTING", null);

    private OobeActivityInfo mBattery = new OobeActivityInfo("com.mediatek.oobe.basic.OOBE_BATTERY", null);

    private OobeActivityInfo mCam = new OobeActivityInfo("com.mediatek.oobe.basic.OOBE_CAM", null);

    private HashMap<String, String> inputmethods = new HashMap<String, String>();
    private HashMap<String, Integer> inputmethodsType = new HashMap<String, Integer>();
    
    private MyScorll mScroller;
    private boolean mIsNext = true;
    private final int textTitleSize = 48;
    private float scale = 0.0f;
    private int mPreloadIndex = 0;
   
    /**
     * Ignores msg.what, so messages 2001 and 2002 behave the same: each builds the steps (only the
     * first time, via the guard in initStep) and removes the waiting dialog 3001.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initStep();
            removeDialog(3001);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PDebug.Start("MainActivity.onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Restores the country choice from a previous run, so Next can start enabled on the first
        // page.
        isCountry_select = Settings.Global.getInt(getContentResolver(), "OOBE_SELECT_COUNTRY",
                    0) == 1;
        mBottomView = findViewById(R.id.bottom_bar);
        mButtonNext = (ImageButton) findViewById(R.id.ib_next);
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                click(v);
            }
        });
        // receive the broadcast to set the Next button checked.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "com.ws");
                String name = intent.getExtras().getString("name");
                isChecked = true;
                mButtonNext.setImageResource(R.drawable.floating_button_next);
                mButtonNext.setEnabled(true);
                mButtonNext.setClickable(true);
            }

        };
        IntentFilter intentFilter = new IntentFilter("com.ws");
        this.registerReceiver(mReceiver, intentFilter);

        // receive the broadcast to set the Next button unchecked
        mReceiver2 = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "com.ws2");
                isChecked = false;
                mButtonNext.setImageResource(R.drawable.floating_oobe_unchecked);
                mButtonNext.setEnabled(false);
                mButtonNext.setClickable(false);
            }
        };
        IntentFilter intentFilter2 = new IntentFilter("com.ws2");
        this.registerReceiver(mReceiver2, intentFilter2);

        // receive the broadcast to set the Next button able clickable
        mReceiver_country = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "com.ws.country");
                String name = intent.getExtras().getString("name");
                isCountry_select = true;
                mButtonNext.setImageResource(R.drawable.floating_button_next);
                mButtonNext.setEnabled(true);
                mButtonNext.setClickable(true);
            }
        };
        IntentFilter intentFilter_country = new IntentFilter("com.ws.country");
        this.registerReceiver(mReceiver_country, intentFilter_country);

        // receive the broadcast to unable the button unable to next.
        mReceiver_no_country = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "com.ws2.no_country");
                isCountry_select = false;

                mButtonNext.setImageResource(R.drawable.floating_oobe_unchecked);
                mButtonNext.setEnabled(false);
                mButtonNext.setClickable(false);
            }
        };
        IntentFilter intentFilter_no_country = new IntentFilter("com.ws2.no_country");
        this.registerReceiver(mReceiver_no_country, intentFilter_no_country);

        mButtonBack = (ImageButton) findViewById(R.id.ib_back);
        mButtonBack.setVisibility(View.GONE);

        // painting layout
        mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_main);
        mRelativeLayout_oobe = (RelativeLayout) findViewById(R.id.rl_oobe);

        // The manager is created with singleMode false, so several embedded activities can live at
        // once under their string ids; dispatchCreate hands it the saved state to restore them.
        mActivityManager = new LocalActivityManager(this, false);
        mActivityManager.dispatchCreate(savedInstanceState);
        mSimExist = isSimExist();
        mNetWorkExist = checkNetworkState();
        // A restored instance resumes at its saved step and total; mSaveInstanceExist later lets
        // visibleMainLayout show the main layout.
        if (savedInstanceState != null) {
            mCurrentStep = savedInstanceState.getInt("currentStep");
            mSaveTotalStep = savedInstanceState.getInt("totalSteps");
            setActivityList();
            mSaveInstanceExist = true;
        }

        boolean isShowDialog;

        PDebug.Start("disableQSG");
        // isTablet decides inside disableQSG whether anything is disabled.
        disableQSG(); // Only available in tablet.
        PDebug.EndAndStart("disableQSG", "getOobeMiscPlugin");

        // A missing oobe_has_run setting reads as 0, so a fresh device counts as a first run.
        mIsFirstRun = Settings.System.getInt(getContentResolver(), "oobe_has_run", 0) == 0;
        if (mIsFirstRun) {
            // On phones the device is always marked unprovisioned here; on tablets only for the
            // owner user.
            if (!isTablet() || UserHandle.myUserId() == UserHandle.USER_OWNER) {
                Settings.Global.putInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
            }
            // Disable the status bar, disallow the pull down notification
            // panel.
            enableStatusBar(false);
        }

        // Cleared while the wizard runs; finishOOBE sets it back to 1 on a first run.
        Settings.Global.putInt(getContentResolver(), "OOBE_STOP_MENUKEY", 0);

        isShowDialog = Settings.System.getInt(getContentResolver(), "show_dialog_language", 0) == 1;
        PDebug.End("getOobeMiscPlugin");

        // Each branch posts a message, and the handler treats them all alike, so step building
        // always happens asynchronously after onCreate returns.
        mBootMode = getBootMode();
        if (!mIsFirstRun || mBootMode == 5 || Utils.isWifiOnly(this)) {
            mHandler.sendEmptyMessage(2002);
        } else if (mSimExist || savedInstanceState != null) {
            mHandler.sendEmptyMessageDelayed(2001, 0);

        } else {
            if(isShowDialog) {
                mHandler.sendEmptyMessageDelayed(2001, 0);
            } else {
                mHandler.sendEmptyMessageDelayed(2001, 0);
            }
        }

        // The current locale is stored so onItemClick can skip a locale update when the same
        // locale is picked.
        resources = getResources();
        mCurrentLocale = getLanguage();
        mViewPager = (ViewPager) findViewById(R.id.viewpage);
        // ViewPager raises limits below 1 to 1, so one neighbour on each side is still kept alive.
        mViewPager.setOffscreenPageLimit(0);
        // Passing false makes the pager visible and leaves Next visible.
        setShowLanguage(false);
        Log.d(TAG, "isCountry_select = " + isCountry_select);
        // Next starts enabled only if a country was already chosen; the receivers and
        // onPageSelected change this later.
        if (isCountry_select) {
            mButtonNext.setEnabled(true);
            mButtonNext.setClickable(true);

        } else {
            mButtonNext.setEnabled(false);
            mButtonNext.setClickable(false);
        }

        // Finishing from an embedded page goes through result code 22, the same path as pressing
        // Next on the last step.
        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "com.finish");
                onActivityResult(0, 22, null);
            }
        };

        IntentFilter intentFinishFilter = new IntentFilter("com.finish");
        // The permission argument means only senders holding com.mediatek.oobe.permission.FINISH
        // can trigger this receiver.
        this.registerReceiver(mFinishReceiver, intentFinishFilter, "com.mediatek.oobe.permission.FINISH", null);

        PDebug.End("MainActivity.onCreate");

    }

    /**
     * Whatever the flag, Next ends up VISIBLE; true also paints the main layout with a solid blue
     * background.
     */
    private void setLaunguageVisible(boolean b) {

        if (b) {
            mRelativeLayout.setBackgroundColor(0xff007dc5);
        }

        mButtonNext.setVisibility(View.INVISIBLE);

        mButtonNext.setVisibility(View.VISIBLE);

    }

    /**
     * Reads the system-wide configuration from the activity manager service; returns null if the
     * remote call fails.
     */
    private Locale getLanguage() {
        IActivityManager am = ActivityManagerNative.getDefault();
        Configuration config;
        try {
            config = am.getConfiguration();
            return config.locale;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the step list and the pager once; it is only run from the handler, after onCreate has
     * set up the views and the network flag.
     */
    private void initStep() {
        if (mIsStepInitiated) {
            return;
        }
        mIsStepInitiated = true;
        setActivityList();
        // On a fresh start this moves mCurrentStep from -1 to 0; a restored step is kept as it is.
        if (mCurrentStep == -1) {
            nextActivity(true);
        }
        // With a SIM present, pending 2001 and 5001 messages are dropped so initStep's caller does
        // not repeat; otherwise SIM presence is checked again.
        if (mSimExist) {
            mHandler.removeMessages(5001);
            mHandler.removeMessages(2001);
        } else {
            mSimExist = isSimExist();
        }
        // initPager must run before the adapter is created, because getCount and instantiateItem
        // read mPagers.
        initPager();
        mPageCount = mPagers.size();
        mOOBePageAdapter = new OOBEPagerAdapter();
        mViewPager.setAdapter(mOOBePageAdapter);
        mViewPager.setOnPageChangeListener(new PageChangeLisener());
        visibleMainLayout();
        // replace the ViewPager's private scroller to change the paging animation
        try {
            // The pager's private scroller is replaced through reflection with a MyScorll using an
            // AccelerateInterpolator; if the field is missing or inaccessible the exception is
            // swallowed and the default scroller stays.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            mScroller = new MyScorll(TecnoActivity.this, new AccelerateInterpolator());
            scrollerField.set(mViewPager, mScroller);

        } catch (Exception e) {

        }
        // This is the first setCurrentItem after the adapter exists, so it is the one that
        // actually selects the start page.
        mViewPager.setCurrentItem(mCurrentStep);
    }

    /**
     * Only when restored from saved state with a SIM present: drops any pending 5001 message and
     * makes the main layout visible.
     */
    private void visibleMainLayout() {
        if (mSaveInstanceExist && mSimExist) {
            mHandler.removeMessages(5001);
            if (mRelativeLayout.getVisibility() != View.VISIBLE) {
                mRelativeLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    private void initPager() {
        // before initial pager,clear old pager,avoid to memory overflow
        mPagers.clear();
        // Pages are built eagerly except the last: with a network the total is 5, so indices 0 to
        // 3 get views and index 4 is null; without one the total is 4, so 0 to 2 get views and
        // index 3 is null.
        if (mNetWorkExist) {
            for (int i = 0; i <= (getTotalPage() - 1); i++) {
                if (i <= 3) {
                    mPagers.add(getView(i));
                } else {
                    mPagers.add(null);
                }
            }
        } else {
            for (int i = 0; i <= (getTotalPage() - 1); i++) {
                if (i <= 2) {
                    mPagers.add(getView(i));
                } else {
                    mPagers.add(null);
                }
            }
        }
    }

    /**
     * Also overwrites mTotalStep as a side effect, which is why setActivityList ends with 5 or 4
     * instead of its list size.
     */
    private int getTotalPage() {
        if (mNetWorkExist) {
            mTotalStep = 5;
        } else {
            mTotalStep = 4;
        }
        return mTotalStep;
    }

    /**
     * Dialogs 3001 and 3002 are indeterminate progress dialogs the user cannot cancel; any other
     * id gets no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        /* prepare data */
        String msg;
        ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setIndeterminate(true);

        if (id == 3001) {
            msg = getResources().getString(R.string.oobe_waiting_sim);
            pd.setMessage(msg);
            return pd;
        }
        if (id == 3002) {
            msg = getResources().getString(R.string.Update_system_language_waiting);
            pd.setMessage(msg);
            return pd;
        }

        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityManager.dispatchResume();
        boolean isShowDialog;
        isShowDialog = Settings.System.getInt(getContentResolver(), "show_dialog_language", 0) == 1;
        // onItemClick sets this flag before switching the locale; on the resume that follows, the
        // waiting dialog 3001 is removed and the flag is cleared so the next resume skips this.
        if (isShowDialog) {
            removeDialog(3001);
            Settings.System.putInt(getContentResolver(), "show_dialog_language", 0);
        }
    }

    @Override
    public void onPause() {
        mActivityManager.dispatchPause(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        mActivityManager.dispatchStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // All five receivers registered in onCreate are unregistered here, matching one unregister
        // to each register.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mReceiver2);
        unregisterReceiver(mReceiver_no_country);
        unregisterReceiver(mReceiver_country);
        unregisterReceiver(mFinishReceiver);
        removeDialog(3001);
        removeDialog(3002);
        // Reenable the status bar.
        if (mIsFirstRun) {
            enableStatusBar(true);
        }
        // Embedded activities are destroyed before this activity's own onDestroy completes.
        mActivityManager.dispatchDestroy(false);
        super.onDestroy();
    }

    /**
     * Returns true only when the active subscription list is non-null and non-empty; a null list
     * yields false. The list is also cached in mSubInfoList.
     */
    private boolean isSimExist() {
        PDebug.Start("isSimExist");
        boolean simExist = false;
        SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
        mSubInfoList = subscriptionManager.getActiveSubscriptionInfoList();
        if (mSubInfoList != null) {
            if (mSubInfoList.size() > 0) {
                simExist = true;
            } else {
                simExist = false;
            }
            Log.i(TAG, " mSubInfoList.size() = " + mSubInfoList.size());
        }
        PDebug.End("isSimExist");
        return simExist;
    }

    /**
     * We define the OOBE steps in sequence.
     */
    protected void setActivityList() {
        // The list is cleared first so calling this again, as onCreate does on restore and
        // initStep does later, does not duplicate entries.
        mStepActivityies.clear();

        mStepActivityies.add(mLanguageSettings);
        mStepActivityies.add(mSimInfoSettings);
        mStepActivityies.add(mDefaultSimSettings);
        mStepActivityies.add(mContactsSettings);
        if (!Utils.isWifiOnly(this)) {
        }
        mStepActivityies.add(mWifiSettings);
        mStepActivityies.add(mDateTimeSettings);
        mStepActivityies.add(mDeclare);

        mTotalStep = mStepActivityies.size();

        // getTotalPage overwrites the 7 just stored with 5 or 4, so mTotalStep always ends up
        // matching the pager page count.
        getTotalPage();
    }

    /**
     * Moves mCurrentStep one page forward or back and scrolls the pager, firing side effects when
     * certain pages are reached.
     */
    protected void nextActivity(boolean nextStep) {
    	mIsNext = nextStep; // remember the scroll direction
        if (nextStep) {
            mCurrentStep++;
        } else {
            mCurrentStep--;
        }

        // Stepping past the end clamps the pager to the last page. Example: with 5 pages, step 4
        // plus one gives 5, the pager shows page 4, and onPageSelected later resets mCurrentStep
        // to the selected position.
        if (mCurrentStep == mTotalStep) {
            mViewPager.setCurrentItem(mTotalStep - 1);
            return;
        }

        // A step below 0 or beyond the end does nothing more.
        if (mCurrentStep < 0 || mCurrentStep >= mTotalStep) {
            return;
        }
        mViewPager.setCurrentItem(mCurrentStep);
        // Reaching the last page hides both buttons and the bottom bar, stores the ViewVisible
        // flag and broadcasts com.showanim.
        if (mCurrentStep == mTotalStep - 1) {
            mButtonBack.setVisibility(View.INVISIBLE);
            mButtonNext.setVisibility(View.INVISIBLE);
            mBottomView.setVisibility(View.GONE);
            setFinalViewVisible();
            Intent intent = new Intent();
            intent.setAction("com.showanim");
            sendBroadcast(intent);
        }
        // On the first page with Next disabled, com.ws.contry.tecno is broadcast to the embedded
        // page.
        if (mCurrentStep == 0 && (!mButtonNext.isEnabled())) {
            Intent intent = new Intent();
            intent.setAction("com.ws.contry.tecno");
            sendBroadcast(intent);
        }

        // The same com.ws.declare.checkbox broadcast goes out at step 2 with a network or step 1
        // without one, which are the positions getView fills from mDeclare.
        if (mCurrentStep == 2 && mButtonNext.isEnabled() && mNetWorkExist) {
            Intent intent = new Intent();
            intent.setAction("com.ws.declare.checkbox");
            sendBroadcast(intent);
        }

        if (mCurrentStep == 1 && mButtonNext.isEnabled() && !mNetWorkExist) {
            Intent intent = new Intent();
            intent.setAction("com.ws.declare.checkbox");
            sendBroadcast(intent);
        }
    }

    /**
     * commit writes the preference synchronously before the broadcast that follows in
     * nextActivity.
     */
    private void setFinalViewVisible() {
        SharedPreferences sp = this.getSharedPreferences("view", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ViewVisible", true);
        editor.commit();
    }

    /**
     * Only resultCode matters: 20 goes forward, 21 goes back (or finishes on the first step), 22
     * finishes the wizard; any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (resultCode) {
            case 20:
                nextActivity(true);
                break;

            case 21:
                // if user is at first step, exit oobe
                if (mCurrentStep == 0) {
                    finish();
                } else {
                    nextActivity(false);
                }
                break;

            case 22:
                finishOOBE();
                break;

            default:
                break;
        }
    }

    private void finishOOBE() {
        try {
            // A relative path is resolved against the process working directory; any failure while
            // creating it is swallowed.
            File messageDir = new File("storage/emulated/0/Pictures/Messenger");
            if (!messageDir.exists()) {
                messageDir.mkdirs();
            }
        } catch (Exception e) {
        }
        // The country code is read from the System setting COUNTRY_CODE; it may be null if no
        // country was stored.
        String countryCode = Settings.System.getString(getContentResolver(), "COUNTRY_CODE");
        // The time zone is derived from the country only when no SIM is present.
        if (!mSimExist) {
            setZone(countryCode);
        }
        if ("SD".equals(countryCode)) {
            uninstallApp("com.cootek.smartinputv5.language.french");
            uninstallApp("com.cootek.smartinputv5.language.amharic");
        }
        if ("IR".equals(countryCode)) {
            uninstallApp("com.facebook.katana");
            uninstallApp("com.instagram.android");
            uninstallApp("com.facebook.orca");
            uninstallApp("com.whatsapp");
            uninstallApp("com.hzay.market");
            uninstallApp("com.opera.mini.native");
            uninstallApp("com.afmobigroup.gphone");
            uninstallApp("com.gameloft.android.GloftAGMP");
            uninstallApp("cn.xender");
            uninstallApp("com.fynsystems.fyngeez");
            uninstallApp("com.nati.cal");
            uninstallApp("com.combanketh.mobilebanking");
            uninstallApp("cn.wps.moffice_eng");
            uninstallApp("com.afmobi.boomplayer");
        }
        // A package may be removed by more than one rule; for example code IR removes three
        // packages that the non-ET rule below also removes, and a second deletePackage call for
        // the same package is simply issued again.
        if ("SD".equals(countryCode) || "MM".equals(countryCode) || "VNM".equals(countryCode)) {
            uninstallApp("com.reallytek.manualguide");
        }
        if ("MZ".equals(countryCode)) {
            uninstallApp("com.cootek.smartinputv5.language.portuguesept");
            uninstallApp("com.cootek.smartinputv5.language.oem.portuguesept");
            uninstallApp("com.cootek.smartinputv5.language.portuguesebr");
            uninstallApp("com.cootek.smartinputv5.language.oem.portuguesebr");
        }

        // The package is removed for every country code not in this list of nine, including a null
        // code.
        if (!"KE".equals(countryCode) && !"TZ".equals(countryCode) && !"NG".equals(countryCode) && !"ET".equals(countryCode) && !"CM".equals(countryCode) && !"UG".equals(countryCode) && !"GH".equals(countryCode) && !"GN".equals(countryCode) && !"SN".equals(countryCode)) {
            uninstallApp("com.transsion.scanningrecharger");
        }
        if (!"ET".equals(countryCode)) {
            uninstallApp("com.fynsystems.fyngeez");
            uninstallApp("com.nati.cal");
            uninstallApp("com.combanketh.mobilebanking");
        }
        // The resource-array-based removal runs after the fixed package lists above.
        hideAppbyCountry_hios(countryCode);
        PackageManager pm = getPackageManager();
        // Disabling the WizardActivity component keeps it from being launched again; DONT_KILL_APP
        // keeps this process alive so the remaining steps can run.
        ComponentName name = new ComponentName(this, WizardActivity.class);
        int state = pm.getComponentEnabledSetting(name);
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        // Only the first run starts the launcher and writes the provisioning and setup-complete
        // flags; oobe_has_run set to 1 makes later launches take the non-first-run path.
        if (mIsFirstRun) {
            Utils.startLauncher(this);
            Settings.Global.putInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
            Settings.Global.putInt(getContentResolver(), "OOBE_STOP_MENUKEY", 1);
            Log.d(TAG, "finishOOBE OOBE_STOP_MENUKEY put > 1");
            Settings.Secure.putInt(getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 1);
            Settings.System.putInt(getContentResolver(), "oobe_has_run", 1);
        }

        finish();
    }

    /**
     * PackageManager.deletePackage is a platform call with no observer and flags 0, so it returns
     * without waiting and the outcome is never checked.
     */
    private void uninstallApp(String packageName) {
        PackageManager pm = getPackageManager();
        pm.deletePackage(packageName, null, 0);
    }

    /**
     * For each package name in the given string-array resource, the package is deleted and then
     * disabled; a failure to disable, for example because the package is already gone, is ignored.
     */
    private void hide_App(int country_hide_app) {
        String[] appHideAddress = getResources().getStringArray(country_hide_app);
        for (String hideApp : appHideAddress) {
            if (hideApp != null) {
                uninstallApp(hideApp);
                try {
                    getPackageManager().setApplicationEnabledSetting(hideApp, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A null code does nothing; SA, SD, VNM, MM, IR and BD each use their own array, ET uses none,
     * and any other code uses hide_app_hios.
     */
    private void hideAppbyCountry_hios(String code) {
        if (code == null) {
            return;
        }
        if (code.equals("SA")) {
            hide_App(R.array.SA_hide_app);
        } else if (code.equals("SD")) {
            hide_App(R.array.SD_hide_app);
        } else if (code.equals("VNM")) {
            hide_App(R.array.VNM_hide_app);
        } else if (code.equals("MM")) {
            hide_App(R.array.MM_hide_app);
        } else if (code.equals("IR")) {
            hide_App(R.array.IR_hide_app);
        } else if (code.equals("BD")) {
            hide_App(R.array.BD_hide_app);
        } else if (!code.equals("ET")) {
            hide_App(R.array.hide_app_hios);
        }
    }

    /**
     * Passing false blocks only expansion of the notification panel; true clears all restrictions
     * with DISABLE_NONE. Nothing happens if the service is unavailable.
     */
    private void enableStatusBar(boolean enable) {
        StatusBarManager statusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
        if (statusBarManager != null) {
            statusBarManager.disable(enable ? StatusBarManager.DISABLE_NONE : StatusBarManager.DISABLE_EXPAND);
        }
    }

    /**
     * Saves the current step and page total; onCreate reads both back on recreation.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentStep", mCurrentStep);
        outState.putInt("totalSteps", mTotalStep);
    }

    /**
     * Returns true only when the system property ro.build.characteristics is exactly tablet; an
     * empty or other value counts as not a tablet.
     */
    private boolean isTablet() {
        String sDeviceInfo = SystemProperties.get("ro.build.characteristics");
        return "tablet".equals(sDeviceInfo);
    }

    /**
     * The qsg component only exists in tablet. So we disable it when start OOBE
     * the first time.
     */
    private void disableQSG() {
        // On non-tablets the component is left in whatever state it already has.
        if (isTablet()) {
            PackageManager pm = getPackageManager();
            ComponentName name = new ComponentName(this, QuickStartGuideMainForTecno.class);
            pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Returns the integer on the first line of the boot_mode file, or -1 when the file is missing,
     * unreadable, empty or not a number. Example: a first line of 5 returns 5, which makes
     * onCreate take the non-first-run branch.
     */
    private int getBootMode() {
        int mode = -1;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/sys/class/BOOT/BOOT/boot/boot_mode");
            br = new BufferedReader(fr);
            String readMode = br.readLine();
            if (readMode != null) {
                mode = Integer.parseInt(readMode);
            }
        } catch (FileNotFoundException fe) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException be) {
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException be) {
                }
            }
        } catch (IOException ex) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException be) {
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException be) {
                }
            }
        } catch (NumberFormatException fe) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException be) {
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException be) {
                }
            }
        } finally {
            // The finally block closes both readers on every path, including after a catch block
            // already closed them; close errors are ignored.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException be) {
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException be) {
                }
            }
        }
        return mode;
    }

    /**
     * Maps a page index to the activity it hosts. With a network: 0 country, 1 login, 2 declare, 3
     * battery, 4 advanced settings. Without one: 0 country, 1 declare, 2 battery, 3 advanced
     * settings. Other indices return null.
     */
    private View getView(int index) {
        Intent intent;
        switch (index) {
            case 0:
                intent = mCountry.getIntent();
                break;
            case 1:
                if (mNetWorkExist) {
                    intent = mLogin.getIntent();
                } else {
                    intent = mDeclare.getIntent();
                }
                break;
            case 2:
                if (mNetWorkExist) {
                    intent = mDeclare.getIntent();
                } else {
                    intent = mBattery.getIntent();
                }
                break;
            case 3:
                if (!mNetWorkExist) {
                    // The advanced settings page is given mTotalStep both as total and as index,
                    // marking it as the final step.
                    intent = new Intent("com.mediatek.oobe.advanced.AdvanceSettings");
                    intent.putExtra("oobe_step_total", mTotalStep);
                    intent.putExtra("oobe_step_index", mTotalStep);
                } else {
                    intent = mBattery.getIntent();
                }
                break;
            case 4:
                intent = new Intent("com.mediatek.oobe.advanced.AdvanceSettings");
                intent.putExtra("oobe_step_total", mTotalStep);
                intent.putExtra("oobe_step_index", mTotalStep);
                break;
            default:
                return null;
        }
        Log.v(TAG, "index = " + index);
        // Adding extras and flags here changes the shared Intent held by the OobeActivityInfo, so
        // the additions persist across calls.
        intent.putExtra("extra_is_oobe", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The page id is the index as a string, so asking for the same index again reuses that id
        // in the local manager; the decor view of the started activity becomes the page.
        return mActivityManager.startActivity(String.valueOf(index), intent).getDecorView();

    }

    private Resources resources = null;

    /**
     * Holds one prebuilt Intent per step: the string constructor puts a boolean true under the
     * given extra name, and the int constructor stores the id under extra_oobe_settings.
     */
    private class OobeActivityInfo {
        private Intent mIntent = new Intent();

        public OobeActivityInfo(String actionName, String extraName) {
            mIntent.setAction(actionName);
            mIntent.putExtra(extraName, true);
        }

        public OobeActivityInfo(String actionName, int extraId) {
            mIntent.setAction(actionName);
            mIntent.putExtra("extra_oobe_settings", extraId);
        }

        public Intent getIntent() {
            return mIntent;
        }
    }

    /**
     * On the last step Next finishes the wizard with code 22; on any other step it advances with
     * code 20.
     */
    public void click(View v) {
         if (mCurrentStep == mTotalStep - 1) {
            onActivityResult(0, 22, null);
        } else {
            onActivityResult(0, 20, null);
        }
    }

    /**
     * The soft keyboard is hidden first so it does not stay over the previous page, then code 21
     * goes back or exits.
     */
    public void click_back(View v) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mButtonBack.getWindowToken(), 0);
        onActivityResult(0, 21, null);
    }

    /**
     * true hides the pager and paints the blue background; false shows the pager. Next stays
     * visible in both cases.
     */
    public void setShowLanguage(boolean b) {

        if (b) {

            mViewPager.setVisibility(View.INVISIBLE);
            setLaunguageVisible(true);
        } else {

            mViewPager.setVisibility(View.VISIBLE);
            setLaunguageVisible(false);
        }

    }

    /**
     * Locks both buttons while the pager is moving so a tap cannot change steps mid-animation.
     */
    class PageChangeLisener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops, both buttons are re-enabled, overriding any disabled state set
            // in onPageSelected.
            if(state == ViewPager.SCROLL_STATE_IDLE){
                mButtonNext.setEnabled(true);
                mButtonBack.setEnabled(true);
            }else if( (mCurrentStep > 0) || (state != ViewPager.SCROLL_STATE_SETTLING) ){               	
                mButtonNext.setEnabled(false);
                mButtonBack.setEnabled(false);

            }else if( (mCurrentStep <= 0) && (state == ViewPager.SCROLL_STATE_SETTLING) ){
                if(mIsNext){
                    setShowLanguage(false);
                }
                mButtonNext.setEnabled(true);
                mButtonBack.setEnabled(false);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onPageScrolled(int pos, float offset, int offsetSize) {
        }

        /**
         * Sets Next and Back for the newly selected page and then records it as mCurrentStep;
         * later blocks override earlier ones, so the last matching block decides Next.
         */
        @Override
        public void onPageSelected(int position) {
            // nCount repeats getTotalPage's choice of 5 or 4 without writing mTotalStep.
            int nCount;
            if (mNetWorkExist) {
                nCount = 5;
            } else {
                nCount = 4;
            }
            // The last two pages always allow Next at this point. Example without a network:
            // nCount is 4, so positions 3 and 2 match here, but position 2 is reconsidered below.
            if (position == (nCount - 1) || position == (nCount - 2)) {
                mButtonNext.setImageResource(R.drawable.floating_button_next);
                mButtonNext.setEnabled(true);
                mButtonNext.setClickable(true);
            } else if(position == (nCount-4)) {
                mButtonNext.setImageResource(R.drawable.floating_button_next);
                mButtonNext.setEnabled(true);
                mButtonNext.setClickable(true);
                if (!isChecked) {

                    mButtonNext.setImageResource(R.drawable.floating_oobe_unchecked);
                    mButtonNext.setEnabled(false);
                    mButtonNext.setClickable(false);
                }
            } else if (position == 0) {

                isEnter = true;
                mButtonNext.setImageResource(R.drawable.floating_oobe_unchecked);
                mButtonNext.setEnabled(false);
                mButtonNext.setClickable(false);

                if (isCountry_select) {
                    mButtonNext.setImageResource(R.drawable.floating_button_next);
                    mButtonNext.setEnabled(true);
                    mButtonNext.setClickable(true);
                }
            } else {
                mButtonNext.setImageResource(R.drawable.floating_button_next);
                mButtonNext.setEnabled(true);
                mButtonNext.setClickable(true);

            }

            // Back is hidden on the first and last pages and shown on every page between.
            if (position == 0) {
                mButtonBack.setVisibility(View.INVISIBLE);
            } else if (position == (nCount - 1)) {
                mButtonBack.setVisibility(View.INVISIBLE);
            } else {
                mButtonBack.setVisibility(View.VISIBLE);
            }

            // Position 1 always ends with Next enabled, overriding the isChecked check above when
            // there is a network.
            if (position == 1) {

                mButtonNext.setImageResource(R.drawable.floating_button_next);
                mButtonNext.setEnabled(true);
                mButtonNext.setClickable(true);

            }
            // Position 2 ends gated by isChecked in both modes, overriding the unconditional
            // enable it gets as nCount-2 without a network.
            if (position == 2) {
            
                if (isChecked) {

                    mButtonNext.setImageResource(R.drawable.floating_button_next);
                    mButtonNext.setEnabled(true);
                    mButtonNext.setClickable(true);

                } else {

                    mButtonNext.setImageResource(R.drawable.floating_oobe_unchecked);
                    mButtonNext.setEnabled(false);
                    mButtonNext.setClickable(false);

                }
            }
            mCurrentStep = position;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalePicker.LocaleInfo locale = mAdapter.getItem(position);
        if (locale != null && locale.getLocale() != null) {
            if (!locale.getLocale().equals(mCurrentLocale)) {
                Settings.System.putInt(getContentResolver(), "show_dialog_language", 1);
                LocalePicker.updateLocale(locale.getLocale());
            }
        }
    }

    /**
     * Back and Menu are consumed so the user cannot leave or open menus during setup; other keys
     * get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("oobe_key", keyCode + " ");
        // Disable the Back Key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // Disable the Menu Key
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * SA, SD and MZ get their own zones, EG3 leaves the zone unchanged, and any other code falls
     * back to Africa/Brazzaville.
     */
    public void setZone(String countryCode) {
        AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

        if (countryCode.equals("SA")) {
            alarm.setTimeZone("Asia/Riyadh");
        } else if (countryCode.equals("SD")) {
            alarm.setTimeZone("Africa/Khartoum");
        } else if (countryCode.equals("EG3")) {

        } else if (countryCode.equals("MZ")) {
            alarm.setTimeZone("Africa/Maputo");
        } else {
            alarm.setTimeZone("Africa/Brazzaville");
        }

    }

    /**
     * True only when there is an active network and it reports itself available; no active network
     * gives false.
     */
    private boolean checkNetworkState() {
        boolean flag = false;
        ConnectivityManager manager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();
        }
    
        return flag;
    }

    /**
     * OOBE page layout controller interface
     */
    private class OOBEPagerAdapter extends PagerAdapter {
        /**
         * While positive, the next getItemPosition call returns POSITION_NONE once and resets it
         * to 0.
         */
        int mChildCount = 0;

        /**
         * The view is only detached from the pager; it stays in mPagers so it can be reattached
         * without restarting its activity.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        	
            ViewPager viewPager = (ViewPager) container;
            viewPager.removeView(mPagers.get(position));
        }

        /**
         * Returns the view stored in mPagers for the position, building it first if needed, and
         * records the position in mPreloadIndex.
         */
        @Override
        public Object instantiateItem(View container, int position) {
        	
            ViewPager viewPager = (ViewPager) container;
            View view = mPagers.get(position);
            mPreloadIndex = position;

            // create the page lazily, or recreate it when it is tagged as stale
            if (view == null || view.getTag() != null) {
                view = getView(position);
                // The rebuilt view replaces the slot in place, so list indices keep matching page
                // positions.
                mPagers.remove(position);
                mPagers.add(position, view);
                // Resuming the manager brings the newly started embedded activity to the resumed
                // state like the others.
                mActivityManager.dispatchResume();
            }

            viewPager.addView(view);
            
            return mPagers.get(position);

        }

        @Override
        public int getCount() {
            return mPagers.size();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount = 0;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        /**
         * Pages are matched by equality with the stored view; a null view never matches.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            if(view == null) {
                return false;
            }
            return view.equals(object);
        }

    }
}
