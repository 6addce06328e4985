/*
 * Shows the scan-complete dialog as soon as the activity is created, using the size from the
 * "mCleanResult" intent extra (0 if missing). Confirming sets mIsClean, clears the global
 * junk-complete flag, finishes this activity and opens JunkDetailActivity. Any dismissal also
 * clears the flag and finishes the activity. On destroy the dialog is dismissed, and the
 * JunkManager scan is stopped unless the user confirmed cleaning.
 */
package com.ralsadex.filemanager.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ralsadex.filemanager.common.GlobalConstants;
import com.ralsadex.filemanager.data.bizz.JunkManager;
import com.ralsadex.filemanager.ui.delegate.CleanJunkScanCompleteDelegate;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.FIleAnalyzeEndDialog;
import com.ralsadex.mvp.presenter.ActivityPresenter;
import com.umeng.analytics.MobclickAgent;

/**
 * MVP Mode: ProxyActivity
 */
public class CleanJunkScanCompleteActivity extends ActivityPresenter<CleanJunkScanCompleteDelegate> {

    private FIleAnalyzeEndDialog mScanCompleteDialog;
    private long mCleanResult;
    /**
     * Becomes true only in the confirm callback, and it decides whether onDestroy stops the scan.
     */
    private boolean mIsClean = false;

    @Override
    protected Class<CleanJunkScanCompleteDelegate> getDelegateClass() {
        return CleanJunkScanCompleteDelegate.class;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read before the dialog is built because the dialog constructor takes this
        // value.
        mCleanResult = getIntent().getLongExtra("mCleanResult", 0);
        completeScanDialog();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving its activity.
        mScanCompleteDialog.dismiss();
        resetScanStatus();
    }

    /**
     * show scan complete dialog
     */
    private void completeScanDialog() {
        mScanCompleteDialog = new FIleAnalyzeEndDialog(getActivity(),
                mCleanResult, new FIleAnalyzeEndDialog.FileAnalyzeCleanListener() {
            @Override
            public void onAnalyzeCleanConfirmListener() {
                mIsClean = true;
                GlobalConstants.getInstance().setJunkCompleteExsit(false);
                Intent intent = new Intent(getActivity(), JunkDetailActivity.class);
                // This activity is finished before JunkDetailActivity is started.
                BackpressedUtil.finishActivitySelf(CleanJunkScanCompleteActivity.this);
                BackpressedUtil.startActivity(intent);
            }
        });
        mScanCompleteDialog.show();
        // The listener is attached after show and fires on every dismissal, including the one
        // triggered from onDestroy.
        mScanCompleteDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalConstants.getInstance().setJunkCompleteExsit(false);
                BackpressedUtil.finishActivitySelf(CleanJunkScanCompleteActivity.this);
            }
        });
    }

    /**
     * reset junk scan status
     */
    private void resetScanStatus() {
        // For example, backing out of the dialog leaves mIsClean false, so stopScan runs. After a
        // confirm, mIsClean is true and the scan is left running.
        if (!mIsClean) {
            JunkManager.getInstance().stopScan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
