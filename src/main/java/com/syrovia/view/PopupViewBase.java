/*
 * Abstract popup base whose constructor hands null to DzPopupViews.Popup.
 */
package com.syrovia.view;

public abstract class PopupViewBase extends DzPopupViews.Popup {

    protected PopupViewBase() {
        super(null);
    }
}
