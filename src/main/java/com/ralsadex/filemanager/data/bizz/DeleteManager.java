/*
 * Runs a delete from the category and search pages. deleteFiles stores a copy of the files and the
 * caller's listener and fields, then shows a confirm dialog. On confirm, doDeleteFiles asks
 * FileOperationModelImpl to delete and routes its callbacks to the listener. The result status
 * picks one of three endings: success with a reload notice, a SAF grant request, or an error.
 */
package com.ralsadex.filemanager.data.bizz;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.FileOperationSuccessNotifyAction;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;
import com.ralsadex.filemanager.utils.DialogUtils;
import com.ralsadex.filemanager.utils.FileUtil;
import com.ralsadex.mvp.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Delete from the category and search pages: confirm dialog, delete (the model also drops the
 * media rows), SAF grant when the card needs it. The listener gets onNext only when all went; the
 * storage page is told to reload (type 5).
 */
public class DeleteManager implements SafManager.ISafAccess {

    private List<FileInfo> mFileInfos;
    private OnModelLoadListener mListener;
    private Activity mActivity;
    private Fragment mFragment;

    public void deleteFiles(List<FileInfo> fileInfos, OnModelLoadListener listener, Activity activity, Fragment fragment,
                            final View.OnClickListener confirmListener, View.OnClickListener dismissListener) {
        // Copied, so changes the caller makes to its list afterwards do not change what gets
        // deleted.
        mFileInfos = new ArrayList<>(fileInfos);
        mListener = listener;
        mActivity = activity;
        mFragment = fragment;
        // The tips text is built from the caller's list, which at this point matches the copy.
        new DialogUtils().showDeleteDialog(activity, activity.getString(R.string.file_operation_delete_title),
                FileUtil.getDeleteTips(fileInfos), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller's confirm listener runs before the deletion starts.
                        if (confirmListener != null) {
                            confirmListener.onClick(v);
                        }
                        doDeleteFiles();
                    }
                }, dismissListener);
    }

    @Override
    public void doDeleteFiles() {
        // deleteFiles must have run first, since this reads mFileInfos and mListener set there.
        new FileOperationModelImpl().deleteFile(mFileInfos, new OnModelLoadListener<FileOperationResult>() {
            @Override
            public void onStart() {
                mListener.onStart();
            }

            @Override
            public void onCompleted() {
                mListener.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                mListener.onError(e);
            }

            // mListener is a raw OnModelLoadListener, so handing it the result is an unchecked
            // call.
            @SuppressWarnings("unchecked")
            @Override
            public void onNext(FileOperationResult result) {
                // Status 0 shows the success toast and posts the type-5 notice, and only then
                // calls onNext.
                if (result.getResultStatus() == 0) {
                    ToastUtils.showShort(R.string.file_operation_deleted_successfully);
                    FileOperationSuccessNotifyAction notifyAction = new FileOperationSuccessNotifyAction("action_file_operation_success_notify");
                    notifyAction.setType(5);
                    RxBusHelper.get().post("action_file_operation_success_notify", notifyAction);
                    mListener.onNext(result);
                } else if (result.getResultStatus() == 1) {
                    // Status 1 calls neither onNext nor onError. The manager registers itself with
                    // SafManager under code 5, then asks for the grant from the fragment when
                    // there is one, else from the activity.
                    SafManager.getInstance().setOperationCode(5, DeleteManager.this);
                    if (mFragment != null) {
                        SafManager.getInstance().requestSafPermissionFromFragment(mFragment);
                    } else {
                        SafManager.getInstance().requestSafPermissionFromActivity(mActivity);
                    }
                } else {
                    // Any other status ends as onError with an IOException, so the listener hears
                    // of the failure.
                    ToastUtils.showShort(R.string.saf_can_not_grant_permission);
                    mListener.onError(new IOException("delete failed"));
                }
            }
        });
    }

    @Override
    public void createFolder() {
    }

    @Override
    public void doCopyFiles() {
    }

    @Override
    public void doMoveFiles() {
    }

    @Override
    public void doRename() {
    }

    @Override
    public void doAddSafeBox() {
    }

    @Override
    public void doDeleteSafeBox() {
    }
}
