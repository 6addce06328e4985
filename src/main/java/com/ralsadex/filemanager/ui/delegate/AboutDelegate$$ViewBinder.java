/*
 * Binds AboutDelegate's views and click handlers in the form ButterKnife generates for @BindView
 * and @OnClick fields. bind looks up each required view by id and casts it into the matching
 * field. For the four clickable views it also installs a DebouncingOnClickListener that calls the
 * delegate's handler. It returns an InnerUnbinder that keeps those four views, so unbinding can
 * remove their listeners after the delegate's fields are nulled.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsadex.filemanager.R;

public class AboutDelegate$$ViewBinder<T extends AboutDelegate> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is made first so that each clickable view can be stored in it as soon as it is
    // found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws, naming the quoted field, when the id is not in the source view, so
    // every id bound here must exist in the layout.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'activityBack'");
    target.iv_back = (RelativeLayout) finder.castView(view, R.id.iv_back, "field 'iv_back'");
    // Kept in the unbinder because unbind nulls target.iv_back and still needs this view to drop
    // its listener.
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.activityBack();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_arrow, "field 'iv_arrow'");
    target.iv_arrow = (ImageView) finder.castView(view, R.id.iv_arrow, "field 'iv_arrow'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tv_version'");
    target.tv_version = (TextView) finder.castView(view, R.id.tv_version, "field 'tv_version'");
    view = finder.findRequiredView(source, R.id.tv_left, "field 'tv_left' and method 'forwordToTerms'");
    target.tv_left = (TextView) finder.castView(view, R.id.tv_left, "field 'tv_left'");
    unbinder.termsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.forwordToTerms();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tv_right' and method 'forwordToPolicy'");
    target.tv_right = (TextView) finder.castView(view, R.id.tv_right, "field 'tv_right'");
    unbinder.policyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.forwordToPolicy();
      }
    });
    // The id is btn_google_play while the field is btn_google; the description strings name the
    // field.
    view = finder.findRequiredView(source, R.id.btn_google_play, "field 'btn_google' and method 'forwordToGooglePlay'");
    target.btn_google = (Button) finder.castView(view, R.id.btn_google_play, "field 'btn_google'");
    unbinder.googlePlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.forwordToGooglePlay();
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own InnerUnbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends AboutDelegate> implements Unbinder {
    private T target;

    View backView;

    View termsView;

    View policyView;

    View googlePlayView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second call throws, because target is set to null after the first unbind finishes.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.tv_title = null;
      // Each listener is removed through the stored view before the matching target field is
      // nulled.
      backView.setOnClickListener(null);
      target.iv_back = null;
      target.iv_arrow = null;
      target.tv_version = null;
      termsView.setOnClickListener(null);
      target.tv_left = null;
      policyView.setOnClickListener(null);
      target.tv_right = null;
      googlePlayView.setOnClickListener(null);
      target.btn_google = null;
    }
  }
}
