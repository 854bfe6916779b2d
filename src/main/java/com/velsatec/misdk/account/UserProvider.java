package com.velsatec.misdk.account;

/**
 * The stored user info that UserAccountStore reads and writes under
 * content://com.velsatec.misdk.account.UserProvider/user.
 */
public class UserProvider extends AccountProvider {
    public UserProvider() {
        super("user", "phoneCountryCode TEXT, region TEXT, smsCode TEXT, uid INTEGER, address TEXT, "
                + "age TEXT, country TEXT, gender INTEGER, headPortraitUrl TEXT, lastLoginTime TEXT, "
                + "name TEXT, headPortraitMd5 TEXT, modifyDate TEXT");
    }
}
