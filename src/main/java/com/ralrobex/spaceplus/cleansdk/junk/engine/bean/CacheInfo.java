/*
 * Carries one scanned cache item from scan to clean: rule fields copied from the query, the
 * package, sizes and counts, and the paths JunkCleanItemInfo turns into a delete list. The cache
 * id has no field of its own; it is the inherited sign id. Most members only record values; the
 * few with logic derive the package name, the warning flag and plan eligibility.
 */
package com.ralrobex.spaceplus.cleansdk.junk.engine.bean;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ralrobex.spaceplus.cleansdk.junk.engine.junk.JunkRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * One app cache item of a scan: a folder (or listed files) of a package on shared storage, with its
 * rule (the cache id is the rule's sign id), size, counts and check state.
 */
public class CacheInfo extends SDcardRubbishResult {
    private JunkRequest.EM_JUNK_DATA_TYPE mJunkInfoType;
    private PackageInfo mPackageInfo;
    private String mAppName;
    private String mFilePath;
    private String mWarning;
    private String mDescption;
    private String mLanguage;
    private boolean mAdv2StdItem;
    private boolean mNeedCheck;
    private boolean mIgnore;
    private boolean mCanAddToPersonalCleanPlan;
    private int mCleanFileFlag;
    private int mSrsid;
    private int mScanType;
    private int mPrivacyType;
    private int mInfoType;
    private int mTableType;
    private int mDeleteType;
    private int mContentType;
    private int mCleanTime;
    private int mVideoNum;
    private int mImageNum;
    private int mAudioNum;
    private byte mHaveNotCleaned;
    private byte mResultSource;
    private long mAdv2StdTime;
    private long mCacheFileNum;
    private long mCacheFolderNum;
    private final List<String> mCleanTimeFileList = new ArrayList<>();
    /**
     * Every list passed to addMediaList is appended in full, duplicates included.
     */
    private final List<String> mMediaList = new ArrayList<>();

    /**
     * Only the junk type is required; every other field starts at its Java default (null, false or
     * 0) until the scan sets it.
     */
    public CacheInfo(JunkRequest.EM_JUNK_DATA_TYPE type) {
        mJunkInfoType = type;
    }

    public void setJunkInfoType(JunkRequest.EM_JUNK_DATA_TYPE type) { mJunkInfoType = type; }

    public JunkRequest.EM_JUNK_DATA_TYPE getJunkInfoType() { return mJunkInfoType; }

    public void setPackageInfo(PackageInfo info) { mPackageInfo = info; }

    /**
     * Read from the stored PackageInfo on each call, so it is null until setPackageInfo and
     * follows later changes.
     */
    public String getPackageName() { return mPackageInfo != null ? mPackageInfo.packageName : null; }

    public void setAppName(String appName) { mAppName = appName; }

    public String getAppName() { return mAppName; }

    /**
     * The folder JunkCleanItemInfo deletes when the item is neither a file item nor age-based.
     */
    public void setFilePath(String filePath) { mFilePath = filePath; }

    public String getFilePath() { return mFilePath; }

    public void setWarning(String warning) { mWarning = warning; }

    /**
     * True only for a non-empty warning; null counts as none.
     */
    public boolean isExistWaring() { return !TextUtils.isEmpty(mWarning); }

    public void setDescption(String descption) { mDescption = descption; }

    public void setLanguage(String language) { mLanguage = language; }

    public void setAdv2StdItemFlag(boolean adv2Std) { mAdv2StdItem = adv2Std; }

    public boolean isAdv2StdItem() { return mAdv2StdItem; }

    public void setAdv2StdTime(long time) { mAdv2StdTime = time; }

    public void setNeedCheck(boolean needCheck) { mNeedCheck = needCheck; }

    public void setIgnore(boolean ignore) { mIgnore = ignore; }

    public boolean isIgnore() { return mIgnore; }

    /**
     * Copied unchanged into JunkCleanItemInfo when the item goes to the clean engine.
     */
    public void setCleanFileFlag(int flag) { mCleanFileFlag = flag; }

    public int getCleanFileFlag() { return mCleanFileFlag; }

    public void setSrsid(int srsid) { mSrsid = srsid; }

    public void setScanType(int scanType) { mScanType = scanType; }

    public int getScanType() { return mScanType; }

    public void setHaveNotCleaned(byte flag) { mHaveNotCleaned = flag; }

    public void setPrivacyType(int privacyType) { mPrivacyType = privacyType; }

    public void setInfoType(int infoType) { mInfoType = infoType; }

    /** The rule's table type and id; the id is read back as the cache id. */
    public void setCacheTableTypeId(int tableType, int id) {
        mTableType = tableType;
        // Writes the inherited sign id, so getCacheId and getSignId always agree; the table type
        // is kept only in this class.
        setSignId(id);
    }

    public int getCacheId() { return getSignId(); }

    public void setResultSource(byte source) { mResultSource = source; }

    public void setDeleteType(int deleteType) { mDeleteType = deleteType; }

    public void setContentType(int contentType) { mContentType = contentType; }

    /** Days after which files count as old; 0 = the whole item. */
    public void setCleanTime(int cleanTime) { mCleanTime = cleanTime; }

    public int getCleanTime() { return mCleanTime; }

    /** Only an age-based item (1..65534 days) can join a personal clean plan. */
    public void configIsCanAddToPersonalCleanPlan(int cleanTime) {
        // Worked cases: 0, -1 and 65535 give false, 7 gives true, and so does 70000, as only the
        // single value 65535 is excluded above zero.
        mCanAddToPersonalCleanPlan = cleanTime > 0 && cleanTime != 65535;
    }

    public boolean isCanAddToPersonalCleanPlan() { return mCanAddToPersonalCleanPlan; }

    /**
     * Appends without checking for null or duplicates.
     */
    public void appendCleanTimeFileList(String path) { mCleanTimeFileList.add(path); }

    /** The live list: a file item's files, then the old files that an age-based scan found. */
    public List<String> getCleanTimeFileList() { return mCleanTimeFileList; }

    /**
     * The media counts are stored apart from the media list, so they need not match its length
     * when the list was capped.
     */
    public void setVideoNum(int num) { mVideoNum = num; }

    public void setImageNum(int num) { mImageNum = num; }

    public void setAudioNum(int num) { mAudioNum = num; }

    public int getVideoNum() { return mVideoNum; }

    public int getImageNum() { return mImageNum; }

    public int getAudioNum() { return mAudioNum; }

    /**
     * A null list is ignored; entries are copied in, so the caller may reuse its list.
     */
    public void addMediaList(List<String> list) {
        if (list != null) {
            mMediaList.addAll(list);
        }
    }

    public void setCacheFileNum(long num) { mCacheFileNum = num; }

    public long getCacheFileNum() { return mCacheFileNum; }

    public void setCacheFolderNum(long num) { mCacheFolderNum = num; }

    public long getCacheFolderNum() { return mCacheFolderNum; }
}
