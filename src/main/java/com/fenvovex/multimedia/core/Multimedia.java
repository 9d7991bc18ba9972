/*
 * Drives one MediaPlayer through a playlist read from a serialized file, and reports changes as
 * broadcasts carrying a Sender in one shared intent, plus optional OnMultimediaListener callbacks.
 * Playback state, play index, shuffle, repeat, balance and equalizer levels live in MediaHelper,
 * so methods read them back through getters rather than fields. playAudio picks pause, a fresh
 * load (beginPlay) or a resume by comparing the player's audio session with the one the helper
 * stored at the last play; stopAudio clears that stored session so the next play reloads the
 * track. Tracks with no local file are fetched through AsyncRequest and AsyncDownloadMusic, whose
 * callbacks save the new path and call beginPlay again. Starting and pausing wait on Timer
 * threads, and a Handler tick reports progress every delay milliseconds while enabled.
 */
package com.fenvovex.multimedia.core;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Handler;

import com.fenvovex.async.AsyncDownloadMusic;
import com.fenvovex.async.AsyncRequest;
import com.fenvovex.database.MusicDataSource;
import com.fenvovex.helper.Base64;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.SerializableManager;
import com.fenvovex.item.DownloadMusicItem;
import com.fenvovex.item.MusicItem;
import com.fenvovex.item.RequestResult;
import com.fenvovex.listener.OnDownloadListener;
import com.fenvovex.listener.OnRequestListener;
import com.fenvovex.multimedia.helper.MediaHelper;
import com.fenvovex.multimedia.helper.Sender;
import com.fenvovex.multimedia.item.MultimediaItem;
import com.fenvovex.multimedia.listener.OnMultimediaListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Multimedia implements OnRequestListener, OnDownloadListener {
    private Context context;
    private MediaHelper helper;
    private String receiver;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    /**
     * Completion listener that sendPlayInfo attaches to the player when a track starts.
     */
    private MediaPlayer.OnCompletionListener listener;
    private Equalizer equalizer;
    private Visualizer visualizer;
    private Handler handler;
    private Intent intentReceiver;
    /**
     * Audio session of the current player; playAudio checks it against zero, and resumePlay checks
     * it against the session the helper stored at the last play.
     */
    private int sessionId;
    private int playingIndex;
    private int channel;
    /**
     * 1 turns on the progress tick posted through handler; any other value stops its broadcasts
     * and its rescheduling.
     */
    private int runnable;

    /**
     * Milliseconds between progress ticks.
     */
    private int delay = 100;
    private MusicDataSource musicDataSource;
    /**
     * Playlist as last read from the serialized file; beginPlay and nextAudio reread it, so edits
     * made only in memory are lost unless saved first.
     */
    private ArrayList<MusicItem> selMusicItems;
    /**
     * Shuffled play order holding list indexes as strings; built by generateShufflePos.
     */
    private ArrayList<String> posRandom;
    private OnMultimediaListener onMultimediaListener;
    /**
     * Name of the playlist file. The instance initializer below appends the extension before the
     * constructor body runs, so the constructor's playlist read already sees the full name.
     */
    private String defaultPlaylist = Base64.x64_encode("default");
    {
        defaultPlaylist += ".pls";
    }

    /**
     * Default Constructor
     *
     * @param context      From activity class
     * @param channel      Media helper channel
     * @param receiver     Broadcast receiver object name
     * @param playingIndex File index to play
     */
    @SuppressLint("UseSparseArrays")
    public Multimedia(Context context, int channel, String receiver, int playingIndex) {
        this.context = context;
        this.receiver = receiver;
        this.channel = channel;
        this.helper = new MediaHelper(context, channel);

        // One intent is reused for every broadcast; each send replaces its single Sender extra.
        this.intentReceiver = new Intent("stream.action.BROADCAST");
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.musicDataSource = new MusicDataSource(context);

        // The playlist is loaded first; later index reads are clamped against its size.
        this.getSelMusicItems();
        // An empty receiver name skips media-button registration.
        if (receiver.length() > 0) {
            ComponentName name = new ComponentName(this.context.getPackageName(),
                    receiver);
            audioManager.registerMediaButtonEventReceiver(name);
        }

        // Only a positive index is stored; 0 or less keeps the index the helper already holds.
        if (playingIndex > 0) {
            this.playingIndex = playingIndex;
            setPlayingIndex(playingIndex);
        }

        // Created last, because the equalizer it sets up reads and writes levels through the
        // helper built above.
        createMediaPlayer();
    }

    /**
     * Create Media Player
     */
    private void createMediaPlayer() {
        this.mediaPlayer = new MediaPlayer();
        // Left and right volumes come from the stored balance values.
        this.mediaPlayer.setVolume(getBalanceLeft(), getBalanceRight());
        // With a nonzero session here, the first playAudio call goes to resumePlay, which falls
        // through to beginPlay when the helper's stored session differs.
        this.sessionId = mediaPlayer.getAudioSessionId();

        initEqualizer();
    }

    private void initEqualizer() {
        // A priority 0 equalizer attached to this player's session.
        this.equalizer = new Equalizer(0, sessionId);
        short[] bands = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.equalizer.setEnabled(true);

        short bandMin = this.equalizer.getBandLevelRange()[0];
        short bandMax = this.equalizer.getBandLevelRange()[1];

        // Only the first five bands are restored. Stored levels are offsets from bandMin, and
        // setEqValue adds bandMin back. For a range of -1500 to 1500 with nothing stored,
        // getEqValue stores 3000, sets the band to 1500 and returns 1500, which this loop then
        // stores and applies as level 0.
        for (short i = 0; i < 5; i++) {
            bands[i] = getEqValue(i);
            setEqValue(i, bands[i]);
        }

        // The width of the level range, e.g. 3000 for -1500 to 1500, is published together with
        // both bounds.
        short average = (short) (bandMax - bandMin);
        helper.setEqAverage(average);
        helper.setEqMin(bandMin);
        helper.setEqMax(bandMax);
    }

    /**
     * Method to broadcast info about the current file
     */
    public void getInfo() {
        Sender sender = new Sender();
        Map<String, Object> info = new HashMap<>();
        int status = getState();
        int duration = 0;
        // The stored state is replaced by 1 or 0 from the player itself, so a stored 2 (paused) is
        // reported as 0 whenever a player exists.
        if (this.mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
            if (this.mediaPlayer.isPlaying()) {
                status = 1;
            } else {
                status = 0;
            }
        }

        int playingIndex = getPlayingIndex();
        String path = this.selMusicItems.get(playingIndex).getSongPath();
        String title = this.selMusicItems.get(playingIndex).getSongTitle();

        info.put("stream.extra.STATUS", String.valueOf(status));
        info.put("stream.extra.DURATION", String.valueOf(duration));
        info.put("stream.extra.FILE_INDEX", String.valueOf(playingIndex));
        info.put("stream.extra.FILE_OBJECT", this.selMusicItems.get(playingIndex));
        info.put("stream.extra.FILE_NAME", title);
        info.put("stream.extra.FILE_PATH", path);

        sender.setCommand("stream.action.CHANGE_STATUS");
        sender.setListInfo(info);
        this.intentReceiver.putExtra("stream.action.SEND", sender);
        this.context.sendBroadcast(intentReceiver);
    }

    /**
     * Method to play the file
     */
    public void playAudio() {
        // A playing track is paused; a zero session loads the track from scratch; otherwise
        // resumePlay decides between resuming and reloading.
        if (this.mediaPlayer.isPlaying()) {
            pauseAudio();
        } else if (getSessionId() == 0) {
            beginPlay();
        } else {
            resumePlay();
        }

        // Any visualizer is switched off after each call, whichever branch ran.
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
    }

    /**
     * Method for the pause file
     */
    public void pauseAudio() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // State 2 marks paused; the delayed pause below checks for it.
                    setState(2);
                    // Progress ticks stop here so no progress broadcast follows the pause.
                    if (runnable == 1) {
                        if (handler != null) {
                            handler.removeCallbacks(runnableTask);
                        }
                    }
                    int duration = mediaPlayer.getDuration();
                    int playingIndex = getPlayingIndex();
                    String path = this.selMusicItems.get(playingIndex).getSongPath();
                    String title = this.selMusicItems.get(playingIndex).getSongTitle();

                    Sender sender = new Sender();
                    Map<String, Object> info = new HashMap<>();
                    info.put("stream.extra.STATUS", String.valueOf(2));
                    info.put("stream.extra.DURATION", String.valueOf(duration));
                    info.put("stream.extra.FILE_INDEX", String.valueOf(playingIndex));
                    info.put("stream.extra.FILE_PATH", path);
                    info.put("stream.extra.FILE_NAME", title);
                    info.put("stream.extra.SESSION_ID", mediaPlayer.getAudioSessionId());
                    info.put("stream.extra.FILE_OBJECT",
                            this.selMusicItems.get(playingIndex));

                    sender.setCommand("stream.action.CHANGE_STATUS");
                    sender.setListInfo(info);
                    this.intentReceiver.putExtra("stream.action.SEND", sender);
                    this.context.sendBroadcast(intentReceiver);

                    if (onMultimediaListener != null) {
                        MultimediaItem item = new MultimediaItem();
                        item.setChannel(channel);
                        item.setIndexPlay(playingIndex);
                        item.setTitle(title);
                        item.setPath(path);
                        item.setStatus(2);
                        onMultimediaListener.onMultimediaPause(item);
                    }

                    // The broadcast, the listener call and the paused state all go out before the
                    // player really pauses. The pause runs on a Timer thread one second later, and
                    // only if no other command has changed the paused state meanwhile: a track
                    // skipped or played to must not be paused.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (getState() == 2 && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                        }
                    }, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for stop the file
     */
    public void stopAudio() {
        try {
            mediaPlayer.stop();
            // Clearing the stored session makes the next playAudio call reach beginPlay through
            // resumePlay, which resets, sets the data source and prepares the player again.
            helper.setSessionId(0);
            setState(0);
            if (runnable == 1) {
                if (handler != null) {
                    handler.removeCallbacks(runnableTask);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to replay the file
     */
    public void replayAudio() {
        try {
            // Stopping clears the stored session, so playAudio restarts the track from its
            // beginning through beginPlay.
            stopAudio();
            playAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for next or previous file
     *
     * @param nextBack 0 for the previous file, 1 for the next file
     * @return boolean - true is next or previous available, false is stopped
     */
    public boolean nextAudio(int nextBack) {
        boolean nextAvailable = false;
        // Repeat value: -1 wraps around the list, -2 stops at the end going forward, and any other
        // value is the index of one track to play again.
        int loop = getRepeatNo();
        int shuffle = getShuffle();
        // Read before the playlist is reloaded below, so it is clamped against the list held until
        // now.
        int localPlayingIndex = getPlayingIndex();
        int nextShuffle = 0;

        this.getSelMusicItems();
        if (selMusicItems == null) {
            stopAudio();
        } else {
            int musicItemsSize = selMusicItems.size();
            if (musicItemsSize > 0) {
                // Position of the current track in the shuffled order, taken from the helper; a
                // new order is built when the track count changed.
                nextShuffle = getNextShuffle(this.generateShufflePos(musicItemsSize));
                switch (nextBack) {
                    case 0:
                        // Sequential: step the index with wraparound, e.g. with 5 tracks, previous
                        // from index 0 gives 4.
                        if (shuffle == 0) {
                            localPlayingIndex--;
                            if (localPlayingIndex < 0) {
                                localPlayingIndex = (musicItemsSize - 1);
                            }
                        } else {
                            // Shuffled: step the position in posRandom and map it to a list index;
                            // with order 3,0,4,1,2 at position 2, previous gives position 1 and
                            // index 0.
                            nextShuffle--;
                            if (nextShuffle < 0) {
                                nextShuffle = (musicItemsSize - 1);
                            }
                            setNextShuffle(nextShuffle);
                            localPlayingIndex = Integer.parseInt(this.posRandom.get(nextShuffle));
                        }
                        break;
                    case 1:
                        if (shuffle == 0) {
                            localPlayingIndex++;
                            if (localPlayingIndex > (musicItemsSize - 1)) {
                                localPlayingIndex = 0;
                            }
                        } else {
                            // With order 3,0,4,1,2 at position 4, next wraps to position 0 and
                            // plays index 3.
                            nextShuffle++;
                            if (nextShuffle > (musicItemsSize - 1)) {
                                nextShuffle = 0;
                            }
                            setNextShuffle(nextShuffle);
                            localPlayingIndex = Integer.parseInt(this.posRandom.get(nextShuffle));
                        }
                        break;
                }

                switch (loop) {
                    case -1:
                        nextAvailable = true;
                        break;
                    case -2:
                        // Going forward, a result of 0 means the step wrapped past the end, so
                        // playback stops: with 5 tracks at index 4, next gives 0 and stops. Going
                        // back is always allowed.
                        if (nextBack == 1) {
                            if (shuffle == 1) {
                                // A forward wrap past the last shuffle position lands on 0.
                                nextAvailable = nextShuffle > 0;
                            } else {
                                nextAvailable = localPlayingIndex > 0;
                            }
                        } else {
                            nextAvailable = true;
                        }
                        break;
                    default:
                        // Repeat a single file: the repeat value is its index
                        localPlayingIndex = loop;
                        nextAvailable = true;
                        break;
                }

                // Announce the new track, stop the current one so the stored session clears, then
                // store the index and play it, which runs beginPlay.
                if (nextAvailable) {
                    String path = this.selMusicItems.get(localPlayingIndex).getSongPath();
                    String title = this.selMusicItems.get(localPlayingIndex).getSongTitle();

                    Sender sender = new Sender();
                    Map<String, Object> info = new HashMap<>();
                    info.put("stream.extra.FILE_INDEX", String.valueOf(localPlayingIndex));
                    info.put("stream.extra.FILE_PATH", path);
                    info.put("stream.extra.FILE_NAME", title);

                    sender.setCommand("stream.action.NEXT");
                    sender.setListInfo(info);
                    this.intentReceiver.putExtra("stream.action.SEND", sender);
                    context.sendBroadcast(intentReceiver);

                    stopAudio();
                    setPlayingIndex(localPlayingIndex);
                    playAudio();
                } else {
                    stopAudio();
                }
            } else {
                stopAudio();
            }
        }

        return nextAvailable;
    }

    private void beginPlay() {
        // Reloaded so a path saved by a download callback is seen.
        this.getSelMusicItems();
        int index = this.getPlayingIndex();
        MusicItem musicItem = this.selMusicItems.get(index);
        String path = musicItem.getSongPath();
        String title = musicItem.getSongTitle();
        String reqPath = musicItem.getRequestPath();

        if (path != null) {
            if (path.length() > 0) {
                File file = new File(path);
                if (file.exists()) {
                    // Drop files too small to be a valid download
                    if (file.length() < 100) {
                        file.delete();
                    }
                }

                // Checked again so a file just deleted goes to the download branch below.
                if (file.exists()) {
                    try {
                        String type = musicItem.getSongType();
                        if (type == null) {
                        }
                        // A local file exists, so the request path is switched to its info form;
                        // an AsyncRequest then fetches the lyric only when the item has none.
                        reqPath = reqPath.replace("lagu/download/", "lagu/info/");
                        reqPath = reqPath.replace("lagu/grab/", "lagu/song/");
                        musicItem.setRequestPath(reqPath);

                        String lyric = musicItem.getSongLyric();
                        if (lyric == null) {
                            AsyncRequest asyncRequest = new AsyncRequest(
                                    this.context);
                            asyncRequest.execute(musicItem);
                            asyncRequest.setListener(this);
                        }

                        // Prepared synchronously on the calling thread; an IOException here leaves
                        // the state and broadcasts unchanged.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();

                        // The playing item is written to the database before the play is
                        // announced.
                        musicDataSource = new MusicDataSource(this.context);
                        musicDataSource.open();
                        musicDataSource.setSong(musicItem);
                        musicDataSource.close();

                        // Announces status 1 and records the session before any audio starts.
                        sendPlayInfo(path, title);

                        // The no-argument Handler binds to the calling thread's Looper, so the
                        // call that first creates it must run on a thread that has one.
                        if (handler == null) {
                            handler = new Handler();
                        }

                        // Playback starts two seconds later on a Timer thread, which also
                        // broadcasts SHOW_AD and, if ticks are on, posts the first progress tick
                        // to the handler's thread.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mediaPlayer.start();

                                Sender sender = new Sender();
                                Map<String, Object> info = new HashMap<>();
                                sender.setCommand("stream.action.SHOW_AD");
                                sender.setListInfo(info);
                                intentReceiver.putExtra("stream.action.SEND", sender);
                                context.sendBroadcast(intentReceiver);

                                if (mediaPlayer.isPlaying()) {
                                    if (runnable == 1) {
                                        handler.postDelayed(runnableTask, delay);
                                    }
                                }
                            }
                        }, 2000);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Path set but no file: show the download indicator at 0 and request the
                    // download form of the path; the answer comes back through onRequestResult.
                    this.sendProgresInfo();

                    reqPath = reqPath.replace("lagu/info/", "lagu/download/");
                    reqPath = reqPath.replace("lagu/song/", "lagu/grab/");
                    musicItem.setRequestPath(reqPath);

                    AsyncRequest asyncRequest = new AsyncRequest(this.context);
                    asyncRequest.execute(musicItem);
                    asyncRequest.setListener(this);
                }
            } else {
                // Empty path: broadcast status 9 with the track's name and index, and play
                // nothing.
                Sender sender = new Sender();
                Map<String, Object> info = new HashMap<>();
                info.put("stream.extra.STATUS", String.valueOf(9));
                info.put("stream.extra.FILE_NAME", title);
                info.put("stream.extra.FILE_INDEX", String.valueOf(index));
                info.put("stream.extra.FILE_OBJECT", this.selMusicItems.get(index));

                sender.setCommand("stream.action.CHANGE_STATUS");
                sender.setListInfo(info);
                this.intentReceiver.putExtra("stream.action.SEND", sender);
                context.sendBroadcast(intentReceiver);
            }
        } else {
            // Null path: the same download request as for a missing file.
            this.sendProgresInfo();

            reqPath = reqPath.replace("lagu/info/", "lagu/download/");
            reqPath = reqPath.replace("lagu/song/", "lagu/grab/");
            musicItem.setRequestPath(reqPath);

            AsyncRequest asyncRequest = new AsyncRequest(this.context);
            asyncRequest.execute(musicItem);
            asyncRequest.setListener(this);
        }
    }

    /**
     * Shows the download indicator at 0 percent.
     */
    private void sendProgresInfo() {
        Sender sender = new Sender();
        Map<String, Object> info = new HashMap<>();
        info.put("stream.extra.DOWNLOAD_PROGRESS", "0");
        sender.setCommand("stream.action.SHOW_DOWNLOAD");
        sender.setListInfo(info);
        this.intentReceiver.putExtra("stream.action.SEND", sender);
        this.context.sendBroadcast(this.intentReceiver);
    }

    private void sendPlayInfo(String path, String title) {
        try {
            int duration = mediaPlayer.getDuration();
            setState(1);

            // The completion listener is attached on each play once one has been set.
            if (listener != null) {
                mediaPlayer.setOnCompletionListener(listener);
            }

            // The stored session is what resumePlay later matches when deciding whether to resume.
            sessionId = mediaPlayer.getAudioSessionId();
            helper.setSessionId(sessionId);

            int localPlayingIndex = this.getPlayingIndex();

            Sender sender = new Sender();
            Map<String, Object> info = new HashMap<>();
            info.put("stream.extra.STATUS", String.valueOf(1));
            info.put("stream.extra.DURATION", String.valueOf(duration));
            info.put("stream.extra.FILE_INDEX",
                    String.valueOf(localPlayingIndex));
            info.put("stream.extra.FILE_OBJECT",
                    this.selMusicItems.get(localPlayingIndex));
            info.put("stream.extra.FILE_PATH", path);
            info.put("stream.extra.FILE_NAME", title);
            info.put("stream.extra.SESSION_ID", mediaPlayer.getAudioSessionId());

            // The listener hears of the play before the broadcast goes out.
            if (onMultimediaListener != null) {
                MultimediaItem item = new MultimediaItem();
                item.setChannel(channel);
                item.setIndexPlay(localPlayingIndex);
                item.setTitle(title);
                item.setPath(path);
                item.setStatus(1);
                onMultimediaListener.onMultimediaPlay(item);
            }

            sender.setCommand("stream.action.CHANGE_STATUS");
            sender.setListInfo(info);
            this.intentReceiver.putExtra("stream.action.SEND", sender);
            this.context.sendBroadcast(this.intentReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to resume played file
     */
    private void resumePlay() {
        int index = this.getPlayingIndex();
        MusicItem musicItem = this.selMusicItems.get(index);
        String path = musicItem.getSongPath();
        String title = musicItem.getSongTitle();
        sessionId = mediaPlayer.getAudioSessionId();

        // Equal sessions mean this player still holds the prepared track from the last play, so it
        // only needs starting; otherwise the track is loaded anew.
        if (helper.getSessionId() == sessionId) {
            if (path != null && path.length() > 0) {
                File file = new File(path);
                // If the file has gone, nothing is announced or started.
                if (file.exists()) {
                    try {
                        int duration = mediaPlayer.getDuration();
                        setState(1);

                        int sessionId = mediaPlayer.getAudioSessionId();
                        helper.setSessionId(sessionId);

                        int localPlayingIndex = this.getPlayingIndex();

                        Sender sender = new Sender();
                        Map<String, Object> info = new HashMap<>();
                        info.put("stream.extra.STATUS", String.valueOf(1));
                        info.put("stream.extra.DURATION", String.valueOf(duration));
                        info.put("stream.extra.FILE_INDEX",
                                String.valueOf(localPlayingIndex));
                        info.put("stream.extra.FILE_PATH", path);
                        info.put("stream.extra.FILE_NAME", title);
                        info.put("stream.extra.FILE_OBJECT",
                                this.selMusicItems.get(localPlayingIndex));
                        info.put("stream.extra.SESSION_ID", this.sessionId);

                        if (onMultimediaListener != null) {
                            MultimediaItem item = new MultimediaItem();
                            item.setChannel(channel);
                            item.setIndexPlay(localPlayingIndex);
                            item.setTitle(title);
                            item.setPath(path);
                            item.setStatus(1);
                            onMultimediaListener.onMultimediaPlay(item);
                        }

                        sender.setCommand("stream.action.CHANGE_STATUS");
                        sender.setListInfo(info);
                        this.intentReceiver.putExtra("stream.action.SEND", sender);
                        context.sendBroadcast(intentReceiver);

                        if (handler == null) {
                            handler = new Handler();
                        }

                        // As in beginPlay, the start itself waits two seconds on a Timer thread
                        // after the broadcast.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mediaPlayer.start();
                                if (mediaPlayer.isPlaying()) {
                                    if (runnable == 1) {
                                        handler.postDelayed(runnableTask, delay);
                                    }
                                }
                            }
                        }, 2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            beginPlay();
        }
    }

    /**
     * Method to generate a random sequence of the numbers of files in the playlist
     *
     * @param musicFiles Total playlist files
     * @return position of the playing file in the random sequence
     */
    private int generateShufflePos(int musicFiles) {
        int oldSongCount = helper.getOldSongCount();
        int position = 0;
        // Rebuild when this instance has no order yet or the track count stored at the last call
        // differs.
        boolean needGenerate = posRandom == null || oldSongCount != musicFiles;

        if (needGenerate) {
            posRandom = new ArrayList<>();
            for (int i = 0; i < musicFiles; i++) {
                posRandom.add(String.valueOf(i));
            }
            // Shuffle the indexes 0 to n-1, then find where the current track landed and store
            // that position; e.g. order 3,0,4,1,2 with index 4 stores position 2.
            Collections.shuffle(posRandom);
            int index = getPlayingIndex();
            for (int i = 0; i < musicFiles; i++) {
                int idx = Integer.parseInt(posRandom.get(i));
                if (idx == index) {
                    position = i;
                    setNextShuffle(position);
                    break;
                }
            }
        }

        helper.setOldSongCount(musicFiles);

        // The position found, or 0 when the order was kept; nextAudio hands it to getNextShuffle.
        return position;
    }

    /**
     * Kept in the helper; this class sets 0 on stop, 1 on play and 2 on pause.
     */
    public void setState(int state) {
        helper.setState(state);
    }

    public int getState() {
        return helper.getState();
    }

    /**
     * Method to jump to a given time file
     *
     * @param time position in milliseconds
     */
    public void seekAudio(int time) {
        if (null != mediaPlayer) {
            mediaPlayer.seekTo(time);
        }
    }

    /**
     * Method to calculate the elapsed time playback
     *
     * @param currentDuration
     * @param totalDuration
     * @return integer
     */
    public int getProgressPercent(long currentDuration, long totalDuration) {
        try {
            double progress = 0;
            // Both times are cut to whole seconds before dividing: 90500 of 181000 ms gives 90 of
            // 181, about 49.7, returned as 49. With a total under one second, tot is 0 and the
            // double division yields NaN or Infinity rather than throwing.
            int cur = (int) (currentDuration / 1000);
            int tot = (int) (totalDuration / 1000);
            progress = (((double) cur / (double) tot) * 100);

            return (int) progress;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int getShuffle() {
        return helper.getShuffle();
    }

    public void setShuffle(int shuffle) {
        helper.setShuffle(shuffle);
    }

    public int getRepeatNo() {
        return helper.getRepeatNo();
    }

    public void setRepeatNo(int loopNo) {
        helper.setRepeatNo(loopNo);
    }

    public int getPlayingIndex() {
        // Rebuilt if setHelper was given null.
        if (helper == null) {
            helper = new MediaHelper(context, channel);
        }

        // The stored index is clamped into the list: a stored 7 with 5 tracks gives 4, and an
        // empty list gives -1, then 0. The field is updated; the helper keeps its stored value.
        playingIndex = helper.getPlayingIndex();

        if (selMusicItems != null) {
            if (playingIndex >= selMusicItems.size()) {
                playingIndex = (selMusicItems.size() - 1);
            }
        }

        if (playingIndex < 0) {
            playingIndex = 0;
        }

        return playingIndex;
    }

    public void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
        helper.setPlayingIndex(playingIndex);
    }

    public int getNextShuffle(int nextShuffle) {
        return helper.getNextShuffle(nextShuffle);
    }

    public void setNextShuffle(int nextShuffle) {
        helper.setNextShuffle(nextShuffle);
    }

    private short getEqValue(short band) {
        // A stored value of -1 or less means none yet: the band is set to the top of the range and
        // that offset is stored, but the raw top level is returned, not the offset.
        short value = helper.getEqValue(band);
        // No stored level for this band yet
        if (value <= -1) {
            if (equalizer != null) {
                short bandMin = equalizer.getBandLevelRange()[0];
                value = equalizer.getBandLevelRange()[1];
                setEqValue(band, (short) (value - bandMin));
            }
        }

        return value;
    }

    private void setEqValue(short band, short value) {
        // Stores the offset, then applies offset plus bandMin; e.g. offset 1500 in a range of
        // -1500 to 1500 sets level 0.
        helper.setEqValue(band, value);

        if (equalizer != null) {
            short bandMin = equalizer.getBandLevelRange()[0];
            value = (short) (value + bandMin);
            equalizer.setBandLevel(band, value);
        }
    }

    public float getBalanceLeft() {
        return helper.getFloBalanceLeft();
    }

    public void setBalanceLeft(float floBalanceLeft) {
        // Both channels are reapplied because setVolume takes both at once.
        helper.setFloBalanceLeft(floBalanceLeft);
        if (null != mediaPlayer) {
            mediaPlayer.setVolume(getBalanceLeft(), getBalanceRight());
        }
    }

    public float getBalanceRight() {
        return helper.getFloBalanceRight();
    }

    public void setBalanceRight(float floBalanceRight) {
        helper.setFloBalanceRight(floBalanceRight);
        if (null != mediaPlayer) {
            mediaPlayer.setVolume(getBalanceLeft(), getBalanceRight());
        }
    }

    public void setStreamType(int streamType) {
        // Switches the stream, then writes that stream's current volume back to it.
        helper.setStreamType(streamType);
        if (null != audioManager) {
            int volume = audioManager.getStreamVolume(getStreamType());
            setVolume(volume);
        }
    }

    public int getStreamType() {
        return helper.getStreamType();
    }

    public int getVolume() {
        return audioManager.getStreamVolume(getStreamType());
    }

    public void setVolume(int volume) {
        // Flag 0: no volume UI is shown.
        audioManager.setStreamVolume(getStreamType(), volume, 0);
    }

    public void refreshBalance() {
        if (null != mediaPlayer) {
            mediaPlayer.setVolume(getBalanceLeft(), getBalanceRight());
        }
    }

    public void refreshEqualizer() {
        short[] bands = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The same five-band pass as at startup, pushing the stored offsets into the equalizer
        // again.
        for (short i = 0; i < 5; i++) {
            bands[i] = getEqValue(i);
            setEqValue(i, bands[i]);
        }
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(getStreamType());
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public void setEqualizer(Equalizer equalizer) {
        this.equalizer = equalizer;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public MediaHelper getHelper() {
        return helper;
    }

    public void setHelper(MediaHelper helper) {
        this.helper = helper;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public Intent getIntentReceiver() {
        return intentReceiver;
    }

    public void setIntentReceiver(Intent intentReceiver) {
        this.intentReceiver = intentReceiver;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public MediaPlayer.OnCompletionListener getListener() {
        return listener;
    }

    public void setListener(MediaPlayer.OnCompletionListener listener) {
        this.listener = listener;
    }

    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        try {
            // Hours appear only when nonzero and minutes are not padded: 65000 gives 1:05, and
            // 3725000 gives 1:2:05.
            int hours = (int) (milliseconds / (1000 * 60 * 60));
            int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
            int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
            if (hours > 0) {
                finalTimerString += hours + ":";
            }

            if (seconds < 10) {
                secondsString = "0" + seconds;
            } else {
                secondsString = "" + seconds;
            }

            finalTimerString = finalTimerString + minutes + ":" + secondsString;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return finalTimerString;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public int getRunnable() {
        return runnable;
    }

    public void setRunnable(int runnable) {
        this.runnable = runnable;
        // Ticks start here only if audio is already playing; otherwise the timers in beginPlay and
        // resumePlay post the first one.
        if (runnable == 1) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // A new Handler on the calling thread's Looper replaces any earlier one, whose
                // pending tick is dropped first.
                if (handler != null) {
                    handler.removeCallbacks(runnableTask);
                }
                handler = new Handler();
                handler.postDelayed(runnableTask, delay);
            }
        } else {
            // Turning ticks off removes a pending one, and the flag check inside the task stops
            // any tick that still runs.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (handler != null) {
                    handler.removeCallbacks(runnableTask);
                }
            }
        }
    }

    public Runnable runnableTask = new Runnable() {
        // One Sender and one map are reused across ticks; each tick overwrites the map's entries.
        Sender sender = new Sender();
        Map<String, Object> info = new HashMap<>();

        @Override
        public void run() {
            try {
                // The chain ends once playback stops, so a later resume or setRunnable call must
                // post a new first tick.
                if (mediaPlayer.isPlaying()) {
                    long currentDuration = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    long totalDuration = duration;
                    int progress = getProgressPercent(currentDuration, totalDuration);

                    String timeIncrease = milliSecondsToTimer(currentDuration);
                    String timeDecrease = milliSecondsToTimer(totalDuration - currentDuration);
                    if (runnable == 1) {
                        int localPlayingIndex = getPlayingIndex();

                        info.put("stream.extra.TIME_DECREASE", timeIncrease);
                        info.put("stream.extra.TIME_INCREASE", timeDecrease);
                        info.put("stream.extra.CUR_POS", String.valueOf(currentDuration));
                        info.put("stream.extra.DURATION", String.valueOf(duration));
                        info.put("stream.extra.PROGRESS", String.valueOf(progress));
                        info.put("stream.extra.FILE_INDEX", String.valueOf(localPlayingIndex));

                        sender.setCommand("stream.action.PROGRESS_INFO");
                        sender.setListInfo(info);

                        intentReceiver.putExtra("stream.action.SEND", sender);
                        context.sendBroadcast(intentReceiver);
                    }

                    // The elapsed text is stored in the helper even while broadcasts are off.
                    helper.setTimeDecrease(timeIncrease);
                    if (runnable == 1) {
                        if (handler != null) {
                            handler.postDelayed(this, delay);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Visualizer getVisualizer() {
        return visualizer;
    }

    public void setVisualizer(Visualizer visualizer) {
        this.visualizer = visualizer;
    }

    public OnMultimediaListener getOnMultimediaListener() {
        return onMultimediaListener;
    }

    public void setOnMultimediaListener(OnMultimediaListener onMultimediaListener) {
        this.onMultimediaListener = onMultimediaListener;
    }

    @SuppressLint("UseSparseArrays")
    public ArrayList<MusicItem> getSelMusicItems() {
        // The playlist file is reread on every call and replaces the field, so a list passed to
        // setSelMusicItems lasts only until the next read.
        this.selMusicItems = (ArrayList<MusicItem>) SerializableManager.readSerializable(
                this.context, this.defaultPlaylist);
        return selMusicItems;
    }

    @SuppressLint("UseSparseArrays")
    public void setSelMusicItems(ArrayList<MusicItem> selMusicItems) {
        this.selMusicItems = selMusicItems;
    }

    @Override
    public void onRequestResult(RequestResult requestResult) {
        ArrayList<MusicItem> musicItems = requestResult.getMusicItems();
        int requestType = requestResult.getType();

        if (musicItems != null) {
            // Type 1: fill a missing lyric with an empty string and broadcast the refreshed item.
            if (requestType == 1) {
                if (musicItems.size() > 0) {
                    MusicItem musicItem = musicItems.get(0);
                    if (musicItem != null) {
                        String lyric = musicItem.getSongLyric() == null ? "" : musicItem.getSongLyric();
                        musicItem.setSongLyric(lyric);

                        Sender sender = new Sender();
                        Map<String, Object> info = new HashMap<>();
                        info.put("stream.extra.FILE_OBJECT", musicItem);
                        sender.setCommand("stream.action.REFRESH_INFO");
                        sender.setListInfo(info);
                        intentReceiver.putExtra("stream.action.SEND", sender);
                        context.sendBroadcast(intentReceiver);
                    }
                }
            } else if (requestType == 2) {
                // Type 2: download the song unless its mp3 already exists in the mp3 folder; the
                // item updated is the one at the current playing index, not one looked up by id.
                if (musicItems.size() > 0) {
                    Helper helper = new Helper();
                    MusicItem musicItem = musicItems.get(0);
                    String id = musicItem.getSongId();
                    String path = helper.getMP3Path() + "/mp3/" + id + ".mp3";

                    if (!(new File(path).exists())) {
                        sendProgresInfo();

                        // Download progress and completion arrive in onDownloadListener.
                        AsyncDownloadMusic asyncDownloadMusic = new AsyncDownloadMusic(this.context);
                        asyncDownloadMusic.setDelegate(this);
                        asyncDownloadMusic.execute(musicItem);
                    } else {
                        int index = this.getPlayingIndex();
                        String reqPath = this.selMusicItems.get(index).getRequestPath();
                        reqPath = reqPath.replace("lagu/download/", "lagu/info/");
                        reqPath = reqPath.replace("lagu/grab/", "lagu/song/");
                        this.selMusicItems.get(index).setRequestPath(reqPath);
                        this.selMusicItems.get(index).setSongPath(path);

                        // Saved so that beginPlay, which rereads the playlist file, sees the new
                        // path.
                        SerializableManager.saveSerializable(this.context, this.selMusicItems,
                                this.defaultPlaylist);
                        this.beginPlay();
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadListener(DownloadMusicItem musicItem) {
        if (musicItem != null) {
            try {
                String status = musicItem.getStatus();

                Sender sender = new Sender();
                Map<String, Object> downloadInfo = new HashMap<>();

                // Any status other than complete only updates the indicator with the reported
                // progress; a null status throws here and is caught below.
                if (status.equals("complete")) {
                    downloadInfo.put("stream.extra.DOWNLOAD_PROGRESS", "100");
                    sender.setCommand("stream.action.HIDE_DOWNLOAD");

                    Helper helper = new Helper();
                    int index = this.getPlayingIndex();
                    String id = this.selMusicItems.get(index).getSongId();
                    String path = helper.getMP3Path() + "/mp3/" + id + ".mp3";
                    File fMp3 = new File(path);

                    // On completion the path is saved and beginPlay runs before the hide broadcast
                    // below goes out; if the file is absent, only the indicator is hidden.
                    if (fMp3.exists()) {
                        this.selMusicItems.get(index).setSongPath(path);
                        SerializableManager.saveSerializable(this.context, this.selMusicItems,
                                this.defaultPlaylist);
                        this.beginPlay();
                    }
                } else {
                    downloadInfo.put("stream.extra.DOWNLOAD_PROGRESS", String.valueOf(musicItem.getProgress()));
                    sender.setCommand("stream.action.SHOW_DOWNLOAD");
                }

                sender.setListInfo(downloadInfo);
                this.intentReceiver.putExtra("stream.action.SEND", sender);
                this.context.sendBroadcast(this.intentReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
