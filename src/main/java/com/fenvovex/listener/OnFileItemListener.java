/*
 * Click callback for a FileItem, passing the clicked View along with it.
 */
package com.fenvovex.listener;

import android.view.View;

import com.fenvovex.item.FileItem;

public interface OnFileItemListener {
    void setOnFileItemClick(View view, FileItem item);
}
