/*
 * Replaces ActivityManagerNative.getDefault with a dynamic proxy of IActivityManager, built anew
 * on each call. Its getConfiguration returns the application's current resource configuration, so
 * later changes there are seen by callers. Every other method returns null, and for a method with
 * a primitive return type the proxy then throws NullPointerException.
 */
package com.mediatek.oobe.host;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the system's activity manager answers getConfiguration with the current
 * configuration, as on a device.
 */
@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
public class ShadowActivityManagerNative {
    @Implementation
    protected static IActivityManager getDefault() {
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[] { IActivityManager.class },
                (proxy, method, args) -> "getConfiguration".equals(method.getName())
                        ? RuntimeEnvironment.getApplication().getResources().getConfiguration()
                        : null);
    }
}
