/*
 * Shows one playlist file as a list, lets the user add entries through another screen, delete
 * selected ones or empty the whole file, and opens the player for a tapped song. The file path
 * arrives as an intent extra in onCreate, and onResume reads the file and builds a fresh adapter
 * each time the screen comes back. The bottom navigation, the done menu item and the back key
 * share a selection mode kept in the adapter: the remove button turns it on and shows done, done
 * writes back the unselected items, and back turns it off. While done is visible, item taps are
 * ignored.
 */
package com.fenvovex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenvovex.adapter.PlayListAdapter;
import com.fenvovex.helper.Base64;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.SerializableManager;
import com.fenvovex.helper.Setting;
import com.fenvovex.item.BodyMenuItem;
import com.fenvovex.item.MusicItem;
import com.fenvovex.listener.OnMusicItemListener;
import com.fenvovex.multimedia.helper.MediaHelper;
import com.fenvovex.service.AudioService;
import com.fenvovex.service.StreamBroadcast;

import java.io.File;
import java.util.ArrayList;

public class PlaylistActivity extends AppCompatActivity implements OnMusicItemListener{

    private Context context;
    private Helper helper;
    private MediaHelper mediaHelper;

    /**
     * Lets onStart tell a first start from later ones so the slide transition is replayed only on
     * returns; a restored instance starts at 2 and animates from its first start.
     */
    private int onStartCount;

    private ActionBar actionBar;
    /**
     * Visible only in selection mode; setOnMusicItemClick checks its visibility to ignore taps
     * while selecting. It is assigned in onCreateOptionsMenu.
     */
    private MenuItem action_done;
    private ArrayList<MusicItem> musicItems;
    private PlayListAdapter playListAdapter;

    private RecyclerView rvwList;

    /**
     * Path of the playlist file this screen reads and writes, taken from the intent extra.
     */
    private String playlistFile;

    private int playingState;
    private Setting setting;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_add:

                    // The same playlist path is passed on to the explore screen under the key this
                    // activity itself reads in onCreate.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("stream.extra.PLAYLIST", playlistFile);

                    Intent intent = new Intent(PlaylistActivity.this, ExploreActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                case R.id.navigation_rem:

                    if(playListAdapter != null){

                        // Turns on selection in the adapter and reattaches it so every row is
                        // rebound in that mode; done becomes visible to confirm the removal.
                        playListAdapter.setSelect(true);
                        playListAdapter.notifyDataSetChanged();

                        rvwList.setAdapter(playListAdapter);
                        rvwList.invalidate();
                        action_done.setVisible(true);
                    }
                    return true;
                case R.id.navigation_clear:

                    if(playlistFile != null){
                        if(new File(playlistFile).exists()){
                            // Writing an empty list keeps the file but empties it; the adapter is
                            // dropped so the list shows nothing until onResume reads the file
                            // again.
                            helper.savePlaylist(playlistFile, new ArrayList<MusicItem>());
                            playListAdapter = null;
                            rvwList.setAdapter(null);
                            rvwList.invalidate();
                        }
                    }

                    return true;
            }
            return false;
        }
    };

    @Override
    public void onBackPressed() {

        // Back first leaves selection mode, hiding done and rebinding the rows, and only closes
        // the screen when not selecting or when no list is loaded.
        if(playListAdapter != null){
            boolean isSelect = playListAdapter.isSelect();

            if(isSelect){
                playListAdapter.setSelect(false);
                playListAdapter.notifyDataSetChanged();

                rvwList.setAdapter(playListAdapter);
                rvwList.invalidate();
                action_done.setVisible(false);
            }else super.onBackPressed();
        }else super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        onStartCount = 1;

        if(savedInstanceState == null){
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        }else{
            onStartCount = 2;
        }

        context = this;
        helper = new Helper();
        setting = new Setting(context);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_cevron_left_white);
        }

        Bundle bundle = getIntent().getExtras();
        // getString returns null when the key is absent, so playlistFile can still end up null;
        // the null checks before each file access cover that.
        playlistFile = "";

        if(bundle != null){
            playlistFile = bundle.getString("stream.extra.PLAYLIST");
        }

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        rvwList = (RecyclerView) findViewById(R.id.rvwList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvwList.setLayoutManager(layoutManager);
        // Fixed size lets the RecyclerView skip measuring itself again when the adapter content
        // changes.
        rvwList.setHasFixedSize(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so after returning from another screen the list shows the
        // file's current content.
        if(playlistFile != null){
            if(new File(playlistFile).exists()){
                musicItems = helper.readPlaylist(playlistFile);

                if(musicItems != null){

                    playListAdapter = new PlayListAdapter(context, rvwList, musicItems, this);
                    rvwList.setAdapter(playListAdapter);
                    rvwList.invalidate();
                }
            }
        }

    }

    /**
     * Fills in a path for each item lacking one, saves the list as the playback queue file, and
     * opens the player for the tapped item; does nothing when items is null.
     */
    private void showPlayingActivity(ArrayList<MusicItem> items, MusicItem item){

        String filename = Base64.x64_encode("default") + ".pls";
        ArrayList<MusicItem> listItem = new ArrayList<MusicItem>();

        if(items != null){
            String mp3Path = helper.getMP3Path();

            // An item with a null or empty path gets mp3Path + "/mp3/" + songId + ".mp3", e.g.
            // songId 42 with mp3Path P gives P/mp3/42.mp3. The items are changed in place, so the
            // list later handed to the player carries the same paths.
            for(MusicItem musicItem : items){
                String songPath = musicItem.getSongPath();
                String songId = musicItem.getSongId();

                if(songPath != null){
                    if(songPath.isEmpty()){
                        songPath = mp3Path +"/mp3/"+ songId +".mp3";
                    }
                }else{
                    songPath = mp3Path +"/mp3/"+ songId +".mp3";
                }

                musicItem.setSongPath(songPath);

                listItem.add(musicItem);
            }

            // The queue the playing index belongs to, read before this list replaces it.
            ArrayList<MusicItem> queue = (ArrayList<MusicItem>) SerializableManager.readSerializable(context, filename);
            SerializableManager.saveSerializable(context, listItem, filename);

            // The helper built with argument 2 supplies the stored play state and playing index;
            // that state goes to the player unless reset below.
            mediaHelper = new MediaHelper(context, 2);
            playingState = mediaHelper.getState();

            // The current song is the queue's item at the playing index; there is none when no
            // queue was saved yet or the index lies outside it. The tapped item's path is non-null
            // here because the loop filled it.
            int playingIndex = mediaHelper.getPlayingIndex();
            MusicItem playItem = (queue != null && playingIndex < queue.size()) ? queue.get(playingIndex) : null;
            String tappedPath = item.getSongPath();
            String playingPath = (playItem != null) ? playItem.getSongPath() : null;

            // Tapping the song that is already current sends a stop to the audio service and
            // stores state 0, which is also the state passed to the player.
            if(tappedPath.equals(playingPath)){
                playingState = 0;
                commandMultimediaStop();

                mediaHelper.setState(playingState);
            }

            Bundle bundle = new Bundle();

            Intent intent = new Intent(context, PlayingActivity.class);
            bundle.putSerializable("stream.extra.MENU_ITEM", item);
            // The whole list goes along with the tapped item, so the player receives the queue as
            // well as its starting song.
            bundle.putSerializable("stream.extra.LIST_ITEM", items);
            bundle.putInt("stream.extra.PLAY_STATE", playingState);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * Extras sent with each command to the audio service; the repeat index is the continue-play
     * setting, read with default -1, the same setting SettingsActivity writes.
     */
    private Bundle defaultMultimediaBundle(){

        int cont_play = setting.getIntSetting("stream.key.CONTINUE_PLAY", -1);

        Bundle bundle = new Bundle();
        bundle.putInt("stream.extra.CHANNEL", 2);
        bundle.putString("stream.extra.RECEIVER", StreamBroadcast.class.getName());
        bundle.putInt("stream.extra.RUNNABLE", 1);
        bundle.putInt("stream.extra.FILE_INDEX", -1);
        bundle.putInt("stream.extra.REPEAT_INDEX", cont_play);

        return bundle;
    }

    /**
     * Sends the stop by starting the service with the stop action; startService delivers the
     * intent whether or not the service is already running.
     */
    private void commandMultimediaStop(){

        Intent intent = new Intent(this, AudioService.class);
        intent.putExtras(defaultMultimediaBundle());
        intent.setAction("stream.action.STOP");

        startService(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With a fresh instance the first call only moves the count from 1 to 2, since onCreate
        // already applied the transition; every later start replays it.
        if(onStartCount > 1){
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        }else if(onStartCount == 1){
            onStartCount++;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.explorer, menu);

        // Kept in a field so the navigation listener, back key and item clicks can show or hide
        // it; it starts hidden until the remove button enters selection mode.
        action_done = menu.findItem(R.id.action_done);
        action_done.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){
            case android.R.id.home:
                // Close the activity
                try {

                    // The transition is set before finish; any exception here is only printed.
                    overridePendingTransition(R.anim.anim_slide_in_right,
                            R.anim.anim_slide_out_left);

                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.action_done:

                // Keeps each item whose select flag is false or null, writes them to the file and
                // reads the file back so the new adapter shows what was saved. With items A, B, C
                // and only B selected, the file ends up holding A and C.
                if(playListAdapter != null){
                    ArrayList<MusicItem> items = playListAdapter.getItems();
                    ArrayList<MusicItem> temp = new ArrayList<MusicItem>();

                    if(items != null){

                        for(MusicItem musicItem : items){

                            Boolean isSelect = musicItem.getSelect();

                            if(isSelect != null){
                                if(!isSelect){
                                    temp.add(musicItem);
                                }
                            }else temp.add(musicItem);
                        }
                        helper.savePlaylist(playlistFile, temp);

                        musicItems = helper.readPlaylist(playlistFile);

                        if(musicItems != null){

                            playListAdapter = new PlayListAdapter(context, rvwList, musicItems, this);
                            rvwList.setAdapter(playListAdapter);
                            rvwList.invalidate();
                        }
                    }

                }

                // Done is hidden even when no adapter exists, which ends selection mode on the
                // menu's side.
                action_done.setVisible(false);

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setOnMusicItemClick(View view, MusicItem musicItem) {


        // In selection mode a tap does nothing.
        if(action_done.isVisible()){


        }else{

            String requestPath = musicItem.getRequestPath();
            // Splits on '/': for "lagu/song/7" key is "lagu" and value is "song"; a path with one
            // part leaves value empty.
            String[] parts = requestPath.split("/");


            String key = parts[0];
            String value = "";

            if(parts.length >= 2){
                value = parts[1];
            }

            Bundle bundle = new Bundle();

            // Non-"lagu" paths play directly; "lagu/search" opens a list
            switch (key) {
                case "lagu":

                    switch (value) {
                        case "search":

                            Intent intent = new Intent(context, ListActivity.class);

                            // The list screen gets the whole request path as the item key and the
                            // song title as its title.
                            BodyMenuItem item = new BodyMenuItem();
                            item.setKey(requestPath);
                            item.setTitle(musicItem.getSongTitle());

                            bundle.putSerializable("stream.extra.MENU_ITEM", item);

                            intent.putExtras(bundle);
                            startActivity(intent);

                            break;
                        case "info":

                            showPlayingActivity(musicItems, musicItem);

                            break;
                        case "song":

                            showPlayingActivity(musicItems, musicItem);

                            break;
                        // Any other second part under "lagu", such as "lagu/list/34", leaves the
                        // tap without effect.
                        default:
                            break;
                    }
                    break;
                default:

                    showPlayingActivity(musicItems, musicItem);

                    break;
            }
        }

    }
}
