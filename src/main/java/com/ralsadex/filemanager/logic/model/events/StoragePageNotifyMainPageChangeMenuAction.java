/*
 * Carries one flag: true asks for the full menu, and the default false selects the partial one.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * The storage page tells the main screen which overflow menu to show: the full one (at a folder) or a part.
 */
public class StoragePageNotifyMainPageChangeMenuAction extends BusAction {

    private boolean mFullMenu;

    public StoragePageNotifyMainPageChangeMenuAction(String event) {
        super(event);
    }

    public boolean isFullMenu() {
        return mFullMenu;
    }

    public void setFullMenu(boolean fullMenu) {
        mFullMenu = fullMenu;
    }
}
