package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.AllSDCardInfoPreparedAction;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFile;
import com.ralsadex.filemanager.logic.model.filecategory.FileCategoryModel;
import com.ralsadex.filemanager.logic.model.filecategory.SDCardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home category grid: one cell per SDCardInfo.sCategoryFileNameResIds entry (icon, name, file
 * count over all cards). The cards are gathered through the model when the adapter is made and
 * again on each notifyDataSetChanged from outside (after clearResultCount or a file operation);
 * each gathering ends with "action_all_sdcard_info_prepared" on the bus.
 */
public class FileCategoryAdapter extends RecyclerView.Adapter<PopupWindowCategoryAdapter.CategoryHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final FileCategoryModel mModel;
    private List<SDCardInfo> mSDCardInfos = new ArrayList<>();
    private boolean mCounted;
    private boolean mGathering;
    private boolean mGatherAgain;
    private boolean mSelfNotify;
    private OnItemClickListener mOnItemClickListener;

    public FileCategoryAdapter(Context context, FileCategoryModel model) {
        mContext = context;
        mModel = model;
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

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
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
                mGathering = false;
            }

            @Override
            public void onNext(List<SDCardInfo> data) {
                mGathering = false;
                mSDCardInfos = data;
                mCounted = true;
                mSelfNotify = true;
                notifyDataSetChanged();
                mSelfNotify = false;
                Logger.i("Category Page: all sdcard info prepared " + data);
                RxBusHelper.get().post("action_all_sdcard_info_prepared",
                        new AllSDCardInfoPreparedAction("action_all_sdcard_info_prepared"));
                if (mGatherAgain) {
                    mGatherAgain = false;
                    gather();
                }
            }
        });
    }

    @Override
    public PopupWindowCategoryAdapter.CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopupWindowCategoryAdapter.CategoryHolder(
                LayoutInflater.from(mContext).inflate(R.layout.item_file_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final PopupWindowCategoryAdapter.CategoryHolder holder, int position) {
        PopupWindowCategoryAdapter.bindCategoryCell(mContext, holder.mIcon, holder.mName, position);
        int category = SDCardInfo.sCategoryFileNameResIds[position];
        int count = 0;
        boolean known = false;
        for (SDCardInfo info : mSDCardInfos) {
            CategoryFile file = info.getCategoryFile(category);
            if (file != null) {
                count += file.getCount();
                known = true;
            }
        }
        holder.mCount.setText(mCounted && known ? String.valueOf(count) : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return SDCardInfo.sCategoryFileNameResIds.length;
    }
}
