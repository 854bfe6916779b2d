/*
 * Stand-in for the account app's service (action com.velsatec.mi.AccountManageService), which
 * ships with that app and not here: its AIDLAccountService binder keeps the names it is given.
 * register() makes it bindable as the device would, through Robolectric, the host.
 */
package com.velsatec.mi;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.velsatec.mi.aidl.AIDLAccountService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class AccountManageService extends Service {
    public static final String ACTION = "com.velsatec.mi.AccountManageService";

    public final List<String> mAccounts = new CopyOnWriteArrayList<String>();

    private final AIDLAccountService.Stub mBinder = new AIDLAccountService.Stub() {
        @Override
        public void addAccount(String name) {
            mAccounts.add(name);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Installs the service in the host so that binding its action reaches it; returns it. */
    public static AccountManageService register(Application app) {
        ComponentName component = new ComponentName("com.velsatec.mi", AccountManageService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(ACTION));
        AccountManageService service = Robolectric.setupService(AccountManageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(null));
        return service;
    }
}
