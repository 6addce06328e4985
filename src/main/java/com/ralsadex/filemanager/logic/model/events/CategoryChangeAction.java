/*
 * A mutable bean filled through setters after construction; fields never set read as null, 0 or
 * false. The event decides which fields matter: the counts and the all-selected flag for data
 * changes, or the show-view flag for the selection event.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * An image tab tells its screen that its selection or data changed: action_category_data_change (counts), action_category_file_selected (selection shown or not), action_category_search_data_change.
 */
public class CategoryChangeAction extends BusAction {

    private String mActionType;
    /**
     * Number of selected items; it stays 0 when the sender doesn't set it.
     */
    private int mSelectedNum;
    private boolean mAllSelected;
    private boolean mShowView;

    public CategoryChangeAction(String event) {
        super(event);
    }

    public String getActionType() {
        return mActionType;
    }

    public void setActionType(String actionType) {
        mActionType = actionType;
    }

    public int getSelectedNum() {
        return mSelectedNum;
    }

    public void setSelectedNum(int selectedNum) {
        mSelectedNum = selectedNum;
    }

    public boolean isAllSelected() {
        return mAllSelected;
    }

    public void setAllSelected(boolean allSelected) {
        mAllSelected = allSelected;
    }

    public boolean isShowView() {
        return mShowView;
    }

    public void setShowView(boolean showView) {
        mShowView = showView;
    }
}
