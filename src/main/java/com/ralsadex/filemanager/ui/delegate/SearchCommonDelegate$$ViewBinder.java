/*
 * Binds a SearchCommonDelegate to its layout. bind looks up each required view through the Finder,
 * casts it into the target's field, and attaches click listeners to the back and delete views that
 * call activityBack and textDelete. It returns an InnerUnbinder that holds those two clickable
 * views, so that unbind can detach their listeners and null every bound field. Unbinding works
 * once; a second unbind call throws IllegalStateException because target is cleared after the
 * first.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsadex.filemanager.R;

public class SearchCommonDelegate$$ViewBinder<T extends SearchCommonDelegate> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each clickable view can be stored on it as soon
    // as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    // The description string names the field and method, and is reported if the id is missing from
    // the source and binding fails.
    View view1 = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'activityBack'");
    target.iv_back = finder.castView(view1, R.id.iv_back, "field 'iv_back'");
    // The unbinder keeps its own reference because the target's field is nulled separately and
    // cannot be used to remove the listener.
    unbinder.backView = view1;
    // The debouncing listener drops rapid repeat clicks, so one double tap does not run
    // activityBack twice.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activityBack();
      }
    });
    view1 = finder.findRequiredView(source, R.id.et_search_text, "field 'mSearchText'");
    target.mSearchText = finder.castView(view1, R.id.et_search_text, "field 'mSearchText'");
    view1 = finder.findRequiredView(source, R.id.iv_delete, "field 'mDeleteText' and method 'textDelete'");
    target.mDeleteText = finder.castView(view1, R.id.iv_delete, "field 'mDeleteText'");
    unbinder.deleteView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.textDelete();
      }
    });
    view1 = finder.findRequiredView(source, R.id.rl_center_bg, "field 'mRlSearchBar'");
    target.mRlSearchBar = finder.castView(view1, R.id.rl_center_bg, "field 'mRlSearchBar'");
    view1 = finder.findRequiredView(source, R.id.v_divider, "field 'mSearchLine'");
    // The field is a plain View, so no cast is needed here.
    target.mSearchLine = view1;
    view1 = finder.findRequiredView(source, R.id.rl_title, "field 'mRelativeLayoutTitle'");
    target.mRelativeLayoutTitle = finder.castView(view1, R.id.rl_title, "field 'mRelativeLayoutTitle'");
    view1 = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view1, R.id.tabs, "field 'mTabLayout'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return an unbinder that clears extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SearchCommonDelegate> implements Unbinder {
    private T target;

    View backView;

    View deleteView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound-or-not flag: it is null only after a completed unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // This relies on bind having stored backView and deleteView.
      backView.setOnClickListener(null);
      target.iv_back = null;
      target.mSearchText = null;
      deleteView.setOnClickListener(null);
      target.mDeleteText = null;
      target.mRlSearchBar = null;
      target.mSearchLine = null;
      target.mRelativeLayoutTitle = null;
      target.mTabLayout = null;
    }
  }
}
