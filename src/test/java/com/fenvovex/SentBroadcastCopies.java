package com.fenvovex;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's side of a broadcast, as the system does it: the intent is copied when it is sent, so
 * the sender may change and send the same Intent object again at once (Multimedia keeps one
 * Intent for all its status broadcasts). Robolectric would hand every receiver the very object,
 * later on the main looper, by when it carries only the last status. Use with
 * {@code @Config(shadows = SentBroadcastCopies.class)}.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class SentBroadcastCopies extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(new Intent(intent));
    }
}
