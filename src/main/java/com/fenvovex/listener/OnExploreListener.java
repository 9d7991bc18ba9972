/*
 * Callback that receives the list of FileItem entries found while exploring.
 */
package com.fenvovex.listener;

import com.fenvovex.item.FileItem;

import java.util.ArrayList;

public interface OnExploreListener {
    void onExploreResult(ArrayList<FileItem> files);
}
