/*
 * Switches between two lists through the static mode sDataType. getItemCount, getItemByPosition
 * and the bind all read it, so the setter called last on any instance decides what every instance
 * shows. Card rows show name and free of total space. File rows are drawn by the static
 * bindFileRow, which AllFileSearchAadpter also uses. Checkbox visibility follows the shared
 * FileOperationModelImpl state, and the checked state is kept on each FileInfo rather than by
 * position here.
 */
package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;
import com.ralsadex.filemanager.logic.model.filestorage.SDCardFileInfo;
import com.ralsadex.filemanager.utils.ToolsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The storage page's list: either the storage cards or one folder's entries (or search results).
 * The lists handed in are kept, not copied: the page sorts and edits them in place.
 */
public class FileStorageFileListAdapter extends RecyclerView.Adapter<FileStorageFileListAdapter.ViewHolder> {
    public static final int sDataTypeFromNormalDirectory = 0;
    public static final int sDataTypeFromSDCardDirectory = 1;
    /**
     * Public and static. It is set by the three data setters and tells which kind of row a
     * position means.
     */
    public static int sDataType = sDataTypeFromNormalDirectory;

    private Context mContext;
    private List<FileInfo> mFileInfos = new ArrayList<>();
    private List<SDCardFileInfo> mSDCardFileInfos = new ArrayList<>();
    private boolean mIsSearch;
    private String mSearchText;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public FileStorageFileListAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Keeps the list handed in, so later sorts and addFileInfo calls change the caller's list. The
     * card list is left as it was but is not read in this mode.
     */
    public void setDataFromNormaDirectory(List<FileInfo> fileInfos) {
        sDataType = sDataTypeFromNormalDirectory;
        mFileInfos = fileInfos;
        notifyDataSetChanged();
    }

    public void setDataFromSDCardDirectory(List<SDCardFileInfo> sdCardFileInfos) {
        sDataType = sDataTypeFromSDCardDirectory;
        mSDCardFileInfos = sdCardFileInfos;
        // A new empty list, so a folder list handed in earlier is left untouched. addFileInfo
        // after this fills a list that card mode does not show.
        mFileInfos = new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<FileInfo> getFileInfos() {
        return mFileInfos;
    }

    public List<SDCardFileInfo> getSDCardFileInfos() {
        return mSDCardFileInfos;
    }

    public void clearData() {
        sDataType = sDataTypeFromNormalDirectory;
        mFileInfos = new ArrayList<>();
        mSDCardFileInfos = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addFileInfo(FileInfo fileInfo) {
        // Does not notify, so the row shows at the next notifyDataSetChanged.
        mFileInfos.add(fileInfo);
    }

    public FileInfo getItemByPosition(int position) {
        // In card mode every item is an SDCardFileInfo, and onBind relies on that when it casts.
        return sDataType == sDataTypeFromSDCardDirectory ? mSDCardFileInfos.get(position) : mFileInfos.get(position);
    }

    public void setSearch(boolean search) {
        mIsSearch = search;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    @Override
    public int getItemCount() {
        return sDataType == sDataTypeFromSDCardDirectory ? mSDCardFileInfos.size() : mFileInfos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_file_storage, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FileInfo fileInfo = getItemByPosition(position);
        if (sDataType == sDataTypeFromSDCardDirectory) {
            SDCardFileInfo card = (SDCardFileInfo) fileInfo;
            holder.mIcon.setImageResource(R.drawable.storage_card);
            holder.mName.setText(card.getName());
            // storage_capacity takes the free size first, then the total, both as convertStorage
            // text.
            holder.mInfo.setText(mContext.getString(R.string.storage_capacity,
                    ToolsUtil.convertStorage(card.getFreeSize()),
                    ToolsUtil.convertStorage(card.getTotalSize())));
            // Card rows never show a checkbox and return before file binding and selection.
            holder.mSelect.setVisibility(View.GONE);
            return;
        }
        // Outside search mode null is passed, so bindFileRow colours nothing.
        bindFileRow(mContext, holder.itemView, fileInfo, mIsSearch ? mSearchText : null);
        // The checkbox shows only while the shared operation state equals 1. The checked mark
        // comes from the FileInfo itself, so it follows the item when the list is resorted.
        boolean selecting = FileOperationModelImpl.mCurrentFileOperationState == 1;
        holder.mSelect.setVisibility(selecting ? View.VISIBLE : View.GONE);
        holder.mSelect.setChecked(selecting && fileInfo.isSelected());
    }

    /**
     * Shows a file or folder in a row of item_file_storage: icon, name with every match of the
     * search text coloured, then size (or number of entries) and date.
     */
    static void bindFileRow(Context context, View row, FileInfo fileInfo, String searchText) {
        ((ImageView) row.findViewById(R.id.iv_file_icon)).setImageResource(fileInfo.isDir() ? R.drawable.storage_folder : R.drawable.storage_file);
        String name = fileInfo.getName();
        SpannableString text = new SpannableString(name);
        // This check also keeps the loop below from running with an empty key, where indexOf would
        // return 0 and never advance.
        if (!TextUtils.isEmpty(searchText)) {
            String lower = name.toLowerCase(Locale.getDefault());
            String key = searchText.toLowerCase(Locale.getDefault());
            // Each search resumes after the previous match, so matches do not overlap: key "aa" in
            // "aaaa" colours characters 0 to 2 and 2 to 4.
            for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
                text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.search_highlight)),
                        i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        ((TextView) row.findViewById(R.id.tv_file_name)).setText(text);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(fileInfo.getModifiedDate()));
        // Folders show their entry count through storage_items instead of a byte size.
        String size = fileInfo.isDir() ? context.getString(R.string.storage_items, fileInfo.getCount())
                : ToolsUtil.convertStorage(fileInfo.getSize());
        ((TextView) row.findViewById(R.id.tv_file_info)).setText(size + "  " + date);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView mIcon;
        TextView mName;
        TextView mInfo;
        CheckBox mSelect;

        ViewHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.iv_file_icon);
            mName = (TextView) itemView.findViewById(R.id.tv_file_name);
            mInfo = (TextView) itemView.findViewById(R.id.tv_file_info);
            mSelect = (CheckBox) itemView.findViewById(R.id.iv_file_select);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks on a row that is leaving, or whose data changed since the last layout, are
            // dropped rather than reported with a stale index.
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press, so no ordinary click follows.
            return true;
        }
    }
}
