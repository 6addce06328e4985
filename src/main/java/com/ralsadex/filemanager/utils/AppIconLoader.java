/*
 * A shared singleton that sets app icons on ImageViews. A key is either an installed package name
 * or an apk file path, and the flag says which. An icon found in the 64-entry LRU cache is set at
 * once; otherwise it is loaded on the io scheduler, applied on the main thread and then cached.
 * The view's tag holds the last key requested for it, so a result that arrives after the view was
 * reused for another key is cached but not shown.
 */
package com.ralsadex.filemanager.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.ralsadex.filemanager.BaseApplication;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * Loads app icons off the main thread: of an installed package, or of an apk file by its path.
 */
public class AppIconLoader {

    private static final AppIconLoader sInstance = new AppIconLoader();
    /**
     * The capacity counts entries, since entry sizes are not overridden: 64 icons, whatever their
     * pixel size.
     */
    private final LruCache<String, Drawable> mCache = new LruCache<>(64);

    public static AppIconLoader getInstance() {
        return sInstance;
    }

    public void loadInto(final ImageView imageView, final String key, final boolean isPackageName) {
        // A null key does nothing, leaving the view's image and tag as they were.
        if (key == null) {
            return;
        }
        // Tagging before the cache check makes a late result for an older key fail the tag check
        // below.
        imageView.setTag(key);
        Drawable cached = mCache.get(key);
        if (cached != null) {
            imageView.setImageDrawable(cached);
            return;
        }
        Observable.fromCallable(new Callable<Drawable>() {
            @Override
            public Drawable call() {
                return loadIcon(key, isPackageName);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Drawable>() {
            @Override
            public void call(Drawable drawable) {
                // loadIcon returns null when the package or archive cannot be read. Nothing is
                // cached then, so a later call tries again.
                if (drawable == null) {
                    return;
                }
                mCache.put(key, drawable);
                // The row may show another item by now.
                if (key.equals(imageView.getTag())) {
                    imageView.setImageDrawable(drawable);
                }
            }
        }, new Action1<Throwable>() {
            // Errors are ignored; loadIcon already turns its exceptions into null.
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    private Drawable loadIcon(String key, boolean isPackageName) {
        Context context = BaseApplication.getContext();
        PackageManager pm = context.getPackageManager();
        try {
            if (isPackageName) {
                return pm.getApplicationIcon(key);
            }
            // Flags 0 parse only the basic package data from the archive.
            PackageInfo info = pm.getPackageArchiveInfo(key, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the file lets the package manager read the icon
            // resource from an apk that is not installed.
            appInfo.sourceDir = key;
            appInfo.publicSourceDir = key;
            return appInfo.loadIcon(pm);
        } catch (Exception e) {
            return null;
        }
    }
}
