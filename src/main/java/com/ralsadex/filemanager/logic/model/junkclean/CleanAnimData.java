/*
 * Plain holder filled by the junk screen and read by the animation: whether to expand, which child
 * items are cleaned, and the image views to animate.
 */
package com.ralsadex.filemanager.logic.model.junkclean;

import android.widget.ImageView;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkChildType;

import java.util.List;

/**
 * What the junk detail screen hands to the clean animation: the items and the icons on screen.
 */
public class CleanAnimData {
    public boolean mIsNeedExpand;
    public List<JunkChildType> mJunkChildTypes;
    public List<ImageView> mViewList;
}
