/*
 * Wraps a private SharedPreferences file and stores every value as a string. The typed getters and
 * setters convert ints and shorts to text on write and parse them on read. A stored value that is
 * not a valid number therefore throws NumberFormatException when read through a typed getter.
 */
package com.fenvovex.multimedia.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class MediaSetting {

    private Context context;
    private SharedPreferences settings;
    private String name;

    public MediaSetting(Context context, String name){
        this.context = context;
        this.name = name;
        this.settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setSetting(String key, String value){
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public void deleteSetting(){
        // Fetches the preferences object again, then clears every key in the file.
        this.settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.settings.edit().clear().apply();
    }

    public String getSetting(String key, String defaultValue){
        return settings.getString(key, defaultValue);
    }

    public String getSetting(String key) {
        return settings.getString(key, "");
    }

    public int getIntSetting(String key, int defaultValue) { return Integer.parseInt(getSetting(key, String.valueOf(defaultValue))); }

    /**
     * With no default, a missing key reads as an empty string, and Integer.parseInt throws
     * NumberFormatException on it.
     */
    public int getIntSetting(String key) { return Integer.parseInt(getSetting(key)); }

    public void setIntSetting(String key, int value) {
        setSetting(key, String.valueOf(value));
    }

    public short getShortSetting(String key, short defaultValue) { return Short.parseShort(getSetting(key, String.valueOf(defaultValue))); }

    public void setShortSetting(String key, short value) {
        setSetting(key, String.valueOf(value));
    }

}
