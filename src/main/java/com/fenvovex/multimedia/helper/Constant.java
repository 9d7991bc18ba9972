/*
 * Holds the fixed strings used by the media code: MediaAction groups action names and MediaExtra
 * groups extra and setting key names. Every value is a group prefix, "stream.action." or
 * "stream.extra.", followed by the constant's own field name. As a result, each string is unique
 * across both groups even where a field name repeats, as RECEIVE does. MediaHelper builds its
 * preference keys by appending a channel number to MediaExtra values, so changing a value here
 * means settings saved under the old key are no longer found.
 */
package com.fenvovex.multimedia.helper;

public final class Constant {
    /**
     * Action names, each "stream.action." followed by the field name; the shared prefix keeps them
     * apart from the MediaExtra strings.
     */
    public final static class MediaAction {
        public final static String PLAY = "stream.action.PLAY";
        public final static String PAUSE = "stream.action.PAUSE";
        public final static String STOP = "stream.action.STOP";
        public final static String REPLAY = "stream.action.REPLAY";
        public final static String NEXT = "stream.action.NEXT";
        public final static String PREV = "stream.action.PREV";
        public final static String SEEK = "stream.action.SEEK";
        public final static String COMPLETE = "stream.action.COMPLETE";
        public final static String EXIT = "stream.action.EXIT";
        public final static String NOTIFY = "stream.action.NOTIFY";
        public final static String INFO = "stream.action.INFO";
        public final static String RECEIVE = "stream.action.RECEIVE";
        public final static String SEND = "stream.action.SEND";
        public final static String BROADCAST = "stream.action.BROADCAST";
        public final static String BALANCE = "stream.action.BALANCE";
        public final static String EQUALIZER = "stream.action.EQUALIZER";
        public final static String VISUALIZER = "stream.action.VISUALIZER";
        public final static String REFRESH = "stream.action.REFRESH";
        public final static String HIDE_DOWNLOAD = "stream.action.HIDE_DOWNLOAD";
        public final static String SHOW_DOWNLOAD = "stream.action.SHOW_DOWNLOAD";
        public final static String REFRESH_INFO = "stream.action.REFRESH_INFO";
        public final static String PROGRESS_INFO = "stream.action.PROGRESS_INFO";
        public final static String SHOW_AD = "stream.action.SHOW_AD";
        public final static String SET_PROGRESS = "stream.action.SET_PROGRESS";
        public final static String CHANGE_STATUS = "stream.action.CHANGE_STATUS";
    }

    /**
     * Extra and setting key names, each "stream.extra." followed by the field name. MediaHelper
     * uses several of them as key prefixes and appends the channel number, e.g. SESSION_ID with
     * channel 2 gives "stream.extra.SESSION_ID2".
     */
    public final static class MediaExtra {
        public final static String RECEIVE = "stream.extra.RECEIVE";
        public final static String STATUS = "stream.extra.STATUS";
        public final static String CUR_POS = "stream.extra.CUR_POS";
        public final static String SEEK_POS = "stream.extra.SEEK_POS";
        public final static String DURATION = "stream.extra.DURATION";
        public final static String PROGRESS = "stream.extra.PROGRESS";
        public final static String FILE_OBJECT = "stream.extra.FILE_OBJECT";
        public final static String NOTIF_TYPE = "stream.extra.NOTIF_TYPE";
        public final static String ROOT_PATH = "stream.extra.ROOT_PATH";
        public final static String TEMP_PATH = "stream.extra.TEMP_PATH";
        public final static String FILE_PATH = "stream.extra.FILE_PATH";
        public final static String DOWNLOAD_PROGRESS = "stream.extra.DOWNLOAD_PROGRESS";
        public final static String SESSION_ID = "stream.extra.SESSION_ID";
        public final static String STREAM_TYPE = "stream.extra.STREAM_TYPE";
        /**
         * MediaHelper stores the balance as float text per channel and reads it as 1 when nothing
         * is stored.
         */
        public final static String BALANCE_LEFT = "stream.extra.BALANCE_LEFT";
        public final static String BALANCE_RIGHT = "stream.extra.BALANCE_RIGHT";
        /**
         * MediaHelper appends the channel and then the band index, so channel 0, band 4 is stored
         * under "stream.extra.EQ_VALUE04".
         */
        public final static String EQ_VALUE = "stream.extra.EQ_VALUE";
        /**
         * One key per channel with no band index appended, unlike EQ_VALUE.
         */
        public final static String EQ_AVERAGE = "stream.extra.EQ_AVERAGE";
        public final static String VISUALIZER_VALUE = "stream.extra.VISUALIZER_VALUE";
        public final static String EQ_LEVEL_MIN = "stream.extra.EQ_LEVEL_MIN";
        public final static String EQ_LEVEL_MAX = "stream.extra.EQ_LEVEL_MAX";
        public final static String SHUFFLE = "stream.extra.SHUFFLE";
        public final static String OLD_SONG_COUNT = "stream.extra.OLD_SONG_COUNT";
        public final static String NEXT_SHUFFLE = "stream.extra.NEXT_SHUFFLE";
        public final static String TIME_INCREASE = "stream.extra.TIME_INCREASE";
        public final static String TIME_DECREASE = "stream.extra.TIME_DECREASE";
        public final static String RECEIVER = "stream.extra.RECEIVER";
        public final static String RUNNABLE = "stream.extra.RUNNABLE";
        public final static String CHANNEL = "stream.extra.CHANNEL";
        /**
         * MediaHelper reads this key with a default of -1 unless the caller passes another
         * default.
         */
        public final static String REPEAT_INDEX = "stream.extra.REPEAT_INDEX";
        public final static String FILE_NAME = "stream.extra.FILE_NAME";
        public final static String FILE_INDEX = "stream.extra.FILE_INDEX";
        public final static String EQ_POS = "stream.extra.EQ_POS";
    }
}
