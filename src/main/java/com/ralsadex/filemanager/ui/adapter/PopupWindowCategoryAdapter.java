/*
 * Binds a fixed set of cells whose count and names come from the static
 * SDCardInfo.sCategoryFileNameResIds array, so changing that array changes the drop-down with no
 * other edit. Each cell gets the same file-type drawable tinted by its position. A tap reports the
 * holder's current adapter position to the listener.
 */
package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.logic.model.filecategory.SDCardInfo;

/**
 * The cells of the title drop-down: one per SDCardInfo.sCategoryFileNameResIds entry, in that
 * order (the position is the index), with icon and name. The home grid adds the counts.
 */
public class PopupWindowCategoryAdapter extends RecyclerView.Adapter<PopupWindowCategoryAdapter.CategoryHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public PopupWindowCategoryAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(mContext).inflate(R.layout.item_file_category, parent, false));
    }

    @Override
    public void onBindViewHolder(final CategoryHolder holder, int position) {
        // The color array is obtained on each bind and recycled right after it is read, so no
        // TypedArray outlives this call.
        TypedArray colors = mContext.getResources().obtainTypedArray(R.array.category_icon_colors);
        holder.mIcon.setImageResource(R.drawable.ic_file_type);
        // Colors repeat by position modulo the array length. With 4 colors, position 5 uses color
        // 1. An entry that is not a color gives 0.
        holder.mIcon.setColorFilter(colors.getColor(position % colors.length(), 0), PorterDuff.Mode.SRC_IN);
        colors.recycle();
        holder.mName.setText(SDCardInfo.sCategoryFileNameResIds[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // getAdapterPosition is read at tap time rather than using the bound position,
                    // so it is RecyclerView.NO_POSITION (-1) while the cell is being removed.
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return SDCardInfo.sCategoryFileNameResIds.length;
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final ImageView mIcon;
        final TextView mName;
        final TextView mCount;

        CategoryHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.iv_category_icon);
            mName = (TextView) itemView.findViewById(R.id.tv_category_name);
            mCount = (TextView) itemView.findViewById(R.id.tv_category_count);
        }
    }
}
