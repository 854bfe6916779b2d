/*
 * Completion screen that greets the user: it shows the hello string followed by the name returned
 * by the host BootLoginActivity, and falls back to the name in the stored account info when the
 * activity returns an empty or null name. If both are empty or missing, the result text is left as
 * the layout defines it.
 */
package com.mediatek.oobe.basic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mediatek.oobe.R;
import com.velsatec.misdk.account.UserAccountStore;
import com.velsatec.misdk.account.UserInfo;

@SuppressLint("NewApi")
public class BootRegistCompleteFragment extends Fragment {

    private boolean mFirstRun = false;

    private View view;
    
    private String text;
    
    private TextView mSuccess;
    
    private UserAccountStore userAccount;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
        view = inflater.inflate(R.layout.activity_boot_regist_complete, null);
        
        ImageView iv = (ImageView) view.findViewById(R.id.title_image);
        iv.setImageResource(R.drawable.oobe_user);
        TextView title = (TextView) view.findViewById(R.id.settings_title_country);
        title.setText(getResources().getString(R.string.hint_name));
        mSuccess = (TextView)view.findViewById(R.id.complete_result);
        userAccount = new UserAccountStore(getActivity());
        // Casting requires the host to be a BootLoginActivity.
        text = ((BootLoginActivity)getActivity()).getUserName();
        final String hello = getResources().getString(R.string.hello);
        if (!TextUtils.isEmpty(text)) {
        	mSuccess.setText(hello + text);
		}else {
			text = getUserInfo();
			if (!TextUtils.isEmpty(text)) {
				mSuccess.setText(hello + text);
			}
		}
        
        return view;
    }
    /**
     * Returns the stored account's name, or null when the store has no user info.
     */
    private String getUserInfo() {
		UserInfo user = userAccount.getUserInfo();
		if (user != null) {
			return user.name;
		}
		return null;
	}
}
