/*
 * Keeps the latest SDCardInfo list from the model and shows, in each grid cell, the sum of that
 * cell's category count over all cards. An observer on the adapter itself turns every outside
 * notifyDataSetChanged into a new gathering. The adapter's own notify after a delivery is marked
 * by mSelfNotify, so it does not start yet another gathering. Requests that arrive while a
 * gathering runs collapse into one more run after it.
 */
package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.AllSDCardInfoPreparedAction;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFile;
import com.ralsadex.filemanager.logic.model.filecategory.FileCategoryModel;
import com.ralsadex.filemanager.logic.model.filecategory.SDCardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home category grid: the title drop-down's cells (icon, name, click), each with its file
 * count over all cards. The cards are gathered through the model when the adapter is made and
 * again on each notifyDataSetChanged from outside (after clearResultCount or a file operation);
 * each gathering ends with "action_all_sdcard_info_prepared" on the bus.
 */
public class FileCategoryAdapter extends PopupWindowCategoryAdapter {

    private final FileCategoryModel mModel;
    private List<SDCardInfo> mSDCardInfos = new ArrayList<>();
    /**
     * Counts show only while this is true. Each delivery sets it and clearResultCount clears it.
     */
    private boolean mCounted;
    /**
     * Together with mGatherAgain, allows one run at a time plus at most one queued run.
     */
    private boolean mGathering;
    private boolean mGatherAgain;
    private boolean mSelfNotify;

    public FileCategoryAdapter(Context context, FileCategoryModel model) {
        super(context);
        mModel = model;
        // Registered before the first gathering, so every later outside notifyDataSetChanged
        // refreshes the card data.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (!mSelfNotify) {
                    gather();
                }
            }
        });
        gather();
    }

    public List<SDCardInfo> getGatherSDCardInfos() {
        return mSDCardInfos;
    }

    /**
     * Blanks the counts until the next gathering delivers them.
     */
    public void clearResultCount() {
        mCounted = false;
    }

    private void gather() {
        // Three requests during one run set the flag three times but cause only one extra run.
        if (mGathering) {
            mGatherAgain = true;
            return;
        }
        mGathering = true;
        mModel.getSDCardInfos(new OnModelLoadListener<List<SDCardInfo>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Clears the running flag so a later request can start. The counts already shown
                // stay as they were.
                mGathering = false;
            }

            @Override
            public void onNext(List<SDCardInfo> data) {
                mGathering = false;
                mSDCardInfos = data;
                mCounted = true;
                // Without this flag the observer would see the notify below and gather again,
                // looping without end.
                mSelfNotify = true;
                notifyDataSetChanged();
                mSelfNotify = false;
                Logger.i("Category Page: all sdcard info prepared " + data);
                RxBusHelper.get().post("action_all_sdcard_info_prepared",
                        new AllSDCardInfoPreparedAction("action_all_sdcard_info_prepared"));
                // The queued run starts only after the bus post, so bus listeners see the
                // deliveries in order.
                if (mGatherAgain) {
                    mGatherAgain = false;
                    gather();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Cell position maps to a category through sCategoryFileNameResIds, so the grid order has
        // to follow that array.
        int category = SDCardInfo.sCategoryFileNameResIds[position];
        int count = 0;
        boolean known = false;
        // Sums over the cards that know the category: cards with 12 and 3 files show 15. A card
        // without a CategoryFile for it adds nothing. If no card has one, the cell stays blank, as
        // every cell does until the first delivery.
        for (SDCardInfo info : mSDCardInfos) {
            CategoryFile file = info.getCategoryFile(category);
            if (file != null) {
                count += file.getCount();
                known = true;
            }
        }
        holder.mCount.setText(mCounted && known ? String.valueOf(count) : "");
    }
}
