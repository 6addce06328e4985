/*
 * Wires a CleanJunkCompleteDelegate to its views. For each required id, bind finds the view in the
 * source and casts it into the matching field of the target. It attaches debounced click listeners
 * that call activityBack and forwardToSafebox. The returned InnerUnbinder keeps the two clickable
 * views so that unbind can detach their listeners and null every bound field, and it allows
 * exactly one unbind call.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsadex.filemanager.R;

public class CleanJunkCompleteDelegate$$ViewBinder<T extends CleanJunkCompleteDelegate> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each clickable view can be stored in it as soon
    // as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    // The description names both the field and the click method, so an error for a missing iv_back
    // view mentions both.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'activityBack'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    // The view is kept in the unbinder because unbind nulls target.iv_back and still needs a
    // reference to remove the listener.
    unbinder.ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.activityBack();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_arrow, "field 'iv_arrow'");
    target.iv_arrow = finder.castView(view, R.id.iv_arrow, "field 'iv_arrow'");
    view = finder.findRequiredView(source, R.id.tv_clean_size, "field 'tvCLeanJunkSize'");
    target.tvCLeanJunkSize = finder.castView(view, R.id.tv_clean_size, "field 'tvCLeanJunkSize'");
    view = finder.findRequiredView(source, R.id.tv_clean_unit, "field 'tvCLeanJunkUnit'");
    target.tvCLeanJunkUnit = finder.castView(view, R.id.tv_clean_unit, "field 'tvCLeanJunkUnit'");
    view = finder.findRequiredView(source, R.id.btn_protect_new, "field 'btnForwardSafebox' and method 'forwardToSafebox'");
    target.btnForwardSafebox = finder.castView(view, R.id.btn_protect_new, "field 'btnForwardSafebox'");
    unbinder.btnProtectNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forwardToSafebox();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_text_right, "field 'llCleanUnitInfo'");
    target.llCleanUnitInfo = finder.castView(view, R.id.ll_text_right, "field 'llCleanUnitInfo'");
    view = finder.findRequiredView(source, R.id.ll_no_junk, "field 'llCleanNoJunkInfo'");
    target.llCleanNoJunkInfo = finder.castView(view, R.id.ll_no_junk, "field 'llCleanNoJunkInfo'");
    view = finder.findRequiredView(source, R.id.big_ad_container, "field 'mAdsFrameLayout'");
    target.mAdsFrameLayout = finder.castView(view, R.id.big_ad_container, "field 'mAdsFrameLayout'");
    return unbinder;
  }

  /**
   * Subclass binders can override this factory to return an InnerUnbinder subclass whose unbind(T)
   * clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target until unbind is called. It also holds the two views whose click listeners
   * must be removed when bindings are cleared.
   */
  protected static class InnerUnbinder<T extends CleanJunkCompleteDelegate> implements Unbinder {
    private T target;

    View ivBackView;

    View btnProtectNewView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // After the first unbind, target is null, so a second call throws instead of clearing fields
      // that are already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Drops every reference that bind set, so the delegate no longer points at the old view
     * hierarchy.
     */
    protected void unbind(T target) {
      target.tv_title = null;

      // Removing the listener drops the anonymous listener's reference to the target from the
      // view.
      ivBackView.setOnClickListener(null);
      target.iv_back = null;
      target.iv_arrow = null;
      target.tvCLeanJunkSize = null;
      target.tvCLeanJunkUnit = null;

      btnProtectNewView.setOnClickListener(null);
      target.btnForwardSafebox = null;
      target.llCleanUnitInfo = null;
      target.llCleanNoJunkInfo = null;
      target.mAdsFrameLayout = null;
    }
  }
}
