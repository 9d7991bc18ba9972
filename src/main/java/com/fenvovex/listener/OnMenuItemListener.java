/*
 * Click callback for a BodyMenuItem, passing the clicked View along with it.
 */
package com.fenvovex.listener;

import android.view.View;

import com.fenvovex.item.BodyMenuItem;

public interface OnMenuItemListener {
    void setOnMenuItemClick(View view, BodyMenuItem item);
}
