/*
 * Drives the most recent dialog under Robolectric: confirm presses an AlertDialog's positive
 * button, and rename types a name into a custom dialog's input field and presses its confirm
 * button.
 */
package com.ralsadex.filemanager.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.ralsadex.filemanager.R;

import org.robolectric.shadows.ShadowDialog;

/** Answers the file operations' dialogs. */
final class Dialogs {

    private Dialogs() {
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void rename(String name) {
        // The dialog must be the one the last operation opened and must hold both views, or
        // findViewById returns null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_input)).setText(name);
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
    }
}
