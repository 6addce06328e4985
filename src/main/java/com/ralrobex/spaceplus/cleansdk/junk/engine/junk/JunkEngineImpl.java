/*
 * Runs a clean synchronously on the caller's thread and turns its events into main-thread
 * callbacks. startClean makes a fresh TaskControl and a supplier over a copy of the items, then
 * runs the supplier's tasks one by one, forwarding their events and summing deleted bytes;
 * stopClean, from any thread, stops the latest control.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.junk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralrobex.spaceplus.cleansdk.base.task.TaskControl;
import com.ralrobex.spaceplus.cleansdk.base.task.TaskProgressListener;
import com.ralrobex.spaceplus.cleansdk.junk.engine.JunkSignFilter;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkCleanItemInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.task.CleanTaskConfig;
import com.ralrobex.spaceplus.cleansdk.junk.engine.task.JunkCleanTask;
import com.ralsadex.framework.log.NLog;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * The junk clean engine: runs the tasks JunkCleanTaskSupplier hands out for the given items and
 * reports on the main looper: 68 start (arg1 = items), 69 a file deleted (obj = path), 70 an item
 * done (obj = its JunkCleanItemInfo), 71 finished (obj = bytes deleted, a Long).
 */
public class JunkEngineImpl {
    static String logTag = "JunkEngineImpl";

    public interface CleanListener {
        void onCleanStart(int itemCount);

        void onFileCleaned(String path);

        void onItemCleaned(JunkCleanItemInfo item);

        void onCleanFinish(long cleanedBytes);
    }

    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * cleans.
     */
    final Handler handler;
    List<Long> imageMediaIdList;
    List<Long> imageThumbIdList;
    private final CleanListener mListener;
    /**
     * Empty by default, so nothing is skipped until setSignFilter is called.
     */
    private JunkSignFilter mSignFilter = new JunkSignFilter();
    private CleanTaskConfig mConfig = new CleanTaskConfig(0x0F);
    /**
     * Volatile so stopClean on another thread sees the control of the clean in progress.
     */
    private volatile TaskControl mControl;

    public JunkEngineImpl(CleanListener listener) {
        mListener = listener;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // With no listener the messages are dropped, yet the clean still runs; unknown
                // codes are ignored by the switch.
                if (mListener == null) {
                    return;
                }
                switch (msg.what) {
                    case 68:
                        mListener.onCleanStart(msg.arg1);
                        break;
                    case 69:
                        mListener.onFileCleaned((String) msg.obj);
                        break;
                    case 70:
                        mListener.onItemCleaned((JunkCleanItemInfo) msg.obj);
                        break;
                    case 71:
                        mListener.onCleanFinish((Long) msg.obj);
                        break;
                }
            }
        };
    }

    /** Items whose sign id the filter accepts are left alone. */
    public void setSignFilter(JunkSignFilter signFilter) {
        mSignFilter = signFilter;
    }

    /**
     * Cleans the items on the calling thread; returns the bytes deleted.
     */
    public long startClean(Collection<JunkCleanItemInfo> items) {
        // A new control per call, so a stop issued before this call cannot end it.
        TaskControl control = new TaskControl();
        mControl = control;
        imageMediaIdList = null;
        imageThumbIdList = null;
        // The supplier gets a LinkedList copy, so it never touches the caller's collection and
        // later caller changes don't affect this run.
        final JunkCleanTaskSupplier supplier = new JunkCleanTaskSupplier(this, new LinkedList<>(items), mSignFilter, mConfig);
        // Sent even for an empty collection, as is the finish message after the loop.
        supplier.dispatchMessage(1, items.size(), 0, null);
        long cleaned = 0;
        JunkCleanTask task;
        // Stop is checked before each task is pulled, so after stopClean no new task starts,
        // though the finish message is still sent.
        while (!control.isStopped() && (task = supplier.nextTask()) != null) {
            task.setProgressListener(new TaskProgressListener() {
                @Override
                public void onScanEvent(int what, int arg1, int arg2, Object obj) {
                    supplier.dispatchMessage(what, arg1, arg2, obj);
                }
            });
            task.startTask(control);
            cleaned += task.getCleanedSize();
            supplier.dispatchMessage(3, 0, 0, task.getItemInfo());
        }
        NLog.d(logTag, "cleaned %d bytes", cleaned);
        supplier.dispatchMessage(4, 0, 0, cleaned);
        return cleaned;
    }

    /** Stops a running clean after the file being deleted. */
    public void stopClean() {
        // Read once into a local so a concurrent startClean swapping mControl cannot change which
        // control is checked and then stopped.
        TaskControl control = mControl;
        if (control != null) {
            control.stop();
        }
    }
}
