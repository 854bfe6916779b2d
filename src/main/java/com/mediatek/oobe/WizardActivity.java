/*
 * Acts only as a launcher: on creation it starts TecnoActivity in a new task and closes itself.
 */
package com.mediatek.oobe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mediatek.oobe.basic.TecnoActivity;
import com.mediatek.oobe.utils.PDebug;

public class WizardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PDebug.Start("WizardActivity.onCreate");
        super.onCreate(savedInstanceState);

        initOOBE();

        PDebug.End("WizardActivity.onCreate");
    }

    public void initOOBE() {
        Intent i = new Intent(this, TecnoActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // Finishing right after the start keeps this launcher out of the back stack.
        finish();
    }
}
