/*
 * Callback that receives an integer value and the AlertDialogEnum dialog it came from.
 */
package com.fenvovex.listener;

import com.fenvovex.helper.AlertDialogEnum;

public interface OnAlertDialog {
    void onReturnAlert(int value, AlertDialogEnum dialog);
}
