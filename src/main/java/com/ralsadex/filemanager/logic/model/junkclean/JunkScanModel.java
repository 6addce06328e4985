/*
 * A loader that delivers a junk scan's grouped result through the given model load listener.
 */
package com.ralsadex.filemanager.logic.model.junkclean;

import com.ralsadex.filemanager.logic.model.OnModelLoadListener;

public interface JunkScanModel {
    void getJunkScanResut(OnModelLoadListener<JunkScanResult> onModelLoadListener);
}
