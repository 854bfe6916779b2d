/*
 * Shows an end screen whose title frame animation plays when a "com.showanim" broadcast arrives,
 * but only if the one-shot "ViewVisible" flag in the "view" preferences is set. The flag is
 * cleared as the animation starts. Once every frame's time has passed it broadcasts "com.finish".
 * After the first 31 frames' time it reveals the text area with a scale animation. It can also
 * step through a fixed list of follow-up setting screens, started by action name with request code
 * 10: result 20 advances, and result 22 is reported through an "oobe_receive_msg" broadcast.
 */
package com.mediatek.oobe.advanced;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mediatek.oobe.R;

public class AdvanceSettingsEntrance extends Activity {
    private String DISCLAIMER_SHARPREF = "disclaimer";
    private boolean mVisible = false;
    private BroadcastReceiver mShowReceiver;
    private final int textTitleSize = 40;// 标题字体大小
    private float scale = 0;
    private ImageView image_title;
    private TextView text_area;
    /**
     * Action names started in order; slot k-1 is step k of mTotalStep, so the array length and
     * mTotalStep must stay equal.
     */
    private String[] mActivityList = new String[] {
            "com.mediatek.oobe.advanced.SyncSettings",
            "com.mediatek.oobe.advanced.AccountSettings",
    };
    /**
     * Steps taken so far; 0 means no follow-up screen has been started yet.
     */
    private int mCurrentIndex = 0;
    private int mTotalStep = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_settings_end_layout);
        image_title = (ImageView) findViewById(R.id.image_title);
        text_area = (TextView) findViewById(R.id.text_area);
        // Hidden until the delayed runnable in doDraw reveals it.
        text_area.setVisibility(View.INVISIBLE);
        // Each "com.showanim" broadcast calls doDraw on the main thread, and doDraw decides
        // whether anything plays.
        mShowReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                doDraw();

            }
        };
        IntentFilter intentFilter = new IntentFilter("com.showanim");
        this.registerReceiver(mShowReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void doDraw() {     

        // The title's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        final AnimationDrawable animDrawable = (AnimationDrawable) image_title.getBackground();
        SharedPreferences sp = getSharedPreferences("view", MODE_PRIVATE);
        mVisible = sp.getBoolean("ViewVisible", false);
        Log.d("gaoxb", "onResume + mVisible:" + mVisible);

        // The flag is reset before playing, so a later broadcast does nothing until something sets
        // it again.
        if (mVisible) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("ViewVisible", false);
            editor.commit();

            // The start is posted to the view's queue rather than made inline.
            image_title.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("gaoxb", "animDrawable.start();");
                    animDrawable.start();
                }
            });

            // Sum of every frame's duration, e.g. 40 frames of 50 ms give 2000 ms, so "com.finish"
            // goes out as the last frame ends.
            int duration_dismiss = 0;
            for (int i = 0; i < animDrawable.getNumberOfFrames(); i++) {
                duration_dismiss += animDrawable.getDuration(i);
            }

            Handler handler_dismiss = new Handler();
            handler_dismiss.postDelayed(new Runnable() {
                public void run() {
                    Log.d("gaoxb", "animDrawable.stop();");
                    Intent intent = new Intent();
                    intent.setAction("com.finish");
                    AdvanceSettingsEntrance.this.sendBroadcast(intent); // 发送广播
                }
            }, duration_dismiss);

            // Time through frame index 30, i.e. the first 31 frames; with 50 ms frames the text
            // appears after 1550 ms.
            int duration_text_area = 0;
            for (int i = 0; i <= 30; i++) {
                duration_text_area += animDrawable.getDuration(i);
            }
            Handler handler_text_area = new Handler();
            handler_text_area.postDelayed(new Runnable() {
                public void run() {
                    text_area.setVisibility(View.VISIBLE);
                    Animation scalebig = AnimationUtils.loadAnimation(
                            AdvanceSettingsEntrance.this, R.anim.scalebig);
                    text_area.startAnimation(scalebig);
                }
            }, duration_text_area);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from screens started by goToNextSettings are handled; any code other than
        // 20 or 22, including a cancel, finishes this activity.
        if (requestCode == 10) {
            switch (resultCode) {
                case 20:
                    goToNextSettings(true);
                    break;
                case 22:
                    finishActivityByResult(22);
                    break;

                default:
                    finish();
                    break;
            }
        }
    }

    /***
     * Disable back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, e);
    }

    /**
     * Does not call finish; it only broadcasts "oobe_receive_msg" with the code as "oobe_step" for
     * a listener to act on.
     */
    private void finishActivityByResult(int resultCode) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("oobe_receive_msg");
        resultIntent.putExtra("oobe_step", resultCode);
        sendBroadcast(resultIntent);
    }

    /**
     * mCurrentIndex is 1-based into mActivityList, so index 1 starts SyncSettings as step 1 of 2.
     * At 0 or below, 22 is reported. Past mTotalStep, the end screen (this class) opens with its index set
     * to the total.
     */
    private void goToNextSettings(boolean isNextStep) {
        if (isNextStep) {
            ++mCurrentIndex;
        } else {
            --mCurrentIndex;
        }

        if (mCurrentIndex <= 0) {
            finishActivityByResult(22);
            return;
        }

        Intent startIntent = new Intent();
        if (mCurrentIndex > mTotalStep) {
            startIntent.putExtra("oobe_step_total", mTotalStep);
            startIntent.putExtra("oobe_step_index", mTotalStep);
            startIntent.setClass(this, AdvanceSettingsEntrance.class);
        } else {
            // Step k maps to slot k-1, and the action must match some activity's intent filter, or
            // startActivityForResult throws ActivityNotFoundException.
            String activityStr = mActivityList[mCurrentIndex - 1];
            startIntent.setAction(activityStr);
            startIntent.putExtra("oobe_step_total", mTotalStep);
            startIntent.putExtra("oobe_step_index", mCurrentIndex);
        }
        // Request code 10 routes the result back into onActivityResult, which continues the chain.
        startActivityForResult(startIntent, 10);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; leaving it registered would leak the
        // receiver.
        unregisterReceiver(mShowReceiver);
        super.onDestroy();
    }

}
