/*
 * Plain holder for the user profile that login fills from the reply and UserAccountStore persists
 * and reloads.
 */
package com.velsatec.misdk.account;

public class UserInfo {
	public String phoneCountryCode;
	public String region;
	public String smsCode;
	public long uid;
	public String address;
	public String age;
	public String country;
	public int gender;
	public String headPortraitUrl;
	public String lastLoginTime;
	public String name;
	public String headPortraitMd5;
	public String modifyDate;
	
}
