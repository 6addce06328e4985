/*
 * A plain mutable bean that every junk item type extends; a new bean is an unchecked folder with
 * no name, size 0 and junk type 0.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

/**
 * One junk item: its name, size, kind (junk type 0 = shared-storage rubbish) and check state.
 */
public class BaseJunkBean {

    public enum FileType {
        File, Folder
    }

    private String mName;
    private long mSize;
    /**
     * Folder by default, so unless a scan sets File or an age, JunkCleanItemInfo deletes the
     * item's whole folder.
     */
    private FileType mFileType = FileType.Folder;
    private boolean mCheck;
    private int mJunkType;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public FileType getFileType() {
        return mFileType;
    }

    public void setFileType(FileType fileType) {
        mFileType = fileType;
    }

    public boolean isCheck() {
        return mCheck;
    }

    public void setCheck(boolean check) {
        mCheck = check;
    }

    public int getJunkType() {
        return mJunkType;
    }

    public void setJunkType(int junkType) {
        mJunkType = junkType;
    }
}
