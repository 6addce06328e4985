/*
 * Binds the title, back button and arrow views of a CleanJunkAnimDelegate to its fields, and sends
 * back clicks to activityBack through a debouncing listener. The returned unbinder holds the
 * target until unbind, which removes the listener and nulls the three fields. A second unbind
 * throws.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsadex.filemanager.R;

public class CleanJunkAnimDelegate$$ViewBinder<T extends CleanJunkAnimDelegate> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // Building the unbinder through a protected factory lets subclass binders substitute their own
    // InnerUnbinder, as the category binder does.
    InnerUnbinder unbinder = createUnbinder(target);

    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'activityBack'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    // Kept so unbind can remove the click listener from the same view.
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.activityBack();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_arrow, "field 'iv_arrow'");
    target.iv_arrow = finder.castView(view, R.id.iv_arrow, "field 'iv_arrow'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Owns the target reference and the back view until unbind releases them.
   */
  protected static class InnerUnbinder<T extends CleanJunkAnimDelegate> implements Unbinder {
    private T target;

    View backView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled after the first unbind, so a repeat call fails here instead of clearing
      // fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Subclass unbinders override this hook, call super, then clear their own fields.
     */
    protected void unbind(T target) {
      target.tv_title = null;
      backView.setOnClickListener(null);
      target.iv_back = null;
      target.iv_arrow = null;
    }
  }
}
