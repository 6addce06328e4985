/*
 * Carries no data besides the event string given to BusAction.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * Posted when a junk analysis has ended.
 */
public class AnalyzeEndNotifyAction extends BusAction {

    public AnalyzeEndNotifyAction(String event) {
        super(event);
    }
}
