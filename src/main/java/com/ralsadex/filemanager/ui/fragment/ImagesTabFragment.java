package com.ralsadex.filemanager.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.CategoryChangeAction;
import com.ralsadex.filemanager.logic.model.filecategory.FileCategoryViewModelImpl;
import com.ralsadex.filemanager.ui.delegate.FileCategoryImageViewDelegate;

/**
 * A tab of the images screen: a list with an empty tip, loaded through the category model. The
 * screen's toolbar menu reaches the shown tab through sort, refresh and enterSelect, and the bottom
 * bar through onOperationClick while the tab holds the selection.
 */
public abstract class ImagesTabFragment extends Fragment {

    protected RecyclerView mRecyclerView;
    protected TextView mTvEmpty;
    protected FileCategoryViewModelImpl mCategoryViewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images_tab, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_images_tab);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_images_tab_empty);
        mCategoryViewModel = new FileCategoryViewModelImpl();
        initList();
        refresh();
        return view;
    }

    protected abstract void initList();

    /**
     * Reloads the tab from its start, sorted by date.
     */
    public abstract void refresh();

    public abstract void sort(int sortResId);

    public abstract void enterSelect();

    public abstract void onOperationClick(View view, FileCategoryImageViewDelegate delegate);

    protected void showEmpty(boolean empty) {
        mTvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Tells the screen to show or hide its selection header and bottom bar.
     */
    protected static void postSelectionShown(boolean shown) {
        CategoryChangeAction action = new CategoryChangeAction("action_category_data_change");
        action.setActionType("action_category_file_selected");
        action.setShowView(shown);
        RxBusHelper.get().post("action_category_data_change", action);
    }

    /**
     * A model callback whose calls do nothing unless overridden.
     */
    protected abstract static class LoadListener<T> implements OnModelLoadListener<T> {
        @Override
        public void onStart() {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(T data) {
        }
    }
}
