/*
 * Connects the view fields of a FileCategoryDelegate to views found in a source object through
 * Butter Knife's Finder, and clears them again. bind looks up each required id, casts the view to
 * the field's type and stores it straight into the target's package-private fields. It then
 * returns an InnerUnbinder that holds the target. Calling unbind on that object nulls every field
 * bind set, and it works only once per bind.
 */
package com.ralsadex.filemanager.ui.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.ui.view.widget.CapacityBar;
import com.ralsadex.filemanager.ui.view.widget.ProgressTextView;

/**
 * The type parameter lets the binder serve subclasses of FileCategoryDelegate, since every
 * assignment below only touches fields that FileCategoryDelegate declares.
 */
public class FileCategoryDelegate$$ViewBinder<T extends FileCategoryDelegate> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup but returned only after all 23 succeed; if one
    // lookup throws, the exception leaves bind and no unbinder reaches the caller.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws when source has no view with this id, so every id used here must
    // exist in the layout; the quoted text only names the field in that error message.
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerview'");
    // castView converts the found View to the field's declared type, so a layout element of
    // another class fails at bind time rather than at first use.
    target.mRecyclerview = finder.castView(view, R.id.recyclerview, "field 'mRecyclerview'");
    view = finder.findRequiredView(source, R.id.tv_total_capacity, "field 'mTvTotalCapacity'");
    target.mTvTotalCapacity = finder.castView(view, R.id.tv_total_capacity, "field 'mTvTotalCapacity'");
    view = finder.findRequiredView(source, R.id.tv_used_capacity, "field 'mTvUsedCapacity'");
    target.mTvUsedCapacity = finder.castView(view, R.id.tv_used_capacity, "field 'mTvUsedCapacity'");
    view = finder.findRequiredView(source, R.id.capacity_bar, "field 'mCapacityBar'");
    target.mCapacityBar = finder.castView(view, R.id.capacity_bar, "field 'mCapacityBar'");
    view = finder.findRequiredView(source, R.id.tv_image_capacity, "field 'mTvImageCapacity'");
    target.mTvImageCapacity = finder.castView(view, R.id.tv_image_capacity, "field 'mTvImageCapacity'");
    view = finder.findRequiredView(source, R.id.tv_music_capacity, "field 'mTvMusicCapacity'");
    target.mTvMusicCapacity = finder.castView(view, R.id.tv_music_capacity, "field 'mTvMusicCapacity'");
    view = finder.findRequiredView(source, R.id.tv_video_capacity, "field 'mTvVideoCapacity'");
    target.mTvVideoCapacity = finder.castView(view, R.id.tv_video_capacity, "field 'mTvVideoCapacity'");
    view = finder.findRequiredView(source, R.id.tv_document_capacity, "field 'mTvDocumentCapacity'");
    target.mTvDocumentCapacity = finder.castView(view, R.id.tv_document_capacity, "field 'mTvDocumentCapacity'");
    view = finder.findRequiredView(source, R.id.tv_other_capacity, "field 'mTvOtherCapacity'");
    target.mTvOtherCapacity = finder.castView(view, R.id.tv_other_capacity, "field 'mTvOtherCapacity'");
    view = finder.findRequiredView(source, R.id.internal_root, "field 'mInternalRoot'");
    target.mInternalRoot = finder.castView(view, R.id.internal_root, "field 'mInternalRoot'");
    view = finder.findRequiredView(source, R.id.tv_total_capacity_sdcard, "field 'mTvTotalCapacitySdcard'");
    target.mTvTotalCapacitySdcard = finder.castView(view, R.id.tv_total_capacity_sdcard, "field 'mTvTotalCapacitySdcard'");
    view = finder.findRequiredView(source, R.id.tv_used_capacity_sdcard, "field 'mTvUsedCapacitySdcard'");
    target.mTvUsedCapacitySdcard = finder.castView(view, R.id.tv_used_capacity_sdcard, "field 'mTvUsedCapacitySdcard'");
    view = finder.findRequiredView(source, R.id.capacity_bar_sdcard, "field 'mCapacityBarSdcard'");
    target.mCapacityBarSdcard = finder.castView(view, R.id.capacity_bar_sdcard, "field 'mCapacityBarSdcard'");
    view = finder.findRequiredView(source, R.id.tv_image_capacity_sdcard, "field 'mTvImageCapacitySdcard'");
    target.mTvImageCapacitySdcard = finder.castView(view, R.id.tv_image_capacity_sdcard, "field 'mTvImageCapacitySdcard'");
    view = finder.findRequiredView(source, R.id.tv_music_capacity_sdcard, "field 'mTvMusicCapacitySdcard'");
    target.mTvMusicCapacitySdcard = finder.castView(view, R.id.tv_music_capacity_sdcard, "field 'mTvMusicCapacitySdcard'");
    view = finder.findRequiredView(source, R.id.tv_video_capacity_sdcard, "field 'mTvVideoCapacitySdcard'");
    target.mTvVideoCapacitySdcard = finder.castView(view, R.id.tv_video_capacity_sdcard, "field 'mTvVideoCapacitySdcard'");
    view = finder.findRequiredView(source, R.id.tv_document_capacity_sdcard, "field 'mTvDocumentCapacitySdcard'");
    target.mTvDocumentCapacitySdcard = finder.castView(view, R.id.tv_document_capacity_sdcard, "field 'mTvDocumentCapacitySdcard'");
    view = finder.findRequiredView(source, R.id.tv_other_capacity_sdcard, "field 'mTvOtherCapacitySdcard'");
    target.mTvOtherCapacitySdcard = finder.castView(view, R.id.tv_other_capacity_sdcard, "field 'mTvOtherCapacitySdcard'");
    view = finder.findRequiredView(source, R.id.sdcard_root, "field 'mSdcardRoot'");
    target.mSdcardRoot = finder.castView(view, R.id.sdcard_root, "field 'mSdcardRoot'");
    // Field and id names differ here: mRlAnalyzing is bound to rl_analyze, and the quoted field
    // name is what an error would report.
    view = finder.findRequiredView(source, R.id.rl_analyze, "field 'mRlAnalyzing'");
    target.mRlAnalyzing = finder.castView(view, R.id.rl_analyze, "field 'mRlAnalyzing'");
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'mPbLoading'");
    target.mPbLoading = finder.castView(view, R.id.pb_loading, "field 'mPbLoading'");
    view = finder.findRequiredView(source, R.id.tv_analyze, "field 'mTvAnalyze'");
    target.mTvAnalyze = finder.castView(view, R.id.tv_analyze, "field 'mTvAnalyze'");
    // The ad container is bound to big_ad_container; FileCategoryDelegate.loadNativeAd later
    // places the loaded ad into it.
    view = finder.findRequiredView(source, R.id.big_ad_container, "field 'mAdsFrameLayout'");
    target.mAdsFrameLayout = finder.castView(view, R.id.big_ad_container, "field 'mAdsFrameLayout'");
    return unbinder;
  }

  /**
   * Hook that lets a subclass binder return its own InnerUnbinder subclass, which can override
   * unbind(T) to clear further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FileCategoryDelegate> implements Unbinder {
    /**
     * Non-null until the first unbind; the null then serves as the already-cleared flag.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target null and throws, instead of clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference after clearing means the unbinder no longer keeps the delegate
      // reachable.
      target = null;
    }

    /**
     * Nulls the same 23 fields that bind assigns, in the same order; a field added to bind needs a
     * matching line here, or its view stays referenced after unbind.
     */
    protected void unbind(T target) {
      target.mRecyclerview = null;
      target.mTvTotalCapacity = null;
      target.mTvUsedCapacity = null;
      target.mCapacityBar = null;
      target.mTvImageCapacity = null;
      target.mTvMusicCapacity = null;
      target.mTvVideoCapacity = null;
      target.mTvDocumentCapacity = null;
      target.mTvOtherCapacity = null;
      target.mInternalRoot = null;
      target.mTvTotalCapacitySdcard = null;
      target.mTvUsedCapacitySdcard = null;
      target.mCapacityBarSdcard = null;
      target.mTvImageCapacitySdcard = null;
      target.mTvMusicCapacitySdcard = null;
      target.mTvVideoCapacitySdcard = null;
      target.mTvDocumentCapacitySdcard = null;
      target.mTvOtherCapacitySdcard = null;
      target.mSdcardRoot = null;
      target.mRlAnalyzing = null;
      target.mPbLoading = null;
      target.mTvAnalyze = null;
      target.mAdsFrameLayout = null;
    }
  }
}
