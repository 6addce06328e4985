/*
 * Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions): its early
 * getInstance(Context) form is not served by any registry. Only the members the app calls.
 * Without an Activity no dialog can be shown, so a request answers from the permissions the
 * app already holds.
 */
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import rx.Observable;

public class RxPermissions {
    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context.getApplicationContext();
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /**
     * Emits once whether every permission is granted, then completes.
     */
    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            // Only checks permissions already held; unlike the library, which asks the user for
            // missing ones, this never prompts.
            granted &= ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return Observable.just(granted);
    }
}
