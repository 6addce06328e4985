/*
 * Fetches a junk scan result for a listener. On Android M and later it first requests the storage
 * write permission at runtime. Once allowed, it subscribes to the observable from
 * JunkScanDataManager, which runs on a new thread, and delivers every callback on the main thread.
 * Each callback reaches the listener only when the listener is non-null. If the permission is
 * refused, a short toast is shown and the listener gets onError.
 */
package com.ralsadex.filemanager.logic.model.junkclean;

import android.Manifest;
import android.os.Build;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.JunkScanDataManager;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.mvp.utils.ToastUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class JunkScanModelImpl implements JunkScanModel {
    public JunkScanModelImpl() {
    }

    @Override
    public void getJunkScanResut(final OnModelLoadListener<JunkScanResult> onModelLoadListener) {
        // Runtime permission requests only apply from API 23; below that the install-time grant is
        // enough, so the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission result arrives asynchronously, and the scan only begins inside this
            // callback when the user grants it.
            RxPermissions.getInstance(BaseApplication.getContext()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                                getJunkScanResutByManager(onModelLoadListener);
                            } else {
                                ToastUtils.showShort(R.string.refuse_the_permission);
                                if (onModelLoadListener != null) {
                                    // The listener receives null here rather than a Throwable, so
                                    // onError implementations must not assume a non-null argument.
                                    onModelLoadListener.onError(null);
                                }
                            }

                        }
                    });
        } else {
            getJunkScanResutByManager(onModelLoadListener);
        }
    }

    private void getJunkScanResutByManager(final OnModelLoadListener<JunkScanResult> onModelLoadListener) {
        // subscribeOn moves the scan work to a freshly created thread for each call, and observeOn
        // moves onNext, onCompleted and onError to the main thread so listeners can touch views.
        JunkScanDataManager.getJunkScanResultObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JunkScanResult>() {

                    @Override
                    public void onStart() {
                        if (onModelLoadListener != null) {
                            onModelLoadListener.onStart();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (onModelLoadListener != null) {
                            onModelLoadListener.onCompleted();
                        }
                    }

                    // By the Rx contract, onCompleted is not delivered after onError, so a
                    // listener sees one or the other as the terminal event.
                    @Override
                    public void onError(Throwable e) {
                        if (onModelLoadListener != null) {
                            onModelLoadListener.onError(e);
                        }
                    }

                    @Override
                    public void onNext(JunkScanResult result) {
                        if (onModelLoadListener != null) {
                            onModelLoadListener.onNext(result);
                        }
                    }
                });
    }

}
