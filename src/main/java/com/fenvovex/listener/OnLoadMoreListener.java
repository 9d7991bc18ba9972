/*
 * Callback with no arguments, called to request that more items be loaded.
 */
package com.fenvovex.listener;

public interface OnLoadMoreListener {
    void onLoadMore();
}
