/*
 * File operations return this pair of a status code and an optional payload. The one-argument
 * constructor leaves the result null, so callers should check the status before reading the
 * result.
 */
package com.ralsadex.filemanager.data.bizz;

/**
 * Outcome of a file operation. Status: 0 ok, 1 the SD card needs the SAF grant first,
 * 2 the target already exists, 5 failed. The result carries what the operation made, if anything.
 */
public class FileOperationResult<T> {

    private int mResultStatus;
    private T mResult;

    public FileOperationResult(int resultStatus) {
        mResultStatus = resultStatus;
    }

    public FileOperationResult(int resultStatus, T result) {
        mResultStatus = resultStatus;
        mResult = result;
    }

    public int getResultStatus() {
        return mResultStatus;
    }

    public T getResult() {
        return mResult;
    }
}
