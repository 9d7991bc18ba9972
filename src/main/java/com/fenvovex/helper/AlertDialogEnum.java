package com.fenvovex.helper;

/**
 * Button sets a CustomDialog can show (STYLE_*), and the button a user pressed (BUTTON_*).
 */
public enum AlertDialogEnum {
    STYLE_OK_ONLY,
    STYLE_NO_BUTTON,
    STYLE_CANCEL_ONLY,
    STYLE_OK_CANCEL,
    STYLE_YES_NO,
    STYLE_YES_NO_CANCEL,
    STYLE_ABORT_RETRY_IGNORE,
    STYLE_DELETE_EDIT_CANCEL,
    STYLE_RETRY_CANCEL,
    STYLE_SAVE_CANCEL,

    BUTTON_OK,
    BUTTON_CANCEL,
    BUTTON_YES,
    BUTTON_NO,
    BUTTON_ABORT,
    BUTTON_RETRY,
    BUTTON_IGNORE,
    BUTTON_DELETE,
    BUTTON_EDIT,
    BUTTON_SAVE
}
