/*
 * A single-method callback that a copy calls as it runs; the argument is a running total, not the
 * size of the latest chunk.
 */
package com.ralsadex.filemanager.data.bizz.safebox;

/**
 * Progress of one file copy: the bytes copied so far.
 */
public interface FileOperationListener {
    void onProgress(long bytesSoFar);
}
