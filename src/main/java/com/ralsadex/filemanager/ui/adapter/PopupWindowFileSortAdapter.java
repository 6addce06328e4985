/*
 * Lists the sort options straight from the R.array.sort_res_text TypedArray, held for the
 * adapter's lifetime and exposed through getListText. mSelected marks one row, and mTypeUnabled
 * disables the row whose string is sort_type. Both setters redraw the whole list. A tap on an
 * enabled row reports the holder's current position but does not move the mark, so the caller must
 * call setIsSelected.
 */
package com.ralsadex.filemanager.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.filemanager.R;

/**
 * The rows of the sort dialog: one per entry of R.array.sort_res_text (string references, the last
 * one the date row), the selected row marked. setTypeIsUnabled greys out and disables the
 * "type" row.
 */
public class PopupWindowFileSortAdapter extends RecyclerView.Adapter<PopupWindowFileSortAdapter.SortHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final TypedArray mListText;
    /**
     * The position of the marked row; a value outside the list marks nothing.
     */
    private int mSelected;
    /**
     * Once set it stays set, because no method clears it.
     */
    private boolean mTypeUnabled;
    private OnItemClickListener mOnItemClickListener;

    public PopupWindowFileSortAdapter(Context context, int selectedIndex) {
        mContext = context;
        mListText = context.getResources().obtainTypedArray(R.array.sort_res_text);
        mSelected = selectedIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setIsSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    public TypedArray getListText() {
        return mListText;
    }

    public void setTypeIsUnabled() {
        mTypeUnabled = true;
        notifyDataSetChanged();
    }

    @Override
    public SortHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SortHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pop_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(final SortHolder holder, int position) {
        // Each entry is read as a string resource id, with 0 if the entry is not a reference.
        int resId = mListText.getResourceId(position, 0);
        holder.mName.setText(resId);
        // INVISIBLE rather than GONE keeps the mark's space in every row, so names stay aligned.
        holder.mSelected.setVisibility(position == mSelected ? View.VISIBLE : View.INVISIBLE);
        // The row is matched by its string id, not its position, so the disabling follows the
        // sort_type entry wherever it sits in the array.
        boolean enabled = !(mTypeUnabled && resId == R.string.sort_type);
        holder.itemView.setEnabled(enabled);
        holder.itemView.setAlpha(enabled ? 1f : 0.4f);
        // A disabled row also drops its listener, because a recycled holder may still carry one
        // from an earlier enabled bind.
        holder.itemView.setOnClickListener(!enabled ? null : new View.OnClickListener() {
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
        return mListText.length();
    }

    static class SortHolder extends RecyclerView.ViewHolder {
        final TextView mName;
        final ImageView mSelected;

        SortHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.tv_sort_name);
            mSelected = (ImageView) itemView.findViewById(R.id.iv_sort_selected);
            // Only the chosen row shows the mark, so it is always drawn in its selected state.
            mSelected.setSelected(true);
        }
    }
}
