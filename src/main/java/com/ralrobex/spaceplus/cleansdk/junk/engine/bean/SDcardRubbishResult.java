/*
 * Adds a rule's integer sign id and a type to the base bean; CacheInfo reuses the sign id as its
 * cache id.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

import java.util.List;

/**
 * A rubbish item on shared storage, found by a rule (its sign id). Type 1 items whose name is the
 * obsolete-thumbnails string carry the MediaStore ids of those thumbnails.
 */
public class SDcardRubbishResult extends BaseJunkBean {
    private int mSignId;
    private int mType;
    private List<Long> mImageMediaIdList;
    private List<Long> mImageThumbIdList;

    public int getSignId() {
        return mSignId;
    }

    public void setSignId(int signId) {
        mSignId = signId;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Both getters return the lists themselves, not copies, and null while they are unset.
     */
    public List<Long> getMSImageMediaIdList() {
        return mImageMediaIdList;
    }

    public List<Long> getMSImageThumbIdList() {
        return mImageThumbIdList;
    }
}
