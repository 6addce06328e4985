/*
 * A runner calls nextTask in a loop and stops at the first null.
 */
package com.ralrobex.spaceplus.cleansdk.base.task;

/**
 * Hands out tasks one at a time (null when none is left) and passes their messages on.
 */
public interface TaskSource {

    BaseTask nextTask();

    void dispatchMessage(int what, int arg1, int arg2, Object obj);
}
