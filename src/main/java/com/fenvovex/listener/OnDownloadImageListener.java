/*
 * Callback that receives the Bitmap produced by an image download.
 */
package com.fenvovex.listener;

import android.graphics.Bitmap;

public interface OnDownloadImageListener {
    void onDownloadImage(Bitmap bitmap);
}
