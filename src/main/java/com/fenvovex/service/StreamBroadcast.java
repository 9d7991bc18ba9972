/*
 * Turns media-button key presses into start-service intents for AudioService. Only
 * ACTION_MEDIA_BUTTON is handled, and only key-down events, so one press sends one command rather
 * than two. Every command carries the same extras from defaultMultimediaBundle and differs only in
 * its action string.
 */
package com.fenvovex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fenvovex.helper.Setting;

public class StreamBroadcast extends BroadcastReceiver {
@Override
	public void onReceive(Context context, Intent intent) {
		if(intent!=null) {
			String action = intent.getAction();
			if(action!=null) {
				switch (action) {
				case Intent.ACTION_MEDIA_BUTTON:
					KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					// Key-up events are ignored so each press maps to exactly one command.
					if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
						// The play/pause key always sends PLAY and never toggles; pausing requires
						// the dedicated pause key.
						if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyEvent.getKeyCode()) {
							commandMultimediaPlay(context);
						} else if (KeyEvent.KEYCODE_MEDIA_PLAY == keyEvent.getKeyCode()) {
							commandMultimediaPlay(context);
						} else if (KeyEvent.KEYCODE_MEDIA_PAUSE == keyEvent.getKeyCode()) {
							commandMultimediaPause(context);
						} else if (KeyEvent.KEYCODE_MEDIA_NEXT == keyEvent.getKeyCode()) {
							commandMultimediaNext(context);
						} else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyEvent.getKeyCode()) {
							commandMultimediaPrev(context);
						} else if (KeyEvent.KEYCODE_MEDIA_STOP == keyEvent.getKeyCode()) {
							commandMultimediaStop(context);
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Fixes channel 2 and runnable 1 and names this class as receiver; file index -1 keeps the
	 * current item. The repeat number comes from the stored setting, or -1 when it is not set.
	 */
	private static Bundle defaultMultimediaBundle(Context context) {
		int repeat_no = new Setting(context).getIntSetting("stream.key.CONTINUE_PLAY", -1);
		Bundle bundle = new Bundle();
		bundle.putInt("stream.extra.CHANNEL", 2);
		bundle.putString("stream.extra.RECEIVER", StreamBroadcast.class.getName());
		bundle.putInt("stream.extra.RUNNABLE", 1);
		bundle.putInt("stream.extra.FILE_INDEX", -1);
		bundle.putInt("stream.extra.REPEAT_INDEX", repeat_no);
		return bundle;
	}

	/**
	 * Each command builder targets AudioService explicitly and relies on onStartCommand to build
	 * the player on first use.
	 */
	private void commandMultimediaPlay(Context context) {
		Intent intent = new Intent(context, AudioService.class);
		intent.putExtras(defaultMultimediaBundle(context));
		intent.setAction("stream.action.PLAY");
		context.startService(intent);
	}

	private void commandMultimediaPause(Context context) {
		Intent intent = new Intent(context, AudioService.class);
		intent.putExtras(defaultMultimediaBundle(context));
		intent.setAction("stream.action.PAUSE");
		context.startService(intent);
	}

	private void commandMultimediaStop(Context context) {
		Intent intent = new Intent(context, AudioService.class);
		intent.putExtras(defaultMultimediaBundle(context));
		intent.setAction("stream.action.STOP");
		context.startService(intent);
	}

	private void commandMultimediaNext(Context context) {
		Intent intent = new Intent(context, AudioService.class);
		intent.putExtras(defaultMultimediaBundle(context));
		intent.setAction("stream.action.NEXT");
		context.startService(intent);
	}

	private void commandMultimediaPrev(Context context) {
		Intent intent = new Intent(context, AudioService.class);
		intent.putExtras(defaultMultimediaBundle(context));
		intent.setAction("stream.action.PREV");
		context.startService(intent);
	}
}
