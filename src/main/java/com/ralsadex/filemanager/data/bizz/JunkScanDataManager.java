/*
 * Turns the models of JunkManager's last scan into the group tree of the detail screen and sums
 * the sizes on the way. The observable wraps that work, so it runs on subscription, on whatever
 * thread the subscriber chooses. Each subscription rebuilds the tree from the models current at
 * that moment.
 */
package com.ralsadex.filemanager.data.bizz;

import android.content.Context;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.CacheInfo;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkChildType;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkGroupTitle;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkModel;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkSubChildType;
import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.logic.model.junkclean.JunkScanResult;
import com.ralsadex.filemanager.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Groups the last scan's models for the junk detail screen: one app-cache group (flag 0) whose
 * children are the apps and whose sub children are their cache items.
 */
public class JunkScanDataManager {

    public static Observable<JunkScanResult> getJunkScanResultObservable() {
        return Observable.fromCallable(new Callable<JunkScanResult>() {
            @Override
            public JunkScanResult call() {
                // The models are empty after stopScan or before any scan has ended, which gives a
                // result with no groups and zero sizes.
                return buildResult(JunkManager.getInstance().getScanModels());
            }
        });
    }

    /**
     * The checked size counts the checked items' sizes, the rule the detail screen keeps.
     */
    private static JunkScanResult buildResult(List<JunkModel> models) {
        Context context = BaseApplication.getContext();
        List<JunkGroupTitle> groups = new ArrayList<>();
        long total = 0;
        long checked = 0;
        JunkGroupTitle group = new JunkGroupTitle();
        group.groupFlag = 0;
        group.groupName = context.getString(R.string.junk_group_app_cache);
        group.groupIcon = R.drawable.junk_group_cache;
        for (JunkModel model : models) {
            JunkChildType child = new JunkChildType();
            child.junkModel = model;
            child.junkpkgname = model.getApkModel().getPackageName();
            for (CacheInfo cacheInfo : model.getCacheInfoList()) {
                child.getChildren().add(new JunkSubChildType(cacheInfo));
                // An app's size counts all its items, checked or not, while the checked sum counts
                // only checked items across all apps. For example, items of 3 MB checked and 2 MB
                // unchecked give 5 MB for the app and 3 MB checked.
                child.junkSize += cacheInfo.getSize();
                if (cacheInfo.isCheck()) {
                    checked += cacheInfo.getSize();
                }
            }
            total += child.junkSize;
            group.getChildren().add(child);
        }
        // The group is added only when some app was found, so the screen never shows an empty
        // group.
        if (group.hasChild()) {
            group.groupSizeBytes = total;
            String[] size = ToolsUtil.getSizeShow(total);
            // The shown size joins the first two parts that ToolsUtil.getSizeShow returns, with a
            // space between them.
            group.groupSize = size[0] + " " + size[1];
            groups.add(group);
        }
        return new JunkScanResult(groups, total, checked);
    }
}
