/*
 * Click callback for a MusicItem, passing the clicked View along with it.
 */
package com.fenvovex.listener;

import android.view.View;

import com.fenvovex.item.MusicItem;

public interface OnMusicItemListener {
    void setOnMusicItemClick(View view, MusicItem item);
}
