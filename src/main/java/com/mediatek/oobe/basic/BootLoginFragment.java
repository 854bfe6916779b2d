/*
 * Login screen of the setup flow: it checks the entered name and password locally, sends them
 * through UserAccountStore, and on success records the account and moves the host
 * BootLoginActivity to its completion screen. Text watchers and focus listeners on the two fields
 * all write to the one error label and the two warning icons, so whichever callback fires last
 * decides what the label shows. A click on Login runs checkNetworkState, then login, then
 * NetConnected, which repeats the length checks, shows a modal progress dialog and handles the
 * callback result. The Register link clears the warnings and asks the activity to open
 * registration when a network is up.
 */
package com.mediatek.oobe.basic;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediatek.oobe.R;
import com.velsatec.misdk.account.UserAccountStore;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Util;

@SuppressLint("NewApi")
public class BootLoginFragment extends Fragment implements View.OnClickListener{
    private boolean mFirstRun = false;
    private int currentStep = 0;
    private View view;
    private EditText mUserName;
    private EditText mPassWord;
    private TextView mRegister;
    private Button mLogin;
    private String name;
    private String password;
    private ProgressDialog pd;
    private UserAccountStore mUserAccount;
    private TextView error;
    private boolean isFinish = false; 
    private final String TAG = "deq";
    private ImageView mIvName;
    private ImageView mIvPwd;
    /**
     * Set only when a field loses focus: true only if its text is non-empty and meets the minimum
     * length, which is 3 for the name and 6 for the password.
     */
    private boolean mNameIsOk;
    private boolean mPwdIsOk;
    private ConnectivityManager manager;
    private String mSelectedEditText;
    private String mNormalEditText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the window while the soft keyboard is open, so the fields and
        // buttons above it stay visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // Inflated without a parent, so the root element's layout_ attributes are not resolved
        // against container.
        view = inflater.inflate(R.layout.activity_boot_login, null);
        initView();
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Binds the views, installs the listeners and then clears both fields; every lookup goes
     * through view, so this must run after the layout is inflated.
     */
    private void initView() {
		RelativeLayout title_panel = (RelativeLayout) view.findViewById(R.id.rl_oobe);
		if (title_panel != null) {
			title_panel.setBackgroundResource(R.drawable.title_panel_account_bg);
		}
		TextView tecno_title = (TextView) view.findViewById(R.id.settings_title_country);
		tecno_title.setText(getResources().getString(R.string.hint_name));
		 ImageView iv = (ImageView) view.findViewById(R.id.title_image);
        iv.setImageResource(R.drawable.oobe_user);
        TextView title = (TextView) view.findViewById(R.id.settings_title);
        title.setText(getResources().getString(R.string.login_title));
        error = (TextView) view.findViewById(R.id.tv_error);
        error.setText("");
        mIvName = (ImageView) view.findViewById(R.id.iv_name);
        mIvPwd = (ImageView) view.findViewById(R.id.iv_password);
        mIvName.setVisibility(View.INVISIBLE);
        mIvPwd.setVisibility(View.INVISIBLE);
        mUserName = (EditText)view.findViewById(R.id.et_name);
        // These initial reads are overwritten by every listener below and again in login, so they
        // only hold the starting text.
        name = mUserName.getText().toString().trim();
        mPassWord = (EditText)view.findViewById(R.id.et_password);
        password = mPassWord.getText().toString().trim();
        mSelectedEditText = "#9900B0C0";
        mNormalEditText = "#1F000000";
        mLogin = (Button)view.findViewById(R.id.btn_login);
        mLogin.setOnClickListener(this);
        mRegister = (TextView)view.findViewById(R.id.tv_register);
        mRegister.setOnClickListener(this);
        mUserAccount = new UserAccountStore(getActivity());
        // Name watcher: a length of exactly 32 shows the max-length message; a shorter non-empty
        // name clears the label and hides the icon once it reaches 3 characters. The watchers only
        // ever hide mIvName; showing it is left to focus loss.
        mUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// beforeTextChanged reads the text as it was before the edit, and afterTextChanged
				// repeats the check on the new text. Example: typing the 32nd character clears the
				// label here (31 characters), then afterTextChanged sets the max-length message.
				name = mUserName.getText().toString();
				if (!"".equals(name)) {
					if (name.length() == 32) {
						error.setText(getResources().getString(R.string.emai_maxlength));
					}else {
						error.setText("");
						if (name.length() >= 3) {
							mIvName.setVisibility(View.INVISIBLE);
						}
					}
				}else {
					error.setText("");
					mIvName.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				name = mUserName.getText().toString();
				if (!"".equals(name)) {
					if (name.length() == 32) {
						error.setText(getResources().getString(R.string.emai_maxlength));
					}else {
						error.setText("");
						if (name.length() >= 3) {
							mIvName.setVisibility(View.INVISIBLE);
						}
					}
				}else {
					error.setText("");
					mIvName.setVisibility(View.INVISIBLE);
				}
			}
		});
        // On gaining focus, only the 32-character warning is re-shown. On losing focus, the name
        // is judged: empty clears the warnings and marks it not ok, 1–2 characters shows the
        // length error and icon, and 3 or more clears both and marks it ok.
        mUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					name = mUserName.getText().toString();
					if (!"".equals(name)) {
						if (name.length() == 32) {
							error.setText(getResources().getString(R.string.emai_maxlength));
						}
					}
				}else {
					name = mUserName.getText().toString();
					if (!"".equals(name)) {
						if (name.length() < 3) {
							error.setText(getString(R.string.length_info_error));
							mIvName.setVisibility(View.VISIBLE);
							mNameIsOk = false;
						}else {
							error.setText("");
							mIvName.setVisibility(View.INVISIBLE);
							mNameIsOk = true;
						}
					}else{
						error.setText("");
						mIvName.setVisibility(View.INVISIBLE);
						mNameIsOk = false;
					}
				}
			}
		});
        // Password watcher mirrors the name watcher, with 16 as the max-length trigger and 6 as
        // the length that hides the icon.
        mPassWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				password = mPassWord.getText().toString();
				if (!"".equals(password)) {
					if (password.length() == 16) {
						error.setText(getResources().getString(R.string.maxlength));
					}else {
						error.setText("");
						if (password.length() >= 6) {
							mIvPwd.setVisibility(View.INVISIBLE);
						}
					}
				}else {
					error.setText("");
					mIvPwd.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				password = mPassWord.getText().toString();
				if (!"".equals(password)) {
					if (password.length() == 16) {
						error.setText(getResources().getString(R.string.maxlength));
					}else {
						error.setText("");
						if (password.length() >= 6) {
							mIvPwd.setVisibility(View.INVISIBLE);
						}
					}
				}else {
					error.setText("");
					mIvPwd.setVisibility(View.INVISIBLE);
				}
			}
		});
        // Same focus rules as the name field, with a 6-character minimum and a 16-character
        // warning; for example, "abc12" on focus loss shows the password length error and mIvPwd.
        mPassWord.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					password = mPassWord.getText().toString();
					if (!"".equals(password)) {
						if (password.length() == 16) {
							error.setText(getResources().getString(R.string.maxlength));
						}
					}
				}else {
					password = mPassWord.getText().toString();
					if (!"".equals(password)) {
						if (password.length() < 6) {
							mPwdIsOk = false;
							error.setText(getString(R.string.pwd_length_info_error));
							mIvPwd.setVisibility(View.VISIBLE);
						}else {
							mPwdIsOk = true;
							error.setText("");
							mIvPwd.setVisibility(View.INVISIBLE);
						}
					}else {
						mPwdIsOk = false;
						error.setText("");
						mIvPwd.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
        // Clearing both fields after the watchers are attached runs them with empty text, which
        // resets the label and hides both icons.
        mUserName.setText("");
        mPassWord.setText("");
    }
    @Override
    public void onClick(View v) {
        // Clicks are routed by identity against the stored button and link views.
        if(v == mLogin){
        	// Login proceeds only when checkNetworkState finds an available active network;
        	// otherwise that method has already shown the no-network toast.
        	if (checkNetworkState()) {
				login();
			}else {
				if (isAdded()) {
					return;
				}
			}
        }
        if(v == mRegister){
        	// Stale validation warnings are cleared before leaving for registration, whether or
        	// not a network is available.
        	error.setText("");
        	mIvPwd.setVisibility(View.INVISIBLE);
        	mIvName.setVisibility(View.INVISIBLE);
        	if (checkNetworkState()) {
        		((BootLoginActivity)getActivity()).toRegistActivity();
			}
        }
    }
    /**
     * Trims both fields and requires both to be non-empty, the name to be at least 3 characters
     * and the password at least 6, showing a toast for the first rule that fails. Example: name
     * "ab" with password "secret1" stops at the name rule.
     */
    private void login(){
    	name = mUserName.getText().toString().trim();
    	password = mPassWord.getText().toString().trim();
    	if (!"".equals(name) && !"".equals(password)){
    		if (name.length() < 3) {
				if (isAdded()) {
					Toast.makeText(getActivity(),getResources().getString(R.string.length_info_error), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if (password.length() < 6) {
				if (isAdded()) {
					Toast.makeText(getActivity(),getResources().getString(R.string.pwd_length_info_error), Toast.LENGTH_SHORT).show();
				}
				return;
			}
    		NetConnected();
		}else{
			Toast.makeText(getActivity(), getString(R.string.password_name_null), Toast.LENGTH_SHORT).show();
		}
    }
    
    // Consumes the first back key press so the progress dialog stays open.
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the initial events of a back press (repeat count 0) are consumed; held-key
			// repeats and every other key return false.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
    
    /**
     * Re-reads the fields so the request uses the current trimmed text, hides the keyboard,
     * repeats the length checks, and only when Util.isConnected reports a connection shows the
     * progress dialog and calls mUserAccount.login.
     */
    private void NetConnected() {
    	name = mUserName.getText().toString().trim();
    	password = mPassWord.getText().toString().trim();
    	Util.getDeviceInfo(getActivity());
    	InputMethodManager imm = (InputMethodManager ) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	if(imm != null) {
    		// The decor view's token is used so the keyboard is hidden whichever field currently
    		// has focus.
    		imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),0);
    	}
    	
    	if (!"".equals(name) && !"".equals(password)){
    		if (name.length() < 3) {
				if (isAdded()) {
					Toast.makeText(getActivity(),getResources().getString(R.string.length_info_error), Toast.LENGTH_SHORT).show();
				}
			}else if (password.length() < 6) {
				if (isAdded()) {
					Toast.makeText(getActivity(),getResources().getString(R.string.pwd_length_info_error), Toast.LENGTH_SHORT).show();
				}
			}else {
				// When no connection is reported, nothing is shown and no request is made.
				if (Util.isConnected(getActivity())) {
					if (isAdded()) {
						pd = Util.getDialog(getActivity(), getResources().getString(R.string.prompt), getString(R.string.login_progress));
						// Neither the back key nor an outside tap can cancel the dialog, so it
						// stays up until the login callback dismisses it.
						pd.setCancelable(false);
						pd.setCanceledOnTouchOutside(false);
						pd.setOnKeyListener(keylistener);
						pd.getWindow().setGravity(Gravity.CENTER);
						pd.show();
					}
					mUserAccount.login(name, password, new HttpCallback() {
						@Override
						public void httpResult(HttpResult result) {
							// The dialog is dismissed first only while the host activity exists
							// and is not finishing.
							if (getActivity() != null && !getActivity().isFinishing()) {
								pd.dismiss();
							}
							// 0 is the only success path; -5 shows a message only for statuses
							// 6110 or 6112, while -3, -1 and any other code show the generic
							// connection error.
							switch (result.mErrorNo) {
							case -5:
								if (result.getStatus() == 6112 || result.getStatus() == 6110) {
									pd.dismiss();
									if (isAdded()) {
										Toast.makeText(getActivity(),getResources().getString(R.string.net_connected_error_pn), Toast.LENGTH_SHORT).show();
									}
									
								}
								break;
							case -3:
								pd.dismiss();
								if (isAdded()) {
									Toast.makeText(getActivity(),getResources().getString(R.string.net_connected_error), Toast.LENGTH_SHORT).show();
								}
								break;
							case -1:
								pd.dismiss();
								if (isAdded()) {
									Toast.makeText(getActivity(),getResources().getString(R.string.net_connected_error), Toast.LENGTH_SHORT).show();
								}
							
								break;
							case 0:	
								if (isAdded()) {
									// The success toast is centred on screen rather than shown at
									// the default position.
									Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.net_connected_sucess), Toast.LENGTH_SHORT);
				        			toast.setGravity(Gravity.CENTER, 0, 0);
				        			toast.show();
								}
								error.setText("");
								mIvPwd.setVisibility(View.INVISIBLE);
								mIvName.setVisibility(View.INVISIBLE);
								pd.dismiss();
								// Store the account first; then, while still attached, hand the
								// name to the host activity, which reads it after the switch to
								// the completion screen.
								mUserAccount.addAccount(name);
								if (isAdded()) {
									((BootLoginActivity)getActivity()).setUserName(name);
									((BootLoginActivity)getActivity()).ToLoginCompleteActivity();
								}
								break;
							default:
								pd.dismiss();
								if (isAdded()) {
									Toast.makeText(getActivity(),getResources().getString(R.string.net_connected_error), Toast.LENGTH_SHORT).show();
								}
								break;
							}
						}
						@Override
						public void httpUploadProcess(long uploaded) {
							
						}
					});
				}
			}
    	}else {
    		if (isAdded()) {
				Toast.makeText(getActivity(),getResources().getString(R.string.password_name_null), Toast.LENGTH_SHORT).show();
			}
    	}
	}

	/**
	 * Queries ConnectivityManager for the active network; no active network counts as unavailable.
	 * Whenever the result is false the net_connected toast is shown here, so callers need not
	 * report it themselves.
	 */
	private boolean checkNetworkState() {
        boolean flag = false;
        manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null) {
        	flag = manager.getActiveNetworkInfo().isAvailable();
        }
        if (!flag) {
        	Toast.makeText(getActivity(), getResources().getString(R.string.net_connected), Toast.LENGTH_SHORT).show();
        }
        return flag;
    }
    
}
