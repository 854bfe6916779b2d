/*
 * Stand-in for the account app's AIDL interface, which ships with that app and not here: the one
 * call that UserAccountStore.addAccount makes on the service it binds.
 */
package com.velsatec.mi.aidl;

interface AIDLAccountService {
    void addAccount(String name);
}
