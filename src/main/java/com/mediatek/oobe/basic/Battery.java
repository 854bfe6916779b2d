/*
 * Shows the battery layout and swallows both the back and menu keys, so neither can leave the
 * screen or open a menu.
 */
package com.mediatek.oobe.basic;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.mediatek.oobe.R;

public class Battery extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d("gaoxb", keyCode + " ");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		// Every other key keeps the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
