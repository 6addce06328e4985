/*
 * Keeps a static, lock-guarded list of intent copies for the pages opened above the main activity,
 * in the order they were started. Pages are started and finished through these helpers so the list
 * stays in step. Every launch goes through start, which copies the intent and adds the new-task
 * and reorder-to-front flags, so it works from the application context and brings an existing
 * instance forward. A page may also subscribe through an instance to a bus key, so that
 * notifyOtherPageFinish closes it; it must call unsubscribeStorageMessage when it goes away.
 */
package com.ralsadex.filemanager.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The stack of sub-pages opened above the one MainActivity. Pages started here are remembered by
 * their intents, so that after MainActivity came to the front (e.g. to paste files handed over by a
 * category page) they can be brought back in order, or told to finish once the hand-over is done.
 */
public class BackpressedUtil {

    /** The home screen, named here rather than imported. */
    private static final String MAIN_ACTIVITY = "com.ralsadex.filemanager.ui.activity.MainActivity";
    /**
     * Used both as the bus key and as the posted payload.
     */
    private static final String FINISH_PAGE_KEY = "action_other_page_finish";
    /**
     * Guarded by synchronizing on the list itself. The entries are copies, so later changes to a
     * caller's intent do not reach them.
     */
    private static final ArrayList<Intent> sIntents = new ArrayList<>();

    /**
     * This instance's registration, kept so that unsubscribing removes exactly this one.
     */
    private Observable<Object> mFinishObservable;

    /** Remembers the page and starts it, in front of the pages it already runs. */
    public static void startActivity(Intent intent) {
        synchronized (sIntents) {
            // An older entry for the same component is dropped first, so opening a page again
            // moves it to the top instead of listing it twice.
            removeIntent(intent.getComponent());
            // A copy is stored because changeCategory may later edit its extras.
            sIntents.add(new Intent(intent));
        }
        // Started outside the lock, since launching needs only the caller's intent.
        start(intent);
    }

    /** Brings the remembered pages back in front of MainActivity, bottom first. */
    public static void startActivities() {
        List<Intent> intents;
        synchronized (sIntents) {
            // A snapshot is taken under the lock so that launching does not hold it. Each launch
            // reorders its page to the front, so the newest entry ends up on top.
            intents = new ArrayList<>(sIntents);
        }
        for (Intent intent : intents) {
            start(intent);
        }
    }

    /** Forgets the remembered pages (a new page is about to open from the home page). */
    public static void cleanActivities() {
        synchronized (sIntents) {
            sIntents.clear();
        }
    }

    /** MainActivity is gone: nothing is left to bring back. */
    public static void clearStack() {
        cleanActivities();
    }

    /** Finishes every page that subscribed with subscribeStorageMessage. */
    public static void notifyOtherPageFinish() {
        RxBusHelper.get().post(FINISH_PAGE_KEY, FINISH_PAGE_KEY);
    }

    /** The page is left: it is forgotten, and when it was the last one MainActivity shows its home page. */
    public static void finishActivity(Activity activity) {
        boolean empty;
        synchronized (sIntents) {
            // Removes the newest entry whose component matches this activity's class.
            removeIntent(new ComponentName(activity, activity.getClass()));
            empty = sIntents.isEmpty();
        }
        activity.finish();
        // Example: the only remembered page finishes, the list is empty, and the main activity
        // starts with switch_first true. Finishing the main activity itself never starts it again.
        if (empty && !MAIN_ACTIVITY.equals(activity.getClass().getName())) {
            startMain(true);
        }
    }

    /** Finishes and forgets the page only; the caller starts the next one. */
    public static void finishActivitySelf(Activity activity) {
        finishActivityNotStartMain(activity);
    }

    public static void finishActivityNotStartMain(Activity activity) {
        synchronized (sIntents) {
            removeIntent(new ComponentName(activity, activity.getClass()));
        }
        activity.finish();
    }

    /** Brings MainActivity to the front on the page it shows (the other pages stay remembered). */
    public static void startMainActivity() {
        startMain(false);
    }

    /** The remembered category page now shows another category. */
    public static void changeCategory(int category) {
        synchronized (sIntents) {
            // Searches from the newest entry and edits only the first one that has a category
            // extra; if none has one, nothing changes.
            for (int i = sIntents.size() - 1; i >= 0; i--) {
                if (sIntents.get(i).hasExtra("category")) {
                    sIntents.get(i).putExtra("category", category);
                    return;
                }
            }
        }
    }

    /** The page finishes when notifyOtherPageFinish is called. */
    public void subscribeStorageMessage(final Activity activity) {
        mFinishObservable = RxBusHelper.get().register(FINISH_PAGE_KEY, Object.class);
        // Each finish post reaches this activity on the main thread.
        mFinishObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                Logger.i("BackpressedUtil finish " + activity);
                // Finishing here leaves the page's entry in the list.
                activity.finish();
            }
        });
    }

    public void unsubscribeStorageMessage() {
        if (mFinishObservable != null) {
            RxBusHelper.get().unregister(FINISH_PAGE_KEY, mFinishObservable);
            // Clearing the field makes a second call do nothing.
            mFinishObservable = null;
        }
    }

    private static void startMain(boolean switchFirst) {
        Context context = BaseApplication.getContext();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, MAIN_ACTIVITY));
        // The extra read by the main activity: true when sent from finishActivity, false from
        // startMainActivity.
        intent.putExtra("switch_first", switchFirst);
        start(intent);
    }

    private static void start(Intent intent) {
        Intent launch = new Intent(intent);
        // NEW_TASK is needed because the application context starts the activity; REORDER_TO_FRONT
        // moves an existing instance forward instead of creating another one.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        BaseApplication.getContext().startActivity(launch);
    }

    private static void removeIntent(ComponentName component) {
        if (component == null) {
            return;
        }
        // Only the newest match is removed, searching from the end of the list.
        for (int i = sIntents.size() - 1; i >= 0; i--) {
            if (component.equals(sIntents.get(i).getComponent())) {
                sIntents.remove(i);
                return;
            }
        }
    }
}
