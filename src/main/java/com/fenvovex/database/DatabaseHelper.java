/*
 * Opens the app's SQLite database at fixed version 1, using the names and table definition from
 * one shared MusicDatabase instance. Creation runs that definition once, and an upgrade drops the
 * post table and rebuilds it empty.
 */
package com.fenvovex.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final MusicDatabase musicDatabase = new MusicDatabase();
    public static final String TABLE_POST = musicDatabase.getTblPostName();
    public static final String[] COL_POST = musicDatabase.getColPost();

	public DatabaseHelper(Context context) {
        super(context,
                musicDatabase.getDatabaseName(),
                null,
                1
        );
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        String strSql = musicDatabase.getTblPostStruct();
        try{
            // A failing create statement is only logged, so the database still opens without the
            // table.
            database.execSQL(strSql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createTable (SQLiteDatabase database, String syntax) {
        database.execSQL(syntax);
    }

    public void upgrading (SQLiteDatabase database, int oldVersion, int newVersion, String TABLE_NAME) {

        String strSql = musicDatabase.getTblPostStruct();

        // Only the post table name is handled; any other name is ignored.
        if(TABLE_NAME.equals(musicDatabase.getTblPostName())) {
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            createTable(database, strSql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        upgrading(database, oldVersion, newVersion, musicDatabase.getTblPostName());
    }
}
