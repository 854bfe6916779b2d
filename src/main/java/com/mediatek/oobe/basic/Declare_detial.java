/*
 * Shows the declaration text in a MyScrollView and, as it scrolls, shows stayLayout as a pinned
 * header once the scrolling layout's top moves above the content area's top. Only its own button
 * closes it, because back and menu keys are consumed.
 */
package com.mediatek.oobe.basic;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.mediatek.oobe.R;

public class Declare_detial extends Activity {
	private LinearLayout stayLayout;
	private LinearLayout myScrollLayout;
	private MyScrollView myScrollView;
	private boolean flag = true;
	private int statusBarHeight = 0;
	private int topicBarHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.declare_detial);
		initView();
		// The content view's top is read only once, on the first scroll event, after the window
		// has been laid out; later events reuse the cached value.
		myScrollView.setOnScrollListener(new MyScrollView.OnScrollLisener() {
			@Override
			public void onScroll(int l, int t, int oldl, int oldt) {
				if (flag) {
					flag = false;
					topicBarHeight = getWindow().findViewById(android.R.id.content).getTop();
				}
				show();
			}
		});

	}

	public void click(View v) {
		Declare_detial.this.finish();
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

	private void initView() {
		myScrollView = (MyScrollView) findViewById(R.id.myScrollView);
		myScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		stayLayout = (LinearLayout) findViewById(R.id.stayLayout);
		myScrollLayout = (LinearLayout) findViewById(R.id.stayScrollLayout);
	}
	/**
	 * statusBarHeight stays 0, so the threshold is the cached content top. Example: with a content
	 * top of 80 and the layout at screen y 60, 80 > 60 makes stayLayout visible; at y 100 it is
	 * hidden again.
	 */
	private void show() {
		int location[] = new int[2];
		myScrollLayout.getLocationOnScreen(location);
		
		int y = location[1]; // 滚动布局距离屏幕最顶端的距离
		int z = statusBarHeight + topicBarHeight; // 标题栏距离屏幕最顶端的距离
		if (z > y) { // 如果滚动布局到了标题栏，就将stayLayout，也就是模拟的标题栏显示出来
			// Visibility is only set when it actually changes, so repeated scroll events cause no
			// extra calls.
			if (stayLayout.getVisibility() == View.GONE) {
				stayLayout.setVisibility(View.VISIBLE);
			}
		} else {// 如果滚动布局没有到标题栏，就将stayLayout隐藏起来
			if (stayLayout.getVisibility() == View.VISIBLE) {
				stayLayout.setVisibility(View.GONE);
			}
		}
	}
}
