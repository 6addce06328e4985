/*
 * Holds its own copy of the rows in mData plus a position-keyed selection map. The page reads and
 * sorts mData in place through getData. Each bind fills name, info line, icon and checkbox, and
 * wires clicks to the listener using the holder's live position. Binding the last row posts a
 * check that asks for the next page only if that row is still last. setData and the removal
 * methods rebuild the selection map as all unchecked.
 */
package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.common.GlobalConstants;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.logic.model.filecategory.SDCardInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The rows of one category (files, or installed apps): icon or thumbnail, name (the search text
 * highlighted in search mode), size and date, and a check box in check mode. Binding the last row
 * asks the load-more listener for the next page. isSelected holds one entry per row (keys 0..n-1).
 */
public class FileCategoryViewAdapter extends RecyclerView.Adapter<FileCategoryViewAdapter.FileHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Compared with the end of the lower-cased path, so "PHOTO.JPG" counts and "photo.jpg.txt"
     * does not.
     */
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    protected final Context mContext;
    /**
     * Selects the info line and icon: the app category shows size only and launcher icons, while
     * other categories add the date and try thumbnails.
     */
    private int mCategory;
    private final List<CategoryFileInfo> mData = new ArrayList<>();
    /**
     * Also returned by getIsSelected. onBind reads a missing key as unchecked.
     */
    public Map<Integer, Boolean> isSelected = new HashMap<>();
    private boolean mCheck;
    private boolean mSearch;
    private String mSearchText;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnItemClickListener mOnItemClickListener;

    public FileCategoryViewAdapter(Context context, int category) {
        mContext = context;
        mCategory = category;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public boolean isCheck() {
        return mCheck;
    }

    public void setCheck(boolean check) {
        mCheck = check;
    }

    public CategoryFileInfo getItem(int position) {
        return mData.get(position);
    }

    /**
     * The live backing list: callers sort it in place.
     */
    public List<CategoryFileInfo> getData() {
        return mData;
    }

    /**
     * Replaces the rows with a copy of the given list, so the caller's list (a cache, another
     * adapter's data) is never cleared through this adapter.
     */
    public void setData(List<CategoryFileInfo> data) {
        // Clearing happens before the copy, so the argument must not be this adapter's own
        // getData(). Null leaves the rows empty.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        initSelected(mData.size());
        notifyDataSetChanged();
    }

    public void addData(List<CategoryFileInfo> data) {
        // Null adds nothing. Each row gets its selection key at the index it is about to take, so
        // keys stay 0..n-1. Nothing is notified here, so the new rows show at the next notify.
        if (data == null) {
            return;
        }
        for (CategoryFileInfo info : data) {
            isSelected.put(mData.size(), false);
            mData.add(info);
        }
    }

    public void clear() {
        // Leaves an empty map rather than calling initSelected(0). The effect is the same, because
        // missing keys read as unchecked.
        mData.clear();
        isSelected.clear();
        notifyDataSetChanged();
    }

    public Map<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void initSelected(int count) {
        isSelected.clear();
        for (int i = 0; i < count; i++) {
            isSelected.put(i, false);
        }
    }

    public void setSearch(boolean search) {
        mSearch = search;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public void removeSelectedAppsItem(String packageName) {
        // GlobalConstants.removeApp edits mData in place. The selection is then reset because
        // positions have moved.
        GlobalConstants.removeApp(mData, packageName);
        initSelected(mData.size());
        notifyDataSetChanged();
    }

    /**
     * Drops the rows whose path is among the given files and clears the selection.
     */
    public void removeSelectedItem(ArrayList<FileInfo> files) {
        // A path set makes the match by path rather than by object, and each lookup is
        // constant-time.
        Set<String> paths = new HashSet<>();
        for (FileInfo info : files) {
            paths.add(info.getPath());
        }
        // Walks backwards, so removing index i does not shift the indices still to visit. Removing
        // index 2 of 5 leaves 0 and 1 where they are.
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (paths.contains(mData.get(i).getPath())) {
                mData.remove(i);
            }
        }
        initSelected(mData.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    protected int getItemLayoutId() {
        return R.layout.item_category_file;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(mContext).inflate(getItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(final FileHolder holder, final int position) {
        CategoryFileInfo info = mData.get(position);
        if (holder.mName != null) {
            holder.mName.setText(highlight(info.getName()));
        }
        if (holder.mInfo != null) {
            holder.mInfo.setText(getInfoText(info));
        }
        bindIcon(holder.mIcon, info);
        holder.mSelect.setVisibility(mCheck ? View.VISIBLE : View.GONE);
        // Unlike AllFileSearchAadpter, the stored state is applied even outside check mode, though
        // the box is hidden then.
        holder.mSelect.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
        // Listeners are set on every bind and read getAdapterPosition at click time. A row moved
        // since binding reports its current index, and a removed row (-1) reports nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null && holder.getAdapterPosition() >= 0) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null && holder.getAdapterPosition() >= 0) {
                    mOnItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                return true;
            }
        });
        // Decided at bind time: in a 20-row list, binding position 19 posts the request.
        if (position == mData.size() - 1 && mOnLoadMoreListener != null) {
            // Posted, so the next page never arrives while the list is still laying out. A reload or
            // a page since the bind leaves this row no longer the last one: then it asks nothing.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.getAdapterPosition() == position && position == mData.size() - 1) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * The second line of a row: size, and for files the date.
     */
    protected CharSequence getInfoText(CategoryFileInfo info) {
        String size = ToolsUtil.convertStorage(info.getSize());
        return mCategory == R.string.category_app ? size
                : size + "  " + DateFormat.format("yyyy-MM-dd HH:mm", info.getModifiedDate());
    }

    private CharSequence highlight(String name) {
        // No span when not searching, when the search text is empty or when the name is missing.
        // Otherwise only the first case-insensitive match is coloured: "re" in "Report.pdf"
        // colours "Re".
        if (!mSearch || TextUtils.isEmpty(mSearchText) || name == null) {
            return name;
        }
        SpannableString span = new SpannableString(name);
        int start = name.toLowerCase(Locale.getDefault()).indexOf(mSearchText.toLowerCase(Locale.getDefault()));
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_highlight)),
                    start, start + mSearchText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Images show a small decoded thumbnail, apps their launcher icon; other files a round mark in
     * their category's colour.
     */
    private void bindIcon(ImageView icon, CategoryFileInfo info) {
        // Holders are reused, so a tint left by the coloured mark would otherwise stay over a
        // thumbnail or app icon.
        icon.setColorFilter(null);
        if (mCategory == R.string.category_app) {
            // getApplicationIcon throws for a package that is not installed, and the row then gets
            // the plain mark.
            try {
                icon.setImageDrawable(mContext.getPackageManager().getApplicationIcon(info.getPackageName()));
                return;
            } catch (Exception e) {
                // falls through to the plain mark
            }
        } else if (isImage(info.getPath())) {
            // A failed decode returns null and falls through to the mark.
            Bitmap thumb = decodeThumbnail(info.getPath(), 96);
            if (thumb != null) {
                icon.setImageBitmap(thumb);
                return;
            }
        }
        int index = 0;
        // If the category appears more than once, the last match wins. A category missing from the
        // array uses colour 0.
        for (int i = 0; i < SDCardInfo.sCategoryFileNameResIds.length; i++) {
            if (SDCardInfo.sCategoryFileNameResIds[i] == mCategory) {
                index = i;
            }
        }
        TypedArray colors = mContext.getResources().obtainTypedArray(R.array.category_icon_colors);
        icon.setImageResource(R.drawable.ic_file_type);
        // The modulo keeps the index inside the colour array when there are more categories than
        // colours: index 9 with 8 colours takes colour 1.
        icon.setColorFilter(colors.getColor(index % colors.length(), 0), PorterDuff.Mode.SRC_IN);
        // Releases the TypedArray obtained above, once per bind.
        colors.recycle();
    }

    static boolean isImage(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        for (String ext : IMAGE_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the next halving still keeps both sides at least size. For
        // 1000x800 with size 96 it goes 2, 4, 8 and stops before 16 (62 < 96), decoding about
        // 125x100. An unreadable file leaves the bounds negative, so the sample stays 1 and the
        // second decode returns null.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static class FileHolder extends RecyclerView.ViewHolder {
        final ImageView mIcon;
        final TextView mName;
        final TextView mInfo;
        final CheckBox mSelect;

        FileHolder(View itemView) {
            super(itemView);
            ImageView icon = (ImageView) itemView.findViewById(R.id.iv_file_icon);
            // The list layout names the picture iv_file_icon and the image grid names it iv_image.
            // Name and info views may be missing, which onBind checks; the checkbox must exist.
            mIcon = icon != null ? icon : (ImageView) itemView.findViewById(R.id.iv_image);
            mName = (TextView) itemView.findViewById(R.id.tv_file_name);
            mInfo = (TextView) itemView.findViewById(R.id.tv_file_info);
            mSelect = (CheckBox) itemView.findViewById(R.id.iv_file_select);
        }
    }
}
