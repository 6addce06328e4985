/*
 * One mutable bean serves every listed type: the type tells the receiver which field to read, and
 * fields the sender leaves alone keep false, 0 or null. For example, a type 6 action carries the
 * search text and a type 8 action carries the clicked card's position.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * Between the main screen and the storage page. Main to storage: 1 back, 4 new folder, 6 search text, 7 quit search, 8 card click. Storage to main: 2 move bar, 3 copy bar, 5 show app bar, 9 quit search, 10 paging on/off.
 */
public class StoragePageAndMainPageAction extends BusAction {

    private int mType;
    /**
     * Read with type 5, show app bar.
     */
    private boolean mShowAppBar;
    private boolean mShouldShowNewFolderIcon;
    private boolean mCanScroll;
    /**
     * Read with type 8, the card click.
     */
    private int mClickPosition;
    /**
     * Null unless a search text is set, as a type 6 action does.
     */
    private String mSearchText;

    public StoragePageAndMainPageAction(String event) {
        super(event);
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isShowAppBar() {
        return mShowAppBar;
    }

    public void setShowAppBar(boolean showAppBar) {
        mShowAppBar = showAppBar;
    }

    public boolean isShouldShowNewFolderIcon() {
        return mShouldShowNewFolderIcon;
    }

    public void setShouldShowNewFolderIcon(boolean shouldShowNewFolderIcon) {
        mShouldShowNewFolderIcon = shouldShowNewFolderIcon;
    }

    public boolean isCanScroll() {
        return mCanScroll;
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public int getClickPosition() {
        return mClickPosition;
    }

    public void setClickPosition(int clickPosition) {
        mClickPosition = clickPosition;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }
}
