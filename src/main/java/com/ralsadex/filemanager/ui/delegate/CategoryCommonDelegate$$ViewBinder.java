/*
 * Binds the title and search-bar views of a CategoryCommonDelegate onto its fields, after the
 * parent binder has bound its own fields, and routes the back and clear buttons to their handler
 * methods. The inner unbinder keeps those two clickable views so that unbinding can detach their
 * listeners. Unbinding then nulls every field this binder set, but only after the parent's unbind
 * has run.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ralsadex.filemanager.R;

public class CategoryCommonDelegate$$ViewBinder<T extends CategoryCommonDelegate> extends FileOperationCommonDelegate$$ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The parent's bind runs first, so its fields are bound before these are. The cast only holds
    // if the parent builds its unbinder through createUnbinder, which this class overrides to
    // return its own InnerUnbinder.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    // findRequiredView fails binding outright when an id is missing from the layout. The string
    // argument only labels the error message.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'activityBack'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    // The clicked view is kept on the unbinder so unbind can later remove the listener set on the
    // next line.
    unbinder.backView = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks, so activityBack is not run
    // twice from one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.activityBack();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_arrow, "field 'iv_arrow'");
    target.iv_arrow = finder.castView(view, R.id.iv_arrow, "field 'iv_arrow'");
    view = finder.findRequiredView(source, R.id.ll_arrow_down, "field 'll_arrow'");
    target.ll_arrow = finder.castView(view, R.id.ll_arrow_down, "field 'll_arrow'");
    view = finder.findRequiredView(source, R.id.et_search_text, "field 'mSearchText'");
    target.mSearchText = finder.castView(view, R.id.et_search_text, "field 'mSearchText'");
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'mDeleteText' and method 'textDelete'");
    target.mDeleteText = finder.castView(view, R.id.iv_delete, "field 'mDeleteText'");
    unbinder.deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.textDelete();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_center_bg, "field 'mRlSearchBar'");
    target.mRlSearchBar = finder.castView(view, R.id.rl_center_bg, "field 'mRlSearchBar'");
    // mSearchLine is declared as a plain View, so the found view is assigned directly without
    // castView.
    view = finder.findRequiredView(source, R.id.v_divider, "field 'mSearchLine'");
    target.mSearchLine = view;
    return unbinder;
  }

  /**
   * Overriding this factory is what makes the superclass create the subclass unbinder that bind
   * casts to.
   */
  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Extends the parent unbinder so one unbind call clears both the parent's bindings and this
   * class's bindings.
   */
  protected static class InnerUnbinder<T extends CategoryCommonDelegate> extends FileOperationCommonDelegate$$ViewBinder.InnerUnbinder<T> {
    View backView;
    View deleteView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      // Parent bindings are released first, then this level's listeners and fields.
      super.unbind(target);

      target.tv_title = null;
      // Depends on bind having stored backView; unbinding an unbinder whose bind never completed
      // would hit a null view here.
      backView.setOnClickListener(null);
      target.iv_back = null;
      target.iv_arrow = null;
      target.ll_arrow = null;
      target.mSearchText = null;
      deleteView.setOnClickListener(null);
      target.mDeleteText = null;
      target.mRlSearchBar = null;
      target.mSearchLine = null;
    }
  }
}
