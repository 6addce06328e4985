package com.ralsadex.filemanager.logic.model.events;

/**
 * An overflow menu item of the main screen was clicked (action_menu_in_category_clicked / action_menu_in_storage_clicked).
 */
public class MenuClickedAction {

    private String mEvent;

    private int mClickPosition;

    public MenuClickedAction(String event) {
        mEvent = event;
    }

    public String getEvent() {
        return mEvent;
    }

    public int getClickPosition() {
        return mClickPosition;
    }

    public void setClickPosition(int clickPosition) {
        mClickPosition = clickPosition;
    }
}
