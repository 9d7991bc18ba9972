/*
 * Holds one song's metadata as plain fields with get/set pairs, and can be written to storage and
 * read back through Java serialization. Every field starts as null, or 0 for the icon, until its
 * setter runs. Only the song id pair changes values: each "%3D" becomes "=", both when the id is
 * stored and again when it is read.
 */
package com.fenvovex.item;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through an ObjectOutputStream, as
 * SerializableManager.saveSerializable does; every field is a String, an int or a Boolean, all of
 * which serialize by themselves.
 */
public class MusicItem implements Serializable {

    /**
     * The two path fields are only stored and returned; nothing here checks their form.
     */
    private String from_path;
    private String request_path;

    /**
     * song_num, song_duration, song_size, song_view and song_download are all held as Strings, so
     * this class parses nothing and accepts any text, including empty.
     */
    private String song_num;
    private String song_id;
    private String song_source;
    private String source_id;
    private String song_local;
    private String song_genre;
    private String song_name;
    private String song_slug;
    private String song_image;

    private String album_id;
    private String album_name;
    private String album_slug;

    private String artist_id;
    private String artist_name;
    private String artist_slug;

    private String playlist_id;
    private String playlist_name;
    private String playlist_slug;

    private String song_lyric;
    private String song_duration;
    private String song_size;
    private String song_view;
    private String song_download;
    private String song_path;
    private String song_title;
    private String download_url;
    /**
     * The only primitive field: it reads 0 until setSongIcon is called, where the String fields
     * read null.
     */
    private int song_icon;

    private String song_type;

    /**
     * A boxed Boolean rather than a boolean, so getSelect returns null for an item never marked,
     * and a caller that unboxes it needs a value set first.
     */
    private Boolean select;

    //--------------------------------------------------------------------------

    public String getFromPath() {return from_path;}

    public void setFromPath(String fromPath) {this.from_path = fromPath;}

    public String getRequestPath() {
        return request_path;
    }

    public void setRequestPath(String requestPath) {
        this.request_path = requestPath;
    }

    //--------------------------------------------------------------------------

    public String getSongNum() {
        return song_num;
    }

    public void setSongNum(String songNum) {
        this.song_num = songNum;
    }

    //--------------------------------------------------------------------------

    public String getSongId() {
        // The getter also rewrites the stored field, so a value that reached the field without the
        // setter's decoding is changed on the first read. It throws NullPointerException if
        // song_id was never set; for example "ab%3D%3D" becomes "ab==".
        song_id = song_id.replace("%3D", "=");
        return song_id;
    }

    public void setSongId(String songId) {
        // Turns each "%3D" into "=" before storing, so an id arrives the same whether or not it
        // was percent-encoded; songId must not be null, since replace is called on it.
        song_id = songId.replace("%3D", "=");
    }

    public String getSongSource() {
        return song_source;
    }

    /**
     * Setters such as this one store the reference exactly as given, with no trimming or null
     * handling, unlike setSongId.
     */
    public void setSongSource(String songSource) {this.song_source = songSource;}

    public String getSourceId() {return source_id;}

    public void setSourceId(String sourceId) {
        this.source_id = sourceId;
    }

    public String getSongLocal() {
        return song_local;
    }

    public void setSongLocal(String songLocal) {this.song_local = songLocal;}

    public String getSongGenre() {return song_genre;}

    public void setSongGenre(String songGenre) {
        this.song_genre = songGenre;
    }

    public String getSongName() {
        return song_name;
    }

    public void setSongName(String songName) {
        this.song_name = songName;
    }

    public String getSongSlug() {
        return song_slug;
    }

    public void setSongSlug(String songSlug) {
        this.song_slug = songSlug;
    }

    public String getSongImage() {
        return song_image;
    }

    public void setSongImage(String songImage) {
        this.song_image = songImage;
    }

    //--------------------------------------------------------------------------

    public String getAlbumId() {return album_id;}

    public void setAlbumId(String albumId) {
        this.album_id = albumId;
    }

    public String getAlbumName() {
        return album_name;
    }

    public void setAlbumName(String album_name) {this.album_name = album_name;}

    public String getAlbumSlug() {
        return album_slug;
    }

    public void setAlbumSlug(String album_slug) {
        this.album_slug = album_slug;
    }

    //--------------------------------------------------------------------------

    public String getArtistId() {
        return artist_id;
    }

    public void setArtistId(String artist_id) {
        this.artist_id = artist_id;
    }

    public String getArtistName() {
        return artist_name;
    }

    public void setArtistName(String artist_name) {
        this.artist_name = artist_name;
    }

    public String getArtistSlug() {
        return artist_slug;
    }

    public void setArtistSlug(String artist_slug) {
        this.artist_slug = artist_slug;
    }

    //--------------------------------------------------------------------------

    public String getPlaylistId() {return playlist_id;}

    public void setPlaylistId(String playlist_id) {
        this.playlist_id = playlist_id;
    }

    public String getPlaylistName() {
        return playlist_name;
    }

    public void setPlaylistName(String playlist_name) {this.playlist_name = playlist_name;}

    public String getPlaylistSlug() {
        return playlist_slug;
    }

    public void setPlaylistSlug(String playlist_slug) {
        this.playlist_slug = playlist_slug;
    }

    //--------------------------------------------------------------------------

    public String getSongLyric() {
        return song_lyric;
    }

    public void setSongLyric(String songLyric) {
        this.song_lyric = songLyric;
    }

    public String getSongDuration() {
        return song_duration;
    }

    public void setSongDuration(String song_duration) {
        this.song_duration = song_duration;
    }

    public String getSongSize() {
        return song_size;
    }

    public void setSongSize(String song_size) {
        this.song_size = song_size;
    }

    public String getSongView() {
        return song_view;
    }

    public void setSongView(String song_view) {
        this.song_view = song_view;
    }

    public String getSongDownload() {
        return song_download;
    }

    public void setSongDownload(String song_download) {
        this.song_download = song_download;
    }

    //--------------------------------------------------------------------------

    public String getSongPath() {
        return song_path;
    }

    public void setSongPath(String song_path) {this.song_path = song_path;}

    public String getSongTitle() {
        return song_title;
    }

    public void setSongTitle(String song_title) {this.song_title = song_title;}

    public String getDownloadUrl() {
        return download_url;
    }

    public void setDownloadUrl(String download_url) {
        this.download_url = download_url;
    }

    public int getSongIcon() {
        return song_icon;
    }

    public void setSongIcon(int song_icon) {this.song_icon = song_icon;}

    public String getSongType() {
        return song_type;
    }

    public void setSongType(String song_type) {this.song_type = song_type;}

    public Boolean getSelect() {
        return select;
    }

    public void setSelect(Boolean select) {
        this.select = select;
    }
}
