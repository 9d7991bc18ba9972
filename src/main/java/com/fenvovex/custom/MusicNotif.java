/*
 * Builds and posts the ongoing player notification. notify reads the saved default playlist, takes
 * the entry at the player's current index, formats its title and fills a custom RemoteViews layout
 * with text, cover art and play or pause visibility. Every button gets a PendingIntent from a
 * command helper that starts AudioService with the same base extras and its own action, and the
 * logo opens MainActivity.
 */
package com.fenvovex.custom;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.fenvovex.MainActivity;
import com.fenvovex.R;
import com.fenvovex.async.AsyncDownloadImage;
import com.fenvovex.helper.Base64;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.SerializableManager;
import com.fenvovex.item.MusicItem;
import com.fenvovex.multimedia.helper.MediaHelper;
import com.fenvovex.service.AudioService;
import com.fenvovex.service.StreamBroadcast;

import java.io.File;
import java.util.ArrayList;

public class MusicNotif {

	private static final String NOTIFICATION_TAG = "MusicPlayer";

	/**
	 * Everything except number is read fresh from the playlist file and MediaHelper, so calling
	 * this again after a track or state change is how the notification gets refreshed.
	 */
	public static void notify(Context context,  int number) {

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.ic_flat_music);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notif_custom);

		// CALL MEDIA HELPER
        MediaHelper mediaHelper = new MediaHelper(context, 2);

        // CALL HELPER
        Helper helper = new Helper();

        // DECLARE PLAYLIST MEMBERS
        String currentPlaylist = Base64.x64_encode("default") + ".pls";

        // CALL SERIALIZABLE MANAGER TO READ PLAYLIST MEMBERS
        ArrayList<MusicItem> playlists = (ArrayList<MusicItem>)SerializableManager.readSerializable(context, currentPlaylist);

        String songTitle = "";
        String artistName = "";
        String songImage = "";

        int fileIndex = mediaHelper.getPlayingIndex();
        // When the index lies past the end of the list, the three fields stay empty strings and
        // the notification builds with a blank title.
        if (playlists.size() > fileIndex) {
            songTitle = playlists.get(fileIndex).getSongTitle();
            artistName = playlists.get(fileIndex).getArtistName();
            songImage = playlists.get(fileIndex).getSongImage();
        }

        // UPDATE TITLE
        if (!artistName.isEmpty()) {
            // Every copy of the artist name joined by a dash, on either side, is removed, and then
            // the name is put back in front once: with artist Band, both "Band - Song" and
            // "Song-Band" become "Band - Song". The longer patterns run first so that their spaces
            // are removed along with the dash.
            if (artistName.length() > 0) {

                songTitle = songTitle.replace(artistName + " - ", "");
                songTitle = songTitle.replace(artistName + " -", "");
                songTitle = songTitle.replace(artistName + "-", "");

                songTitle = songTitle.replace(" - " + artistName, "");
                songTitle = songTitle.replace("- " + artistName, "");
                songTitle = songTitle.replace("-" + artistName, "");
            }

            songTitle = artistName + " - " + songTitle;
        }

        int playerState = mediaHelper.getState();

		// setup player buttons
		views.setOnClickPendingIntent(R.id.btnPlay,
                commandMultimediaPlay(context));

		views.setOnClickPendingIntent(R.id.btnPause,
				commandMultimediaPause(context));

		views.setOnClickPendingIntent(R.id.btnNext,
                commandMultimediaNext(context));

        views.setOnClickPendingIntent(R.id.btnPrevious,
				commandMultimediaPrev(context));

		views.setOnClickPendingIntent(R.id.btnCloseNotif,
                commandMultimediaExit(context));

        views.setOnClickPendingIntent(R.id.btnLogoNotif,
                showMainActivity(context));

		views.setTextViewText(R.id.txtTitleNotif, songTitle);

        // Set first so the generic logo remains whenever no cached cover is found below.
        views.setInt(R.id.btnLogoNotif, "setImageResource", R.mipmap.ic_flat_music);

        if (songImage != null && !songImage.isEmpty()) {

            // DECLARE ASYNC METHOD TO DOWNLOAD IMAGE
            final AsyncDownloadImage imageDownloader = new AsyncDownloadImage(context, null);

            // GET IMAGE FROM WEBSERVER OR LOCAL STORAGE
            imageDownloader.execute(songImage);

			// For web addresses only the last path segment is kept as the cache file name, so a
			// value ending in /covers/x.jpg becomes x.jpg.
			if (songImage.substring(0, 4).equals("http")) {
                String[] bits = songImage.split("/");
                songImage = bits[bits.length - 1];
            }

            // The download was only started above and this check runs straight after it, so a
            // cover shows only if its file is already on disk at that moment.
            Bitmap bitmapImage = null;
            String filePath = helper.getMP3Path() + "/images/" + songImage;

            // USE CACHED ALBUM ART IF IT EXISTS
            File dirImagePath = new File(filePath);
            if (dirImagePath.exists()) {

                // DECLARE BITMAP FACTORY
                bitmapImage = BitmapFactory.decodeFile(dirImagePath.getAbsolutePath());
                views.setImageViewBitmap(R.id.btnLogoNotif, bitmapImage);
            }
        }

		// 0 and 8 are View.VISIBLE and View.GONE. The player row always shows, state 1 shows Pause
		// and hides Play, and any other state does the reverse.
		views.setInt(R.id.linPlayer, "setVisibility", 0);

		if (playerState == 1) {

			views.setInt(R.id.btnPause, "setVisibility", 0);
			views.setInt(R.id.btnPlay, "setVisibility", 8);

		} else {

			views.setInt(R.id.btnPause, "setVisibility", 8);
			views.setInt(R.id.btnPlay, "setVisibility", 0);
		}

		// Ongoing with auto-cancel off keeps the notification in place until cancel is called. It
		// is posted under one fixed tag and id, so each call replaces the last one.
		notify(

				context,
				new NotificationCompat.Builder(context)
						.setDefaults(32)
						.setSmallIcon(R.mipmap.ic_small_play).setContentText("")
						.setOngoing(true).setContent(views).setVibrate(null)
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setLargeIcon(bitmap).setNumber(number).setAutoCancel(false)
						.build());
	}

	/**
	 * A new Bundle is built per call, so intents never share one. Channel 2 is the same value the
	 * MediaHelper in notify is created with, and the receiver is named by its class.
	 */
	private static Bundle defaultMultimediaBundle() {

		Bundle data = new Bundle();
		data.putInt("stream.extra.CHANNEL", 2);
		data.putString("stream.extra.RECEIVER", StreamBroadcast.class.getName());
		data.putInt("stream.extra.FILE_INDEX", -1);
		data.putInt("stream.extra.RUNNABLE", 1);

		return data;
	}

	/**
	 * Each command has its own request code. PendingIntents are matched by request code and intent
	 * identity but not by extras, so the distinct codes keep the buttons from sharing one, and
	 * flag 0 returns an existing match unchanged.
	 */
	private static PendingIntent commandMultimediaPlay(Context context) {

		Intent playIntent = new Intent(context, AudioService.class);
		playIntent.putExtras(defaultMultimediaBundle());
		playIntent.setAction("stream.action.PLAY");

		return PendingIntent.getService(context, 88001,
				playIntent, 0);
	}

	private static PendingIntent commandMultimediaPause(Context context) {

		Intent pauseIntent = new Intent(context, AudioService.class);
		pauseIntent.putExtras(defaultMultimediaBundle());
		pauseIntent.setAction("stream.action.PLAY");

		return PendingIntent.getService(context, 88002,
				pauseIntent, 0);
	}

	private static PendingIntent commandMultimediaNext(Context context) {

		Intent nextIntent = new Intent(context, AudioService.class);
		nextIntent.putExtras(defaultMultimediaBundle());
		nextIntent.setAction("stream.action.NEXT");

		return PendingIntent.getService(context, 88004,
				nextIntent, 0);
	}

	private static PendingIntent commandMultimediaPrev(Context context) {

		Intent prevIntent = new Intent(context, AudioService.class);
		prevIntent.putExtras(defaultMultimediaBundle());
		prevIntent.setAction("stream.action.PREV");

		return PendingIntent.getService(context, 88005,
				prevIntent, 0);
	}

	private static PendingIntent commandMultimediaExit(Context context) {

		Intent exitIntent = new Intent(context, AudioService.class);
		exitIntent.putExtras(defaultMultimediaBundle());
		exitIntent.setAction("stream.action.EXIT");

		return PendingIntent.getService(context, 88099,
				exitIntent, 0);
	}

    /**
     * NEW_TASK is needed when a notification starts an activity from outside any activity.
     * CLEAR_TOP finishes the activities above an existing MainActivity rather than stacking a new
     * copy.
     */
    private static PendingIntent showMainActivity(Context context) {

        Intent appIntent = new Intent(context, MainActivity.class);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(context, 88199,
                appIntent, 0);
    }

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private static void notify(Context context, Notification notification) {

		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(NOTIFICATION_TAG, 0, notification);
	}

	/**
	 * Cancels any notifications of this type previously shown using
	 * {@link #notify(android.content.Context, int)}.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void cancel(Context context) {
		// Must match the tag and id used when posting, or the shown notification is not found.
		final NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.cancel(NOTIFICATION_TAG, 0);
	}

}
