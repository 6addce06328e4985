/*
 * Fills each mounted card's SDCardInfo with per-category totals inside one ModelLoader job. For
 * every card it walks SDCardInfo.sCategoryFilePositions in order, so the stored list lines up with
 * those positions. Each media category costs one aggregate MediaStore query limited to the card's
 * path, while apps are counted from the PackageManager. The cards come back in the order
 * FileUtil.getSDCardInfos gives them.
 */
package com.ralsadex.filemanager.logic.model.filecategory;

import android.database.Cursor;

import com.ralsadex.filemanager.BaseApplication;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.logic.model.ModelLoader;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FileCategoryModelImpl implements FileCategoryModel {

    @Override
    public void getSDCardInfos(OnModelLoadListener<List<SDCardInfo>> listener) {
        ModelLoader.load(listener, new Callable<List<SDCardInfo>>() {
            @Override
            public List<SDCardInfo> call() {
                List<SDCardInfo> infos = FileUtil.getSDCardInfos();
                for (int i = 0; i < infos.size(); i++) {
                    SDCardInfo info = infos.get(i);
                    List<CategoryFile> files = new ArrayList<>();
                    for (int category : SDCardInfo.sCategoryFilePositions) {
                        if (category == R.string.category_app) {
                            // Apps have no card path, so they are counted once, on the first card
                            // (internal storage). Every other card gets a zero entry so the
                            // positions still line up.
                            files.add(i == 0 ? countApps() : new CategoryFile(category, 0, 0));
                        } else {
                            files.add(count(category, info.getPath()));
                        }
                    }
                    info.setCategoryFiles(files);
                }
                return infos;
            }
        });
    }

    /** Count and total size of the category's files on the card, with one aggregate query. */
    static CategoryFile count(int category, String cardRoot) {
        // Uses the same category where clause the lists use, plus a LIKE on the card root.
        FileCategoryViewModelImpl.Query query = FileCategoryViewModelImpl.Query.of(category, cardRoot);
        CategoryFile file = new CategoryFile(category, 0, 0);
        Cursor cursor = BaseApplication.getContext().getContentResolver().query(query.uri,
                new String[]{"count(*)", "sum(_size)"}, query.selection, query.args, null);
        // A null cursor leaves the count and size at 0.
        if (cursor == null) {
            return file;
        }
        try {
            // An aggregate without GROUP BY gives one row: count(*) is at index 0 and sum(_size)
            // at index 1.
            if (cursor.moveToFirst()) {
                file.setCount(cursor.getInt(0));
                file.setSize(cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        return file;
    }

    private static CategoryFile countApps() {
        long size = 0;
        // The size is the sum of the apk lengths that queryApps measured.
        List<CategoryFileInfo> apps = FileCategoryViewModelImpl.queryApps();
        for (CategoryFileInfo app : apps) {
            size += app.getSize();
        }
        return new CategoryFile(R.string.category_app, apps.size(), size);
    }
}
