/*
 * Direction values passed to a listener when a touch gesture ends.
 */
package com.ralsadex.filemanager.ui.view;

public enum ScrollState {
    STOP, UP, DOWN
}
