/*
 * The base class for both image tabs. onCreateView inflates the list, lets the subclass build the
 * adapter in initList, wires taps and long presses, and calls refresh for the first load.
 * Selection lives in the adapter's check flag and in its isSelected map from row position to mark.
 * Every change goes through postCounts, which redraws and posts the count to the screen.
 * onOperationClick turns the marked rows into files through getFiles and runs the chosen action,
 * most of which end in leaveSelect. Bus subscriptions made in onCreate are removed in onDestroy.
 */
package com.ralsadex.filemanager.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.DeleteManager;
import com.ralsadex.filemanager.data.bizz.FileCategoryDetailHelper;
import com.ralsadex.filemanager.data.bizz.RxBusHelper;
import com.ralsadex.filemanager.data.bizz.safebox.SafeBoxEvent;
import com.ralsadex.filemanager.logic.model.OnModelLoadListener;
import com.ralsadex.filemanager.logic.model.events.CategoryChangeAction;
import com.ralsadex.filemanager.logic.model.events.FileOperationSuccessNotifyAction;
import com.ralsadex.filemanager.logic.model.events.StoragePageAndOtherPageFileOperationAction;
import com.ralsadex.filemanager.logic.model.filecategory.CategoryFileInfo;
import com.ralsadex.filemanager.logic.model.filecategory.FileCategoryViewModelImpl;
import com.ralsadex.filemanager.logic.model.filestorage.FileInfo;
import com.ralsadex.filemanager.logic.model.filestorage.FileOperationModelImpl;
import com.ralsadex.filemanager.ui.adapter.FileCategoryViewAdapter;
import com.ralsadex.filemanager.ui.delegate.FileCategoryImageViewDelegate;
import com.ralsadex.filemanager.ui.fragment.safebox.SafeBoxOperationAddCallBack;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.FileUtil;
import com.ralsadex.filemanager.utils.RenameManager;
import com.ralsadex.mvp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * A tab of the images screen: a list with an empty tip, loaded through the category model. The
 * screen's toolbar menu reaches the shown tab through sort, refresh and enterSelect, and the bottom
 * bar through onOperationClick while the tab holds the selection. The rows' selection is reported
 * to the screen on "action_category_data_change"; the bar acts on the files the selected rows hold.
 */
public abstract class ImagesTabFragment extends Fragment {

    protected RecyclerView mRecyclerView;
    protected TextView mTvEmpty;
    protected FileCategoryViewModelImpl mCategoryViewModel;
    protected FileCategoryViewAdapter mAdapter;
    private Observable<SafeBoxEvent> mSafeBoxObservable;
    private Observable<FileOperationSuccessNotifyAction> mFileOperationSuccessNotifyObservable;
    /**
     * true from this tab's encrypt until the safe box reports its success.
     */
    private boolean mEncrypting;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSafeBoxObservable = RxBusHelper.get().register("safe_box_action", SafeBoxEvent.class);
        // Delivered on the main thread. onBackpressureBuffer holds events that arrive faster than
        // they are handled, rather than dropping them.
        mSafeBoxObservable.observeOn(AndroidSchedulers.mainThread()).onBackpressureBuffer().subscribe(new Action1<SafeBoxEvent>() {
            @Override
            public void call(SafeBoxEvent event) {
                // Only the tab that started an encrypt shows the toast. The flag is cleared, so
                // one encrypt gives one toast.
                if (event != null && "success".equals(event.getmActionType()) && mEncrypting) {
                    mEncrypting = false;
                    ToastUtils.showShort(R.string.safebox_operation_encrypt_successfully);
                }
            }
        });
        // An encrypt, delete or rename in either tab (or elsewhere) changes the images: reload once
        // per operation, on the notice it posts when it ends.
        mFileOperationSuccessNotifyObservable = RxBusHelper.get().register("action_file_operation_success_notify", FileOperationSuccessNotifyAction.class);
        mFileOperationSuccessNotifyObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FileOperationSuccessNotifyAction>() {
            @Override
            public void call(FileOperationSuccessNotifyAction action) {
                // The notice can come before onCreateView has built the adapter; in that case
                // there is nothing to reload.
                if (mAdapter != null) {
                    reload();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBusHelper.get().unregister("safe_box_action", mSafeBoxObservable);
        RxBusHelper.get().unregister("action_file_operation_success_notify", mFileOperationSuccessNotifyObservable);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_images_tab, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_images_tab);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_images_tab_empty);
        // The model is created before initList and refresh, because the subclasses' loads use it.
        mCategoryViewModel = new FileCategoryViewModelImpl();
        // initList must set mAdapter, since the next line registers on it.
        initList();
        mAdapter.setOnItemClickListener(new FileCategoryViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Outside select mode a tap opens the row. Inside it, the tap flips the row's
                // checkbox and records the new state under the row's position.
                if (!mAdapter.isCheck()) {
                    openItem(mAdapter.getItem(position));
                } else {
                    // This relies on every row layout holding a CheckBox with the id
                    // iv_file_select.
                    CheckBox cb = (CheckBox) view.findViewById(R.id.iv_file_select);
                    cb.toggle();
                    mAdapter.isSelected.put(position, cb.isChecked());
                    postCounts();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press only starts selection. Inside select mode it is ignored.
                // enterSelect resets the marks first, and then the pressed row is marked.
                if (!mAdapter.isCheck()) {
                    enterSelect();
                    mAdapter.isSelected.put(position, true);
                    postCounts();
                }
            }
        });
        // The first load; the view fields it uses are set above.
        refresh();
        return view;
    }

    /**
     * Sets mAdapter and the list's layout.
     */
    protected abstract void initList();

    /**
     * A tap on a row outside the selection.
     */
    protected abstract void openItem(CategoryFileInfo item);

    /**
     * Reloads the tab from its start, sorted by date.
     */
    public abstract void refresh();

    /**
     * Reloads the tab from its start in its current order.
     */
    protected void reload() {
        // Subclasses that keep a sort override this. By default it is the same as refresh.
        refresh();
    }

    public abstract void sort(int sortResId);

    /**
     * The files the bar acts on: those the selected rows hold.
     */
    protected ArrayList<FileInfo> getFiles(List<CategoryFileInfo> rows) {
        // By default each row is one file. Albums override this to expand each row into its
        // images.
        return new ArrayList<FileInfo>(rows);
    }

    /**
     * What rename and details act on, for one selected row.
     */
    protected FileInfo getSingleTarget(CategoryFileInfo row) {
        return row;
    }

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
     * The screen's cancel, select-all and select-none for this tab.
     */
    protected void onSelectionAction(String actionType) {
        switch (actionType) {
            case "action_category_cancel_operation":
                leaveSelect();
                break;
            case "action_category_add_operation":
                selectAll(true);
                break;
            case "action_category_remove_operation":
                selectAll(false);
                break;
            default:
                break;
        }
    }

    public void enterSelect() {
        // Does nothing on an empty list, or while already selecting, so a second call keeps the
        // current marks.
        if (mAdapter.getItemCount() == 0 || mAdapter.isCheck()) {
            return;
        }
        mAdapter.setCheck(true);
        mAdapter.initSelected(mAdapter.getItemCount());
        postSelectionShown(true);
        postCounts();
    }

    protected void leaveSelect() {
        mAdapter.setCheck(false);
        mAdapter.initSelected(mAdapter.getItemCount());
        // The redraw hides the checkboxes. Then the screen is told to drop its header and bar.
        mAdapter.notifyDataSetChanged();
        postSelectionShown(false);
    }

    private void selectAll(boolean selected) {
        // Marks every position from 0 to the item count minus 1 with the same value.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            mAdapter.isSelected.put(i, selected);
        }
        postCounts();
    }

    private void postCounts() {
        mAdapter.notifyDataSetChanged();
        int count = getSelectedRows().size();
        CategoryChangeAction action = new CategoryChangeAction("action_category_data_change");
        action.setActionType("action_category_data_change");
        action.setSelectedNum(count);
        // True only for a list that is not empty and fully marked. For example, 0 of 0 gives false
        // and 12 of 12 gives true.
        action.setAllSelected(count > 0 && count == mAdapter.getItemCount());
        RxBusHelper.get().post("action_category_data_change", action);
    }

    private ArrayList<CategoryFileInfo> getSelectedRows() {
        ArrayList<CategoryFileInfo> selected = new ArrayList<>();
        List<CategoryFileInfo> data = mAdapter.getData();
        for (Map.Entry<Integer, Boolean> entry : mAdapter.getIsSelected().entrySet()) {
            // A mark whose position is at or past the data size is skipped, so marks left over
            // after rows are removed add nothing.
            if (entry.getValue() && entry.getKey() < data.size()) {
                selected.add(data.get(entry.getKey()));
            }
        }
        return selected;
    }

    public void onOperationClick(View view, final FileCategoryImageViewDelegate delegate) {
        final ArrayList<CategoryFileInfo> rows = getSelectedRows();
        // Rows and files can differ in number. For example, two album rows may give eight images.
        final ArrayList<FileInfo> selected = getFiles(rows);
        int id = view.getId();
        // With nothing marked, only a toast is shown and no popup is touched.
        if (rows.isEmpty()) {
            ToastUtils.showShort(R.string.file_operation_please_select_file_first);
            return;
        }
        // The more button opens the popup below, so only the other buttons close it first.
        if (id != R.id.tv_operation_more) {
            delegate.dismissPoupWindow();
        }
        // One listener, handed to the dialogs, that leaves select mode when the dialog calls it.
        View.OnClickListener leave = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveSelect();
            }
        };
        switch (id) {
            case R.id.tv_operation_delete:
                // The progress shows on start and hides on every end. Only onNext, the success,
                // removes the items and leaves select mode.
                new DeleteManager().deleteFiles(selected, new OnModelLoadListener() {
                    @Override
                    public void onStart() {
                        delegate.showProgress(R.string.loading);
                    }

                    @Override
                    public void onCompleted() {
                        delegate.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        delegate.hideProgress();
                    }

                    @Override
                    public void onNext(Object o) {
                        mAdapter.removeSelectedItem(selected);
                        leaveSelect();
                        delegate.hideProgress();
                    }
                }, getActivity(), null, null, leave);
                break;
            case R.id.tv_operation_copy:
            case R.id.tv_operation_move:
                StoragePageAndOtherPageFileOperationAction action =
                        new StoragePageAndOtherPageFileOperationAction("action_other_page_notify_storage_operation");
                // Copy and move are done by the storage page: the list is posted to it, the main
                // activity is brought up, and this tab leaves select mode at once.
                action.setMove(id == R.id.tv_operation_move);
                action.setmOperationList(selected);
                RxBusHelper.get().post("action_other_page_notify_storage_operation", action);
                BackpressedUtil.startMainActivity();
                leaveSelect();
                break;
            case R.id.tv_operation_more:
                delegate.showPoupWindow(view);
                // The grey cover shows when more than one row is marked, because rename and
                // details take a single row.
                delegate.setRenameAndDetailGreyStatus(rows.size() > 1 ? View.VISIBLE : View.GONE);
                // Share and encrypt are greyed when FileUtil rejects the selected files.
                delegate.setShareGreyStatus(FileUtil.canShare(selected) ? View.GONE : View.VISIBLE);
                delegate.setEncryptGreyStatus(FileUtil.canEncrypt(selected) ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_more_rename:
                // Renames the target of the first marked row. leave is passed for both of the
                // dialog's callbacks.
                new RenameManager().renameFile(getSingleTarget(rows.get(0)), getActivity(), leave, leave);
                break;
            case R.id.tv_more_detail:
                FileCategoryDetailHelper.getStorageDetailInfo(getSingleTarget(rows.get(0)), getActivity());
                leaveSelect();
                break;
            case R.id.tv_more_share:
                // Only the first of the selected files is shared.
                FileUtil.shareFile(selected.get(0), getActivity());
                leaveSelect();
                break;
            case R.id.tv_more_encrypt:
                // Set before the safe box starts, so its success event finds the flag and shows
                // the toast.
                mEncrypting = true;
                new FileOperationModelImpl().addToSafeBox(selected, new SafeBoxOperationAddCallBack(selected, new LoadListener() {
                    @Override
                    public void onStart() {
                        // Select mode ends as soon as the safe box operation starts, not when it
                        // finishes.
                        leaveSelect();
                    }
                }, getActivity(), 6));
                break;
            default:
                break;
        }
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
