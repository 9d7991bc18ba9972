/*
 * Describes the song table of a local SQLite database and keeps the names it needs: the database
 * file name, the table names, the column names of the song table and the CREATE TABLE statement
 * for it. The constructor builds the column array and the statement once, and the getters return
 * those stored values. The playlist table only has a default name here, since the constructor
 * never fills its columns or structure.
 */
package com.fenvovex.database;

/**
 * Each getter returns what the constructor or the matching setter last stored; no getter rebuilds
 * anything.
 */
public class MusicDatabase {

    /**
     * Default database file name, returned by getDatabaseName until setDatabaseName replaces it.
     */
    private String databaseName = "dbMusic.db";
    /**
     * Song table column names in schema order, set by the constructor through setColPost; index 0
     * is the auto-numbered key.
     */
    private String[] colPost;
    private String tblPostName = "tblLagu";
    private String tblPostStruct;
    private String tblPlaylistName = "tblPlaylist";
    private String[] colPlaylist;
    /**
     * Stays null, like colPlaylist, until setTblPlaylistStruct is called, because the constructor
     * only builds the song table.
     */
    private String tblPlaylistStruct;
    public MusicDatabase()
    {
        String colId = "song_num";
        String colSongId = "song_id";
        String colSongSource= "song_source";
        String colSourceId= "source_id";
        String colSongLocal= "song_local";
        String colSongGenre= "song_genre";
        String colSongName= "song_name";
        String colSongTitle= "song_title";
        String colSongSlug= "song_slug";
        String colSongImage= "song_image";
        String colAlbumId= "album_id";
        String colAlbumName= "album_name";
        String colAlbumSlug= "album_slug";
        String colArtistId= "artist_id";
        String colArtistName= "artist_name";
        String colArtistSlug= "artist_slug";
        String colPlaylistId= "playlist_id";
        String colPlaylistName= "playlist_name";
        String colPlaylistSlug= "playlist_slug";
        String colSongLyric= "song_lyric";
        String colSongDuration= "song_duration";
        String colSongSize= "song_size";
        String colSongView= "song_view";
        String colSongDownload= "song_download";
        String colSongPath= "song_path";
        String colSongType= "song_type";
        String colDownloadUrl= "download_url";
        String colRequestPath= "request_path";
        String colFromPath= "from_path";
        // The CREATE statement below reads this array by index, so the order here sets each
        // column's type; moving a name moves its type with it.
        String[] cols = {colId,colSongId,colSongSource,colSourceId,colSongLocal,colSongGenre,colSongName,colSongTitle,colSongSlug,colSongImage
                         ,colAlbumId,colAlbumName,colAlbumSlug,colArtistId,colArtistName,colArtistSlug,colPlaylistId,colPlaylistName,colPlaylistSlug
                         ,colSongLyric,colSongDuration,colSongSize,colSongView,colSongDownload,colSongPath,colSongType
                         ,colDownloadUrl,colRequestPath,colFromPath};
        setColPost(cols);
        // Index 0 is the INTEGER autoincrement key, 1 to 18 are VARCHAR(250), 19 (song_lyric) is
        // TEXT, 20 to 25 are VARCHAR(20), 26 (download_url) is VARCHAR(500), and 27 and 28 are
        // VARCHAR(255); for example, cols[20] is song_duration, so it gets VARCHAR(20). IF NOT
        // EXISTS leaves an existing table as it is.
        String q = "CREATE TABLE IF NOT EXISTS "+getTblPostName()+" ("+cols[0]+" INTEGER PRIMARY KEY AUTOINCREMENT, "+cols[1]+" VARCHAR(250), "+cols[2]+" VARCHAR(250), "+cols[3]+" VARCHAR(250), "+cols[4]+" VARCHAR(250), "+cols[5]+" VARCHAR(250), "+cols[6]+" VARCHAR(250), "+cols[7]+" VARCHAR(250), "+cols[8]+" VARCHAR(250), "+cols[9]+" VARCHAR(250), "+cols[10]+" VARCHAR(250), "+cols[11]+" VARCHAR(250), "+cols[12]+" VARCHAR(250), "+cols[13]+" VARCHAR(250), "+cols[14]+" VARCHAR(250), "+cols[15]+" VARCHAR(250), "+cols[16]+" VARCHAR(250), "+cols[17]+" VARCHAR(250), "+cols[18]+" VARCHAR(250), "+cols[19]+" TEXT, "+cols[20]+" VARCHAR(20), "+cols[21]+" VARCHAR(20), "+cols[22]+" VARCHAR(20), "+cols[23]+" VARCHAR(20), "+cols[24]+" VARCHAR(20), "+cols[25]+" VARCHAR(20), "+cols[26]+" VARCHAR(500), "+cols[27]+" VARCHAR(255), "+cols[28]+" VARCHAR(255));";
        // The statement is built only once, with the table name it had at this point; a later
        // setTblPostName or setColPost does not change it.
        setTblPostStruct(q);

    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getTblPostStruct() {
        return tblPostStruct;
    }

    public void setTblPostStruct(String tblPostStruct) {
        this.tblPostStruct = tblPostStruct;
    }

    public String getTblPostName() {
        return tblPostName;
    }

    public void setTblPostName(String tblPostName) {
        this.tblPostName = tblPostName;
    }

    public String[] getColPost() {
        return colPost;
    }

    /**
     * Keeps the array reference itself, so a later change to an element is seen through
     * getColPost, although tblPostStruct keeps its old text.
     */
    public void setColPost(String[] colPost) {
        this.colPost = colPost;
    }

    public String[] getColPlaylist() {
        return colPlaylist;
    }

    public void setColPlaylist(String[] colPlaylist) {
        this.colPlaylist = colPlaylist;
    }

    public String getTblPlaylistStruct() {
        return tblPlaylistStruct;
    }

    public void setTblPlaylistStruct(String tblPlaylistStruct) {
        this.tblPlaylistStruct = tblPlaylistStruct;
    }

    public String getTblPlaylistName() {
        return tblPlaylistName;
    }

    public void setTblPlaylistName(String tblPlaylistName) {
        this.tblPlaylistName = tblPlaylistName;
    }
}
