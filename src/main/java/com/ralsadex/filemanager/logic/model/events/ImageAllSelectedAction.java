package com.ralsadex.filemanager.logic.model.events;

/**
 * Tells the all-images tab to cancel, clear or fill its selection (action_category_cancel_operation, _remove_operation, _add_operation).
 */
public class ImageAllSelectedAction {

    private String mEvent;

    private String mActionType;

    public ImageAllSelectedAction(String event) {
        mEvent = event;
    }

    public String getEvent() {
        return mEvent;
    }

    public String getActionType() {
        return mActionType;
    }

    public void setActionType(String actionType) {
        mActionType = actionType;
    }
}
