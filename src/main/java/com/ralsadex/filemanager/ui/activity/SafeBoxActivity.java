/*
 * Guards the safe box list behind a lock pattern kept by LockPatternUtils and a login flag kept by
 * LockSafeBoxConstant. launch chooses between the unlock screen and this one, and onCreate checks
 * again, so a direct start without the "permission" extra goes back through launch. The first
 * pattern is recorded on this screen, which also sets the login flag. The flag is cleared only
 * when the activity finishes for good. onResume refills the list from SafeBoxManager whenever the
 * list is the view shown.
 */
package com.ralsadex.filemanager.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.filemanager.R;
import com.ralsadex.filemanager.data.bizz.safebox.FileIdHelper;
import com.ralsadex.filemanager.data.bizz.safebox.SafeBoxManager;
import com.ralsadex.filemanager.utils.BackpressedUtil;
import com.ralsadex.mvp.BaseActivity;
import com.ralsadex.pattern.LockSafeBoxConstant;
import com.ralsadex.safebox.bean.SafeBoxFile;
import com.ralsadex.view.LockPatternUtils;
import com.ralsadex.view.LockPatternView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The safe box: lists the files moved into it. With no pattern saved yet it first asks for a new
 * one; with one saved it opens only after the unlock screen ("permission") or while logged in.
 */
public class SafeBoxActivity extends BaseActivity {

    private LockPatternView mLockPatternView;
    private TextView mTipsView;
    private ListView mListView;

    /**
     * Routes to the unlock screen only when a pattern exists and the flag is unset. With no
     * pattern yet, this screen itself asks for one.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SafeBoxActivity.class);
        if (LockPatternUtils.getInstance().savedPatternExists() && !LockSafeBoxConstant.isLogin(activity)) {
            intent = new Intent(activity, UnlockGesturePasswordActivity.class);
            // a dotted name brings the right pattern back here with "permission"
            intent.putExtra("targetName", SafeBoxActivity.class.getName());
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_box);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.safebox_title);
        findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTipsView = (TextView) findViewById(R.id.tv_safebox_tips);
        mListView = (ListView) findViewById(R.id.lv_safebox_files);
        mLockPatternView = (LockPatternView) findViewById(R.id.safebox_lockview);

        // No pattern: record one here. A pattern, but neither unlock permission nor login: go back
        // through launch, which now picks the unlock screen, and close. Otherwise onResume, which
        // always follows onCreate, fills the list if it is shown.
        if (!LockPatternUtils.getInstance().savedPatternExists()) {
            askForNewPattern();
        } else if (!getIntent().getBooleanExtra("permission", false) && !LockSafeBoxConstant.isLogin(this)) {
            launch(this);
            // Finishing also runs onDestroy's logout, which changes nothing here because the flag
            // was not set.
            finish();
        }
    }

    private void askForNewPattern() {
        mListView.setVisibility(View.GONE);
        mLockPatternView.setVisibility(View.VISIBLE);
        mTipsView.setText(R.string.safebox_set_pattern);
        mLockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {
                mTipsView.setText(R.string.lockpattern_recording_inprogress);
            }

            public void onPatternCleared() {
            }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Patterns of fewer than four cells are refused and shown as wrong. The listener
                // stays, so the user simply draws again.
                if (pattern.size() < 4) {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    mTipsView.setText(R.string.lockpattern_recording_incorrect_too_short);
                    return;
                }
                LockPatternUtils.getInstance().saveLockPattern(pattern);
                // With the login flag set, a recreated screen opens directly instead of bouncing
                // to the unlock screen.
                LockSafeBoxConstant.saveLoginFlag(getActivity());
                mLockPatternView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                showFiles();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only once the list is shown: while a pattern is being recorded, the tips view holds the
        // drawing prompt and must keep it.
        if (mListView.getVisibility() == View.VISIBLE) {
            showFiles();
        }
    }

    private void showFiles() {
        List<String> names = new ArrayList<String>();
        for (SafeBoxFile file : SafeBoxManager.getFiles()) {
            // Each entry stores an id. FileIdHelper.parseId turns it into a path, and only the
            // path's last segment is listed, so files with the same name give identical rows.
            names.add(new File(FileIdHelper.parseId(file.getSafeFileId())).getName());
        }
        // The tips view doubles as the list's empty view, so its text is switched to the empty
        // message before it can appear.
        mTipsView.setText(R.string.safebox_empty);
        mListView.setEmptyView(mTipsView);
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onBackPressed() {
        // the unlock screen starts the safe box through BackpressedUtil, which remembers it
        BackpressedUtil.finishActivityNotStartMain(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // leaving the safe box logs out: the next launch asks for the pattern again
        if (isFinishing()) {
            LockSafeBoxConstant.clearLoginFlag(this);
        }
    }
}
