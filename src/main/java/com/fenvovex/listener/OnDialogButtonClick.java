/*
 * Callback that reports a dialog by index and the value of its clicked button.
 */
package com.fenvovex.listener;

public interface OnDialogButtonClick {
    void onDialogButtonClick(int dialogIndex, int value);
}
