/*
 * Drives a sign-up form with name, email and password fields, checking each field as the user
 * types or leaves it, then submitting a registration through UserAccountStore. onCreateView
 * inflates the layout and initView binds the widgets. Per-field watchers and focus listeners share
 * one error label and three warning icons, so whichever check ran last decides what the label
 * shows. Leaving the name or email field also starts an asynchronous server lookup whose callback
 * may later overwrite that label and set the "exists" flags. The register button repeats the local
 * checks before regist shows a blocking progress dialog and hands a successful name to the hosting
 * BootLoginActivity.
 */
package com.mediatek.oobe.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mediatek.oobe.R;
import com.velsatec.misdk.account.UserAccountStore;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class BootRegisterFragment extends Fragment implements View.OnClickListener {

	/**
	 * Created in onCreateView after initView, so validateName, validateEmail and regist rely on
	 * the view having been created first.
	 */
	private UserAccountStore mUserAccount;
	private EditText mName;
	private EditText mEmail;
	private EditText mPassword;
	private ProgressDialog pd;
	private String mSelectedEditText;
	private String mNormalEditText;
	private TextView mError;
	private ImageView mIvName;
	private ImageView mIvEmail;
	private ImageView mIvPwd;
	private Button mRegister;
	private Button mReturn;
	/**
	 * Set only when the password field loses focus: true when the password is shorter than six
	 * characters or lacks a lowercase letter plus a digit.
	 */
	private boolean passwordIsWeak;
	/**
	 * Set by the email lookup callback and by a registration reply; onClick does not read it and
	 * checks the fields itself.
	 */
	protected boolean EmailIsExist;
	protected boolean nameIsExist;
	private	  String name;
	private   String email;
	private	  String password;
	private View view;
	/**
	 * Returned and cleared by onBackPressed; nothing in this class sets it to true.
	 */
	private boolean next;
	private boolean mHandledPress = false;

	/**
	 * Contract the host activity must fulfil; onStart passes this fragment to it so the activity
	 * can route back presses to onBackPressed.
	 */
	public interface BackHandlerInterface {
		public void setSelectedFragment(BootRegisterFragment backHandledFragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Failing here means a host without the interface crashes at creation rather than with a
		// null backHandlerInterface in onStart.
		if (!(getActivity() instanceof BackHandlerInterface)) {
			throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
		} else {
			backHandlerInterface = (BackHandlerInterface) getActivity();
		}
	}

	protected BackHandlerInterface backHandlerInterface;

	/**
	 * Clears the error label and all three icons on every call. Returns true (back consumed) only
	 * once each time next is set; otherwise false, so the host handles the back press itself.
	 */
	public boolean onBackPressed() {
		mError.setText("");
		mIvEmail.setVisibility(View.INVISIBLE);
		mIvName.setVisibility(View.INVISIBLE);
		mIvPwd.setVisibility(View.INVISIBLE);
		if (next) {
			next = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Attached to the registration progress dialog so the back key cannot interrupt a request in
	 * flight.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Only the first back event (repeat count 0) is consumed; held-key repeats return
			// false, but the dialog is also non-cancelable in regist.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 设置输入法弹出及整体布局模式
		this.getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Inflated with a null parent, so layout params from the container are not applied;
		// initView must run next because every field lookup reads this view.
		view = inflater.inflate(R.layout.activity_boot_regist, null);
		initView();
		mUserAccount = new UserAccountStore(getActivity());
		// Watchers and focus listeners are attached only while the fragment is attached to its
		// activity, since they call getResources and getString.
		if (isAdded()) {  //监听布局
			mName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				// Runs on the old text before each edit, and afterTextChanged repeats the same
				// logic on the new text. Both only clear the label or hide the name icon; only the
				// focus-loss check shows it.
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					name = mName.getText().toString();
					if (!"".equals(name)) {
						// Exactly 16 characters shows the max-length message; a longer name would
						// fall to the else branch and clear it.
						if (name.length() == 16) {
							mError.setText(getResources().getString(
									R.string.maxlength));
						} else{
							mError.setText("");						
							// Example: typing the third character of "abc" hides a name icon left
							// by an earlier too-short check; shorter text leaves the icon as it
							// was.
							if (name.length() >= 3) {
								mIvName.setVisibility(View.INVISIBLE);
							} 
						}
					} else {
						mError.setText("");
						mIvName.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					name = mName.getText().toString();
					if (!"".equals(name)) {
						if (name.length() == 16) {
							mError.setText(getResources().getString(
									R.string.maxlength));
						} else {
							mError.setText("");
							if (name.length() >= 3) {
								mIvName.setVisibility(View.INVISIBLE);
							}
							
						}
					} else {
						mError.setText("");
						mIvName.setVisibility(View.INVISIBLE);
					}
				}
			});
			// On gaining focus only the max-length hint is refreshed; the full length check and
			// server lookup run on focus loss.
			mName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					name = mName.getText().toString();
					if (!"".equals(name)) {
						if (name.length() == 16) {
							mError.setText(getResources().getString(
									R.string.maxlength));
						}
					} 
				}else{
					name = mName.getText().toString();
					// Starts the server lookup first; its callback arrives later and can replace
					// the length message set below. For "ab" no lookup is sent, because
					// validateName needs more than two characters, and the label shows the length
					// error.
					validateName(name);
					if (!"".equals(name)) {
						if (name.length() < 3) {
							mIvName.setVisibility(View.VISIBLE);						
							mError.setText(getString(R.string.length_info_error));
						} else {
							mIvName.setVisibility(View.INVISIBLE);
							mError.setText("");
						}
					} else {
						mIvName.setVisibility(View.INVISIBLE);
						mError.setText("");
					}
				}
				}
			});
			mEmail.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					email = mEmail.getText().toString();
					if (!"".equals(email)) {
						// Same pattern as the name field, with exactly 32 characters triggering
						// the email max-length message.
						if (email.length() == 32) {
							mError.setText(getResources().getString(
									R.string.emai_maxlength));
						} else {
							mError.setText("");
							// A now-valid address hides the email icon, but an invalid one leaves
							// it unchanged until focus is lost.
							if(isEmail(email)){
								mIvEmail.setVisibility(View.INVISIBLE);
							}
							
						}
					} else {
						mError.setText("");
						mIvEmail.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					email = mEmail.getText().toString();
					if (!"".equals(email)) {
						if (email.length() == 32) {
							mError.setText(getResources().getString(
									R.string.emai_maxlength));
						} else {
							mError.setText("");
							if(isEmail(email)){
								mIvEmail.setVisibility(View.INVISIBLE);
							}
						}
					} else {
						mError.setText("");
						mIvEmail.setVisibility(View.INVISIBLE);
					}
				}
			});
			// 获得焦点
			mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						email = mEmail.getText().toString();
						if (!"".equals(email)) {
							if (email.length() == 32) {
								mError.setText(getResources().getString(
										R.string.emai_maxlength));
							}
						} 
					}else{
						email = mEmail.getText().toString();
						// The server check runs for any text longer than two characters, even text
						// isEmail would reject, such as "abc".
						validateEmail(email);
						if (!"".equals(email)) {
							// Example: "user@mail" fails isEmail because the domain needs at least
							// one label ending in a dot before the final part, so the error and
							// icon are shown.
							if (!isEmail(email)) {
								mError.setText(getString(R.string.email_error));
								mIvEmail.setVisibility(View.VISIBLE);
							} else {
								mError.setText("");
								mIvEmail.setVisibility(View.INVISIBLE);
							}
						} else {
							mError.setText("");
							mIvEmail.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
			mPassword.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					password = mPassword.getText().toString();
					if (!"".equals(password) && password != null) {
						if (password.length() == 16) {
							mError.setText(getResources().getString(
									R.string.maxlength));
						} else {
							mError.setText("");
							boolean hasLetterAndDigit = false;
							// Only lowercase a-z counts as a letter, so "ABC123" is treated as
							// lacking a letter while "abc123" passes.
							if (password.matches(".*?[a-z]+.*?")) {
								hasLetterAndDigit = password.matches(".*?[\\d]+.*?");
							} 
							// The icon is hidden only when both rules hold; for example, "abc12"
							// keeps it because it has five characters.
							if (password.length() >= 6 && hasLetterAndDigit) {
								mIvPwd.setVisibility(View.INVISIBLE);
							}							
						}
					} else {
						mError.setText("");
						mIvPwd.setVisibility(View.INVISIBLE);
					}
				}
				@Override
				public void afterTextChanged(Editable s) {
					password = mPassword.getText().toString();
					if (!"".equals(password) && password != null) {
						if (password.length() == 16) {
							mError.setText(getResources().getString(
									R.string.maxlength));
						} else {
							mError.setText("");
							boolean hasLetterAndDigit = false;
							if (password.matches(".*?[a-z]+.*?")) {
								hasLetterAndDigit = password.matches(".*?[\\d]+.*?");
							} 
							if (password.length() >= 6 && hasLetterAndDigit) {
								mIvPwd.setVisibility(View.INVISIBLE);
							}
							
						}
					} else {
						mError.setText("");
						mIvPwd.setVisibility(View.INVISIBLE);
					}
				}
			});
			mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						password = mPassword.getText().toString();
						if (!"".equals(password) && password != null) {
							if (password.length() == 16) {
								mError.setText(getResources().getString(
										R.string.maxlength));
							}
						}
					}else{
					password = mPassword.getText().toString();
					if (!"".equals(password) && password != null) {
						boolean hasLetterAndDigit = false;
						if (password.matches(".*?[a-z]+.*?")) {
							hasLetterAndDigit = password.matches(".*?[\\d]+.*?");
						} 
						// Length is checked before strength, so "abc" reports the length error
						// even though it also lacks a digit; "abcdef" passes the length check and
						// reports password_too_weak.
						if (password.length() < 6) {
							passwordIsWeak = true;
							mError.setText(getString(R.string.pwd_length_info_error));
							mIvPwd.setVisibility(View.VISIBLE);
						} else if(!hasLetterAndDigit){							
							passwordIsWeak = true;			
							mError.setText(getString(R.string.password_too_weak));	
							mIvPwd.setVisibility(View.VISIBLE);
						}else{
							passwordIsWeak = false;
							mError.setText("");
							mIvPwd.setVisibility(View.INVISIBLE);
						}
					} else {
						mError.setText("");
						mIvPwd.setVisibility(View.INVISIBLE);
					}
				}
				}
			});
		}
		return view;
	}

	private void initView() {
		TextView tecno_title=(TextView) view.findViewById(R.id.settings_title_country);
		tecno_title.setText(getResources().getString(R.string.title_register));
		ImageView title_image=(ImageView) view.findViewById(R.id.title_image);
		title_image.setImageResource(R.drawable.oobe_user);
		TextView title=(TextView) view.findViewById(R.id.settings_title);
	    title.setText(getResources().getString(R.string.title_register));
		mError = (TextView) view.findViewById(R.id.tv_error_r);
		mError.setText("");
		mIvName = (ImageView) view.findViewById(R.id.iv_name_r);
		mIvEmail = (ImageView) view.findViewById(R.id.iv_email_r);
		mIvPwd = (ImageView) view.findViewById(R.id.iv_pwd_r);
		mIvName.setVisibility(View.INVISIBLE);
		mIvEmail.setVisibility(View.INVISIBLE);
		mIvPwd.setVisibility(View.INVISIBLE);
		mName = (EditText) view.findViewById(R.id.et_name);
		mEmail = (EditText) view.findViewById(R.id.et_email);
		mPassword = (EditText) view.findViewById(R.id.et_password);
		mSelectedEditText = "#9900B0C0";
		mNormalEditText = "#1F000000";
		mRegister = (Button) view.findViewById(R.id.btn_register);
		mRegister.setOnClickListener(this);
		mReturn = (Button) view.findViewById(R.id.btn_back);
		mReturn.setOnClickListener(this);
	}

	/**
	 * Asks the server whether the address is registered, treating an error number of 0 as the
	 * address being taken. Addresses of two or fewer characters are never sent.
	 */
	protected void validateEmail(String email) {
		if (email.length() > 2) {
			mUserAccount.validateEmail(email, new HttpCallback() {
				@Override
				public void httpResult(HttpResult result) {
					if (result.mErrorNo == 0) {
						// The isAdded guard covers only the label and icon; the flag is set
						// whether or not the fragment is still attached.
						if (isAdded()) {
							mError.setText(getString(R.string.net_email_has));
							mIvEmail.setVisibility(View.VISIBLE);
						}
						EmailIsExist = true;
					} else {
						// Any non-zero error number clears the label and icon and counts as not
						// taken.
						mError.setText("");
						mIvEmail.setVisibility(View.INVISIBLE);
						EmailIsExist = false;
					}
				}

				@Override
				public void httpUploadProcess(long uploaded) {
				}
			});
		}
	}

	/**
	 * Same lookup for the user name via validateUsername, with 0 again meaning the name is already
	 * in use.
	 */
	protected void validateName(String name) {
		if (name.length() > 2) {
			mUserAccount.validateUsername(name, new HttpCallback() {
				@Override
				public void httpResult(HttpResult result) {
					if (result.mErrorNo == 0) {
						if (isAdded()) {
							mError.setText(getResources().getString(
									R.string.net_name_has));
							mIvName.setVisibility(View.VISIBLE);
						}
						nameIsExist = true;
					} else {
						mError.setText("");
						mIvName.setVisibility(View.INVISIBLE);
						nameIsExist = false;
					}
				}

				@Override
				public void httpUploadProcess(long uploaded) {
				}
			});
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers with the host on each start, so the host's back handling reaches this instance
		// whenever it becomes visible again.
		backHandlerInterface.setSelectedFragment(BootRegisterFragment.this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// The back button pops this fragment off the back stack; execution then falls through to
		// the register check, which cannot match the same view.
		if (v == mReturn) {
			FragmentManager fm=this.getFragmentManager();
			//设置返回键的点击事件
			
			fm.popBackStack();

			
		}
		if (v == mRegister) {
			 // Fields are trimmed here but not in the listeners, so "  abc123 " is judged by the
			 // listeners as 9 characters but submitted as "abc123".
			 name = mName.getText().toString().trim();
			 email = mEmail.getText().toString().trim();
			 password = mPassword.getText().toString().trim();
			// These lookups only update the label and flags later; registration below does not
			// wait for them.
			validateName(name);
			validateEmail(email);
			// Checks run in order: empty fields, then length and format, then strength. Each stops
			// at the first failure with its own toast.
			if ("".equals(email) || "".equals(password) || "".equals(name)) {
				if (isAdded()) {
					Toast.makeText(
							getActivity(),
							getResources()
									.getString(
											R.string.email_password_captchar_null),
							Toast.LENGTH_LONG).show();
				}
				return;
			}
			// The name needs at least 3 characters and the password at least 6; upper length
			// limits are not checked here.
			if (name.length()<3 ||password.length()<6  || !isEmail(email)) {
				if (isAdded()) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.operate_info_error),
							Toast.LENGTH_LONG).show();
				}
				return;
			}
			
			boolean hasLetterAndDigit = false; 
			// Same rule as the password listeners: a lowercase letter and a digit are both
			// required.
			if (password.matches(".*?[a-z]+.*?")) {
				hasLetterAndDigit = password.matches(".*?[\\d]+.*?");
			} 
			if (!hasLetterAndDigit) {
				if (isAdded()) {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.password_too_weak),
							Toast.LENGTH_LONG).show();
				}
				return;
			}
		
			regist(name, email, password);
		}
	}

	/**
	 * Shows a blocking progress dialog, then sends email, password, name and the UI language to
	 * the server. The callback dismisses the dialog and maps the reply to a toast or to the next
	 * screen.
	 */
	private void regist(final String name, final String email, final String password) {
		pd = Util.getDialog(getActivity(), getString(R.string.prompt),
				getString(R.string.regist_progress));
		// Non-cancelable, no outside-touch dismissal and keylistener together keep the dialog up
		// until the callback dismisses it.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);// 设置按空白处不能取消动画
		pd.setOnKeyListener(keylistener);
		pd.getWindow().setGravity(Gravity.CENTER);
		pd.show();
		//language获取
		Locale locale = getResources().getConfiguration().locale;
		// Only the language code is sent, for example "en" for an English locale, without the
		// country.
		String language = locale.getLanguage();
		mUserAccount.register(email, password, name, language,new HttpCallback() {
			@Override
			public void httpUploadProcess(long uploaded) {
			}

			@Override
			public void httpResult(HttpResult result) {
				// Dismissed before the switch for every outcome, so the dismiss calls in the cases
				// repeat it; any exception from dismissing is ignored.
				try {
					pd.dismiss();
				}catch(Exception e){}
				switch (result.mErrorNo) {
				// Success: clears the indicators, and requires the host to be a BootLoginActivity,
				// which receives the name and moves on to the completion step.
				case 0:
					if (isAdded()) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.net_connected_sucess),
								Toast.LENGTH_SHORT).show();
					}
					pd.dismiss();
					mError.setText("");
					mIvEmail.setVisibility(View.INVISIBLE);
					mIvName.setVisibility(View.INVISIBLE);
					mIvPwd.setVisibility(View.INVISIBLE);
					if (isAdded()) {
						((BootLoginActivity)getActivity()).setUserName(name);
						((BootLoginActivity)getActivity()).ToLoginCompleteActivity();
					}
					
					break;
				// Error numbers -3 and -1, and any value outside the listed cases, all show the
				// same connection-error toast.
				case -3:
					pd.dismiss();
					if (isAdded()) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.net_connected_error),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case -1:
					pd.dismiss();
					if (isAdded()) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.net_connected_error),
								Toast.LENGTH_SHORT).show();
					}
					break;
				// For -5 the server status picks the message; a status matching none of the four
				// checks shows nothing more, since the dialog was already dismissed above.
				case -5:
					if (result.getStatus() == 6111) {
						pd.dismiss();
						if (isAdded()) {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.net_email_has),
									Toast.LENGTH_SHORT).show();
							//邮件已经存在
							EmailIsExist = true;
						}

					}
					if (result.getStatus() == 13) {
						pd.dismiss();
						if (isAdded()) {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.net_regist_fail),
									Toast.LENGTH_SHORT).show();
						}

					}
					if (result.getStatus() == 6113) {
						pd.dismiss();
						if (isAdded()) {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.net_name_has),
									Toast.LENGTH_SHORT).show();
							// As with the email status above, the flag is set only while the
							// fragment is attached.
							nameIsExist = true;
						}

					}
					// This status also shows the name-taken toast, but then stores the name in
					// tempUsername and proceeds to the completion step as on success.
					if (result.getStatus() == 28) {
						pd.dismiss();
						if (isAdded()) {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.net_name_has),
									Toast.LENGTH_SHORT).show();
						}
						((BootLoginActivity)getActivity()).tempUsername=name;
						((BootLoginActivity)getActivity()).ToLoginCompleteActivity();
					}
					break;
				default:
					pd.dismiss();
					if (isAdded()) {
						Toast.makeText(
								getActivity(),
								getResources().getString(
										R.string.net_connected_error),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		});
	}
	
	public boolean isEmail(String email) {
		 String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	        Pattern p = Pattern.compile(str);
	        Matcher m = p.matcher(email);
	        return m.matches();
	    }
}
