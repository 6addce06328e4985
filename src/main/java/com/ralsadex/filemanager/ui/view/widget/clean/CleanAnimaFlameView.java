/*
 * Plays a junk-cleaning animation inside a FrameLayout and then swaps in a completion scene.
 * Callers put junk items in a queue and build icon views from it. startCleanAnimation then spins a
 * black-hole view while the icons spiral into the centre in repeating rounds, and each round
 * refills the icons from the queue. The finish phase is guarded by isFinishEnd, so it runs once.
 * It is triggered either by a 3000 ms timer or by cleanEnd after a two-count latch is released,
 * then shrinks the black hole, plays the completion view and runs two chained transitions that
 * reveal the cleaned size, an ad slot and a button; restoreCleanResult jumps straight to those
 * transitions. Touches are swallowed from the start of the animation until the completion view's
 * animation ends.
 */
package com.ralsadex.filemanager.ui.view.widget.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.APKModel;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkChildType;
import com.ralrobex.spaceplus.cleansdk.junk.engine.bean.JunkModel;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.ui.activity.CleanJunkAnimActivity;
import com.ralsadex.filemanager.ui.activity.FileCategoryImageViewActivity;
import com.ralsadex.filemanager.utils.ADManager;
import com.ralsadex.filemanager.utils.AppIconLoader;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.filemanager.utils.ToolsUtil;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.ChangeClipBounds;
import com.transitionseverywhere.ChangeImageTransform;
import com.transitionseverywhere.ChangeTransform;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Scene;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class CleanAnimaFlameView extends FrameLayout {
    private static final String TAG = CleanAnimaFlameView.class.getSimpleName();
    private static final String FIRST_INSTALL = "fst_instl";
    private BlackHoleView mblackHoleView;
    private Context mContext;
    private long scaleTime = 200;
    private Animation mRotateAnimation;
    private ScaleAnimation mScaleAnimation;
    private boolean isAniming = false;
    private Animator.AnimatorListener mCleanCallback;
    private DragableLayout.DragLayoutCallback mDragLayoutCallback;
    private CleanCompletionView mCompletionView;
    private FrameLayout mLytImageview;
    private AnimatorSet mCleanAnimSet = new AnimatorSet();
    private List<ImageView> mViewList = new ArrayList<ImageView>();
    /**
     * Needs two count-downs before cleanEnd's waiting thread may continue. One comes from the
     * first completed icon round, or from startCleanAnimation when there are no icons. The other
     * comes from onJunkRevealAnimationEnd.
     */
    private CountDownLatch mAnimLatch = new CountDownLatch(2);
    /**
     * Junk items waiting to supply icon images. setViewList(int) and reSetImage poll from the
     * head, so each item is used for one icon image.
     */
    private Queue<JunkChildType> mJunkChildTypeQueue = new LinkedBlockingQueue<JunkChildType>();
    /**
     * Makes the icon-round listener count the latch down after the first round only, not after
     * every round.
     */
    private boolean isFindQueue = false;
    /**
     * Left edge of every icon start slot: 16dp converted to pixels.
     */
    private int mRwidth;
    private String mCleanedUnit;
    private String mCleanedValue;
    /**
     * Duration of each icon round in ms. startCleanAnimation replaces it with its argument.
     */
    private long mCleanTime = 1000;
    private FrameLayout mAdsFrameLayout;
    Thread mWaitAnimEndThread;
    private View mDragRangeLayout;
    /**
     * Background used while the black hole spins. The value 0 is a fully transparent colour.
     */
    private int mCleanbackcolor;
    /**
     * Set on the UI thread by whichever finish path runs first, so the other path skips
     * applyCleanEndAnim. It also lets loadNativeAd proceed.
     */
    private volatile boolean isFinishEnd = false;
    /**
     * Set once the view leaves the window. After that, transition callbacks and reveals do
     * nothing.
     */
    private volatile boolean isDetached = false;
    Scene mSceneComplete;
    TransitionSet mTransitionSet;

    /**
     * Requests a native ad only after the finish phase has begun and the completion scene's ad
     * container has been found. A loaded ad is shown in that container.
     */
    public void loadNativeAd(final Context context){
        if(!isFinishEnd || mAdsFrameLayout == null){
            return;
        }
        ADManager.getInstance().loadNativeAd(ADManager.TYPE_CLEAN, context, new ADManager.ADResultListener() {
            @Override
            public void onNativeAdLoaded(HKNativeAd nativeAd) {
                Log.i("adSdk","广告回传成功");
                ADManager.getInstance().showAd(ADManager.TYPE_CLEAN,mAdsFrameLayout,nativeAd,getContext());
            }
        });
    }

    public CleanAnimaFlameView(Context context) {
        this(context, null);
    }

    public CleanAnimaFlameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with this as root attaches the layout's views directly to this FrameLayout.
        // The black hole and the completion view stay hidden until the animation phases show them.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_clean_anim_layout, this);
        mCompletionView = (CleanCompletionView) view.findViewById(R.id.completion_view);
        mblackHoleView = (BlackHoleView) view.findViewById(R.id.black_view);
        mLytImageview = (FrameLayout) view.findViewById(R.id.lyt_imageview);
        mDragRangeLayout = view.findViewById(R.id.drag_range_layout);
        mCompletionView.setVisibility(GONE);
        mblackHoleView.setVisibility(GONE);
        mCleanbackcolor = 0;
        mRwidth = ToolsUtil.dip2px(mContext,16);
        initAnim(context);
    }

    /**
     * Prepares the two black-hole animations: a rotation from resources, made constant-speed by a
     * linear interpolator, and a 200 ms shrink from full size to zero about the view's centre.
     */
    private void initAnim(final Context context) {
        mRotateAnimation = AnimationUtils.loadAnimation(
                context, R.anim.view_rotate_anim);// 匀速旋转动画
        LinearInterpolator lin = new LinearInterpolator();
        mRotateAnimation.setInterpolator(lin);
        mScaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        mScaleAnimation.setDuration(scaleTime);
    }


    /**
     * Starts the cleaning phase 200 ms later on the UI thread. It blocks touches, starts the icon
     * rounds, spins the black hole and arms a timer that forces the finish phase even if cleanEnd
     * never gets there.
     */
    public void startCleanAnimation(final int duration) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                isAniming = true;
                mCleanTime = duration;
                if (mViewList != null && mViewList.size() > 0)
                    startIconAnimations(true);
                else
                    mAnimLatch.countDown();
                mblackHoleView.setVisibility(VISIBLE);
                setBackgroundColor(mCleanbackcolor);
                if (mRotateAnimation != null) {
                    mblackHoleView.startAnimation(mRotateAnimation);
                }
                // The timer starts here, so the finish phase begins about 3200 ms after
                // startCleanAnimation at the latest.
                cleanAnimationSet(3000);
            }
        }, 200);
    }

    /**
     * Schedules the finish phase after time ms. The isFinishEnd check stops it from running a
     * second time if cleanEnd's path got there first.
     */
    private void cleanAnimationSet(long time) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishEnd) {
                    isFinishEnd = true;
                    applyCleanEndAnim();
                }
            }
        }, time);
    }

    /**
     * Plays one round in which every icon follows its own spiral to the centre over mCleanTime ms,
     * starting i×50 ms late; with three icons the delays are 50, 100 and 150 ms. When the round
     * ends, the icons move back to their start slots, take the next queued images and a new round
     * begins. This repeats until the icon list is empty.
     */
    private void startIconAnimations(boolean isFirst) {
        // A fresh set is built each round, and applyCleanEndAnim cancels whichever set is current.
        mCleanAnimSet = new AnimatorSet();
        List<Animator> animList = new ArrayList<Animator>();
        if (mViewList != null && mViewList.size() > 0) {
            int i = 1;
            long delaytime = 50;
            for (View v : mViewList) {
                ValueAnimator traAnimation = getTranslationAni(v, i);
                traAnimation.setStartDelay(i * delaytime);
                i++;
                animList.add(traAnimation);
            }
            mCleanAnimSet.playTogether(animList);
            mCleanAnimSet.setDuration(mCleanTime);
            mCleanAnimSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    reSetImage();
                    startIconAnimations(false);
                    if (!isFindQueue) {
                        mAnimLatch.countDown();
                        isFindQueue = true;
                    }
                }
            });
            mCleanAnimSet.start();
        }
    }

    /**
     * Moves icons back to their start slots in order and gives each the next queued item's image.
     * It stops at the first empty poll: that icon is moved back but keeps its old image, and the
     * icons after it are not moved.
     */
    private void reSetImage() {
        int i = 0;
        for (ImageView v : mViewList) {
            PointF point = getIconStartXY(i);
            v.setX(point.x);
            v.setY(point.y);

            JunkChildType childType = mJunkChildTypeQueue.poll();
            if (childType == null) {
                break;
            } else {
                getAppImage(childType, v);
            }
            i++;
        }
    }

    /**
     * Chooses an icon in this order: a placeholder when the item has no junk model; the APK icon,
     * loaded by file path for an uninstalled APK or by package name otherwise; the item's own icon
     * resource when non-zero; then the icon for junkpkgname when non-empty. If none applies, the
     * image view keeps what it had.
     */
    private void getAppImage(JunkChildType junkChild, ImageView imageView) {
        JunkModel junkModel = junkChild.junkModel;
        if (junkModel == null) {
            imageView.setImageResource(R.drawable.unknow);
        } else {
            APKModel apkModel = junkChild.junkModel.getApkModel();
            if (apkModel != null) {
                if (apkModel.type == APKModel.TYPE_UNINSTALLED_APK) {
                    AppIconLoader.getInstance().loadInto(imageView, apkModel.getPath(), false);
                } else {
                    AppIconLoader.getInstance().loadInto(imageView, apkModel.getPackageName(), true);
                }
            } else if (junkChild.childIcon != 0) {
                imageView.setImageResource(junkChild.childIcon);
            } else if (!TextUtils.isEmpty(junkChild.junkpkgname)) {
                AppIconLoader.getInstance().loadInto(imageView, junkChild.junkpkgname, true);
            }
        }
    }

    /**
     * Counts the latch down once per call. Together with the first icon round, or the no-icon
     * case, this releases cleanEnd's waiting thread.
     */
    public void onJunkRevealAnimationEnd() {
        mAnimLatch.countDown();
    }

    /**
     * Swallows every touch while isAniming is set, so neither this view nor its children react
     * during the animation.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isAniming) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs the finish phase on the UI thread. It drops the icons, stops the rotation and the icon
     * rounds, and switches to the final background. It then shrinks the black hole and starts the
     * completion view, whose end is reported to completionListener.
     */
    private void applyCleanEndAnim() {
        mLytImageview.removeAllViews();
        mLytImageview.setVisibility(GONE);
        // The list is cleared before the set is cancelled. Cancelling a running set calls its end
        // listener, which starts another round, and with an empty list that round starts nothing.
        removeViewList();
        mRotateAnimation.cancel();
        mblackHoleView.clearAnimation();
        mCleanAnimSet.cancel();
        setBackgroundColor(mContext.getResources().getColor(R.color.sk_bg_color));
        mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mblackHoleView.setVisibility(GONE);
                mCompletionView.setVisibility(VISIBLE);
                mCompletionView.startAnim(completionListener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mblackHoleView.startAnimation(mScaleAnimation);
    }

    /**
     * Lets the caller end the cleaning phase: a background thread waits for the latch to reach
     * zero, then posts the finish phase to the UI thread. If the timer already ran it, isFinishEnd
     * turns the posted work into a no-op. If the thread is interrupted, as onDetachedFromWindow
     * does, await throws, the stack trace is printed and nothing is posted.
     */
    public void cleanEnd() {
        mWaitAnimEndThread = new Thread() {
            @Override
            public void run() {
                try {
                    mAnimLatch.await();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishEnd) {
                                isFinishEnd = true;
                                applyCleanEndAnim();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        mWaitAnimEndThread.start();
    }

    /**
     * Stops work tied to this view. It interrupts cleanEnd's waiting thread, cancels reveal
     * animators and clears the spin. It also marks the view detached so later transition callbacks
     * skip their work.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWaitAnimEndThread != null) mWaitAnimEndThread.interrupt();
        for (Animator animator : mRevealAnimators) {
            animator.cancel();
        }
        mRevealAnimators.clear();
        mblackHoleView.clearAnimation();
        isDetached = true;
    }

    /**
     * Wires up the completion scene's bottom part. It stores the ad container and requests an ad,
     * and the button closes the hosting activity and opens the image category screen. The cast
     * requires this view's context to be a CleanJunkAnimActivity. The bottom layout is returned so
     * it can slide in.
     */
    private View addOperationToBottomLayout(View mCompleteLayout) {
        mAdsFrameLayout = (FrameLayout) mCompleteLayout.findViewById(R.id.big_ad_container);
        loadNativeAd(getContext());
        View operationLayout = mCompleteLayout.findViewById(R.id.view_bottom);
        Button button = (Button) mCompleteLayout.findViewById(R.id.btn_protect_new);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanJunkAnimActivity activity = (CleanJunkAnimActivity) getContext();
                Intent t = new Intent(activity, FileCategoryImageViewActivity.class);
                BackpressedUtil.finishActivitySelf(activity);
                BackpressedUtil.startActivity(t);
            }
        });
        return operationLayout;
    }


    /**
     * Public way to jump straight to the completion scene transitions without replaying the
     * cleaning animation.
     */
    public void restoreCleanResult() {
        startLayoutTransform();
    }

    /**
     * Replaces this view's content with the completion scene in two chained stages. Stage one
     * lasts 500 ms: it moves and resizes the completion view and the drag layout, paired by shared
     * transition names, while other views fade. Stage two also lasts 500 ms and begins when stage
     * one ends: the bottom bar slides in and the value layout appears. When stage two ends, and
     * the view is still attached, the cleaned value and unit are filled in and revealed 100 ms
     * later.
     */
    private void startLayoutTransform() {
        TransitionSet move = new TransitionSet();
        move.addTransition(new ChangeTransform())
                .addTransition(new ChangeBounds())
                .addTransition(new ChangeClipBounds())
                .addTransition(new ChangeImageTransform());
        // The same names are given to the new scene's views below, which is how the move
        // transitions pair old and new views.
        TransitionManager.setTransitionName(mCompletionView, "completionView");
        TransitionManager.setTransitionName(mDragRangeLayout, "mDragRangeLayout");

        final LinearLayout mCompleteLayout = (LinearLayout) LayoutInflater.from(this.getContext()).
                inflate(R.layout.custom_clean_anim_layout_scene_complete, null);
        final CleanCompletionView cleanCompletionView = (CleanCompletionView) mCompleteLayout.findViewById(R.id.completion_view);
        DragableLayout dragRangeLayout = (DragableLayout) mCompleteLayout.findViewById(R.id.drag_range_layout);
        // The drag callback reaches the new layout only if setmCleanCallback was called before
        // this runs.
        dragRangeLayout.setDragLayoutCallback(mDragLayoutCallback);
        cleanCompletionView.setComplete();
        TransitionManager.setTransitionName(cleanCompletionView, "completionView");
        TransitionManager.setTransitionName(dragRangeLayout, "mDragRangeLayout");
        final DragableLayout finalDragRangeLayout = dragRangeLayout;

        TransitionSet set1 = new TransitionSet();
        set1.setDuration(500);
        Fade fade = new Fade();
        // These two views are excluded by transition name so the fade does not act on the views
        // that the move transitions animate.
        fade.excludeTarget("completionView", true);
        fade.excludeTarget("mDragRangeLayout", true);
        set1.addTransition(move).addTransition(fade);
        set1.addListener(new Transition.TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                final TransitionSet move = new TransitionSet();
                move.addTransition(new ChangeBounds());

                final View operationLayout = addOperationToBottomLayout(mCompleteLayout);
                final View valueLayout = mCompleteLayout.findViewById(R.id.clean_value_layout);

                mTransitionSet = new TransitionSet();
                Transition slideBottom = new Slide();
                // The default targets are cleared so that only the bottom bar slides.
                slideBottom.getTargets().clear();
                slideBottom.addTarget(operationLayout);
                Fade fade = new Fade();
                fade.excludeTarget(valueLayout, true);

                mTransitionSet.addTransition(slideBottom).addTransition(move).addTransition(fade).setDuration(500);
                mTransitionSet.addListener(new Transition.TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        if (!isDetached) {
                            super.onTransitionEnd(transition);
                            finalDragRangeLayout.setBackgroundDrawable((mContext.getResources().getDrawable(R.drawable.sk_clean_complete_value_layout_bg_drawable_2)));
                            final TextView cleanedValueText = (TextView) mCompleteLayout.findViewById(R.id.cleaned_value);
                            final TextView cleanedUnitText = (TextView) mCompleteLayout.findViewById(R.id.cleaned_unit);
                            cleanedValueText.setText(mCleanedValue);
                            cleanedUnitText.setText(mCleanedUnit);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    View view = mCompleteLayout.findViewById(R.id.clean_size_layout);
                                    revealView(cleanedValueText);
                                    revealView(view);
                                    cleanedValueText.setVisibility(VISIBLE);
                                    view.setVisibility(VISIBLE);
                                }
                            }, 50 * 2);

                        }
                    }
                });
                // The value layout is made visible after beginDelayedTransition, so the second set
                // animates that change.
                TransitionManager.beginDelayedTransition(mCompleteLayout, mTransitionSet);
                valueLayout.setVisibility(VISIBLE);
                cleanCompletionView.setBgColor(mContext.getResources().getColor(R.color.sk_bg_color));
            }
        });

        // Entering this scene removes this view's current children, including the icon layer and
        // the black hole, and adds the inflated completion layout.
        mSceneComplete = new Scene(this, mCompleteLayout);

        TransitionManager.go(mSceneComplete, set1);
    }

    /**
     * Reveal animators started by revealView, kept so that onDetachedFromWindow can cancel them.
     */
    private List<Animator> mRevealAnimators = new ArrayList<>();

    /**
     * Grows a circular clip from radius 0 to the view's measured diagonal over 500 ms, centred at
     * the view's x and at its y plus height. For a 300×100 px view the final radius is about 316
     * px.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void revealView(View view) {
        int cx = (int) view.getX();
        int cy = (int) (view.getY() + view.getHeight());

        // get the final radius for the clipping circle
        int dx = view.getMeasuredWidth();
        int dy = view.getMeasuredHeight();
        float finalRadius = (float) Math.sqrt(dx * dx + dy * dy);
        // No reveal starts once the view is detached.
        if (!isDetached) {
            // create the animator for this view (the start radius is zero)
            Animator animator =
                    ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(500);
            // start the animation
            animator.start();
            mRevealAnimators.add(animator);
        }
    }

    /**
     * 设置iconview相对位置并且添加到当前layout;
     * @param value
     */
    public void setViewList(List<ImageView> value) {
        // Copies each given icon into the overlay layer at the original's size and screen
        // coordinates, drawing its drawable as the copy's background. The original is made
        // invisible, so only the copy moves, and each copy is appended to mViewList.
        mLytImageview.removeAllViews();
        for (ImageView v : value) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(v.getWidth(), v.getHeight());
            ImageView tempV = new ImageView(mContext);
            tempV.setX(location[0]);
            tempV.setY(location[1]);
            tempV.setLayoutParams(param);
            tempV.setBackgroundDrawable(v.getDrawable());
            mLytImageview.addView(tempV);
            mViewList.add(tempV);
            v.setVisibility(INVISIBLE);
        }
    }

    /**
     * Forgets the icon views without removing them from their layout. Callers remove them
     * separately, as applyCleanEndAnim does.
     */
    public void removeViewList() {
        if (mViewList != null && mViewList.size() > 0) {
            mViewList.clear();
        }
    }

    /**
     * get translation animation
     */
    private ValueAnimator getTranslationAni(final View v, int i) {
        //贝斯曲线动画
        int count = mViewList.size() + 1;
        // The rate is i over the icon count plus one, so with three icons the rates are 0.25, 0.5
        // and 0.75, giving each icon a different sweep. The end point subtracts half the icon's
        // layout size from this view's centre so the icon's centre lands there. The update
        // listener scales the icon from 1 to 0 and turns it 360 degrees as the interpolated
        // fraction grows.
        float rate = ((float) i / (float) count);
        float x = v.getX();
        float y = v.getY();
        float vhalfWidth = v.getLayoutParams().width / 2;
        float vhalfHeight = v.getLayoutParams().height / 2;
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(rate), new PointF(x, y), new PointF(getWidth() / 2 - vhalfWidth, getHeight() / 2 - vhalfHeight));
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                float fraction = animation.getAnimatedFraction();
                v.setX(pointF.x);
                v.setY(pointF.y);
                v.setScaleX(1 - fraction);//缩放
                v.setScaleY(1 - fraction);
                v.setRotation(360 * fraction);//旋转
            }
        });
        return valueAnimator;
    }

    /**
     * Computes a spiral: the point lies distance×(1−t) back from the end point, along an angle of
     * π×angle×t, where angle is 2×(1−rate). With rate 0.5 the factor is 1, so the icon turns half
     * a circle. At t=1 the radius is 0 and the result is the end point; at t=0 the result is the
     * end point shifted left by the start-to-end distance.
     */
    class BezierEvaluator implements TypeEvaluator<PointF> {
        /**
         * One instance is reused for every result, so the next evaluate call overwrites each
         * returned point. The update listener reads the point immediately.
         */
        PointF point2 = new PointF();
        float ratevalue = 1f;

        public BezierEvaluator(float value) {
            ratevalue = value;
        }

        @Override
        public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
            float t = fraction;
            PointF point0 = startValue;
            PointF point1 = endValue;
            double x = Math.abs(point1.x - point0.x);
            double y = Math.abs(point1.y - point0.y);
            double distance = Math.sqrt(x * x + y * y);
            double radil = distance * (1 - t);
            float angle = 2f * (1 - ratevalue);
            point2.x = (float) (point0.x + (point1.x - point0.x) - Math.cos(3.1415927F * angle * t) * radil);
            point2.y = (float) (point0.y + (point1.y - point0.y) - Math.sin(3.1415927F * angle * t) * radil);
            return point2;
        }
    }

    /**
     * Drops every queued junk item. Icons already built keep their images.
     */
    public void clearJunkChildTypeQueue() {
        mJunkChildTypeQueue.clear();
    }

    /**
     * Appends the items to the queue in list order. A null or empty list does nothing, and a null
     * element makes the queue's offer throw NullPointerException.
     */
    public void setJunkChildTypeList(List<JunkChildType> valueList) {
        if (valueList != null && valueList.size() > 0) {
            for (JunkChildType childType : valueList) {
                mJunkChildTypeQueue.offer(childType);
            }
        }
    }

    /**
     * Creates up to count new 32dp icons, capped by the queue size, so count 5 with 3 queued items
     * gives 3 icons. Each icon gets a start slot from getIconStartXY and the next queued item's
     * image. The overlay layout is emptied first, but mViewList is not cleared, so new icons are
     * added after any already there.
     */
    public void setViewList(int count) {
        if (mViewList == null) {
            mViewList = new ArrayList<ImageView>();
        }
        mLytImageview.removeAllViews();
        int width = ToolsUtil.dip2px(mContext,32);
        int queueSize = mJunkChildTypeQueue.size();
        if (count > queueSize) {
            count = queueSize;
        }

        for (int i = 0; i < count; i++) {
            ImageView tempV = new ImageView(mContext);
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, width);
            tempV.setLayoutParams(param);
            PointF point = getIconStartXY(i);
            tempV.setX(point.x);
            tempV.setY(point.y);
            JunkChildType childType = mJunkChildTypeQueue.poll();
            getAppImage(childType, tempV);
            mLytImageview.addView(tempV);
            mViewList.add(tempV);
        }
    }

    /**
     * Start slot for icon i: x is 16dp, and y is 150dp plus 60dp per index, so icon 2 starts 270dp
     * down.
     */
    private PointF getIconStartXY(int i) {
        PointF point = new PointF();
        float rheight = ToolsUtil.dip2px(mContext,150) + ToolsUtil.dip2px(mContext,60) * i;
        point.x = mRwidth;
        point.y = rheight;
        return point;
    }

    /**
     * Stores the listener told when the completion animation ends, and the drag callback handed to
     * the completion scene's drag layout.
     */
    public void setmCleanCallback(Animator.AnimatorListener mCleanCallback, DragableLayout.DragLayoutCallback cb) {
        this.mCleanCallback = mCleanCallback;
        this.mDragLayoutCallback = cb;
    }

    /**
     * Unit text written into the completion scene once its second transition ends.
     */
    public void setmCleanedUnit(String mCleanedUnit) {
        this.mCleanedUnit = mCleanedUnit;
    }

    /**
     * Cleaned amount text written into the completion scene once its second transition ends.
     */
    public void setmCleanedValue(String mCleanedValue) {
        this.mCleanedValue = mCleanedValue;
    }

    /**
     * Ends the animating phase: touches are accepted again, the caller's listener is told of the
     * end, and then the completion scene transitions start.
     */
    Animator.AnimatorListener completionListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            isAniming = false;
            if (mCleanCallback != null) {
                mCleanCallback.onAnimationEnd(animation);
            }
            startLayoutTransform();
        }
    };

}
