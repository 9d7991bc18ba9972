package com.fenvovex.multimedia.item;

public class MultimediaItem {

    private int channel;
    private int index_play;
    private int status;
    private String title;
    private String path;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getIndexPlay() {
        return index_play;
    }

    public void setIndexPlay(int indexPlay) {
        this.index_play = indexPlay;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
