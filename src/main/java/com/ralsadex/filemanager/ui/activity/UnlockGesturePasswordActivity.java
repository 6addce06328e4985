/*
 * Gate screen that asks the user to draw the saved unlock pattern before continuing. Launch extras
 * decide three things: whether a login flag is saved, how the screen closes, and which branch
 * doStartTarget takes after a correct pattern. Each drawn pattern reaches the LockPatternView
 * listener. A correct pattern marks success and leaves. A wrong one shows an error in the header
 * and schedules the pattern to be wiped, and five counted failures post a lockout that disables
 * the view behind a 30-second countdown. The back key and the back button both clear the login
 * flag before leaving, and every resume reloads a native ad.
 */
package com.ralsadex.filemanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.AnalyticsParams;
import com.ralsadex.filemanager.utils.ADManager;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.mvp.BaseActivity;
import com.ralsadex.pattern.LockSafeBoxConstant;
import com.ralsadex.view.LockPatternUtils;
import com.ralsadex.view.LockPatternView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UnlockGesturePasswordActivity extends BaseActivity {
    private LockPatternView mLockPatternView;
    private TextView mHeadTextView;
    private RelativeLayout mIvBack;
    /**
     * Counts wrong patterns of four or more cells; the fifth one triggers the lockout, and only
     * the countdown's onFinish resets it to zero.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    /**
     * Read from the requestLockState extra; when true, a correct pattern saves the login flag
     * before doStartTarget runs.
     */
    private boolean mRequestLockState;
    /**
     * doStartTarget only checks whether this is empty or contains a dot; it is never loaded as a
     * class.
     */
    private String mTargetClassName;
    /**
     * Created only by the lockout runnable and kept so onDestroy can cancel a countdown that is
     * still running.
     */
    private CountDownTimer mCountdownTimer = null;
    private Handler mHandler = new Handler();
    /**
     * Read from the requestResult extra; true makes doFinish call plain finish() instead of the
     * BackpressedUtil path.
     */
    private boolean mReuqestResult = false;
    private Animation mShakeAnim;
    private FrameLayout mAdsFrameLayout;
    private Toast mToast;

    /**
     * Reuses one Toast so a new message replaces the text of the one already shown.
     */
    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesturepassword_unlock);

        mTargetClassName = getIntent().getStringExtra("targetName");
        mRequestLockState = getIntent().getBooleanExtra("requestLockState", false);
        mReuqestResult = getIntent().getBooleanExtra("requestResult", false);

        mLockPatternView = (LockPatternView) this.findViewById(R.id.gesturepwd_unlock_lockview);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);

        mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);

        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        mIvBack = (RelativeLayout) findViewById(R.id.iv_back);
        mAdsFrameLayout = (FrameLayout) findViewById(R.id.big_ad_container);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the login flag before leaving, the same as the back key does.
                LockSafeBoxConstant.clearLoginFlag(getActivity());
                doFinish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running lockout countdown so its ticks do not touch the views of a destroyed
        // activity.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LockSafeBoxConstant.clearLoginFlag(getActivity());
            doFinish();
            // The back key is always consumed here, so the default back handling never runs.
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Posted one second after a wrong pattern to wipe it and restore the intro header. Pattern
     * start and clear remove it so that a new drawing is not erased.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
            resetTips();
        }
    };

    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null)
                return;

            if (LockPatternUtils.getInstance().checkPattern(pattern)) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                // On a match the result is RESULT_OK. The login flag is saved here only when
                // requested, and doStartTarget may save it again for a target that contains a dot.
                setResult(RESULT_OK);
                if (mRequestLockState) {
                    LockSafeBoxConstant.saveLoginFlag(getActivity());
                }
                doStartTarget();
                getTracker().send(AnalyticsParams.mTrackerSafeBoxLockPatternSuccess);
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

                // Patterns shorter than four cells only show the too-short message and never count
                // toward the lockout.
                if (pattern.size() >= 4) {
                    mFailedPatternAttemptsSinceLastTimeout++;
                    // Example: on the third counted failure retry is 5 - 3 = 2; on the fifth it
                    // reaches 0 and the lockout is posted.
                    int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;

                    String tips = getString(R.string.retry_times, retry);
                    mHeadTextView.setText(tips);
                    mHeadTextView.setTextColor(Color.RED);
                    mHeadTextView.startAnimation(mShakeAnim);
                    if (retry <= 0) {
                        // Posted rather than run directly, so the lockout runs after this listener
                        // callback has returned.
                        mHandler.post(attemptLockout);
                    }
                } else {
                    mHeadTextView.setText(getString(R.string.lockpattern_recording_incorrect_too_short));
                    mHeadTextView.setTextColor(Color.RED);
                    mHeadTextView.startAnimation(mShakeAnim);
                }

                // The wrong pattern stays drawn in Wrong mode for one second before
                // mClearPatternRunnable wipes it.
                mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
                getTracker().send(AnalyticsParams.mTrackerSafeBoxLockPatternFail);
            }
            // Sent for every non-null pattern, after the success or failure event.
            getTracker().send(AnalyticsParams.mTrackerSafeBoxLockPatternInput);
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        private void patternInProgress() {
            mHeadTextView.setText(getString(R.string.lockpattern_recording_inprogress));
            mHeadTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
        }

    };


    private void resetTips() {
        mHeadTextView.setText(getString(R.string.lockpattern_recording_intro_header));
        mHeadTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
    }

    Runnable attemptLockout = new Runnable() {

        public void run() {
            mLockPatternView.clearPattern();
            // Disabling the view blocks input for the whole countdown; onFinish enables it again.
            mLockPatternView.setEnabled(false);

            // Runs for 30001 ms with 1000 ms ticks. For example, a first tick near 30001 ms shows
            // 30 - 1 = 29 seconds. Below 2000 ms, sec falls to 0 or less and the white draw prompt
            // shows instead.
            mCountdownTimer = new CountDownTimer(30001L, 1000) {
                public void onTick(long millisUntilFinished) {
                    // seconds left, shown one lower than the raw tick value
                    int sec = (int) (millisUntilFinished / 1000) - 1;
                    if (sec > 0) {
                        mHeadTextView.setText(sec + " 秒后重试");
                    } else {
                        mHeadTextView.setText(R.string.draw_gesture);
                        mHeadTextView.setTextColor(Color.WHITE);
                    }
                }

                public void onFinish() {
                    mLockPatternView.setEnabled(true);
                    // Resetting the count here gives the user five more counted attempts after
                    // each lockout.
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }
            }.start();
        }
    };

    /**
     * Runs only after a correct pattern. An empty target just finishes. A target containing a dot
     * saves the login flag and opens SafeBoxActivity with the permission extra set. Any other
     * value just finishes.
     */
    private void doStartTarget() {
        if (TextUtils.isEmpty(mTargetClassName)) {
            doFinish();
        } else if (mTargetClassName.contains(".")) {
            LockSafeBoxConstant.saveLoginFlag(getActivity());

            Intent startIntent = new Intent(getActivity(), SafeBoxActivity.class);
            startIntent.putExtra("permission", true);

            // This screen is finished before the new activity is started through BackpressedUtil.
            doFinish();
            BackpressedUtil.startActivity(startIntent);
        } else {
            doFinish();
        }
    }

    private void doFinish() {
        if (!mReuqestResult) {
            BackpressedUtil.finishActivityNotStartMain(getActivity());
        } else {
            finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so each return to this screen requests a new native ad, which the
        // listener places in the big ad container.
        loadNativeAd(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void loadNativeAd(Context context) {
        ADManager.getInstance().loadNativeAd(ADManager.TYPE_BOX, context, new ADManager.ADResultListener(){
            @Override
            public void onNativeAdLoaded(HKNativeAd nativeAd) {
                Log.i("adSdk", "广告回传成功");
                ADManager.getInstance().showAd(ADManager.TYPE_BOX, mAdsFrameLayout, nativeAd, getActivity());
            }
        });
    }
}
