/*
 * Carries a list of files and a move flag; a false flag means copy.
 */
package com.ralsadex.filemanager.logic.model.events;

import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Another page hands files over to the storage page to copy (or move) them there.
 */
public class StoragePageAndOtherPageFileOperationAction extends BusAction {

    private boolean mMove;
    private List<FileInfo> mOperationList = new ArrayList<>();

    public StoragePageAndOtherPageFileOperationAction(String event) {
        super(event);
    }

    public boolean isMove() {
        return mMove;
    }

    public void setMove(boolean move) {
        mMove = move;
    }

    public List<FileInfo> getmOperationList() {
        return mOperationList;
    }

    public void setmOperationList(ArrayList<FileInfo> operationList) {
        // Stores a copy, so later changes to the caller's list don't reach the action. The getter,
        // however, returns the stored list itself.
        mOperationList = new ArrayList<>(operationList);
    }
}
