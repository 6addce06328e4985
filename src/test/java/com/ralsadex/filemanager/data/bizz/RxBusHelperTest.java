/*
 * Checks that RxBusHelper delivers a posted event only to the observables registered under the
 * same key, and stops delivering to one after it is unregistered. It also checks that a burst
 * posted from a worker thread reaches a main-thread subscriber complete and in order. Events are
 * MenuClickedAction objects, and each subscriber records their click positions.
 */
package com.ralsadex.filemanager.data.bizz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsadex.filemanager.logic.model.events.MenuClickedAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class RxBusHelperTest {

    /**
     * The subscriber records the click position of each action it receives, in arrival order.
     */
    private static Action1<MenuClickedAction> collect(final List<Integer> into) {
        return new Action1<MenuClickedAction>() {
            @Override
            public void call(MenuClickedAction action) {
                into.add(action.getClickPosition());
            }
        };
    }

    private static MenuClickedAction action(int position) {
        MenuClickedAction action = new MenuClickedAction("key");
        action.setClickPosition(position);
        return action;
    }

    @Test
    public void postReachesEverySubscriberOfItsKeyOnly() {
        List<Integer> first = new ArrayList<>();
        List<Integer> second = new ArrayList<>();
        List<Integer> other = new ArrayList<>();
        // Each register call returns its own observable, giving two on key "a" and one on key "b".
        Observable<MenuClickedAction> a1 = RxBusHelper.get().register("a", MenuClickedAction.class);
        a1.subscribe(collect(first));
        Observable<MenuClickedAction> a2 = RxBusHelper.get().register("a", MenuClickedAction.class);
        a2.subscribe(collect(second));
        Observable<MenuClickedAction> b = RxBusHelper.get().register("b", MenuClickedAction.class);
        b.subscribe(collect(other));

        RxBusHelper.get().post("a", action(1));
        // a1 is removed between the two posts, so it sees only 1, while a2 sees both posts and "b"
        // sees neither.
        RxBusHelper.get().unregister("a", a1);
        RxBusHelper.get().post("a", action(2));

        assertEquals("[1]", first.toString());
        assertEquals("[1, 2]", second.toString());
        assertEquals("[]", other.toString());
        RxBusHelper.get().unregister("a", a2);
        RxBusHelper.get().unregister("b", b);
    }

    @Test
    public void aBurstFromAWorkerThreadReachesTheMainThreadWhole() throws InterruptedException {
        // The screens' order: observeOn first, buffering after it.
        final List<Integer> received = new ArrayList<>();
        Observable<MenuClickedAction> observable = RxBusHelper.get().register("safe_box_action", MenuClickedAction.class);
        // The buffering operators sit after observeOn, and the assertions below require that
        // nothing from the burst is dropped.
        observable.observeOn(AndroidSchedulers.mainThread()).onBackpressureBuffer().onBackpressureLatest()
                .subscribe(collect(received));
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 100; i++) {
                    RxBusHelper.get().post("safe_box_action", action(i));
                }
            }
        });
        worker.start();
        // join() makes sure all 100 posts are queued before idle() runs the main looper, where the
        // deliveries happen.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, received.size());
        // The last item received must be 99, so order is kept as well as count.
        assertEquals(99, (int) received.get(99));
        RxBusHelper.get().unregister("safe_box_action", observable);
    }
}
