package com.fenvovex.item;

import java.io.File;

public class DownloadMusicItem {

    private MusicItem music_item;
    private String path;
    private long size;
    private int progress;
    private File file;
    /**
     * "progress" while downloading, "complete" when done.
     */
    private String status;

    public MusicItem getMusicItem() {
        return music_item;
    }

    public void setMusicItem(MusicItem musicItem) {
        this.music_item = musicItem;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
