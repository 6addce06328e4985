package space.base.util.state;

import android.content.Context;
import android.os.Environment;

/**
 * Stand-in for the base library's device-state check: a failed batch is recoverable while shared
 * storage is mounted.
 */
public class RecoveryState {

    public static boolean isRecoverable(Context context) {
        return context != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
