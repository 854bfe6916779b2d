/*
 * Displays the cam layout as a plain activity, with no behavior beyond setting its content view.
 */
package com.mediatek.oobe.basic;

import android.app.Activity;
import android.os.Bundle;

import com.mediatek.oobe.R;

public class Cam extends Activity
{
@Override
protected void onCreate(Bundle savedInstanceState) 
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.cam);
}
}
