/*
 * Reads and writes per-channel media player settings through MediaSetting, all in one shared
 * preferences file. Each setting accessor builds its key by appending the channel number to a
 * MediaExtra name. Helpers for different channels therefore share the file without sharing values,
 * and a helper sees what another helper on the same channel wrote. Numbers are saved as text and
 * parsed on every read, and a missing key falls back to a default chosen per setting. Calling
 * setChannel redirects all later reads and writes to the new channel's keys.
 */
package com.fenvovex.multimedia.helper;

import android.content.Context;
import android.media.AudioManager;

public class MediaHelper {
    /**
     * Preferences wrapper over the "MediaPlayerSetting" file; the setting accessors read and write
     * through it.
     */
    private MediaSetting settings;
    /**
     * Suffix appended to every setting key; it selects which channel's values are read and
     * written.
     */
    private int channel;

    public MediaHelper(Context context, int channel) {
        this.channel = channel;
        // The file name is fixed, so every channel's settings live in the same preferences file.
        this.settings = new MediaSetting(context, "MediaPlayerSetting");
    }

    public int getSessionId() {
        return settings.getIntSetting(Constant.MediaExtra.SESSION_ID + channel, 0);
    }

    public void setSessionId(int sessionId) {
        settings.setIntSetting(Constant.MediaExtra.SESSION_ID + channel, sessionId);
    }

    public int getState() {
        return settings.getIntSetting(Constant.MediaExtra.STATUS + channel, 0);
    }

    public void setState(int state) {
        settings.setIntSetting(Constant.MediaExtra.STATUS + channel, state);
    }
    /**
     * Returns -1 when nothing is stored and writes nothing back.
     */
    public int getRepeatNo() {
        return settings.getIntSetting(Constant.MediaExtra.REPEAT_INDEX + channel, -1);
    }

    /**
     * Unlike the no-argument form, this writes the value back. A missing key is therefore stored
     * with defaultValue, and later calls, including getRepeatNo(), return it; e.g. a first call
     * with 3 stores and returns 3.
     */
    public int getRepeatNo(int defaultValue) {
        int repeatNo = settings.getIntSetting(Constant.MediaExtra.REPEAT_INDEX + channel, defaultValue);
        setRepeatNo(repeatNo);
        return repeatNo;
    }

    public int getPlayingIndex() {
        return settings.getIntSetting(Constant.MediaExtra.FILE_INDEX + channel, 0);
    }

    public void setPlayingIndex(int playingIndex) {
        settings.setIntSetting(Constant.MediaExtra.FILE_INDEX + channel, playingIndex);
    }

    public void setRepeatNo(int repeatNo) {
        settings.setIntSetting(Constant.MediaExtra.REPEAT_INDEX + channel, repeatNo);
    }

    public String getRootPath(String defaultValue){
        return settings.getSetting(Constant.MediaExtra.ROOT_PATH + channel, defaultValue);
    }

    public void setRootPath(String rootPath){
        settings.setSetting(Constant.MediaExtra.ROOT_PATH + channel, rootPath);
    }
    public String getRootPathTemp(String defaultValue){
        return settings.getSetting(Constant.MediaExtra.TEMP_PATH + channel, defaultValue);
    }

    public void setRootPathTemp(String rootPath){
        settings.setSetting(Constant.MediaExtra.TEMP_PATH + channel, rootPath);
    }

    public float getFloBalanceLeft() {
        // The default "1" is used when no value is stored. A stored value that is not a float
        // makes Float.parseFloat throw NumberFormatException.
        String sLeft = settings.getSetting(Constant.MediaExtra.BALANCE_LEFT + channel, "1");
        // An empty stored string is also treated as 1.
        if (sLeft.equals("")) {
            return 1;
        } else {
            return Float.parseFloat(sLeft);
        }
    }

    public void setFloBalanceLeft(float balance) {
        // Stored as float text, e.g. 0.5f is saved as "0.5".
        settings.setSetting(Constant.MediaExtra.BALANCE_LEFT + channel, String.valueOf(balance));
    }

    public float getFloBalanceRight() {
        // Follows the same rules as the left side, under the BALANCE_RIGHT key.
        String sRight = settings.getSetting(Constant.MediaExtra.BALANCE_RIGHT + channel, "1");
        if (sRight.equals("")) {
            return 1;
        } else {
            return Float.parseFloat(sRight);
        }
    }

    public void setFloBalanceRight(float balance) {
        settings.setSetting(Constant.MediaExtra.BALANCE_RIGHT + channel, String.valueOf(balance));
    }

    public int getStreamType() {
        // Defaults to AudioManager.STREAM_MUSIC when no stream type is stored.
        return settings.getIntSetting(Constant.MediaExtra.STREAM_TYPE + channel, AudioManager.STREAM_MUSIC);
    }

    public void setStreamType(int streamType) {
        settings.setIntSetting(Constant.MediaExtra.STREAM_TYPE + channel, streamType);
    }

    public short getEqValue(short index) {
        // The key is the name, then the channel, then the band index, e.g. channel 1, band 2 gives
        // "stream.extra.EQ_VALUE12". Returns -1 when that band has no stored value.
        return settings.getShortSetting(Constant.MediaExtra.EQ_VALUE + channel + String.valueOf(index), (short) -1);
    }

    public void setEqValue(short index, short value) {
        settings.setShortSetting(Constant.MediaExtra.EQ_VALUE + channel + String.valueOf(index), value);
    }

    /**
     * One value serves every band, stored as setEqAverage writes it; index does not change the key.
     */
    public short getEqAverage(short index) {
        return settings.getShortSetting(Constant.MediaExtra.EQ_AVERAGE + channel, (short) 0);
    }

    public void setEqAverage(short value) {
        settings.setShortSetting(Constant.MediaExtra.EQ_AVERAGE + channel, value);
    }

    public short getEqMin() {
        // Both level limits read as 0 until they are set.
        return settings.getShortSetting(Constant.MediaExtra.EQ_LEVEL_MIN + channel, (short) 0);
    }

    public void setEqMin(short min) {
        settings.setShortSetting(Constant.MediaExtra.EQ_LEVEL_MIN + channel, min);
    }

    public short getEqMax() {
        return settings.getShortSetting(Constant.MediaExtra.EQ_LEVEL_MAX + channel, (short) 0);
    }

    public void setEqMax(short max) {
        settings.setShortSetting(Constant.MediaExtra.EQ_LEVEL_MAX + channel, max);
    }

    public int getShuffle() {
        return settings.getIntSetting(Constant.MediaExtra.SHUFFLE + channel, 0);
    }

    public void setShuffle(int shuffle) {
        settings.setIntSetting(Constant.MediaExtra.SHUFFLE + channel, shuffle);
    }

    public int getNextShuffle(int defaultValue) {
        // The caller supplies the default; unlike getRepeatNo(int), nothing is written back.
        return settings.getIntSetting(Constant.MediaExtra.NEXT_SHUFFLE + channel, defaultValue);
    }

    public void setNextShuffle(int nextShuffle) {
        settings.setIntSetting(Constant.MediaExtra.NEXT_SHUFFLE + channel, nextShuffle);
    }

    public int getOldSongCount() {
        return settings.getIntSetting(Constant.MediaExtra.OLD_SONG_COUNT + channel, 0);
    }

    public void setOldSongCount(int oldSongCount) {
        settings.setIntSetting(Constant.MediaExtra.OLD_SONG_COUNT + channel, oldSongCount);
    }

    public String getTimeDecrease() {
        // Returned as raw text without parsing.
        return settings.getSetting(Constant.MediaExtra.TIME_DECREASE + channel, "");
    }

    public void setTimeDecrease(String time) {
        settings.setSetting(Constant.MediaExtra.TIME_DECREASE + channel, time);
    }

    public int getChannel() {
        return channel;
    }

    /**
     * Values stored under the old channel stay in the file; later calls simply use the new
     * channel's keys.
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }
}
