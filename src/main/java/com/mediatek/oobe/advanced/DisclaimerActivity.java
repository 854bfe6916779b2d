/*
 * Shows the disclaimer text under the settings title; on back it returns result code 21 to its
 * caller and closes with a slide transition.
 */
package com.mediatek.oobe.advanced;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mediatek.oobe.R;

public class DisclaimerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer_layout);
        TextView title = (TextView) findViewById(R.id.settings_title);
        title.setText(R.string.oobe_disclaimer);
    }

    /**
     * Back key finishes this page with a result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivityByResult();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    protected void finishActivityByResult() {
        Intent resultIntent = new Intent();
        // Code 21 is the only result this page sets, and the intent carries no extras.
        setResult(21, resultIntent);
        finish();
        // Called after finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
