/*
 * Holds the fixed event-id strings the screens report, grouped by screen and action, plus a
 * Tracker that sends one id per call to umeng's MobclickAgent. The string value is what gets sent,
 * not the field name, so renaming a field is harmless but editing a value changes the recorded
 * event. The fields are compile-time constants, so Java copies their values into the classes that
 * use them.
 */
package com.ralsadex.filemanager.data.bizz;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Analytics event ids, and the tracker that sends them to umeng.
 */
public class AnalyticsParams {

    /**
     * Entries of the installed-app operation menu: detail, open, share and uninstall.
     */
    public static final String mTrackerAppsOPerationMenuDetail = "apps_operation_menu_detail";
    public static final String mTrackerAppsOPerationMenuOpen = "apps_operation_menu_open";
    public static final String mTrackerAppsOPerationMenuShare = "apps_operation_menu_share";
    public static final String mTrackerAppsOPerationMenuUninstall = "apps_operation_menu_uninstall";
    /**
     * File operations: cancel, the copy and move commands, and the per-file menu entries from copy
     * to share.
     */
    public static final String mTrackerFileOPerationCancel = "file_operation_cancel";
    public static final String mTrackerFileOPerationCopy = "file_operation_copy";
    public static final String mTrackerFileOPerationMenuCopy = "file_operation_menu_copy";
    public static final String mTrackerFileOPerationMenuDelete = "file_operation_menu_delete";
    public static final String mTrackerFileOPerationMenuDetail = "file_operation_menu_detail";
    public static final String mTrackerFileOPerationMenuEncrypt = "file_operation_menu_encrypt";
    public static final String mTrackerFileOPerationMenuMore = "file_operation_menu_more";
    public static final String mTrackerFileOPerationMenuMove = "file_operation_menu_move";
    public static final String mTrackerFileOPerationMenuRename = "file_operation_menu_rename";
    public static final String mTrackerFileOPerationMenuShare = "file_operation_menu_share";
    public static final String mTrackerFileOPerationMove = "file_operation_move";
    /**
     * Category entries on the home page.
     */
    public static final String mTrackerHomeCategoryApks = "home_category_apks";
    public static final String mTrackerHomeCategoryDocuments = "home_category_documents";
    public static final String mTrackerHomeCategoryImages = "home_category_images";
    public static final String mTrackerHomeCategoryMusics = "home_category_musics";
    public static final String mTrackerHomeCategoryRecent = "home_category_recent";
    public static final String mTrackerHomeCategorySafeBox = "home_category_safe_box";
    public static final String mTrackerHomeCategoryVideos = "home_category_videos";
    public static final String mTrackerHomeHomeCategoryDownloads = "home_home_category_downloads";
    /**
     * Tabs of the image page.
     */
    public static final String mTrackerImagesAllTab = "images_all_tab";
    public static final String mTrackerImagesAlumTab = "images_alum_tab";
    /**
     * The junk clean flow: starting it, analysing, cancelling or hiding the analysis, and the end
     * page's protect action.
     */
    public static final String mTrackerJunkClean = "junk_clean";
    public static final String mTrackerJunkCleanAnalyze = "junk_clean_analyze";
    public static final String mTrackerJunkCleanAnalyzeCancel = "junk_clean_analyze_cancel";
    public static final String mTrackerJunkCleanAnalyzeHide = "junk_clean_analyze_hide";
    public static final String mTrackerJunkCleanEndProtectNow = "junk_clean_end_protect_now";
    public static final String mTrackerLongItemSelected = "long_item_selected";
    /**
     * More-menu entries: new folder, refresh, search, select and sort.
     */
    public static final String mTrackerMoreMenuNewFolder = "more_menu_new_folder";
    public static final String mTrackerMoreMenuRefresh = "more_menu_refresh";
    public static final String mTrackerMoreMenuSearch = "more_menu_search";
    public static final String mTrackerMoreMenuSelected = "more_menu_selected";
    public static final String mTrackerMoreMenuSort = "more_menu_sort";
    /**
     * The menu shown for a single card.
     */
    public static final String mTrackerOneSDCardsMenu = "one_sdcards_menu";
    public static final String mTrackerOpenFile = "open_file";
    /**
     * The safe box pattern lock: input, failure and success each have their own id.
     */
    public static final String mTrackerSafeBoxLockPatternFail = "safe_box_lock_pattern_fail";
    public static final String mTrackerSafeBoxLockPatternInput = "safe_box_lock_pattern_input";
    public static final String mTrackerSafeBoxLockPatternSuccess = "safe_box_lock_pattern_success";
    /**
     * Search page: the back animation and clearing the text.
     */
    public static final String mTrackerSearchBackAnim = "search_back_anim";
    public static final String mTrackerSearchDeleteText = "search_delete_text";
    /**
     * Selection: all files, one file, and closing the selected state.
     */
    public static final String mTrackerSelectedFileAll = "selected_file_all";
    public static final String mTrackerSelectedFileOne = "selected_file_one";
    public static final String mTrackerSelectedStatusClose = "selected_status_close";
    /**
     * Sort choices: file type, last modified date, name and size.
     */
    public static final String mTrackerSortByFileType = "sort_by_file_type";
    public static final String mTrackerSortByLastMotifiedDate = "sort_by_last_motified_date";
    public static final String mTrackerSortByName = "sort_by_name";
    public static final String mTrackerSortBySize = "sort_by_size";
    /**
     * Storage page: the internal and card menus, and navigation.
     */
    public static final String mTrackerStorageInternalMenu = "storage_internal_menu";
    public static final String mTrackerStorageNavigation = "storage_navigation";
    public static final String mTrackerStorageSDCardsMenu = "storage_sdcards_menu";

    /**
     * Keeps the Context it was given for as long as the Tracker lives, and uses it for every send.
     */
    public static class Tracker {
        private final Context mContext;

        public Tracker(Context context) {
            mContext = context;
        }

        /**
         * Each call sends one event with no extra attributes, passing the id unchanged to
         * MobclickAgent.onEvent.
         */
        public void send(String eventId) {
            MobclickAgent.onEvent(mContext, eventId);
        }
    }
}
