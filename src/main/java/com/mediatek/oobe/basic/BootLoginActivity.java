/*
 * Hosts the boot-time account login flow in one fragment container. On creation it reads the
 * stored credential and a username cached in the "Name" preferences. With neither present it shows
 * BootLoginFragment; otherwise it jumps straight to BootRegistCompleteFragment. The register
 * fragment is stacked on top through the back stack and reports itself via setSelectedFragment, so
 * the back key asks it first. Outcomes go out as an "oobe_receive_msg" broadcast rather than
 * through setResult.
 */
package com.mediatek.oobe.basic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.mediatek.oobe.R;
import com.velsatec.misdk.account.UserAccountStore;
import com.velsatec.misdk.account.UserCredential;

public class BootLoginActivity extends FragmentActivity implements BootRegisterFragment.BackHandlerInterface {
    private Context ctx;

    /**
     * True when the system setting "oobe_has_run" is 0 or missing.
     */
    private boolean mFirstRun = false;

    private int currentStep = 0;

    /**
     * Register fragment that gets first say on the back key; null when none is showing.
     */
    private BootRegisterFragment selectedFragment;

    private BootLoginFragment bootLoginFragment;

    private BootRegistCompleteFragment bootRegistCompleteFragment;

    private boolean isFinish = false;

    protected String tempUsername = "";

    private SharedPreferences sp;

    public boolean btnBack = false;

    protected boolean complete = false;
    
    @SuppressLint("InlinedApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	// 软键盘弹出时调整布局大小
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	setContentView(R.layout.fragment_login);
	
        mFirstRun = Settings.System.getInt(getContentResolver(),
                "oobe_has_run", 0) == 0;
        final UserAccountStore accountStore = new UserAccountStore(BootLoginActivity.this);
        final UserCredential credential = accountStore.getUserCredential();
        ctx = BootLoginActivity.this;
        // Must be set before the getUserName call below, which reads it.
        sp = ctx.getSharedPreferences("Name", Context.MODE_PRIVATE);
        tempUsername = getUserName();
        Log.d("deq", "credential:" + credential + "-----tempUsername:"
                + tempUsername);
        // Either a stored credential or a cached name counts as signed in, e.g. a name saved by
        // setUserName skips login even without a credential.
        if (credential == null && TextUtils.isEmpty(tempUsername)) {
            initView();
        } else {
            ToLoginCompleteActivity();
        }
        
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }

    /**
     * 初始化界面，设置第一个界面
     */
    private void initView() {
        Intent intent = getIntent();
        // Total defaults to 1 and index to 0 when no step extras were passed; only the index is
        // kept.
        int total = intent.getIntExtra("oobe_step_total", 1);
        int index = intent.getIntExtra("oobe_step_index", 0);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        bootLoginFragment = new BootLoginFragment();
        // The login fragment gets no back stack entry, so back never pops it.
        ft.add(R.id.ll_container, bootLoginFragment); // 添加新的Fragment
        ft.commit();

        currentStep = index;
    }

    public void finishActivityByResult(int resultCode) {
        Intent resultIntent = new Intent();
        resultIntent.setAction("oobe_receive_msg");
        resultIntent.putExtra("oobe_step", resultCode);
        sendBroadcast(resultIntent);
    }
    
    /***
     * Back key: let the selected fragment handle it, otherwise report result 21.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Once a name is cached, back always reports 21 without asking any fragment.
            if (!TextUtils.isEmpty(getUserName())){
                finishActivityByResult(21);
                return true;
            }
            // A true return from onBackPressed means the activity should report 21; false passes
            // the key to default handling and then forgets the fragment.
            if (selectedFragment == null || selectedFragment.onBackPressed()) {
                finishActivityByResult(21);
                return true;
            } else {
                super.onKeyDown(keyCode, e);
                selectedFragment = null;
                return true;
            }
        } 
        return super.onKeyDown(keyCode, e);

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch while a view has focus hides the soft keyboard, and the touch is consumed when
        // the keyboard was actually hidden.
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setSelectedFragment(BootRegisterFragment backHandledFragment) {
	selectedFragment = backHandledFragment;
    }

    /**
     * 跳转到注册界面
     */
    public void toRegistActivity() {
        BootRegisterFragment bootRegisterFragment = new BootRegisterFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.ll_container, bootRegisterFragment); // 添加新的Fragment
        // The back stack entry lets back remove the register page and reveal the login fragment
        // beneath.
        ft.addToBackStack(null); // 加入返回栈
        ft.commit();
    }
    
    /**
     * 跳转到结束界面
     */
    public void ToLoginCompleteActivity() {
        // Cleared so the back key no longer consults a register fragment on the completion page.
        selectedFragment = null;
        bootRegistCompleteFragment = new BootRegistCompleteFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.ll_container, bootRegistCompleteFragment); // 添加新的Fragment
        ft.addToBackStack(null); // 加入返回栈
        ft.commit();
    }

    public void setUserName(String username) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("name", username);
        // commit applies synchronously, so a following getUserName sees the new name.
        editor.commit();
    }

    public String getUserName() {
        // An empty string, not null, means no name is cached, which the TextUtils.isEmpty checks
        // rely on.
        return sp.getString("name", "");

    }

}
