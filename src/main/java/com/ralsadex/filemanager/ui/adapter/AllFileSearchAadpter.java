/*
 * Binds each row through FileStorageFileListAdapter.bindFileRow with the current search text and
 * adds a checkbox whose state lives in isSelected, keyed by position. Every data change (setData,
 * clear, removeSelectedItem) rebuilds isSelected as all false for the new size, so a selection
 * never outlasts a change in the rows. Clicks and long clicks reach the listener with the holder's
 * current adapter position. setCheck and setSearchText only store their value; the rows change at
 * the next bind.
 */
package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Results of the global search (or the entries of a folder opened from them). In check mode each
 * row shows a checkbox; the checked state is kept by position in isSelected.
 */
public class AllFileSearchAadpter extends RecyclerView.Adapter<AllFileSearchAadpter.ViewHolder> {
    /** Position to checked; holds one entry per row. */
    public Map<Integer, Boolean> isSelected = new HashMap<>();

    private Context mContext;
    private List<FileInfo> mData = new ArrayList<>();
    private boolean mIsCheck;
    private String mSearchText;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public AllFileSearchAadpter(Context context, int category) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public boolean isCheck() {
        return mIsCheck;
    }

    public void setCheck(boolean check) {
        mIsCheck = check;
    }

    public FileInfo getItem(int position) {
        return mData.get(position);
    }

    public Map<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Resets the map to exactly count entries, all false: count 3 gives keys 0, 1 and 2, each
     * false. Every method that changes the rows goes through here, so keys keep matching
     * positions.
     */
    public void initSelected(int count) {
        isSelected.clear();
        for (int i = 0; i < count; i++) {
            isSelected.put(i, false);
        }
    }

    public List<FileInfo> getData() {
        return mData;
    }

    public void clear() {
        // Assigns a new list instead of clearing the old one, so a list handed in through setData
        // is left intact.
        mData = new ArrayList<>();
        initSelected(0);
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows (a folder opened from the results replaces them too).
     */
    public void setData(ArrayList<FileInfo> data) {
        // Kept as given, not copied, so removeSelectedItem later removes from the caller's list
        // too.
        mData = data;
        initSelected(data.size());
        notifyDataSetChanged();
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public void removeSelectedItem(List<FileInfo> fileInfos) {
        // List.removeAll matches by equals, so which rows count as the same file depends on
        // FileInfo. Every remaining row is unchecked afterwards.
        mData.removeAll(fileInfos);
        initSelected(mData.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_file_storage, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileStorageFileListAdapter.bindFileRow(mContext, holder.itemView, mData.get(position), mSearchText);
        holder.mSelect.setVisibility(mIsCheck ? View.VISIBLE : View.GONE);
        // Outside check mode the box is unchecked whatever the map holds. A missing key also
        // counts as unchecked.
        holder.mSelect.setChecked(mIsCheck && Boolean.TRUE.equals(isSelected.get(position)));
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CheckBox mSelect;

        ViewHolder(View itemView) {
            super(itemView);
            mSelect = (CheckBox) itemView.findViewById(R.id.iv_file_select);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is leaving or the data changed since the last layout. Such
            // a click is dropped instead of being reported with a stale index.
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
