/*
 * Supplies only the root layout and keeps useBaseLayout false, so create inflates
 * activity_clean_junk_scan_complete with no title bar.
 */
package com.ralsadex.filemanager.ui.delegate;

import com.ralsadex.filemanager.R;

/**
 * An empty, see-through screen: the scan-finished dialog is the whole UI.
 */
public class CleanJunkScanCompleteDelegate extends AppDelegate {
    @Override
    public int getRootLayoutId() {
        return R.layout.activity_clean_junk_scan_complete;
    }
}
