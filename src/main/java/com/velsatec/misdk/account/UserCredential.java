package com.velsatec.misdk.account;

/**
 * Stored account credential.
 */
public class UserCredential {
    /**
     * User id.
     */
    public String mUserId;
    /**
     * username.
     */
    public String mName;
    /**
     * email.
     */
    public String mEmail;
    /**
     * user phone.
     */
    public String phone;

    /**
     * user access token.
     */
    public String mToken;
    /**
     * user register time.
     */
    public String mRegisterTime;
    /**
     * 账号激活状态.
     */
    public int activeStatus;
    public String mLastVisit;
    /**
     * User type.
     */
    public int mUserType;
    /**
     * 会员ID.
     */
    public String mMemberId;
    /**
     * User status.
     */
    public int mUserStatus;
}
