package com.fenvovex.item;

import java.util.ArrayList;

public class RequestResult {

    private int type;
    private int count;
    private int pages;
    private int page;
    private int limit;
    private String title;
    private String request_path;
    private ArrayList<MusicItem> music_items;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRequestPath() {
        return request_path;
    }

    public void setRequestPath(String requestPath) {
        this.request_path = requestPath;
    }

    public ArrayList<MusicItem> getMusicItems() {
        return music_items;
    }

    public void setMusicItems(ArrayList<MusicItem> musicItems) {
        this.music_items = musicItems;
    }
}
