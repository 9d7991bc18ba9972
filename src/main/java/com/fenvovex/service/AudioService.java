/*
 * Runs a started service that turns action-tagged intents into calls on one lazily built
 * Multimedia player. onStartCommand reads channel, receiver, stream type, runnable flag, file
 * index and repeat number from the extras, then calls initSetting to create or replace the player
 * before applying the action. The player lives in the multimedia field and is shared across
 * commands; it is rebuilt only when a command asks for a different channel. Play and pause
 * callbacks from the player refresh the notification, and onCompletion moves on to the next item.
 */
package com.fenvovex.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;

import com.fenvovex.custom.MusicNotif;
import com.fenvovex.multimedia.core.Multimedia;
import com.fenvovex.multimedia.item.MultimediaItem;
import com.fenvovex.multimedia.listener.OnMultimediaListener;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener, OnMultimediaListener {
/**
 * The one player shared by every command; null until the first initSetting call, replaced when the
 * channel changes.
 */
private Multimedia multimedia;

	/**
	 * Binding is not supported, so all control goes through startService intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			// A missing action becomes an empty string, which the length check below then ignores.
			String action = (intent.getAction()!=null) ? intent.getAction() : "";
			if (action.length() > 1) {
				// Each extra has a default: channel 0, file index -1 (keep the current item),
				// stream type STREAM_MUSIC, runnable 0, repeat -1.
				Bundle bundle = intent.getExtras();
				int channel = bundle.getInt("stream.extra.CHANNEL", 0);
				String receiver = bundle.getString("stream.extra.RECEIVER");
				int file_index = bundle.getInt("stream.extra.FILE_INDEX", -1);
				int stream_type = bundle.getInt("stream.extra.STREAM_TYPE", AudioManager.STREAM_MUSIC);
				int runnable = bundle.getInt("stream.extra.RUNNABLE", 0);
				int repeat_no = bundle.getInt("stream.extra.REPEAT_INDEX", -1);
				receiver = (receiver!=null)?receiver:"";
				// Any exception from a command is printed and swallowed, so one bad command does
				// not stop the service.
				try {
					// Most actions call initSetting first, but EQUALIZER and BALANCE act only on
					// an existing player and do nothing before one has been built.
					switch(action) {
						case "stream.action.PLAY":
							initSetting(channel, receiver, stream_type, runnable, file_index);
							if(multimedia!=null) {
								// Negative values mean "leave as is": for example, FILE_INDEX -1
								// keeps the current item and only the repeat number and play call
								// apply.
								if (stream_type >= 0) multimedia.setStreamType(stream_type);
								if (file_index >= 0) multimedia.setPlayingIndex(file_index);
								multimedia.setRepeatNo(repeat_no);
								multimedia.playAudio();
							}
							break;
						
						case "stream.action.REPLAY":
							initSetting(channel, receiver, stream_type, runnable, file_index);
							if(multimedia!=null){
								if (stream_type >= 0) multimedia.setStreamType(stream_type);
								if (file_index >= 0) multimedia.setPlayingIndex(file_index);
								multimedia.replayAudio();
							}
							break;
						
						case "stream.action.PAUSE":
							initSetting(channel, receiver, stream_type, runnable, file_index);
							if(multimedia!=null){
								if (stream_type >= 0) multimedia.setStreamType(stream_type);
								if (file_index >= 0) multimedia.setPlayingIndex(file_index);
								multimedia.setStreamType(stream_type);
								multimedia.pauseAudio();
							}
							break;
						
						case "stream.action.NEXT":
							initSetting(channel, receiver, stream_type, runnable, file_index);
							if(multimedia!=null){
								if (stream_type >= 0) multimedia.setStreamType(stream_type);
								if (file_index >= 0) multimedia.setPlayingIndex(file_index);
								// Argument 1 steps forward, as onCompletion also does; PREV passes
								// 0.
								multimedia.nextAudio(1);
							}
							break;
						
						case "stream.action.PREV":
							initSetting(channel, receiver, stream_type, runnable, file_index);
							if(multimedia!=null){
								if (stream_type >= 0) multimedia.setStreamType(stream_type);
								if (file_index >= 0) multimedia.setPlayingIndex(file_index);
								multimedia.nextAudio(0);
							}
							break;
						
						case "stream.action.STOP":
							initSetting(channel, receiver, stream_type, runnable, file_index);
							if(multimedia!=null){
								if (stream_type >= 0) multimedia.setStreamType(stream_type);
								if (file_index >= 0) multimedia.setPlayingIndex(file_index);
								multimedia.stopAudio();
							}
							// The notification is refreshed here even when no player exists.
							MusicNotif.notify(this, 1);
							break;
							
						case "stream.action.EQUALIZER":
							if(multimedia!=null) multimedia.refreshEqualizer();
							break;
							
						case "stream.action.BALANCE":
							if(multimedia!=null) multimedia.refreshBalance();
							break;
						
						// Without SEEK_POS the position defaults to 0.
						case "stream.action.SEEK":
							initSetting(channel, receiver, stream_type, runnable, file_index);
							if(multimedia!=null){
								if (stream_type >= 0) multimedia.setStreamType(stream_type);
								if (file_index >= 0) multimedia.setPlayingIndex(file_index);
								int seek_pos = bundle.getInt("stream.extra.SEEK_POS", 0);
								multimedia.seekAudio(seek_pos);
							}
							break;
						
						// Only re-applies channel, stream type and index; no playback call is
						// made.
						case "stream.action.REFRESH":
							initSetting(channel, receiver, stream_type, runnable, file_index);
							if(multimedia!=null){
								if (stream_type >= 0) multimedia.setStreamType(stream_type);
								if (file_index >= 0) multimedia.setPlayingIndex(file_index);
							}
							break;
						
						// The file index is not applied here; the player is stopped, the
						// notification removed and the service stopped, while the field keeps its
						// reference.
						case "stream.action.EXIT":
							initSetting(channel, receiver, stream_type, runnable, file_index);
							if(multimedia!=null){
								if (stream_type >= 0) multimedia.setStreamType(stream_type);
								multimedia.stopAudio();
							}
							MusicNotif.cancel(this);
							stopSelf();
							break;
							
						case "stream.action.INFO":
							initSetting(channel, receiver, stream_type, runnable, file_index);
							if(multimedia!=null){
								if(stream_type >= 0) multimedia.setStreamType(stream_type);
								if(file_index >= 0) multimedia.setPlayingIndex(file_index);
								multimedia.getInfo();
							}
							break;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		// START_STICKY asks the system to restart the service after it is killed.
		return START_STICKY;
	}
	
	/**
	 * The first build always starts at index 0 and ignores file_index, but a channel change
	 * rebuilds at file_index. Example: PLAY on channel 2 with index 3 first builds at 0, then the
	 * caller sets index 3; a later command on channel 1 rebuilds at its own index. The runnable
	 * flag is set only when building, while both listeners and the stream type are applied on
	 * every call.
	 */
	private void initSetting(int channel, String receiver, int stream_type, int runnable, int file_index) {
		try {
			if (multimedia == null) {
				multimedia = new Multimedia(this, channel, receiver, 0);
				multimedia.setRunnable(runnable);
			} else if (multimedia.getChannel() != channel) {
				multimedia = new Multimedia(this, channel, receiver, file_index);
				multimedia.setRunnable(runnable);
			}
			if(multimedia!=null){
				multimedia.setOnMultimediaListener(this);
				if (stream_type >= 0)
					multimedia.setStreamType(stream_type);
				multimedia.setListener(this);
		    }
		} catch(Exception e){ e.printStackTrace(); }
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		try {
			multimedia.nextAudio(1);
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE directly to widgetClass, carrying the ids of all its placed
	 * instances so each one redraws.
	 */
	private void updateSelectedWidget(Context context, Class<?> widgetClass) {
		try {
			Intent intent = new Intent(context, widgetClass);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, widgetClass)));
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Play and pause both refresh the same notification; the next event takes no action.
	 */
	@Override
	public void onMultimediaPlay(MultimediaItem item) {
		MusicNotif.notify(this, 1);
	}

	@Override
	public void onMultimediaPause(MultimediaItem item) {
		MusicNotif.notify(this, 1);
	}

	@Override
	public void onMultimediaNext(MultimediaItem item) {}

}
