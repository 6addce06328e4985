/*
 * Holds at most one ProgressDialog per owner. It is created lazily by whichever show call comes
 * first, then kept and reused. Each show call sets its value on the dialog and opens it only if it
 * is closed. hide closes it but keeps the instance.
 */
package com.ralsadex.mvp.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress dialog of a screen, made on first use and reused: a bar from 0 to 100
 * (showPercent) or a spinner with a message (showMessage). Showing it again only updates it.
 */
public class ProgressDialogHolder {
    private ProgressDialog mDialog;

    public void showPercent(Context context, int percent) {
        // The value is read against the maximum of 100 set when the bar was created, so 45 fills
        // 45 percent.
        dialog(context, true).setProgress(percent);
        showIfHidden();
    }

    public void showMessage(Context context, CharSequence message) {
        dialog(context, false).setMessage(message);
        showIfHidden();
    }

    public void hide() {
        // Does nothing if no dialog has been made yet or it is already closed; the instance is
        // kept for the next show.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private ProgressDialog dialog(Context context, boolean percent) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(context);
            // The style is chosen only when the dialog is first built, by the call that triggers
            // that.
            if (percent) {
                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDialog.setMax(100);
            }
            // A dialog that cannot be cancelled does not close on back, so only hide removes it.
            mDialog.setCancelable(false);
        }
        return mDialog;
    }

    private void showIfHidden() {
        // Calling show only when closed lets repeated progress calls update the open dialog rather
        // than open it again.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
