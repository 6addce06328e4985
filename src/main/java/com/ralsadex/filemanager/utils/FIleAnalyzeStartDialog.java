/*
 * Shows the junk scan's progress in a title-less dialog that the scanning code updates through
 * setScanFileDir, setScanSize and setScanProgress while it runs. The caller builds it, calls
 * show() and pushes updates. Both buttons close the dialog and then tell the listener, and they
 * are the only way the user can close it.
 */
package com.ralsadex.filemanager.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsadex.filemanager.R;

/**
 * The junk scan's progress: the folder being scanned, the size found, "hide" (the scan goes on
 * in the background) and "cancel".
 */
public class FIleAnalyzeStartDialog {

    public interface FileAnalyzeCleanStartListener {
        void onAnalyzeCleanConfirmListener();

        void onAnalyzeCleanCancelListener();
    }

    private final Dialog mDialog;
    private final TextView mTvDir;
    private final TextView mTvSize;
    private final ProgressBar mProgressBar;

    public FIleAnalyzeStartDialog(Activity activity, final FileAnalyzeCleanStartListener listener) {
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_analyze_start);
        // Back and outside touches cannot close it, so the listener always learns how the dialog
        // was left.
        mDialog.setCancelable(false);
        mTvDir = (TextView) mDialog.findViewById(R.id.tv_analyze_dir);
        mTvSize = (TextView) mDialog.findViewById(R.id.tv_analyze_size);
        mProgressBar = (ProgressBar) mDialog.findViewById(R.id.pb_analyze);
        // Starts at "0 B" so the size text is never blank before the first update.
        setScanSize(0);
        mDialog.findViewById(R.id.btn_analyze_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Hide reports through onAnalyzeCleanConfirmListener; nothing here stops the scan.
                listener.onAnalyzeCleanConfirmListener();
            }
        });
        mDialog.findViewById(R.id.btn_analyze_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onAnalyzeCleanCancelListener();
            }
        });
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void setScanFileDir(String dir) {
        mTvDir.setText(dir);
    }

    public void setScanSize(long size) {
        // Uses the same {value, unit} format as the end dialog; negative sizes show as 0 B.
        String[] sizeShow = ToolsUtil.getSizeShow(size);
        mTvSize.setText(sizeShow[0] + " " + sizeShow[1]);
    }

    /**
     * These setters touch views directly, so they must run on the UI thread; ProgressBar clamps
     * the value to its own range.
     */
    public void setScanProgress(int progress) {
        mProgressBar.setProgress(progress);
    }
}
