package com.ralsadex.filemanager.logic.model.filestorage;

import com.ralsadex.filemanager.logic.model.OnModelLoadListener;

import java.io.File;
import java.util.List;

/**
 * The storage page's data: the cards, and the children of a folder. Results come on the main thread.
 */
public interface FileStorageModel {

    /** The mounted cards, internal storage first; never null. */
    void getSDCardFileInfo(OnModelLoadListener<List<SDCardFileInfo>> listener);

    /** The folder's children (hidden files left out), unsorted. */
    void getFirstLevelInfoOfDirectory(File dir, OnModelLoadListener<List<FileInfo>> listener);
}
