/*
 * Remembers one pending operation and the screen that can rerun it, then starts the system picker
 * for a document tree. On the result it stores the chosen tree with a lasting grant and calls the
 * pending operation again. Callers must call setOperationCode before asking for the grant and must
 * forward their onActivityResult here. Only one operation waits at a time, since a second
 * setOperationCode replaces the first. getTreeUri reads the stored tree URI back.
 */
package com.ralsadex.filemanager.data.bizz;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.R;
import com.ralsadex.mvp.utils.ToastUtils;

/**
 * Storage Access Framework grant for writing to the removable card on Lollipop and later. An
 * operation that gets status 1 sets its code and asks for the card's tree; once the user grants it,
 * the tree is kept and the operation runs again: 1 create folder, 2 copy, 3 move, 4 rename,
 * 5 delete, 6 add to the safe box, 7 delete from the safe box.
 */
public class SafManager {

    public static final int REQUEST_CODE_SAF = 0x5af;
    private static final String PREF_FILE = "saf";
    private static final String KEY_TREE_URI = "tree_uri";

    private static SafManager sInstance;

    private int mOperationCode;
    private ISafAccess mSafAccess;

    public interface ISafAccess {
        void createFolder();

        void doCopyFiles();

        void doMoveFiles();

        void doRename();

        void doDeleteFiles();

        void doAddSafeBox();

        void doDeleteSafeBox();
    }

    public static synchronized SafManager getInstance() {
        if (sInstance == null) {
            sInstance = new SafManager();
        }
        return sInstance;
    }

    /**
     * Keeps a reference to the screen until a result arrives or the code is set again.
     */
    public void setOperationCode(int code, ISafAccess safAccess) {
        mOperationCode = code;
        mSafAccess = safAccess;
    }

    /**
     * The result comes back to the fragment's onActivityResult under REQUEST_CODE_SAF and must be
     * passed on to onActivityResult here.
     */
    public void requestSafPermissionFromFragment(Fragment fragment) {
        fragment.startActivityForResult(getTreeIntent(), REQUEST_CODE_SAF);
    }

    public void requestSafPermissionFromActivity(Activity activity) {
        activity.startActivityForResult(getTreeIntent(), REQUEST_CODE_SAF);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Intent getTreeIntent() {
        // The system tree picker needs Lollipop or later, as the annotation marks.
        return new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    }

    /** The granted tree of the removable card, or null before the user picked it. */
    public Uri getTreeUri(Context context) {
        String uri = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(KEY_TREE_URI, null);
        // Read from its own preferences file, which is separate from PreferHelper's settings file.
        return uri == null ? null : Uri.parse(uri);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SAF) {
            return;
        }
        // The pending operation is taken and cleared first, so a refused or repeated result never
        // reruns it.
        ISafAccess safAccess = mSafAccess;
        int code = mOperationCode;
        mSafAccess = null;
        mOperationCode = 0;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            ToastUtils.showShort(R.string.saf_can_not_grant_permission);
            return;
        }
        Uri treeUri = data.getData();
        // Persisting the grant keeps read and write access after the app restarts, so the user is
        // asked only once. The URI string saved next lets getTreeUri find it.
        activity.getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
                .putString(KEY_TREE_URI, treeUri.toString()).apply();
        Logger.i("saf granted " + treeUri + ", rerun operation " + code);
        // A granted tree is stored even when no screen is waiting to rerun an operation.
        if (safAccess == null) {
            return;
        }
        // The codes are as listed above; 0 or any other code runs nothing.
        switch (code) {
            case 1:
                safAccess.createFolder();
                break;
            case 2:
                safAccess.doCopyFiles();
                break;
            case 3:
                safAccess.doMoveFiles();
                break;
            case 4:
                safAccess.doRename();
                break;
            case 5:
                safAccess.doDeleteFiles();
                break;
            case 6:
                safAccess.doAddSafeBox();
                break;
            case 7:
                safAccess.doDeleteSafeBox();
                break;
            default:
                break;
        }
    }
}
