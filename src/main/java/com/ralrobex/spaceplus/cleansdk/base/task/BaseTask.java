/*
 * Base for tasks a runner drives: set a progress listener first, then call startTask with the
 * TaskControl that can stop it.
 */
package com.ralrobex.spaceplus.cleansdk.base.task;

/**
 * A task that runs on the caller's thread and reports through its progress listener.
 */
public abstract class BaseTask {

    public TaskProgressListener progressListener;

    public void setProgressListener(TaskProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public abstract boolean startTask(TaskControl control);

    public abstract String getLogTag();
}
