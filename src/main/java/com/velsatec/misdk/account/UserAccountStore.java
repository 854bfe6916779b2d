/*
 * Runs account operations against a user-center API and keeps a local single-row copy of the
 * signed-in user. login, register, validateEmail and validateUsername each build an HttpParam for
 * the configured server and attach a handler that turns the reply into HttpResult.mErrorNo. Each
 * one passes the request to the shared HttpHelper and returns 0 at once. A successful login writes
 * a UserCredential and a UserInfo into two content providers as row _id 1, replacing any earlier
 * row, and getUserCredential and getUserInfo read that row back. addAccount binds an account
 * service just long enough to pass it a username.
 */
package com.velsatec.misdk.account;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.velsatec.mi.aidl.AIDLAccountService;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpHelper;
import com.velsatec.misdk.http.HttpParam;
import com.velsatec.misdk.http.HttpResponseHandler;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Configuration;
import com.velsatec.misdk.utils.L;
import com.velsatec.misdk.utils.Util;

import java.util.List;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountStore {
    /**
     * Obtained from HttpHelper.getHttpHelper(); every request this class builds is handed to it
     * through addRequest.
     */
    private HttpHelper mHttpHelper;
    private Context mContext;
    private ContentResolver contentResolver;

    /**
     * Each store holds one row with _id 1. Updates delete and insert at this URI plus "/1", and
     * reads select "_id=?" with "1".
     */
    private String ACCOUNT_CONTENT_URI = "content://com.velsatec.misdk.account.AccountProvider/accounts";
    private String USER_CONTENT_URI = "content://com.velsatec.misdk.account.UserProvider/user";

    public UserAccountStore(Context context) {
        mContext = context;
        mHttpHelper = HttpHelper.getHttpHelper();
        contentResolver = mContext.getContentResolver();
    }

    /**
     * The password is sent as Util.toMd5 of its bytes in the platform default charset, and mcd
     * "21008" goes both as a form field and as a query parameter. The int returned is always 0;
     * the real outcome is what the handler leaves in HttpResult for callback.
     */
    public int login(String username, String password, final HttpCallback callback){
        HttpParam param = new HttpParam();
        param.setMethod(2)
                .setScheme(Configuration.getServerScheme()).setHost(Configuration.getServerAddress()).setPort(Configuration.getServerPort())
                .addForm("username", username)
                .addParam("mcd", "21008")
                .addForm("channel", "t_com.mediatek.oobe")
                .addForm("password", Util.toMd5(password.getBytes()))
                .addForm("mcd", "21008").setPath("/userCenter/api")
                .setResponseHandler(new HttpResponseHandler() {

                    public void handler(HttpResult result, CloseableHttpResponse response) {
                        // A nonzero mErrorNo means the request itself failed. It becomes -7 only
                        // when Util.isConnected reports no connection; otherwise the original code
                        // is kept.
                        if (result.mErrorNo != 0) {
                            if (!Util.isConnected(mContext)) {
                                result.mErrorNo = -7;
                            }
                        } else {
                            // A null body gives -4; any text goes on to JSON parsing.
                            String content = getChunkedContent(response);
                            if (null == content) {
                                result.mErrorNo = -4;
                            } else {
                                try {
                                    JSONObject response_r = new JSONObject(content);
                                    int status = response_r.getInt("code");
                                    // Only code 1 counts as success. Any other code sets mErrorNo
                                    // to -5 and keeps the code through setStatus; for example,
                                    // code 3 gives mErrorNo -5 with status 3.
                                    if (status != 1) {
                                        result.mErrorNo = -5;
                                        result.setStatus(status);
                                    } else {
                                        // getJSONObject throws when "variables" is missing, which
                                        // reaches the catch and sets -3. The opt getters below
                                        // fall back to defaults instead: a missing uid gives 0,
                                        // stored as the text "0".
                                        JSONObject dataJson = response_r.getJSONObject("variables");

                                        // The same reply fills two objects: the credential keeps
                                        // id, name, contact, token and activation data, and the
                                        // profile keeps the personal fields.
                                        UserCredential account = new UserCredential();
                                        account.mUserId = dataJson.optLong("uid") + "";
                                        account.mName = dataJson.optString("username");
                                        account.mEmail = dataJson.optString("email", "");
                                        account.phone = dataJson.optString("phone");
                                        account.mToken = dataJson.optString("token");
                                        account.activeStatus = dataJson.optInt("activeStatus");
                                        account.mRegisterTime = dataJson.optLong("registerDate") + "";
                                        
                                        UserInfo user = new UserInfo();
                                        user.name = dataJson.optString("username");
                                        user.uid = dataJson.optLong("uid");
                                        user.address = dataJson.optString("address");
                                        user.age = dataJson.optString("birthdate");
                                        user.country = dataJson.optString("country");
                                        user.gender = dataJson.optInt("gender");
                                        user.headPortraitUrl = dataJson.optString("headPortraitUrl");
                                        user.lastLoginTime = dataJson.optString("lastLoginTime");
                                        user.phoneCountryCode = dataJson.optString("phoneCountryCode");
                                        user.region = dataJson.optString("region");
                                        user.smsCode = dataJson.optString("smsCode");
                                        
                                        // A name that is null, empty or the literal text "null" is
                                        // replaced by the phone number, in both the credential and
                                        // the profile; an email of "null" becomes empty.
                                        if (account.mName == null || "".equals(account.mName) || "null".equals(account.mName)) {
                                        	account.mName = account.phone;
                                        }
                                        if (user.name == null || "".equals(user.name) || "null".equals(user.name)) {
                                        	user.name = account.phone;
                                        }
                                        if ("null".equals(account.mEmail)) {
                                        	account.mEmail = "";
                                        }

                                        // Runs only on code 1. mLastVisit, mUserType, mMemberId
                                        // and mUserStatus are not filled from the reply, so they
                                        // are written as null or 0.
                                        updateUserCredential(account);
                                        updateUserInfo(user);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // -3 marks a body that parsed badly or lacked a required key.
                                    result.mErrorNo = -3;
                                }
                            }
                        }
                    }
                }).setCallback(callback);
        mHttpHelper.addRequest(param);
        return 0;
    }

    /**
     * Sends email, password and username as given with mcd "21002", plus language only when it is
     * not null. A successful reply stores nothing locally.
     */
    public int register(String email, String password, String username, String language,
            final HttpCallback callback) {

        HttpParam param = new HttpParam();
        if (language != null) {
            param.addForm("language", language);
        }

        param.setMethod(2)
                .setScheme(Configuration.getServerScheme()).setHost(Configuration.getServerAddress()).setPort(Configuration.getServerPort())
                .addForm("email", email)
                .addForm("password", password)
                .addForm("channel", "t_com.mediatek.oobe")
                .addForm("username", username)
                .addForm("mcd", "21002")
                .setPath("/userCenter/api")
                .addParam("mcd", "21002")
                .setResponseHandler(new HttpResponseHandler() {

                    public void handler(HttpResult result, CloseableHttpResponse response) {

                        if (result.mErrorNo != 0) {
                            if (!Util.isConnected(mContext)) {
                                result.mErrorNo = -7;
                            }
                        } else {
                            String content = getChunkedContent(response);
                            if (null == content) {
                                result.mErrorNo = -4;
                            } else {
                                JSONObject response_r;
                                try {
                                    response_r = new JSONObject(content);
                                    int status = response_r.getInt("code");
                                    if (status != 1) {
                                        result.mErrorNo = -5;
                                        result.setStatus(status);
                                        // Code 32 also carries data.info, which is copied into the
                                        // result message. If "data" is absent, getJSONObject
                                        // throws and mErrorNo ends as -3 instead of -5.
                                        if (status == 32) {
                                            JSONObject data = response_r.getJSONObject("data");
                                            String info = data.optString("info");
                                            result.setMessage(info);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    result.mErrorNo = -3;
                                }
                            }
                        }
                    }

                }).setCallback(callback);
        mHttpHelper.addRequest(param);
        return 0;
    }

    /**
     * Returns null when the query gives no cursor, when the cursor has no rows, or when any
     * exception occurs. moveToFirst on an empty cursor leaves it after the last row, so the loop
     * body is skipped. The break makes the loop read the first row only.
     */
    public UserCredential getUserCredential() {
        try {
            Cursor cursor = contentResolver.query(Uri.parse(ACCOUNT_CONTENT_URI), null, "_id=?",
                    new String[] {
                        "1"
                    }, null);

            if (cursor != null) {
                // Logs the row count on each call.
                L.e("UserAccountStore", "getUserCredential_count=" + cursor.getCount());
                cursor.moveToFirst();
                UserCredential account = null;
                while (!cursor.isAfterLast()) {
                    account = new UserCredential();
                    account.mUserId = cursor.getString(cursor.getColumnIndex("user_id"));
                    account.mName = cursor.getString(cursor.getColumnIndex("user_name"));
                    account.mEmail = cursor.getString(cursor.getColumnIndex("email"));
                    account.phone = cursor.getString(cursor.getColumnIndex("phone"));
                    account.mToken = cursor.getString(cursor.getColumnIndex("token"));
                    account.mRegisterTime = cursor.getString(cursor.getColumnIndex("register_time"));
                    account.activeStatus= cursor.getInt(cursor.getColumnIndex("activeStatus"));
                    account.mLastVisit = cursor.getString(cursor.getColumnIndex("last_visit"));
                    account.mUserType = cursor.getInt(cursor.getColumnIndex("user_type"));
                    account.mMemberId = cursor.getString(cursor.getColumnIndex("member_id"));
                    account.mUserStatus = cursor.getInt(cursor.getColumnIndex("user_status"));
                    break;
                }
                cursor.close();
                return account;
            }
        } catch (Exception e) {
            L.e("Exception--" + e.toString());
        }
        return null;
    }

    /**
     * Same single-row read as getUserCredential, against the profile store, with null on no
     * cursor, no row or any exception.
     */
    public UserInfo getUserInfo() {
        try {
            Cursor cursor = contentResolver.query(Uri.parse(USER_CONTENT_URI), null, "_id=?",
                    new String[] {
                        "1"
                    }, null);

            if (cursor != null) {
                cursor.moveToFirst();
                UserInfo userInfo = null;
                while (!cursor.isAfterLast()) {
                    userInfo = new UserInfo();
                    userInfo.address = cursor.getString(cursor.getColumnIndex("address"));
                    userInfo.age = cursor.getString(cursor.getColumnIndex("age"));
                    userInfo.country = cursor.getString(cursor.getColumnIndex("country"));
                    userInfo.gender = cursor.getInt(cursor.getColumnIndex("gender"));
                    userInfo.headPortraitUrl = cursor.getString(cursor.getColumnIndex("headPortraitUrl"));
                    userInfo.lastLoginTime = cursor.getString(cursor.getColumnIndex("lastLoginTime"));
                    userInfo.phoneCountryCode = cursor.getString(cursor.getColumnIndex("phoneCountryCode"));
                    userInfo.region = cursor.getString(cursor.getColumnIndex("region"));
                    userInfo.smsCode = cursor.getString(cursor.getColumnIndex("smsCode"));
                    userInfo.uid = cursor.getLong(cursor.getColumnIndex("uid"));
                    userInfo.region = cursor.getString(cursor.getColumnIndex("region"));
                    userInfo.smsCode = cursor.getString(cursor.getColumnIndex("smsCode"));
                    userInfo.uid = cursor.getLong(cursor.getColumnIndex("uid"));
                    userInfo.name = cursor.getString(cursor.getColumnIndex("name"));
                    userInfo.headPortraitMd5 = cursor.getString(cursor.getColumnIndex("headPortraitMd5"));
                    userInfo.modifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
                    break;
                }
                cursor.close();
                return userInfo;
            }
        } catch (Exception e) {
            L.e("Exception--" + e.toString());
        }
        return null;
    }

    /**
     * Deleting row 1 before inserting a new row with _id 1 keeps the store at a single row. Any
     * exception from the delete or insert is discarded without logging.
     */
    private void updateUserCredential(UserCredential account) {
        try {
            contentResolver.delete(Uri.parse(ACCOUNT_CONTENT_URI + "/1"), null, null);
            ContentValues values = new ContentValues();
            values.put("_id", 1);
            values.put("user_id", account.mUserId);
            values.put("user_name", account.mName);
            values.put("email", account.mEmail);
            values.put("phone", account.phone);
            values.put("token", account.mToken);
            values.put("register_time", account.mRegisterTime);
            values.put("activeStatus", account.activeStatus);
            values.put("last_visit", account.mLastVisit);
            values.put("user_type", account.mUserType);
            values.put("member_id", account.mMemberId);
            values.put("user_status", account.mUserStatus);
            contentResolver.insert(Uri.parse(ACCOUNT_CONTENT_URI + "/1"), values);

        } catch (Exception ex) {

        }
    }

    /**
     * Same delete-then-insert of row 1 as updateUserCredential, for the profile store; failures
     * are logged, not thrown.
     */
    private void updateUserInfo(UserInfo userInfo) {
        try {
            contentResolver.delete(Uri.parse(USER_CONTENT_URI + "/1"), null, null);
            ContentValues values = new ContentValues();
            values.put("_id", 1);
            values.put("phoneCountryCode", userInfo.phoneCountryCode);
            values.put("region", userInfo.region);
            values.put("smsCode", userInfo.smsCode);
            values.put("uid", userInfo.uid);
            values.put("address", userInfo.address);
            values.put("age", userInfo.age);
            values.put("country", userInfo.country);
            values.put("gender", userInfo.gender);
            values.put("headPortraitUrl", userInfo.headPortraitUrl);
            values.put("lastLoginTime", userInfo.lastLoginTime);
            values.put("name", userInfo.name);
            values.put("headPortraitMd5", userInfo.headPortraitMd5);
            values.put("modifyDate", userInfo.modifyDate);
            contentResolver.insert(Uri.parse(USER_CONTENT_URI + "/1"), values);
        } catch (Exception e) {
            L.e("Exception--" + e.toString());
        }
    }

    /**
     * Success here is code 6111, not 1; any other code gives -5 with that status. The raw body is
     * logged before parsing.
     */
    public int validateEmail(String email, final HttpCallback callback) {
        HttpParam param = new HttpParam();
        param.setMethod(2)
                .setScheme(Configuration.getServerScheme()).setHost(Configuration.getServerAddress()).setPort(Configuration.getServerPort())
                .addForm("email", email)
                .addForm("mcd", "21006")
                .setPath("/userCenter/api")
                .addParam("mcd", "21006")
                .setResponseHandler(new HttpResponseHandler() {

                    public void handler(HttpResult result, CloseableHttpResponse response) {

                        if (result.mErrorNo != 0) {
                            if (!Util.isConnected(mContext)) {
                                result.mErrorNo = -7;
                            }
                        } else {
                            String content = getChunkedContent(response);
                            L.e("UserAccountStore", "validateEmail--" + content);
                            if (null == content) {
                                result.mErrorNo = -4;
                            } else {
                                JSONObject response_r;
                                try {
                                    response_r = new JSONObject(content);
                                    int status = response_r.getInt("code");
                                    if (status != 6111) {
                                        result.mErrorNo = -5;
                                        result.setStatus(status);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    result.mErrorNo = -3;
                                }
                            }
                        }
                    }

                }).setCallback(callback);
        mHttpHelper.addRequest(param);
        return 0;
    }

    /**
     * Works like validateEmail, for a username, with mcd "21007" and success code 6113.
     */
    public int validateUsername(String username, final HttpCallback callback) {
        HttpParam param = new HttpParam();
        param.setMethod(2)
                .setScheme(Configuration.getServerScheme()).setHost(Configuration.getServerAddress()).setPort(Configuration.getServerPort())
                .addForm("username", username)
                .addForm("mcd", "21007")
                .setPath("/userCenter/api")
                .addParam("mcd", "21007")
                .setResponseHandler(new HttpResponseHandler() {

                    public void handler(HttpResult result, CloseableHttpResponse response) {

                        if (result.mErrorNo != 0) {
                            if (!Util.isConnected(mContext)) {
                                result.mErrorNo = -7;
                            }
                        } else {
                            String content = getChunkedContent(response);
                            L.e("UserAccountStore", "validateUsername--" + content);

                            if (null == content) {
                                result.mErrorNo = -4;
                            } else {
                                JSONObject response_r;
                                try {
                                    response_r = new JSONObject(content);
                                    int status = response_r.getInt("code");
                                    if (status != 6113) {
                                        result.mErrorNo = -5;
                                        result.setStatus(status);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    result.mErrorNo = -3;
                                }
                            }
                        }
                    }

                }).setCallback(callback);
        mHttpHelper.addRequest(param);
        return 0;
    }
    
    /**
     * The connection is used for one call only: once it is connected it passes username to the
     * service and unbinds itself straight away.
     */
    public void addAccount(String username) {
    	ServiceConnection msc = new ServiceConnection() {
        	
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A RemoteException from addAccount is printed, and the unbind below still runs.
				AIDLAccountService  accountService = AIDLAccountService.Stub.asInterface(service);
				try {
					accountService.addAccount(username);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mContext.unbindService(this);
				
			}
		};
    	
		 try {
			   Intent intent = new Intent("com.velsatec.mi.AccountManageService");
			   // getExplicitIntent can return null; any exception thrown while binding is logged
			   // and ignored, so the caller gets no failure signal.
			   mContext.bindService(getExplicitIntent(mContext,intent),msc,Context.BIND_AUTO_CREATE);
		  } catch (Exception e) {
		   L.e("gsk", e.toString());
		  }
	}
    
    /**
     * Turns an implicit service intent into an explicit one. It returns null unless exactly one
     * service matches; otherwise it returns a copy of the intent whose component is set to that
     * service's package and class.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }
}
