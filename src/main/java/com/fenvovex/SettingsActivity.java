/*
 * Settings screen with two switches and two clearing buttons. The switches mirror two integer
 * settings, read once in onCreate and written on every toggle: cache is stored as 1 or 0 with
 * default 1, continue play as -1 or -2 with default -1. One button deletes the files inside each
 * subfolder of the MP3 path and the other deletes the recent-song records. onCreate enables each
 * button only when there is something for it to clear.
 */
package com.fenvovex;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.fenvovex.database.MusicDataSource;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.Setting;
import com.fenvovex.item.MusicItem;

import java.io.File;
import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

    private Context context;
    private Button btnClearCache;
    private Button btnClearRecent;

    private MusicDataSource musicDataSource;

    private Helper helper;

    private int onStartCount;

    private Setting setting;

    private boolean useCache = false;
    private boolean continuePlay = false;

    private Switch switchCache;
    private Switch switchContinue;

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        context = this;

        onStartCount = 1;

        if(savedInstanceState == null){
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        }else{
            onStartCount = 2;
        }
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_cevron_left_white);
            actionBar.setTitle("Settings");
        }

        setting = new Setting(context);
        helper = new Helper();

        switchCache = (Switch) findViewById(R.id.switchCache);
        switchContinue = (Switch) findViewById(R.id.switchContinue);

        btnClearCache = (Button) findViewById(R.id.btnClearCache);
        btnClearRecent = (Button) findViewById(R.id.btnClearRecent);

        int value = setting.getIntSetting("stream.key.ENABLE_CACHE", 1);
        int contValue = setting.getIntSetting("stream.key.CONTINUE_PLAY", -1);

        // Any stored cache value other than 1 counts as off, and any continue-play value other
        // than -1 counts as off.
        if(value == 1){
            useCache = true;
        }

        if(contValue == -1){
            continuePlay = true;
        }

        // The switches are set before their listeners are attached, so this initial sync writes
        // nothing back to the settings.
        switchCache.setChecked(useCache);
        switchContinue.setChecked(continuePlay);

        switchCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                useCache = b;

                if(useCache){
                    setting.setIntSetting("stream.key.ENABLE_CACHE", 1);
                }else{
                    setting.setIntSetting("stream.key.ENABLE_CACHE", 0);
                }
            }
        });

        switchContinue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                continuePlay = b;

                if(continuePlay){
                    // -1 is also the default PlaylistActivity uses when it reads this setting as
                    // the repeat index for the audio service.
                    setting.setIntSetting("stream.key.CONTINUE_PLAY", -1);
                }else{
                    setting.setIntSetting("stream.key.CONTINUE_PLAY", -2);
                }
            }
        });

        // Collects the names of the direct subfolders of the MP3 path; directories stays null when
        // the path is missing or cannot be listed, which leaves the clear button disabled.
        String downloadPath = helper.getMP3Path();

        ArrayList<String> directories = null;

        File file = new File(downloadPath);

        if(file.exists()){
            File[] listFile = file.listFiles();

            if(listFile != null){
                directories = new ArrayList<String>();

                for(File path : listFile){
                    if(path.isDirectory()){
                        directories.add(path.getName());
                    }
                }
            }
        }

        btnClearCache.setEnabled(false);

        if(directories != null){
            if(directories.size() > 0){

                btnClearCache.setEnabled(true);
            }
        }

        // A final copy is needed for the anonymous listener; the handler works on the folder names
        // captured at creation.
        final ArrayList<String> finalDirectories = directories;
        btnClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(finalDirectories != null){
                    if(finalDirectories.size() > 0){

                        String downloadPath = helper.getMP3Path();

                        for(String dir : finalDirectories){

                            File dirs = new File(downloadPath +"/"+ dir +"/");
                            if(dirs.exists()){
                                File[] files = dirs.listFiles();
                                if(files != null){
                                    // Only plain files directly inside each folder are deleted;
                                    // nested folders and the folders themselves remain.
                                    for(File path : files){
                                        if(path.isFile()){
                                            path.delete();
                                        }
                                    }
                                }
                            }

                        }

                    }
                }

            }
        });

        musicDataSource = new MusicDataSource(context);

        btnClearRecent.setEnabled(false);

        // The data source is opened just around each query and closed right after.
        musicDataSource.open();

        ArrayList<MusicItem> recent = musicDataSource.getRecents();

        musicDataSource.close();

        if(recent != null){
            if(recent.size() > 0){

                btnClearRecent.setEnabled(true);
            }
        }

        btnClearRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<MusicItem> list = null;

                musicDataSource.open();

                // After deleting, the records are read again and the button is enabled again only
                // if any remain.
                musicDataSource.deleteRecents();

                list = musicDataSource.getRecents();

                musicDataSource.close();

                btnClearRecent.setEnabled(false);

                if(list != null){
                    if(list.size() > 0){

                        btnClearRecent.setEnabled(true);
                    }
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case android.R.id.home:
                // Close the activity
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(onStartCount > 1){
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        }else if(onStartCount == 1){
            onStartCount++;
        }
    }

    /**
     * The slide transition is applied after the back press has finished the activity; any
     * exception is only printed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {

            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
