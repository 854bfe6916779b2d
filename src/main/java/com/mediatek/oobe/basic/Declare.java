/*
 * Gates a setup step on a checkbox. Checking it broadcasts com.ws with a name extra, and
 * unchecking it broadcasts com.ws2. The same state is sent again in onResume when this class is
 * the top task's top activity, and again whenever com.ws.declare.checkbox arrives, so listeners
 * can ask for it. Back and menu keys are consumed, and click opens Declare_detial.
 */
package com.mediatek.oobe.basic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mediatek.oobe.R;

import java.util.List;

public class Declare extends Activity {
	private CheckBox mCheckBox;
	private boolean mHide = false;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.declare);
		initView();
		initReciver();
	}

	public void initView() {
		mCheckBox = (CheckBox) this.findViewById(R.id.cb);
		// Each toggle broadcasts immediately, and mHide records whether the box is now unchecked.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					goNext();
					mHide = false;
				} else {
					hideNext();
					mHide = true;

				}

			}
		});
	}

	private void goNext() {
		Intent intent = new Intent();
		intent.setAction("com.ws");
		intent.putExtra("name", "true");
		sendBroadcast(intent);
	}

	private void hideNext() {
		Intent intent = new Intent();
		intent.setAction("com.ws2");
		sendBroadcast(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checks the running task's top activity, so coming back from Declare_detial announces the
		// checkbox state again.
		boolean isBack = isForeground(getApplicationContext(),
				"com.mediatek.oobe.basic.Declare");
		if (isBack) {
			if (mCheckBox.isChecked()) {
				goNext();
			} else {
				hideNext();
			}
		}

	}

	public void click(View v) {
		Intent intent = new Intent(this, Declare_detial.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns false for a null context, an empty class name or no running tasks; otherwise it
	 * compares only the top activity of the most recent task.
	 */
	private boolean isForeground(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className))
			return false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (className.equals(cpn.getClassName()))
				return true;
		}

		return false;

	}

	private void initReciver() {
		// Replies by changing and resending the received intent itself; the com.ws2 reply gets no
		// name extra.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mCheckBox.isChecked()) {
					intent.setAction("com.ws");
					intent.putExtra("name", "true");
					sendBroadcast(intent);
				} else {
					intent.setAction("com.ws2");
					sendBroadcast(intent);

				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ws.declare.checkbox");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initReciver.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
