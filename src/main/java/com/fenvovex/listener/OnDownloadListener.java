/*
 * Callback that is passed a DownloadMusicItem for a download event.
 */
package com.fenvovex.listener;

import com.fenvovex.item.DownloadMusicItem;

public interface OnDownloadListener {
    void onDownloadListener(DownloadMusicItem downloadItem);
}
