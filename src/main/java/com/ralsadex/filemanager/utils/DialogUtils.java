/*
 * Builds the app's two modal dialogs and returns each one already shown, so callers keep the
 * Dialog to dismiss or inspect later. The text input dialog uses its own layout and passes the
 * trimmed text back through TextInputConfirmViewClickListener without closing itself. The delete
 * dialog is an AlertDialog whose buttons close it before the View.OnClickListener callbacks run.
 */
package com.ralsadex.filemanager.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsadex.filemanager.R;

/**
 * The app's small dialogs: a text input (rename, new folder) and the delete confirmation.
 */
public class DialogUtils {

    public interface TextInputConfirmViewClickListener {
        /**
         * Gets the trimmed text and the field itself, so the caller can show an error and reselect
         * the name while the dialog stays open.
         */
        void onTextInputConfirmViewClickListener(View view, String text, EditText editText);

        void onTextInputCancelViewClickListener(View view);
    }

    /**
     * Shows the text input with the initial text selected (a file's name up to its extension). The
     * confirm button leaves the dialog open: the listener dismisses it on success or shows its
     * error in the dialog's R.id.error text.
     */
    public Dialog showTextInputDialog(boolean isDir, Activity activity, int titleResId, String initialText,
                                      final TextInputConfirmViewClickListener listener) {
        final Dialog dialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView, because Android refuses
        // window features once content is added.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_text_input);
        ((TextView) dialog.findViewById(R.id.tv_dialog_title)).setText(titleResId);
        final EditText editText = (EditText) dialog.findViewById(R.id.et_dialog_input);
        editText.setText(initialText);
        // Runs after setText so the selection covers the new text; with isDir true the whole name
        // is selected.
        FileUtil.selectEditText(editText, isDir);
        dialog.findViewById(R.id.btn_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so callers must always pass one;
                // because of the trim, "  a.txt " arrives as "a.txt".
                listener.onTextInputConfirmViewClickListener(v, editText.getText().toString().trim(), editText);
            }
        });
        dialog.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the listener always sees a closed dialog.
                dialog.dismiss();
                listener.onTextInputCancelViewClickListener(v);
            }
        });
        dialog.show();
        return dialog;
    }

    /** Asks to confirm a delete; either button closes the dialog, then runs its listener. */
    public Dialog showDeleteDialog(Activity activity, String title, String tips, final View.OnClickListener onConfirm,
                                   final View.OnClickListener onCancel) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(tips)
                .setPositiveButton(R.string.delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onConfirm != null) {
                            // No View exists for an AlertDialog button here, so the listener
                            // receives null and must not use its argument.
                            onConfirm.onClick(null);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onCancel != null) {
                            onCancel.onClick(null);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
