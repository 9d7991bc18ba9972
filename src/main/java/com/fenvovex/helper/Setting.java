package com.fenvovex.helper;

import android.content.Context;

import com.fenvovex.multimedia.helper.MediaSetting;

/**
 * The app's own settings (cache, continue play, equalizer), kept in their own preferences file.
 */
public class Setting extends MediaSetting {

    public Setting(Context context){
        super(context, "StreamSetting");
    }

}
