/*
 * Callback contract that reports play, pause and next-track events, each with the affected media
 * item.
 */
package com.fenvovex.multimedia.listener;

import com.fenvovex.multimedia.item.MultimediaItem;

public interface OnMultimediaListener {

    void onMultimediaPlay(MultimediaItem item);
    void onMultimediaPause(MultimediaItem item);
    void onMultimediaNext(MultimediaItem item);

}
