/*
 * Keeps an ordered list of FileInfo entries and binds each one to a single TextView row. The list
 * is built with clearData and addData, or replaced with setData. Every change calls
 * notifyDataSetChanged, so all rows rebind. mCurrentPath is static, so its value is shared by
 * every instance and by code that never holds an adapter. setCurrentPath changes it and redraws,
 * which moves the highlight. A tap on a row hands that row's FileInfo to the registered listener,
 * which decides what to open.
 */
package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage page's breadcrumb: one entry per opened folder, the current one highlighted.
 */
public class FileStorageNavigationAdapter extends RecyclerView.Adapter<FileStorageNavigationAdapter.ViewHolder> {
    /**
     * The folder the storage page shows (or its card-list label); paste, move and new folder use it.
     */
    public static String mCurrentPath;

    private Context mContext;
    private List<FileInfo> mFileInfos = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(FileInfo fileInfo);
    }

    public FileStorageNavigationAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Because the field is static, this also changes the path seen through every other instance;
     * the full redraw recolours all rows against the new value.
     */
    public void setCurrentPath(String currentPath) {
        mCurrentPath = currentPath;
        notifyDataSetChanged();
    }

    public String getCurrentPath() {
        return mCurrentPath;
    }

    /**
     * Returns the live list, not a copy, so a caller that edits it changes what the adapter shows
     * at its next redraw.
     */
    public List<FileInfo> getFileInfos() {
        return mFileInfos;
    }

    public void clearData() {
        mFileInfos.clear();
        notifyDataSetChanged();
    }

    public void addData(FileInfo fileInfo) {
        mFileInfos.add(fileInfo);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object itself, so the caller's later edits reach the adapter but are
     * drawn only after the next notify.
     */
    public void setData(List<FileInfo> fileInfos) {
        mFileInfos = fileInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mFileInfos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_file_storage_nav, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FileInfo fileInfo = mFileInfos.get(position);
        // Every entry except the last gets the separator appended. With three entries, positions 0
        // and 1 read "name sep" and position 2 reads just "name".
        boolean last = position == mFileInfos.size() - 1;
        holder.mName.setText(last ? fileInfo.getName() : fileInfo.getName() + " " + mContext.getString(R.string.storage_nav_separator));
        // Highlighting compares paths with equals, so an entry with a null path is never
        // highlighted, and every entry whose path matches is highlighted.
        holder.mName.setTextColor(mContext.getResources().getColor(
                fileInfo.getPath() != null && fileInfo.getPath().equals(mCurrentPath) ? R.color.colorPrimary : R.color.text_secondary));
        // A fresh listener is set on each bind so the click sends this position's FileInfo, not
        // one left from a recycled row.
        holder.mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(fileInfo);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated item's root view is cast straight to TextView, so item_file_storage_nav
            // must have a TextView as its root.
            mName = (TextView) itemView;
        }
    }
}
