/*
 * Connects FileOperationCommonDelegate's twelve view fields to the views in its inflated layout,
 * and clears them again. bind looks up each id under source, casts the view to the field's type
 * and stores it, then returns an unbinder that holds the target. unbind nulls the same twelve
 * fields, so the delegate must not touch those views afterwards. Subclass binders can extend both
 * steps through createUnbinder and the protected unbind.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsadex.filemanager.R;

/**
 * Binds the selection header, the bottom operation bar, the list and the empty tips of
 * FileOperationCommonDelegate. Every view is required: findRequiredView throws if the id is absent,
 * so each layout of a subclass holds all of them. Subclass binders call this bind first.
 */
public class FileOperationCommonDelegate$$ViewBinder<T extends FileOperationCommonDelegate> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, so a subclass binder can call this bind and then
    // add its own fields.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string appears only in the exception message when the id is absent or the
    // cast fails.
    view = finder.findRequiredView(source, R.id.rl_select_header, "field 'mSelectHeader'");
    // A plain View field, so the found view is stored as is, without castView.
    target.mSelectHeader = view;
    view = finder.findRequiredView(source, R.id.iv_select_cancel, "field 'mIvSelectCancel'");
    // castView throws if the found view is not of the field's type, for example if
    // iv_select_cancel were not an ImageView.
    target.mIvSelectCancel = finder.castView(view, R.id.iv_select_cancel, "field 'mIvSelectCancel'");
    view = finder.findRequiredView(source, R.id.tv_select_count, "field 'mTvSelectCount'");
    target.mTvSelectCount = finder.castView(view, R.id.tv_select_count, "field 'mTvSelectCount'");
    view = finder.findRequiredView(source, R.id.iv_select_all, "field 'mTvSelectAllFiles'");
    target.mTvSelectAllFiles = finder.castView(view, R.id.iv_select_all, "field 'mTvSelectAllFiles'");
    view = finder.findRequiredView(source, R.id.ll_bottom_menu, "field 'mBottomMenu'");
    target.mBottomMenu = finder.castView(view, R.id.ll_bottom_menu, "field 'mBottomMenu'");
    view = finder.findRequiredView(source, R.id.tv_operation_delete, "field 'mTvDelete'");
    target.mTvDelete = finder.castView(view, R.id.tv_operation_delete, "field 'mTvDelete'");
    view = finder.findRequiredView(source, R.id.tv_operation_copy, "field 'mTvCopy'");
    target.mTvCopy = finder.castView(view, R.id.tv_operation_copy, "field 'mTvCopy'");
    view = finder.findRequiredView(source, R.id.tv_operation_move, "field 'mTvMove'");
    target.mTvMove = finder.castView(view, R.id.tv_operation_move, "field 'mTvMove'");
    view = finder.findRequiredView(source, R.id.tv_operation_more, "field 'mTvMore'");
    target.mTvMore = finder.castView(view, R.id.tv_operation_more, "field 'mTvMore'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.tv_no_file_tips, "field 'mTvNoFileTips'");
    target.mTvNoFileTips = finder.castView(view, R.id.tv_no_file_tips, "field 'mTvNoFileTips'");
    view = finder.findRequiredView(source, R.id.tv_no_search_tips, "field 'mTvNoSearchTips'");
    target.mTvNoSearchTips = finder.castView(view, R.id.tv_no_search_tips, "field 'mTvNoSearchTips'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return an unbinder that also clears its own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FileOperationCommonDelegate> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because the target was nulled by the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Fields are cleared before target is nulled. If unbind(target) throws, target stays set and
      // a later call can try again.
      unbind(target);
      target = null;
    }

    /**
     * Overrides should call this so the base fields are cleared along with their own.
     */
    protected void unbind(T target) {
      target.mSelectHeader = null;
      target.mIvSelectCancel = null;
      target.mTvSelectCount = null;
      target.mTvSelectAllFiles = null;
      target.mBottomMenu = null;
      target.mTvDelete = null;
      target.mTvCopy = null;
      target.mTvMove = null;
      target.mTvMore = null;
      target.mRecyclerView = null;
      target.mTvNoFileTips = null;
      target.mTvNoSearchTips = null;
    }
  }
}
