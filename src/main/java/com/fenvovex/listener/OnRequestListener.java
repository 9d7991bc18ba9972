/*
 * Callback that receives the RequestResult of a finished request.
 */
package com.fenvovex.listener;

import com.fenvovex.item.RequestResult;

public interface OnRequestListener {
    void onRequestResult(RequestResult result);
}
