/*
 * Turns the safe box manager's add callbacks into UI signals. The start goes straight to the given
 * load listener, while progress, each failed file and the finish are posted on the RxBus under
 * "safe_box_action". Only the listener and the type are kept; the file list and the host screen
 * passed to either constructor are ignored. At the finish, the "success" and "complete" encrypt
 * events are posted before the generic operation-success notice, so receivers of the safe box key
 * see the end first.
 */
package com.ralsadex.filemanager.ui.fragment.safebox;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.data.bizz.safebox.SafeBoxEvent;
import com.ralsadex.filemanager.data.bizz.safebox.SafeBoxManager;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.FileOperationSuccessNotifyAction;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.safebox.bean.SafeBoxFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands one safe box add to the screens: the listener's onStart when it begins, then on
 * "safe_box_action" a SafeBoxEvent "encrypt" per step ("progress" with the percent, "error" with
 * each file that failed, "success" and "complete" at the end), and last a
 * FileOperationSuccessNotifyAction of the given type so the pages drop the rows. The screen
 * (Fragment or Activity) the add was started from is not needed: files move without SAF grants.
 */
public class SafeBoxOperationAddCallBack implements SafeBoxManager.AddListener {

    private final OnModelLoadListener mListener;
    /**
     * Copied into the final success notice so its receivers can tell which kind of operation
     * finished.
     */
    private final int mType;

    public SafeBoxOperationAddCallBack(ArrayList<FileInfo> fileInfos, OnModelLoadListener listener, Fragment fragment, int type) {
        mListener = listener;
        mType = type;
    }

    public SafeBoxOperationAddCallBack(ArrayList<FileInfo> fileInfos, OnModelLoadListener listener, Activity activity, int type) {
        // The cast to Fragment picks the other constructor; an untyped null would match both
        // overloads and not compile.
        this(fileInfos, listener, (Fragment) null, type);
    }

    @Override
    public void onStart() {
        mListener.onStart();
    }

    @Override
    public void onProgress(int percent) {
        RxBusHelper.get().post("safe_box_action", new SafeBoxEvent("encrypt", "progress", null, percent));
    }

    @Override
    public void onFileFailed(SafeBoxFile file) {
        // The percent is 0 because this event carries the failed file rather than progress; one
        // event is posted per failed file.
        RxBusHelper.get().post("safe_box_action", new SafeBoxEvent("encrypt", "error", file, 0));
    }

    @Override
    public void onFinished(List<SafeBoxFile> added) {
        // Both end events carry 100, so a progress display reads full even if the last onProgress
        // was lower.
        RxBusHelper.get().post("safe_box_action", new SafeBoxEvent("encrypt", "success", null, 100));
        RxBusHelper.get().post("safe_box_action", new SafeBoxEvent("encrypt", "complete", null, 100));
        // The action's own name and the bus key it is posted under are the same string.
        FileOperationSuccessNotifyAction action = new FileOperationSuccessNotifyAction("action_file_operation_success_notify");
        action.setType(mType);
        RxBusHelper.get().post("action_file_operation_success_notify", action);
    }
}
