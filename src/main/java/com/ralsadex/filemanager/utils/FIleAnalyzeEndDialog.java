/*
 * Builds a title-less dialog that reports how many bytes the junk scan found, formatted by
 * ToolsUtil.getSizeShow into the junk_found string. The constructor only builds it; the caller
 * shows it with show() and may dismiss it early.
 */
package com.ralsadex.filemanager.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralsadex.filemanager.R;

/**
 * "Scan finished" with the size found; "clean" confirms, "cancel" only closes.
 */
public class FIleAnalyzeEndDialog {

    public interface FileAnalyzeCleanListener {
        void onAnalyzeCleanConfirmListener();
    }

    /**
     * Created once per instance; show, dismiss and getDialog all act on this same dialog.
     */
    private final Dialog mDialog;

    public FIleAnalyzeEndDialog(Activity activity, long size, final FileAnalyzeCleanListener listener) {
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_analyze_end);
        // sizeShow is {value, unit} and is joined with a space, so 1536 bytes reads "1.50 KB".
        String[] sizeShow = ToolsUtil.getSizeShow(size);
        ((TextView) mDialog.findViewById(R.id.tv_analyze_end_size)).setText(
                activity.getString(R.string.junk_found, sizeShow[0] + " " + sizeShow[1]));
        mDialog.findViewById(R.id.btn_analyze_end_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog closes and has no null check, so a listener
                // is required.
                listener.onAnalyzeCleanConfirmListener();
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.btn_analyze_end_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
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
}
