/*
 * The base of every bus action: it holds the event string, which is fixed at construction and read
 * with getEvent.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * An action posted on the RxBus; the event names what happened (one of the bus's action keys).
 */
public class BusAction {

    private String mEvent;

    public BusAction(String event) {
        mEvent = event;
    }

    public String getEvent() {
        return mEvent;
    }
}
