/*
 * Same shape as the all-images action but aimed at the albums tab. Its action type is null until
 * set and then names the cancel, remove or add operation.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * Tells the albums tab to cancel, clear or fill its selection (action_category_cancel_operation, _remove_operation, _add_operation).
 */
public class ImageAlumSelectedAction extends BusAction {

    private String mActionType;

    public ImageAlumSelectedAction(String event) {
        super(event);
    }

    public String getActionType() {
        return mActionType;
    }

    public void setActionType(String actionType) {
        mActionType = actionType;
    }
}
