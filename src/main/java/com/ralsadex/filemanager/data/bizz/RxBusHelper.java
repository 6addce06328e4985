/*
 * Keeps, per tag, a list of publish subjects, one for each register call, and pushes every posted
 * event to all of them. register and unregister change the maps under the instance lock, while
 * post copies the list under the lock and emits outside it. A subject only sees events posted
 * after it was registered, nothing is replayed, and an event for a tag with no registration is
 * dropped.
 */
package com.ralsadex.filemanager.data.bizz;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's event bus. Each register gets a subject of its own under the key; post hands the
 * event to every subject of that key only. Posts may come from any thread.
 */
public class RxBusHelper {

    private static final RxBusHelper sInstance = new RxBusHelper();

    private final Map<Object, List<Subject<Object, Object>>> mSubjects = new HashMap<>();
    /** The observable handed out by register, mapped to its subject, for unregister. */
    private final Map<Observable<?>, Subject<Object, Object>> mRegistered = new IdentityHashMap<>();

    public static RxBusHelper get() {
        return sInstance;
    }

    /**
     * The returned observable buffers what its subscriber has not yet asked for, so a burst of
     * posts from a worker thread does not overflow a later observeOn.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> Observable<T> register(Object tag, Class<T> clazz) {
        List<Subject<Object, Object>> list = mSubjects.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            mSubjects.put(tag, list);
        }
        // Serialized, so posts from several threads reach a subscriber one at a time.
        Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());
        list.add(subject);
        Observable<T> observable = ((Observable<T>) (Observable<?>) subject).onBackpressureBuffer();
        mRegistered.put(observable, subject);
        Logger.d("RxBus register " + tag + " size " + list.size());
        return observable;
    }

    public synchronized void unregister(Object tag, Observable<?> observable) {
        // Needs the same tag that was passed to register and the very observable that register
        // returned.
        Subject<Object, Object> subject = mRegistered.remove(observable);
        List<Subject<Object, Object>> list = mSubjects.get(tag);
        if (list == null || subject == null) {
            return;
        }
        list.remove(subject);
        if (list.isEmpty()) {
            mSubjects.remove(tag);
        }
    }

    public void post(Object tag, Object event) {
        List<Subject<Object, Object>> subjects;
        synchronized (this) {
            List<Subject<Object, Object>> list = mSubjects.get(tag);
            if (list == null) {
                return;
            }
            // Emitting on a copy outside the lock lets a subscriber register or unregister from
            // inside onNext, and keeps a slow subscriber from blocking other callers.
            subjects = new ArrayList<>(list);
        }
        for (Subject<Object, Object> subject : subjects) {
            subject.onNext(event);
        }
    }
}
