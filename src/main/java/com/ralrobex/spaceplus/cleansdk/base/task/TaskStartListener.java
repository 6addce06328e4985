/*
 * Gets a starting task's TaskControl, through which the listener may later stop it.
 */
package com.ralrobex.spaceplus.cleansdk.base.task;

public interface TaskStartListener {

    void onStart(TaskControl control);
}
