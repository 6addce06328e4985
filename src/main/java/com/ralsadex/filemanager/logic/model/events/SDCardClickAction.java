/*
 * Carries only the tapped panel's position. Since the default is 0, an action with no position set
 * reads as a tap on internal storage.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * A storage card panel of the category home was tapped; the position is 0 for internal storage, 1 for the SD card.
 */
public class SDCardClickAction extends BusAction {

    private int mClickPosition;

    public SDCardClickAction(String event) {
        super(event);
    }

    public int getClickPosition() {
        return mClickPosition;
    }

    public void setClickPosition(int clickPosition) {
        mClickPosition = clickPosition;
    }
}
