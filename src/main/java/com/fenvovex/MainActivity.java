/*
 * Main screen of a music player: a two-page pager of song lists, a navigation drawer, and a bottom
 * now-playing bar with a spinning thumbnail. The activity sends play, pause and stop commands to
 * AudioService as intents. It learns the outcome only through "stream.action.BROADCAST" intents,
 * whose Sender command drives the progress bar, title, artist, thumbnail and bar visibility.
 * playingIndex and playingState are shared between the receiver, the click handlers and onResume,
 * which reloads the stored default playlist and reads the state from MediaHelper. The thumbnail
 * spin is a Handler chain of imageRotateTask that runs only while handler is non-null and is cut
 * by stopRotate.
 */
package com.fenvovex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovex.adapter.MainPagerAdapter;
import com.fenvovex.async.AsyncDownloadImage;
import com.fenvovex.custom.CircularImageView;
import com.fenvovex.helper.Ads;
import com.fenvovex.helper.Base64;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.SerializableManager;
import com.fenvovex.helper.Setting;
import com.fenvovex.item.BodyMenuItem;
import com.fenvovex.item.MusicItem;
import com.fenvovex.listener.OnAdsListener;
import com.fenvovex.multimedia.helper.MediaHelper;
import com.fenvovex.multimedia.helper.Sender;
import com.fenvovex.service.AudioService;
import com.fenvovex.service.StreamBroadcast;

import java.util.ArrayList;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        OnAdsListener{

    /**
     * Lower bounds for the page transformer: a page at the edge of a swipe shrinks to 75% of its
     * size and fades to 75% opacity, and goes no further.
     */
    private final static float MIN_SCALE = 0.75f;
    private final static float MIN_ALPHA = 0.75f;

    private Context context;
    private Helper helper;
    private Setting setting;
    private Ads ads;
    private MenuItem action_local, action_public;
    private ViewPager mainPager;
    /**
     * Lets onStart tell the first start after a fresh onCreate, which already played the slide-in
     * transition, apart from later returns to the screen.
     */
    private int onStartCount;

    private TextView tvwTitle, tvwArtist;
    private ProgressBar pgbProgress;
    private CircularImageView imgThumbPlay;
    private FrameLayout fraMainBar;
    /**
     * Drives the thumbnail rotation. Null means no rotation chain is running, and imageRotateTask
     * reposts itself only while this is non-null.
     */
    private Handler handler;

    /**
     * Current thumbnail angle in degrees, the end angle of the running step, and the step added on
     * each 100 ms tick. onCreate sets the step to 2, so a full turn takes 180 ticks, about 18
     * seconds.
     */
    private int startDeg, endDeg, degree = 5;
    private MediaHelper mediaHelper;
    /**
     * The default playlist as last rebuilt by refreshListItem. The receiver and the click handlers
     * check indexes against its size before reading from it.
     */
    private ArrayList<MusicItem> listItems;
    private Animation inAnimation, outAnimation;
    /**
     * The reported track position in listItems and its state code, as last read in onResume or
     * taken from a CHANGE_STATUS broadcast. The play button and the bar logic branch on the state.
     */
    private int playingIndex, playingState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A fresh start plays the slide-in transition here and leaves the count at 1, so the first
        // onStart skips it. A restored instance sets 2, so every onStart plays it.
        onStartCount = 1;
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        } else {
            onStartCount = 2;
        }

        context = this;
        helper = new Helper();
        setting = new Setting(context);
        mediaHelper = new MediaHelper(context, 2);
        // Registered here and removed only in onDestroy, so broadcasts keep updating the bar while
        // the activity is in the background but not destroyed.
        createReceiver();

        // The same slide animations as the activity transition, reused to slide the now-playing
        // bar in when play starts and out on pause.
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_right);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_left);
        startDeg = 0;
        endDeg = 360;
        degree = 2;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        mainPager = (ViewPager) findViewById(R.id.mainPager);
        FrameLayout btnMainPlay = (FrameLayout) findViewById(R.id.btnMainPlay);
        ImageButton btnPause = (ImageButton) findViewById(R.id.btnPause);
        tvwTitle = (TextView) findViewById(R.id.tvwTitle);
        tvwArtist = (TextView) findViewById(R.id.tvwArtist);
        fraMainBar = (FrameLayout) findViewById(R.id.fraMainBar);
        LinearLayout linMainBar = (LinearLayout) findViewById(R.id.linMaineBar);
        // The bar starts hidden. Only onResume with state 1, or a CHANGE_STATUS broadcast with
        // state 1, reveals it.
        fraMainBar.setVisibility(View.INVISIBLE);
        imgThumbPlay = (CircularImageView)findViewById(R.id.imgThumbPlay);
        pgbProgress = (ProgressBar) findViewById(R.id.pgbProgress);

        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mainPager.setAdapter(pagerAdapter);
        mainPager.setPageTransformer(true, pageTransformer);
        // Selecting a page highlights the matching toolbar icon: page 0 turns action_local green
        // and page 1 turns action_public green. The listener relies on onCreateOptionsMenu having
        // already assigned both menu items.
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        action_local.setIcon(R.mipmap.ic_headset_green);
                        action_public.setIcon(R.mipmap.ic_compass_white);
                        break;
                    case 1:
                        action_local.setIcon(R.mipmap.ic_headset_white);
                        action_public.setIcon(R.mipmap.ic_compass_green);
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        btnMainPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes only the index from MediaHelper. The state tested below is the one
                // cached by onResume or the receiver, not re-read here.
                playingIndex = mediaHelper.getPlayingIndex();
                // 0 = stopped, 2 = paused, otherwise playing
                if (playingState == 0) {
                    // A stopped player first has its rotation angle reset to zero. It is then sent
                    // a stop followed by a play, both with index -1 rather than a list position.
                    startDeg = 0;
                    endDeg = 360;
                    commandMultimediaStop(-1);
                    commandMultimediaPlay(-1);
                } else if(playingState == 2) {
                    commandMultimediaPlay(-1);
                } else {
                    // While playing, the button opens the full player instead. The playlist is
                    // reloaded, and the current item, the whole list and the state are passed as
                    // extras; nothing opens when the index is past the end of the list.
                    refreshListItem();
                    if (listItems != null && playingIndex < listItems.size()) {
                        MusicItem musicItem = listItems.get(playingIndex);
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(context, PlayingActivity.class);
                        bundle.putSerializable("stream.extra.MENU_ITEM", musicItem);
                        bundle.putSerializable("stream.extra.LIST_ITEM", listItems);
                        bundle.putInt("stream.extra.PLAY_STATE", playingState);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        // Tapping the text area of the bar opens the player in any state, with the same extras the
        // play button sends when playing.
        linMainBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshListItem();
                if (listItems != null && playingIndex < listItems.size()) {
                    MusicItem musicItem = listItems.get(playingIndex);
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(context, PlayingActivity.class);
                    bundle.putSerializable("stream.extra.MENU_ITEM", musicItem);
                    bundle.putSerializable("stream.extra.LIST_ITEM", listItems);
                    bundle.putInt("stream.extra.PLAY_STATE", playingState);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // Pause goes straight to the service. The bar and the rotation change only when the
        // resulting CHANGE_STATUS broadcast arrives.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandMultimediaPause(-1);
            }
        });

        // Built once per activity. Its lifecycle hooks are forwarded from onResume, onPause and
        // onDestroy.
        ads = new Ads(this, null, 1);
    }

    /**
     * Called only for a SHOW_AD command from the service. Any exception from Ads is logged so the
     * playback controls keep working.
     */
    private void showInterstitial() {
        try {
            ads.showInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds listItems from the playlist stored under the encoded name of "default" plus ".pls",
     * then loads the thumbnail of the playing track. A missing file leaves an empty list, not
     * null.
     */
    private void refreshListItem() {
        String DEFAULT_PLAYLIST = "default";
        String fileName = Base64.x64_encode(DEFAULT_PLAYLIST) + ".pls";
        ArrayList<MusicItem> items = (ArrayList<MusicItem>) SerializableManager.readSerializable(context, fileName);
        listItems = new ArrayList<>();

        if (items != null) {
            // Songs without a path get one under the MP3 folder. For example, songId "42" with a
            // null or empty path becomes storageDir + "/mp3/42.mp3". Items are updated in place
            // and then added to listItems.
            String storageDir = helper.getMP3Path();
            for (MusicItem item : items) {
                String songPath = item.getSongPath();
                String songId = item.getSongId();
                if (songPath == null) {
                    songPath = storageDir + "/mp3/" + songId + ".mp3";
                } else if (songPath.isEmpty()) {
                    songPath = storageDir + "/mp3/" + songId + ".mp3";
                }
                item.setSongPath(songPath);
                listItems.add(item);
            }
        }

        if (listItems != null) {
            // The thumbnail is fetched only when MediaHelper's index falls inside the list. A null
            // or empty image URL leaves the current thumbnail as it is.
            playingIndex = mediaHelper.getPlayingIndex();
            if (playingIndex < listItems.size()) {
                MusicItem item = listItems.get(playingIndex);
                if (item != null) {
                    String originalImage = item.getSongImage();
                    if (originalImage != null && !originalImage.isEmpty()) {
                        new AsyncDownloadImage(context, imgThumbPlay).execute(new String[]{originalImage});
                    }
                }
            }
        }
    }


    /**
     * Back first closes an open drawer. Only with the drawer shut does it leave the screen, using
     * the same slide animations as on entry.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            try {
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume reloads the playlist and re-reads the state from MediaHelper instead of
        // relying on the cached fields.
        try {
            if (ads != null) {
                ads.onResume();
            }
            refreshListItem();
            playingState = mediaHelper.getState();

            // Only state 1 fills in title and artist and shows the bar. Any other state stops the
            // rotation chain but leaves the bar's visibility as it was.
            if (playingState == 1) {
                if (listItems != null) {
                    playingIndex = mediaHelper.getPlayingIndex();
                    if (playingIndex < listItems.size()) {
                        MusicItem item = listItems.get(playingIndex);
                        if (item != null) {
                            tvwArtist.setText(item.getArtistName());
                            tvwTitle.setText(item.getSongTitle());

                            if (handler == null) {
                                handler = new Handler();
                            }
                            // Rotation starts 100 ms after resume. After a CHANGE_STATUS broadcast
                            // it starts after 2000 ms. A chain already running is replaced, not
                            // joined by a second one.
                            handler.removeCallbacks(imageRotateTask);
                            handler.postDelayed(imageRotateTask, 100);
                            fraMainBar.startAnimation(inAnimation);
                            fraMainBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                stopRotate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first start after a fresh onCreate only bumps the counter, because onCreate already
        // set the transition. Every later start, including a return from the background, plays the
        // slide-in again.
        if (onStartCount > 1) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

        } else if (onStartCount == 1){
            onStartCount++;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The Ads hook is wrapped so that an exception there is logged instead of escaping the
        // lifecycle callback.
        try {
            if (ads != null) {
                ads.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (ads != null) {
                ads.onDestroy();
            }
            // The rotation chain ends with the screen.
            stopRotate();
            // This single call drops every filter registered for mainBroadcast in createReceiver.
            unregisterReceiver(mainBroadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the two toolbar items so the page-change listener can recolor them.
        getMenuInflater().inflate(R.menu.main, menu);
        action_local = menu.findItem(R.id.action_local);
        action_public = menu.findItem(R.id.action_public);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar icons switch pages. Their colors change afterwards through the page-change
        // listener, not here, and every item still goes to super.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_local:
                mainPager.setCurrentItem(0);
                break;

            case R.id.action_public:
                mainPager.setCurrentItem(1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Settings and equalizer open as plain activities. The playlist entry opens ListActivity
        // with a BodyMenuItem keyed "playlist", built on the spot and passed under the same
        // MENU_ITEM extra the player uses.
        if (id == R.id.nav_setting) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.nav_equalizer) {
            startActivity(new Intent(this, EqualizerActivity.class));
        } else if (id == R.id.nav_playlist) {
            Bundle bundle = new Bundle();
            BodyMenuItem item4 = new BodyMenuItem();
            item4.setKey("playlist");
            item4.setTitle("Playlist");
            item4.setThumb("");
            item4.setDescription("Recent playlist");
            item4.setImage(R.mipmap.ic_playlist_orange);
            bundle.putSerializable("stream.extra.MENU_ITEM", item4);
            Intent intent = new Intent(this, ListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

        }

        // The drawer closes after any item, matched or not, and returning true marks the item as
        // selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Ten actions are registered on the same receiver, one filter each, but onReceive acts only on
     * "stream.action.BROADCAST"; intents with the other actions pass through with no effect. If
     * registration fails, the error is logged and the filters already added stay registered.
     */
    private void createReceiver() {
        try {
            IntentFilter intentFilter_1 = new IntentFilter("stream.action.PLAY");
            registerAppReceiver(mainBroadcast, intentFilter_1);

            IntentFilter intentFilter_2 = new IntentFilter("stream.action.PAUSE");
            registerAppReceiver(mainBroadcast, intentFilter_2);

            IntentFilter intentFilter_3 = new IntentFilter("stream.action.STOP");
            registerAppReceiver(mainBroadcast, intentFilter_3);

            IntentFilter intentFilter_4 = new IntentFilter("stream.action.NEXT");
            registerAppReceiver(mainBroadcast, intentFilter_4);

            IntentFilter intentFilter_5 = new IntentFilter("stream.action.BROADCAST");
            registerAppReceiver(mainBroadcast, intentFilter_5);

            IntentFilter intentFilter_6 = new IntentFilter("stream.action.SHOW_DOWNLOAD");
            registerAppReceiver(mainBroadcast, intentFilter_6);

            IntentFilter intentFilter_7 = new IntentFilter("stream.action.HIDE_DOWNLOAD");
            registerAppReceiver(mainBroadcast, intentFilter_7);

            IntentFilter intentFilter_8 = new IntentFilter("stream.action.SET_PROGRESS");
            registerAppReceiver(mainBroadcast, intentFilter_8);

            IntentFilter intentFilter_9 = new IntentFilter("stream.action.REFRESH_INFO");
            registerAppReceiver(mainBroadcast, intentFilter_9);

            IntentFilter intentFilter_10 = new IntentFilter("stream.action.SHOW_AD");
            registerAppReceiver(mainBroadcast, intentFilter_10);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the not-exported flag is passed, so broadcasts from other apps do not reach
        // the receiver. Older versions are registered without a flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Registered without a Handler, so it runs on the main thread and may update views directly.
     */
    private final BroadcastReceiver mainBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case "stream.action.BROADCAST":
                        // The service packs its message in a Sender under "stream.action.SEND".
                        // Its command string picks the branch, and getListInfo holds the values as
                        // a map from strings to objects.
                        Sender sender = (Sender) intent.getSerializableExtra("stream.action.SEND");
                        if (sender != null) {
                            String cmd = sender.getCommand();
                            if (cmd != null) {
                                switch (cmd) {
                                    case "stream.action.PROGRESS_INFO":
                                        try {
                                            // The progress value's string form must parse as an
                                            // integer; for example "37" sets the bar to 37.
                                            // Anything else is logged and the bar keeps its old
                                            // value.
                                            int progress = Integer.parseInt(sender.getListInfo().get("stream.extra.PROGRESS").toString());
                                            pgbProgress.setProgress(progress);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case "stream.action.CHANGE_STATUS":
                                        try {
                                            Map<String, Object> params = sender.getListInfo();
                                            // Each value is read through toString, so a missing
                                            // key throws and the catch skips the whole update.
                                            // playingState is stored before the index is checked,
                                            // so an out-of-range index still changes the cached
                                            // state.
                                            String indexes = params.get("stream.extra.FILE_INDEX").toString();
                                            String durations = params.get("stream.extra.DURATION").toString();
                                            String states = params.get("stream.extra.STATUS").toString();

                                            playingState = Integer.parseInt(states);
                                            if(indexes != null) {
                                                int index = Integer.parseInt(indexes);
                                                playingIndex = index;

                                                // The bar is touched only when the reported index
                                                // lies inside listItems; for example, index 3 needs
                                                // at least 4 items.
                                                if (listItems != null && listItems.size() > index && durations != null) {
                                                    if (playingState == 1) {
                                                        // Title and artist come from the item carried in the
                                                        // broadcast rather than from listItems, so they show
                                                        // what the service reports.
                                                        MusicItem fileObject = (MusicItem)params.get("stream.extra.FILE_OBJECT");
                                                        if (fileObject != null) {
                                                            tvwArtist.setText(fileObject.getArtistName());
                                                            tvwTitle.setText(fileObject.getSongTitle());
                                                        }

                                                        if (handler == null) {
                                                            handler = new Handler();
                                                        }
                                                        // A 2 second delay before the first rotation tick,
                                                        // followed by 100 ms ticks from imageRotateTask
                                                        // itself. A chain already running is replaced.
                                                        handler.removeCallbacks(imageRotateTask);
                                                        handler.postDelayed(imageRotateTask, 2000);
                                                        fraMainBar.startAnimation(inAnimation);
                                                        fraMainBar.setVisibility(View.VISIBLE);

                                                    } else if (playingState == 2) {
                                                        // On pause the bar slides out and hides at once. The
                                                        // thumbnail keeps turning for one more second, until
                                                        // stopRotate runs on the main thread, unless play has
                                                        // come back by then.
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (playingState == 2) {
                                                                    stopRotate();
                                                                }
                                                            }
                                                        }, 1000);

                                                        fraMainBar.startAnimation(outAnimation);
                                                        fraMainBar.setVisibility(View.INVISIBLE);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;

                                    case "stream.action.REFRESH_INFO":
                                        // Each REFRESH_INFO carries the current item. Its image
                                        // URL is downloaded into the bar thumbnail, and a null or
                                        // empty URL resets the thumbnail to a blank image.
                                        Map<String, Object> params = sender.getListInfo();
                                        MusicItem item = (MusicItem) params.get("stream.extra.FILE_OBJECT");
                                        String imageThumb = item.getSongImage();

                                        if (imageThumb != null && !imageThumb.isEmpty()) {
                                            AsyncDownloadImage downloadImage = new AsyncDownloadImage(context, imgThumbPlay);
                                            downloadImage.execute(new String[]{imageThumb});
                                        } else {
                                            imgThumbPlay.setImageResource(R.mipmap.ic_flat_blank);
                                        }
                                        break;

                                    case "stream.action.SHOW_AD":
                                        showInterstitial();
                                        break;
                                }

                            }
                        }
                        break;
                }
            }
        }
    };


    /**
     * Each run rotates the thumbnail by degree from startDeg over 100 ms and keeps the end pose
     * through fill-after. It then reposts itself 100 ms later while handler is non-null, so the
     * steps join into one continuous spin.
     */
    public Runnable imageRotateTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Wraps the angle once it passes a full turn. With a step of 2 the start angle
                // goes 358, 360, 362, then restarts at 2, which matches the 362 pose, so the spin
                // shows no jump.
                if (startDeg > 360) {
                    startDeg = degree;
                }

                endDeg = startDeg + degree;
                RotateAnimation rotate = new RotateAnimation(startDeg, endDeg,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(100);
                rotate.setFillAfter(true);
                rotate.setFillEnabled(true);
                imgThumbPlay.startAnimation(rotate);
                startDeg = startDeg + degree;
                if (handler != null) {
                    handler.postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared extras for every AudioService command: channel 2 (the same value given to MediaHelper
     * in onCreate), the StreamBroadcast class name as receiver, the file index, and the repeat
     * mode from the "stream.key.CONTINUE_PLAY" setting, which falls back to -1 when unset.
     */
    private Bundle defaultMultimediaBundle(int index) {
        int INTERVAL_NO_REPEAT = -1;
        int continuePlay = setting.getIntSetting("stream.key.CONTINUE_PLAY", INTERVAL_NO_REPEAT);

        Bundle bundle  = new Bundle();
        bundle.putInt("stream.extra.CHANNEL", 2);
        bundle.putString("stream.extra.RECEIVER", StreamBroadcast.class.getName());
        bundle.putInt("stream.extra.RUNNABLE", 1);
        bundle.putInt("stream.extra.FILE_INDEX", index);
        bundle.putInt("stream.extra.REPEAT_INDEX", continuePlay);

        return bundle;
    }

    /**
     * Play, pause and stop differ only in the intent action. Each call builds a fresh bundle, so
     * the current repeat setting is read again for every command.
     */
    private void commandMultimediaPlay(int index) {
        Bundle bundle = defaultMultimediaBundle(index);
        Intent audio = new Intent(this, AudioService.class);
        audio.putExtras(bundle);
        audio.setAction("stream.action.PLAY");
        startService(audio);
    }

    private void commandMultimediaPause(int index) {
        Bundle bundle = defaultMultimediaBundle(index);
        Intent audio = new Intent(this, AudioService.class);
        audio.putExtras(bundle);
        audio.setAction("stream.action.PAUSE");
        startService(audio);
    }

    private void commandMultimediaStop(int index) {
        Bundle bundle = defaultMultimediaBundle(index);
        Intent audio = new Intent(this, AudioService.class);
        audio.putExtras(bundle);
        audio.setAction("stream.action.STOP");
        startService(audio);
    }

    /**
     * Removing the pending callback cancels the next tick. Clearing handler stops a tick that is
     * already running from reposting itself, and the next play creates a new Handler.
     */
    private void stopRotate() {
        if(handler != null) {
            handler.removeCallbacks(imageRotateTask);
        }
        handler = null;
    }

    /**
     * Zoom-out pager transition: pages near the centre scale and fade between full size and
     * MIN_SCALE and MIN_ALPHA, and pages more than one page width away are made fully transparent.
     */
    private ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity, -1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example for position -0.1 on a 600 by 1000 page: scale 0.9, vertical margin 50
                // and horizontal margin 30, so the page moves down 50 - 15 = 35 pixels. For
                // positions at or above zero the sign flips.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationY(vertMargin - horzMargin / 2);
                } else {
                    view.setTranslationY(-vertMargin + horzMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    };

    /**
     * These ad callbacks leave the screen unchanged. The screen requests interstitials only
     * through the SHOW_AD command handled in the receiver.
     */
    @Override
    public void onAdClose() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onAdLoaded() {

    }

}
