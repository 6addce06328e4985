/*
 * Runs a rename from the category and search pages. renameFile opens the name dialog and stores
 * the file, activity and listeners in fields; every confirm then calls doRename, which checks the
 * name, renames through FileUtil.rename and acts on the status. Status 0 updates the FileInfo,
 * refreshes the media rows and posts the success event. Status 1 registers this object with
 * SafManager under code 4 and asks for the card grant. Because doRename reads only fields, it can
 * run again for the stored name.
 */
package com.ralsadex.filemanager.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.FileOperationResult;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.data.bizz.SafManager;
import com.ralsadex.filemanager.logic.model.events.FileOperationSuccessNotifyAction;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;

/**
 * Rename from the category and search pages: the name dialog refuses bad characters and a name
 * already taken, inline. On success the FileInfo is renamed in place, the media rows follow and
 * the storage page is told to reload (type 1).
 */
public class RenameManager implements SafManager.ISafAccess {

    /**
     * Used only in the error text; the check itself is FileUtil.isFileNameOk.
     */
    private static final String NAME_CANNOT_INCLUDE = "\\/:\"*?<>|";

    private Dialog mDialog;
    private FileInfo mFileInfo;
    private Activity mActivity;
    private String mNewName;
    private EditText mEditText;
    private View.OnClickListener mSuccessListener;

    public void renameFile(FileInfo fileInfo, Activity activity, final View.OnClickListener cancelListener,
                           View.OnClickListener successListener) {
        mFileInfo = fileInfo;
        mActivity = activity;
        mSuccessListener = successListener;
        mDialog = new DialogUtils().showTextInputDialog(fileInfo.isDir(), activity, R.string.file_operation_rename_file,
                fileInfo.getName(), new DialogUtils.TextInputConfirmViewClickListener() {
                    @Override
                    public void onTextInputConfirmViewClickListener(View view, String text, EditText et) {
                        // Stored before doRename runs, because doRename reads the name and the
                        // field from these fields.
                        mNewName = text;
                        mEditText = et;
                        doRename();
                    }

                    @Override
                    public void onTextInputCancelViewClickListener(View view) {
                        if (cancelListener != null) {
                            cancelListener.onClick(view);
                        }
                    }
                });
    }

    @Override
    public void doRename() {
        TextView error = (TextView) mDialog.findViewById(R.id.error);
        if (!FileUtil.isFileNameOk(mNewName)) {
            error.setVisibility(View.VISIBLE);
            error.setText(mActivity.getString(R.string.name_could_not_include) + NAME_CANNOT_INCLUDE);
            FileUtil.selectEditText(mEditText, mFileInfo.isDir());
            return;
        }
        // Captured before the rename, since the FileInfo's path is rewritten afterwards and the
        // old media rows are found by this path.
        String oldPath = mFileInfo.getPath();
        FileOperationResult result = FileUtil.rename(mFileInfo, mNewName);
        if (result.getResultStatus() == 0) {
            MediaStoreUpdateHelelper.deleteFileInfoFromMediaStore(new String[]{oldPath});
            mFileInfo.setName(mNewName);
            // The new path is the old parent plus the new name: "/sd/a.txt" renamed to "b.txt"
            // gives "/sd/b.txt".
            mFileInfo.setPath(FileUtil.makePath(FileUtil.getPathFromFilepath(oldPath), mNewName));
            MediaStoreUpdateHelelper.rescanAddedFileForMediaStore(mActivity, new String[]{mFileInfo.getPath()});
            FileOperationSuccessNotifyAction notifyAction = new FileOperationSuccessNotifyAction("action_file_operation_success_notify");
            notifyAction.setType(1);
            RxBusHelper.get().post("action_file_operation_success_notify", notifyAction);
            error.setVisibility(View.INVISIBLE);
            mDialog.dismiss();
            if (mSuccessListener != null) {
                // The error TextView is passed as the clicked View.
                mSuccessListener.onClick(error);
            }
        } else if (result.getResultStatus() == 1) {
            // The dialog stays open while the grant is requested.
            SafManager.getInstance().setOperationCode(4, this);
            SafManager.getInstance().requestSafPermissionFromActivity(mActivity);
        } else {
            // Every status other than 0 and 1 gets the name-taken message, with the name
            // reselected for editing.
            error.setVisibility(View.VISIBLE);
            error.setText(mActivity.getString(R.string.the_name_has_already_existed));
            FileUtil.selectEditText(mEditText, mFileInfo.isDir());
        }
    }

    /**
     * Only rename uses this grant callback; the other operations do nothing here.
     */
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
    public void doDeleteFiles() {
    }

    @Override
    public void doAddSafeBox() {
    }

    @Override
    public void doDeleteSafeBox() {
    }
}
