/*
 * Stores song records in the post table and reads them back as MusicItem objects. open must be
 * called first to obtain the writable database; until then the field is null, and the query and
 * write methods catch the resulting failure and return 0, null, an empty list or nothing. Writes
 * copy MusicItem fields into columns 1 to 28 in COL_POST order, and cursorToPost reads them back
 * by the same positions, so the getters, setters and column array must stay aligned. setSong
 * combines update and insert, keyed on column 1.
 */
package com.fenvovex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fenvovex.item.MusicItem;

import java.util.ArrayList;

public class MusicDataSource {
	
	private SQLiteDatabase    database;
	private DatabaseHelper    dbHelper;
    /**
     * This is the same array as DatabaseHelper.COL_POST. Index 0 is the column that deletePost and
     * getLagu match on and that is read as an int, and index 1 is the song id that updates match
     * on.
     */
    private String[] postColumns;

	public MusicDataSource (Context context) {
        postColumns = DatabaseHelper.COL_POST;
		dbHelper = new DatabaseHelper(context);
	}

    public void open() throws SQLException {
    	database = dbHelper.getWritableDatabase();
    }

    /**
     * Closing the helper closes the database it handed out, so open must be called again before
     * any further use.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Reads columns by position. This works because every query here projects postColumns in
     * order, so cursor index n is postColumns[n]. Column 0 is read as an int and stored as text.
     */
    private MusicItem cursorToPost(Cursor cursor) {

    	MusicItem musicItem			= new MusicItem();
            musicItem.setSongNum(String.valueOf(cursor.getInt(0)));
            musicItem.setSongId(cursor.getString(1));
            musicItem.setSongSource(cursor.getString(2));
            musicItem.setSourceId(cursor.getString(3));
            musicItem.setSongLocal(cursor.getString(4));
            musicItem.setSongGenre(cursor.getString(5));
            musicItem.setSongName(cursor.getString(6));
            musicItem.setSongTitle(cursor.getString(7));
            musicItem.setSongSlug(cursor.getString(8));
            musicItem.setSongImage(cursor.getString(9));
            musicItem.setAlbumId(cursor.getString(10));
            musicItem.setAlbumName(cursor.getString(11));
            musicItem.setAlbumSlug(cursor.getString(12));
            musicItem.setArtistId(cursor.getString(13));
            musicItem.setArtistName(cursor.getString(14));
            musicItem.setArtistSlug(cursor.getString(15));
            musicItem.setPlaylistId(cursor.getString(16));
            musicItem.setPlaylistName(cursor.getString(17));
            musicItem.setPlaylistSlug(cursor.getString(18));
            musicItem.setSongLyric(cursor.getString(19));
            musicItem.setSongDuration(cursor.getString(20));
            musicItem.setSongSize(cursor.getString(21));
            musicItem.setSongView(cursor.getString(22));
            musicItem.setSongDownload(cursor.getString(23));
            musicItem.setSongPath(cursor.getString(24));
            musicItem.setSongType(cursor.getString(25));
            musicItem.setDownloadUrl(cursor.getString(26));
            musicItem.setRequestPath(cursor.getString(27));
            musicItem.setFromPath(cursor.getString(28));

    	return musicItem;
    }

    /**
     * Removes rows whose column 0 equals postId. Failures, including a call made before open, are
     * swallowed and nothing is returned.
     */
    public void deletePost(String postId) {

    	try{
	    	database.delete(
					DatabaseHelper.TABLE_POST,
					postColumns[0] + " = ? ",
					new String[] {
							 postId
					}
			);

    	}catch(Exception e){}
    }
    
    /**
     * Clears every row in the table, the same as deleteRecents but without returning a count.
     */
    public void deletePost() {
    	
    	try{
    		
    		database.delete(DatabaseHelper.TABLE_POST, null, null);
    	}catch(Exception e){}
    }

    /**
     * Column 0 is never written, so its value is left to the table definition. insert returns -1
     * on failure, and both that and any exception are reported as 0; otherwise the new row id is
     * returned.
     */
    public long createLagu(MusicItem musicItem) {
    	
    	try{
			
			ContentValues contentValues = new ContentValues();
                contentValues.put(postColumns[1], musicItem.getSongId());
                contentValues.put(postColumns[2], musicItem.getSongSource());
                contentValues.put(postColumns[3], musicItem.getSourceId());
                contentValues.put(postColumns[4], musicItem.getSongLocal());
                contentValues.put(postColumns[5], musicItem.getSongGenre());
                contentValues.put(postColumns[6], musicItem.getSongName());
                contentValues.put(postColumns[7], musicItem.getSongTitle());
                contentValues.put(postColumns[8], musicItem.getSongSlug());
                contentValues.put(postColumns[9], musicItem.getSongImage());
                contentValues.put(postColumns[10], musicItem.getAlbumId());
                contentValues.put(postColumns[11], musicItem.getAlbumName());
                contentValues.put(postColumns[12], musicItem.getAlbumSlug());
                contentValues.put(postColumns[13], musicItem.getArtistId());
                contentValues.put(postColumns[14], musicItem.getArtistName());
                contentValues.put(postColumns[15], musicItem.getArtistSlug());
                contentValues.put(postColumns[16], musicItem.getPlaylistId());
                contentValues.put(postColumns[17], musicItem.getPlaylistName());
                contentValues.put(postColumns[18], musicItem.getPlaylistSlug());
                contentValues.put(postColumns[19], musicItem.getSongLyric());
                contentValues.put(postColumns[20], musicItem.getSongDuration());
                contentValues.put(postColumns[21], musicItem.getSongSize());
                contentValues.put(postColumns[22], musicItem.getSongView());
                contentValues.put(postColumns[23], musicItem.getSongDownload());
                contentValues.put(postColumns[24], musicItem.getSongPath());
                contentValues.put(postColumns[25], musicItem.getSongType());
                contentValues.put(postColumns[26], musicItem.getDownloadUrl());
                contentValues.put(postColumns[27], musicItem.getRequestPath());
                contentValues.put(postColumns[28], musicItem.getFromPath());

			long result = database.insert(DatabaseHelper.TABLE_POST, null, contentValues);
			if(result < 0) {
				return 0;
			}
			
			return result;
						
		}catch(Exception e){
		}
    	
    	return 0;
    }

    /**
     * Tries an update keyed on the song id first and inserts only when no row changed. For
     * example, a song whose id is not stored yet updates 0 rows and gets a new row id from
     * createLagu, while a known id returns the count of rows updated. An exception in the update
     * also yields 0 and so leads to an insert attempt.
     */
    public long setSong(MusicItem musicItem) {

    	long getResult;

    	getResult = updateLagu(musicItem);
    	if(getResult == 0) {
    		getResult = createLagu(musicItem);
    	}
		
		return getResult;
    }
    
    /**
     * Overwrites all 28 data columns of every row whose column 1 equals the item's song id and
     * returns how many rows changed; 0 means there was no match or the update failed.
     */
    public int updateLagu(MusicItem musicItem) {
    	
    	try{
    		
    		ContentValues contentValues = new ContentValues();
                contentValues.put(postColumns[1], musicItem.getSongId());
                contentValues.put(postColumns[2], musicItem.getSongSource());
                contentValues.put(postColumns[3], musicItem.getSourceId());
                contentValues.put(postColumns[4], musicItem.getSongLocal());
                contentValues.put(postColumns[5], musicItem.getSongGenre());
                contentValues.put(postColumns[6], musicItem.getSongName());
                contentValues.put(postColumns[7], musicItem.getSongTitle());
                contentValues.put(postColumns[8], musicItem.getSongSlug());
                contentValues.put(postColumns[9], musicItem.getSongImage());
                contentValues.put(postColumns[10], musicItem.getAlbumId());
                contentValues.put(postColumns[11], musicItem.getAlbumName());
                contentValues.put(postColumns[12], musicItem.getAlbumSlug());
                contentValues.put(postColumns[13], musicItem.getArtistId());
                contentValues.put(postColumns[14], musicItem.getArtistName());
                contentValues.put(postColumns[15], musicItem.getArtistSlug());
                contentValues.put(postColumns[16], musicItem.getPlaylistId());
                contentValues.put(postColumns[17], musicItem.getPlaylistName());
                contentValues.put(postColumns[18], musicItem.getPlaylistSlug());
                contentValues.put(postColumns[19], musicItem.getSongLyric());
                contentValues.put(postColumns[20], musicItem.getSongDuration());
                contentValues.put(postColumns[21], musicItem.getSongSize());
                contentValues.put(postColumns[22], musicItem.getSongView());
                contentValues.put(postColumns[23], musicItem.getSongDownload());
                contentValues.put(postColumns[24], musicItem.getSongPath());
                contentValues.put(postColumns[25], musicItem.getSongType());
                contentValues.put(postColumns[26], musicItem.getDownloadUrl());
                contentValues.put(postColumns[27], musicItem.getRequestPath());
                contentValues.put(postColumns[28], musicItem.getFromPath());

    		return database.update(
    				DatabaseHelper.TABLE_POST,
    				contentValues,
    				postColumns[1] + " = ? ",
                    new String[] {
                            musicItem.getSongId()
                    }
    		);
			
		}catch(Exception e){
			return 0;
		}
    }
    
    /**
     * Changes only the lyric column, index 19, on the rows matching the song id, and leaves every
     * other field as it is.
     */
    public int updateLyric(String songId, String songLyric) {
    	
    	try{
    		
    		ContentValues contentValues = new ContentValues();
                 contentValues.put(postColumns[19], songLyric);

    		return database.update(
    				DatabaseHelper.TABLE_POST,
    				contentValues,
    				postColumns[1] + " = ? ",
                    new String[] {
                            songId
                    }
    		);
			
		}catch(Exception e){
			return 0;
		}
    }

    /**
     * Matches songNum against column 0 or column 3. Rows come sorted by column 0 descending and
     * the loop overwrites musicItem on each row, so the last row wins: if rows with column 0
     * values 5 and 2 both match, the item for 2 is returned. Returns null when nothing matches or
     * the query fails.
     */
    public MusicItem getLagu(String songNum){

        MusicItem musicItem      	= null;

    	try{

	    	Cursor cursor = database.query(
	    			DatabaseHelper.TABLE_POST,
	    			postColumns,
                    postColumns[0] + " = ? OR " + postColumns[3] + " = ?",
                    new String[] {
                    		songNum,
                    		songNum
                    },
	    			null,
	    			null,
	    			postColumns[0] + " DESC ",
	    			null
			);

            cursor.moveToFirst();
            if(cursor.getCount() > 0) {

                while (cursor.isAfterLast() == false) {
                	musicItem	= cursorToPost(cursor);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }catch(Exception e ){
            e.printStackTrace();
        }

        return musicItem;
    }

    /**
     * Returns every row, highest column 0 first. The distinct flag only merges rows that are equal
     * in all selected columns, and column 0 is among them. On failure the list comes back empty or
     * only partly filled.
     */
    public ArrayList<MusicItem> getRecents(){

    	ArrayList<MusicItem> musicItems    	= new ArrayList<MusicItem>();	

        try{

	    	Cursor cursor = database.query(
	    			true,
                    DatabaseHelper.TABLE_POST,
                    postColumns,
	    			null,
                    null,
                    null,
                    null,
                    postColumns[0] + " DESC ",
	    			null
			);
            cursor.moveToFirst();
            if(cursor.getCount() > 0) {
                    while (cursor.isAfterLast() == false) {
                            musicItems.add(cursorToPost(cursor));
                            cursor.moveToNext();
                    }
            }

            cursor.close();

	    }catch(Exception e){
            e.printStackTrace();
        }

    	return musicItems;
    }
    
    /**
     * Returns the number of deleted rows, or 0 if the delete throws, for example when called
     * before open.
     */
    public int deleteRecents(){
    	try{
            return database.delete(DatabaseHelper.TABLE_POST, null, null);
        } catch (Exception e) {
            return 0;
        }
	}

    /**
     * Returns null until open has been called.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }
}
