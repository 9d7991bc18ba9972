/*
 * Shows one song's details and lyrics and drives playback by sending action intents to
 * AudioService, while one broadcast receiver brings status, progress, download and refresh events
 * back. onCreate reads the song, queue and play state from the extras or a shared link, and
 * refreshLagu then fetches the full song data through AsyncRequest. The request answers in
 * onRequestResult, which fills the screen and the lyric list. Click handlers and the receiver
 * share musicItemSelect (the song shown), musicItemPlay (the song playback is for), playingIndex
 * (its place in listItems), playingState and intDuration. The thumbnail spins through
 * imageRotateTask, which reposts itself every 100 ms until stopRotate removes it and nulls the
 * handler.
 */
package com.fenvovex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvovex.adapter.LyricListAdapter;
import com.fenvovex.async.AsyncDownloadImage;
import com.fenvovex.async.AsyncRequest;
import com.fenvovex.custom.CircularImageView;
import com.fenvovex.database.MusicDataSource;
import com.fenvovex.helper.Ads;
import com.fenvovex.helper.Base64;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.HttpHelper;
import com.fenvovex.helper.SerializableManager;
import com.fenvovex.helper.Setting;
import com.fenvovex.item.LyricItem;
import com.fenvovex.item.MusicItem;
import com.fenvovex.item.RequestResult;
import com.fenvovex.listener.OnAdsListener;
import com.fenvovex.listener.OnRequestListener;
import com.fenvovex.multimedia.helper.MediaHelper;
import com.fenvovex.multimedia.helper.Sender;
import com.fenvovex.service.AudioService;
import com.fenvovex.service.StreamBroadcast;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayingActivity extends AppCompatActivity implements OnRequestListener,
		OnAdsListener {
	private Context context;
	private Helper helper;
	private Handler handler;
	private ActionBar actionBar;
	private ImageView imgHandle;
	private TextView tvwArtist, tvwDuration, tvwView, tvwSize, tvwProgress,
			tvwIncrease, tvwDecrease;
	private CircularImageView imgThumb;
	private RecyclerView rvwList;
	private ProgressBar pgbDownloadProgress, pgbDownloadLoop;
	private ImageButton btnPlay, btnPause;
	private FrameLayout fraDownload;
	private SeekBar seekProgress;
	private MediaHelper mediaHelper;
	/**
	 * musicItemSelect is the song shown and requested, and musicItemPlay is the song the play
	 * button acts on. They differ when a song other than the playing one is opened, and the Play
	 * click compares them to choose between resume and restart.
	 */
	private MusicItem musicItemSelect, musicItemPlay;
	/**
	 * Queue whose positions are the FILE_INDEX values sent to the service. It stays null when the
	 * activity starts without extras.
	 */
	private ArrayList<MusicItem> listItems;
	private Setting setting;
	private Animation playAnimation, pauseAnimation;
	private Ads ads;
	private LyricListAdapter lyricListAdapter;
	private ArrayList<LyricItem> lyricItems;

	/**
	 * Rotation step in degrees per 100 ms frame. onCreate sets it to 2, so a full turn takes 180
	 * frames, which is 18 s.
	 */
	private int degree = 5;
	/**
	 * playingState holds 1 for playing and 2 for paused, as the status broadcast sets it, and 0
	 * when nothing is known. onStartCount decides in onStart whether the slide transition is
	 * played.
	 */
	private int startDeg, endDeg, playingIndex, intDuration, onStartCount,
			playingState;
	/**
	 * isReceiverRegistered is set once by createReceiver and never cleared, which keeps
	 * mainBroadcast to a single registration.
	 */
	private boolean isResumePlay, isReceiverRegistered;
	/**
	 * The last lyric given to refreshLyric. REFRESH_INFO compares against it to skip database
	 * writes and list rebuilds when the lyric has not changed.
	 */
	private String curLyric = "";

	/**
	 * Opens this screen for a song known only by its request path, as a pasted song link gives.
	 */
	public static void openSong(Context context, String requestPath) {
		MusicItem musicItem = new MusicItem();
		musicItem.setRequestPath(requestPath);
		Intent intent = new Intent(context, PlayingActivity.class);
		// Only the song item is put, so onCreate finds no LIST_ITEM. listItems stays empty,
		// playingState stays 0 and refreshLagu fetches the song from its request path.
		intent.putExtra("stream.extra.MENU_ITEM", musicItem);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playing);
		context = this;
		// Angles and flags are reset on each creation. onStartCount 1 marks a first start that has
		// not yet been counted.
		isResumePlay = false;
		startDeg = 0;
		endDeg = 360;
		degree = 2;
		onStartCount = 1;

		// A fresh launch plays the slide transition here. A recreated activity instead sets
		// onStartCount to 2, so onStart plays the transition.
		if (savedInstanceState == null) {
			overridePendingTransition(R.anim.anim_slide_in_right,
					R.anim.anim_slide_out_left);
		} else {
			onStartCount = 2;
		}
		// The receiver is registered before any command is sent to the service below, such as the
		// STOP, so the service's replies reach this screen.
		createReceiver();
		helper = new Helper();
		// Channel 2 is the same value defaultMultimediaBundle puts into every command.
		mediaHelper = new MediaHelper(context, 2);
		setting = new Setting(this);

		// set custom ActionBar
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.mipmap.ic_cevron_left_white);
		}

		// set animation
		playAnimation = AnimationUtils.loadAnimation(context,
				R.anim.anim_handle_play);
		pauseAnimation = AnimationUtils.loadAnimation(context,
				R.anim.anim_handle_pause);

		// set initial variable
		imgHandle = (ImageView) findViewById(R.id.imgHandle);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnPause = (ImageButton) findViewById(R.id.btnPause);
		ImageButton btnNext = (ImageButton) findViewById(R.id.btnNext);
		ImageButton btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		tvwArtist = (TextView) findViewById(R.id.tvwArtist);
		tvwDuration = (TextView) findViewById(R.id.tvwDuration);
		tvwSize = (TextView) findViewById(R.id.tvwSize);
		tvwView = (TextView) findViewById(R.id.tvwView);
		tvwIncrease = (TextView) findViewById(R.id.tvwIncrease);
		tvwDecrease = (TextView) findViewById(R.id.tvwDecrease);
		seekProgress = (SeekBar) findViewById(R.id.seekProgress);
		FrameLayout fraAd = (FrameLayout) findViewById(R.id.fraAd);

		rvwList = (RecyclerView) findViewById(R.id.rvwList);
		rvwList.setHasFixedSize(true);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
				context);
		rvwList.setLayoutManager(mLayoutManager);
		imgThumb = (CircularImageView) findViewById(R.id.imgThumb);

		// create view download
		createFrameDownload();
		// The handler must exist before the play-state branch below posts imageRotateTask to it.
		handler = new Handler();

		btnPlay.setOnClickListener(playerButtonClick);
		btnPause.setOnClickListener(playerButtonClick);
		btnNext.setOnClickListener(playerButtonClick);
		btnPrevious.setOnClickListener(playerButtonClick);

		// Text shared from another app may carry a song link. Only the first URL matching a known
		// host is used: a goo.gl link is replaced by its redirect target, followed on a worker
		// thread since the network may not be used on this one, and a joox.com link is taken as
		// it is.
		Intent activityIntent = getIntent();
		Bundle extras = activityIntent.getExtras();
		String sharedText = "";
		if (extras != null) {
			String intentSharedUrl = activityIntent
					.getStringExtra(Intent.EXTRA_TEXT);
			if (intentSharedUrl != null) {
				if (!intentSharedUrl.isEmpty()) {
					ArrayList<String> extractedUrls = helper
							.extractUrls(intentSharedUrl);
					if (extractedUrls != null) {
						for (String url : extractedUrls) {
							if (url.contains("goo.gl/")) {
								final String shortUrl = url;
								new Thread(new Runnable() {
									@Override
									public void run() {
										HttpHelper httpHelper = new HttpHelper(context);
										final String redirectedUrl = httpHelper
												.getRedirect(shortUrl);
										// The target's "id=" is read as for a joox.com link below.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (redirectedUrl != null && selectSharedSong(redirectedUrl)) {
													refreshLagu();
												}
											}
										});
									}
								}).start();
								// sharedText stays empty for a goo.gl link, so the check after the
								// extras is skipped. The worker thread later calls
								// selectSharedSong and refreshLagu itself, which makes a second
								// request after the one started at the end of onCreate.
								break;
							} else if (url.contains("joox.com/")) {
								sharedText = url;
								break;
							}
						}
					}
				}
			}
			// The item from the extras is read after the link loop, and a joox.com link found
			// above replaces it further down.
			musicItemSelect = (MusicItem) extras
					.getSerializable("stream.extra.MENU_ITEM");
			playingState = extras.getInt("stream.extra.PLAY_STATE", 0);
			ArrayList<MusicItem> fetchMusicItems = (ArrayList<MusicItem>) extras
					.getSerializable("stream.extra.LIST_ITEM");
			listItems = new ArrayList<>();
			if (fetchMusicItems != null) {
				// A song without a local path, whether null or empty, gets
				// extPath/mp3/<songId>.mp3. For example songId "abc" gives ".../mp3/abc.mp3".
				String extPath = helper.getMP3Path();
				for (MusicItem item : fetchMusicItems) {
					String filePath = item.getSongPath();
					String songId = item.getSongId();
					if (filePath == null) {
						filePath = extPath + "/mp3/" + songId + ".mp3";
					} else {
						if (filePath.isEmpty()) {
							filePath = extPath + "/mp3/" + songId + ".mp3";
						}
					}
					item.setSongPath(filePath);
					listItems.add(item);
				}
				// State 1 means the service is already playing, so its index is reused and the UI
				// is switched to the playing look without restarting playback. An index outside
				// this list belongs to another queue, and the song is then taken as not playing.
				if (playingState == 1 && mediaHelper.getPlayingIndex() < listItems.size()) {
					playingIndex = mediaHelper.getPlayingIndex();
					musicItemPlay = listItems.get(playingIndex);
					if (handler == null) {
						handler = new Handler();
					}
					// Playback is already running here, so rotation starts after 100 ms instead of
					// the 2 s wait used by the status broadcast.
					handler.postDelayed(imageRotateTask, 100);
					btnPlay.setVisibility(View.GONE);
					btnPause.setVisibility(View.VISIBLE);
					imgHandle.startAnimation(playAnimation);
				} else {
					if (listItems != null) {
						// A list item is matched by songId when it has one and by sourceId
						// otherwise. When nothing matches, playingIndex keeps its default of 0.
						for (int i = 0; i < listItems.size(); i++) {
							MusicItem listItem = listItems.get(i);
							if (listItem.getSongId() != null) {
								if (listItem.getSongId().equals(
										musicItemSelect.getSongId())) {
									playingIndex = i;
									break;
								}
							} else {
								if (listItem.getSourceId().equals(
										musicItemSelect.getSourceId())) {
									playingIndex = i;
									break;
								}
							}
						}
					}
					musicItemPlay = musicItemSelect;
					// STOP is sent with index -1, so the service halts what it was playing and the
					// next Play starts this song.
					commandMultimediaStop(-1);
				}
			}
		}
		// parse from urls
		if (!sharedText.isEmpty()) {
			selectSharedSong(sharedText);
		}
		// show information musik for first time
		refreshLagu();
		seekProgress
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						try {
							// Seeking happens only when the thumb is released, so a drag sends one
							// SEEK. The bar's value is turned into milliseconds through
							// progressToTimer with the last reported intDuration.
							commandMultimediaSeek(-1, seekBar.getProgress());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser) {
					}
				});
		// The ad is created last and uses fraAd as its container.
		ads = new Ads(this, fraAd, 0);
	}

	/**
	 * Takes the text between the first "id=" and the next "&" of a song link. For example,
	 * "...?id=abc&x=1" gives requestPath "lagu/song/abc". This replaces any item passed in the
	 * extras; false when the link has no id.
	 */
	private boolean selectSharedSong(String url) {
		// Only the part after the first "id=" is read, and later ones are ignored. With no "&" the
		// whole rest is taken, so "id=abc" gives "abc".
		String[] urlExplode = url.split("id=");
		if (urlExplode.length >= 2) {
			String songId = urlExplode[1].split("&")[0];
			if (!songId.isEmpty()) {
				String requestPath = "lagu/song/" + songId;
				MusicItem item = new MusicItem();
				item.setRequestPath(requestPath);
				musicItemSelect = item;
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (ads != null) {
				ads.onResume();
			}
			// While the flag set in onCreate holds, this returns at once. onPause does not
			// unregister, so the registration carries over.
			createReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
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
			if (handler != null) {
				// The rotation loop is removed so that no posted frame touches the views after
				// destroy.
				handler.removeCallbacks(imageRotateTask);
			}
			// A single unregister removes every filter registered for mainBroadcast.
			unregisterReceiver(mainBroadcast);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshLagu() {
		if (musicItemSelect != null) {
			String requestPath = musicItemSelect.getRequestPath();
			// "/grab/" is rewritten to "/song/", so "lagu/grab/abc" becomes "lagu/song/abc", the
			// same form selectSharedSong builds.
			requestPath = requestPath.replace("/grab/", "/song/");
			musicItemSelect.setRequestPath(requestPath);

			AsyncRequest request = new AsyncRequest(context);
			request.setListener(this);
			request.execute(musicItemSelect);
			// Progress 0 shows the looping bar until onRequestResult hides the frame.
			showFrameDownload(0);
		}
	}

	// ////////////////broadcast receiver////////////////
	private void createReceiver() {
		// The receiver is registered once, until onDestroy. Later calls add no second set of
		// filters, which would hand each broadcast to onReceive again.
		if (isReceiverRegistered) {
			return;
		}
		isReceiverRegistered = true;
		try {
			IntentFilter playFilter = new IntentFilter("stream.action.PLAY");
			registerMainReceiver(playFilter);
			IntentFilter pauseFilter = new IntentFilter("stream.action.PAUSE");
			registerMainReceiver(pauseFilter);
			IntentFilter stopFilter = new IntentFilter("stream.action.STOP");
			registerMainReceiver(stopFilter);
			IntentFilter nextFilter = new IntentFilter("stream.action.NEXT");
			registerMainReceiver(nextFilter);
			IntentFilter broadcastFilter = new IntentFilter(
					"stream.action.BROADCAST");
			registerMainReceiver(broadcastFilter);
			IntentFilter showDownloadFilter = new IntentFilter(
					"stream.action.SHOW_DOWNLOAD");
			registerMainReceiver(showDownloadFilter);
			IntentFilter hideDownloadFilter = new IntentFilter(
					"stream.action.HIDE_DOWNLOAD");
			registerMainReceiver(hideDownloadFilter);
			IntentFilter setProgressFilter = new IntentFilter(
					"stream.action.SET_PROGRESS");
			registerMainReceiver(setProgressFilter);
			IntentFilter refreshFilter = new IntentFilter(
					"stream.action.REFRESH_INFO");
			registerMainReceiver(refreshFilter);
			IntentFilter showAdFilter = new IntentFilter("stream.action.SHOW_AD");
			registerMainReceiver(showAdFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerMainReceiver(IntentFilter filter) {
		// From API 33 the receiver is registered as not exported, so only broadcasts from inside
		// the app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mainBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mainBroadcast, filter);
		}
	}

	private final BroadcastReceiver mainBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Several actions are registered, but only "stream.action.BROADCAST" is acted on.
				// The event itself travels as the command of its Sender.
				switch (action) {
					case "stream.action.BROADCAST":
						Sender sender = (Sender) intent
								.getSerializableExtra("stream.action.SEND");
						if (sender != null) {
							String command = sender.getCommand();
							if (command != null) {
								switch (command) {
									case "stream.action.CHANGE_STATUS":
										Map changeStatusInfo = sender
												.getListInfo();
										String strIndex = changeStatusInfo.get(
												"stream.extra.FILE_INDEX").toString();
										String duration = changeStatusInfo.get(
												"stream.extra.DURATION").toString();
										String playStatus = changeStatusInfo.get(
												"stream.extra.STATUS").toString();
										// playingState is updated before the index checks, so it
										// changes even when the index is out of range.
										playingState = Integer.parseInt(playStatus);
										if (strIndex != null) {
											int pIndex = Integer.parseInt(strIndex);
											// An index beyond listItems changes neither the songs
											// nor the buttons.
											if (listItems != null
													&& listItems.size() > pIndex) {
												// Both songs are set to the same item, so a later
												// Play tap finds equal ids and resumes instead of
												// restarting.
												musicItemSelect = listItems
														.get(pIndex);
												musicItemPlay = listItems.get(pIndex);
												if (duration != null) {
													intDuration = Integer
															.parseInt(duration);
												}
												// Only states 1 and 2 change the view. Any other
												// value only updates playingState.
												if (playingState == 1) {
													if (btnPlay != null) {
														btnPlay.setVisibility(View.GONE);
													}
													if (btnPause != null) {
														btnPause.setVisibility(View.VISIBLE);
													}
													changeLaguInfo(musicItemPlay);
													imgHandle
															.startAnimation(playAnimation);
													if (handler == null) {
														handler = new Handler();
													}
													// Rotation begins 2 s after the handle play
													// animation starts. A loop already running is
													// replaced, not joined by a second one.
													handler.removeCallbacks(imageRotateTask);
													handler.postDelayed(imageRotateTask,
															2000);
												} else if (playingState == 2) {
													if (btnPlay != null) {
														btnPlay.setVisibility(View.VISIBLE);
													}
													if (btnPause != null) {
														btnPause.setVisibility(View.GONE);
													}
													imgHandle
															.startAnimation(pauseAnimation);
													// Rotation stops 1 s after the pause animation
													// starts, on the main thread, unless play has
													// come back by then.
													new Handler().postDelayed(
															new Runnable() {

																@Override
																public void run() {
																	if (playingState == 2) {
																		stopRotate();
																	}
																}
															}, 1000);
												}
											}
										}
										break;
									case "stream.action.PROGRESS_INFO":
										Map progressInfo = sender
												.getListInfo();
										String decrease = progressInfo.get(
												"stream.extra.TIME_DECREASE")
												.toString();
										String increase = progressInfo.get(
												"stream.extra.TIME_INCREASE")
												.toString();
										String duration2 = progressInfo.get(
												"stream.extra.DURATION").toString();
										String progress = progressInfo.get(
												"stream.extra.PROGRESS").toString();
										tvwDecrease.setText(increase);
										tvwIncrease.setText(decrease);
										String tmpCurPos = progressInfo.get(
												"stream.extra.CUR_POS").toString();
										// curPos is compared with the lyric times that
										// formatTimeToSecond returns in milliseconds.
										long curPos = Long.parseLong(tmpCurPos);
										int iProgress = Integer.parseInt(progress);
										intDuration = Integer.parseInt(duration2);
										seekProgress.setProgress(iProgress);
										changeLyricIndex(curPos);
										break;
									case "stream.action.SHOW_DOWNLOAD":
										Map downloadMap = sender
												.getListInfo();
										String dmProgress = downloadMap.get(
												"stream.extra.DOWNLOAD_PROGRESS")
												.toString();
										// A value above 0 shows the determinate bar, and 0 shows
										// the spinner.
										showFrameDownload(Integer
												.parseInt(dmProgress));
										break;
									case "stream.action.HIDE_DOWNLOAD":
										hideFrameDownload();
										// After a download ends the receiver is asked to be
										// registered; it keeps its one registration.
										try {
											createReceiver();
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									case "stream.action.REFRESH_INFO":
										hideFrameDownload();
										Map refreshMap = sender
												.getListInfo();
										MusicItem item = (MusicItem) refreshMap.get("stream.extra.FILE_OBJECT");
										String lyric = item.getSongLyric();
										musicItemSelect = item;
										changeLaguInfo(item);
										// update lyric in db
										if (!lyric.equals(curLyric)) {
											MusicDataSource dataSource = new MusicDataSource(context);
											dataSource.open();
											dataSource.updateLyric(item.getSongId(), lyric);
											dataSource.close();
											refreshLyric(lyric);
										}
										break;
									case "stream.action.COMPLETE":
										Map completedMap = sender
												.getListInfo();
										String completedProgress = completedMap
												.get("stream.extra.DOWNLOAD_PROGRESS")
												.toString();
										pgbDownloadProgress
												.setProgress(Integer
														.parseInt(completedProgress));
										// The bar gets the bare number and the label gets a
										// percent sign, so "40" gives bar 40 and text "40%".
										completedProgress += "%";
										tvwProgress.setText(completedProgress);
										break;
								}
							}
						}
						break;
				}
			}
		}
	};

	private View.OnClickListener playerButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// When nothing has played yet, the shown song becomes the one to act on.
			if (musicItemPlay == null) {
				musicItemPlay = musicItemSelect;
			}
			// playingIndex is recomputed on each tap from musicItemPlay, matching by songId or
			// else sourceId, so every command carries that song's current queue position.
			if (listItems != null) {
				MusicItem listItem;
				for (int i = 0; i < listItems.size(); i++) {
					listItem = listItems.get(i);
					if (listItem.getSongId() != null) {
						if (listItem.getSongId().equals(
								musicItemPlay.getSongId())) {
							playingIndex = i;
							break;
						}
					} else {
						if (listItem.getSourceId().equals(
								musicItemPlay.getSourceId())) {
							playingIndex = i;
							break;
						}
					}
				}
			}
			switch (view.getId()) {
				// If the played song has the same id as the shown one, playback resumes without a
				// STOP. Otherwise the shown song is taken, the rotation angles are reset to 0–360,
				// and STOP is sent before PLAY.
				case R.id.btnPlay:
					if (musicItemPlay == null) {
						isResumePlay = false;
						musicItemPlay = musicItemSelect;
					} else {
						if (musicItemPlay.getSongId() != null) {
							if (musicItemPlay.getSongId().equals(musicItemSelect.getSongId())) {
								isResumePlay = true;
							} else {
								isResumePlay = false;
								musicItemPlay = musicItemSelect;
							}
						} else {
							if (musicItemPlay.getSourceId().equals(musicItemSelect.getSourceId())) {
								isResumePlay = true;
							} else {
								isResumePlay = false;
								musicItemPlay = musicItemSelect;
							}
						}
					}

					if (!isResumePlay) {
						startDeg = 0;
						endDeg = 360;
						commandMultimediaStop(-1);
					}
					commandMultimediaPlay(playingIndex);
					// The buttons are swapped at once, without waiting for the status broadcast.
					btnPause.setVisibility(View.VISIBLE);
					btnPlay.setVisibility(View.GONE);
					break;
				case R.id.btnPause:
					isResumePlay = true;
					commandMultimediaPause(-1);
					btnPlay.setVisibility(View.VISIBLE);
					btnPause.setVisibility(View.GONE);
					break;
				case R.id.btnNext:
					// Next and Previous stop the rotation and hand playingIndex to mediaHelper
					// first. The rotation comes back when the following CHANGE_STATUS reports
					// playing and creates a new handler.
					stopRotate();
					mediaHelper.setPlayingIndex(playingIndex);
					commandMultimediaNext(-1);
					break;
				case R.id.btnPrevious:
					stopRotate();
					mediaHelper.setPlayingIndex(playingIndex);
					commandMultimediaPrev(-1);
					break;
			}
		}
	};

	public Runnable imageRotateTask = new Runnable() {
		@Override
		public void run() {
			try {
				// The angle wraps to degree, not 0, once it passes 360. With step 2, the 360→362
				// frame still runs, and then startDeg 362 resets so the next frame is 2→4.
				if (startDeg > 360) {
					startDeg = degree;
				}
				endDeg = startDeg + degree;
				RotateAnimation rotate = new RotateAnimation(startDeg, endDeg,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				// Each 100 ms frame keeps its end angle, so the image holds still between frames
				// instead of jumping back.
				rotate.setFillAfter(true);
				rotate.setFillEnabled(true);
				rotate.setDuration(100);
				imgThumb.startAnimation(rotate);
				startDeg += degree;

				// The loop reposts only while handler is set, and stopRotate both removes the
				// pending frame and nulls the field.
				if (handler != null) {
					handler.postDelayed(this, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void createFrameDownload() {
		fraDownload = (FrameLayout) findViewById(R.id.fraDownload);
		pgbDownloadProgress = (ProgressBar) findViewById(R.id.pgbDownloadProgress);
		pgbDownloadLoop = (ProgressBar) findViewById(R.id.pgbDownloadLoop);
		tvwProgress = (TextView) findViewById(R.id.tvwProgress);
		// The frame stays hidden until a request or a download shows it.
		fraDownload.setVisibility(View.GONE);
	}

	private void showFrameDownload(int progressState) {
		try {
			fraDownload.setVisibility(View.VISIBLE);
			// For example 35 shows the determinate bar at 35 with the text "35". A value of 0 or
			// below shows only the spinner.
			if (progressState > 0) {
				pgbDownloadProgress.setVisibility(View.VISIBLE);
				pgbDownloadProgress.setProgress(progressState);
				pgbDownloadLoop.setVisibility(View.GONE);
				tvwProgress.setText(String.valueOf(progressState));
				tvwProgress.setVisibility(View.VISIBLE);
			} else {
				pgbDownloadProgress.setVisibility(View.GONE);
				pgbDownloadLoop.setVisibility(View.VISIBLE);
				tvwProgress.setText("");
				tvwProgress.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideFrameDownload() {
		try {
			fraDownload.setVisibility(View.GONE);
			// The bar and text are reset so the next download starts from 0.
			pgbDownloadProgress.setProgress(0);
			tvwProgress.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRotate() {
		if (handler != null) {
			handler.removeCallbacks(imageRotateTask);
		}
		// A null handler marks the loop as stopped. Code that restarts rotation creates a new
		// Handler first.
		handler = null;
	}

	private int progressToTimer(int progress, int duration) {
		int currentDuration, timer;
		try {
			// The bar value is read as a percent of the duration and truncated to whole seconds.
			// Progress 50 with duration 245000 gives 245 s × 0.5 = 122.5, then 122, then 122000
			// ms.
			currentDuration = duration / 1000;
			double tmp = ((double) progress / 100.0);
			double percentage = (tmp * currentDuration);
			timer = ((int) percentage) * 1000;
		} catch (Exception e) {
			timer = 0;
			e.printStackTrace();
		}
		return timer;
	}

	private Bundle defaultMultimediaBundle(int fileIndex) {
		// An unset repeat setting is sent as -1. Every command carries channel 2, the receiver
		// class name, runnable flag 1, a file index and the repeat index.
		int repeatIndex = setting.getIntSetting("stream.key.CONTINUE_PLAY", -1);
		Bundle multimediaBundle = new Bundle();
		multimediaBundle.putInt("stream.extra.CHANNEL", 2);
		multimediaBundle.putString("stream.extra.RECEIVER",
				StreamBroadcast.class.getName());
		multimediaBundle.putInt("stream.extra.RUNNABLE", 1);
		multimediaBundle.putInt("stream.extra.FILE_INDEX", fileIndex);
		multimediaBundle.putInt("stream.extra.REPEAT_INDEX", repeatIndex);
		return multimediaBundle;
	}

	// //////////////////service command///////////////////////
	private void commandMultimediaPlay(int fileIndex) {
		Intent multimediaPlay = new Intent(this, AudioService.class);
		// Play is the only command given a real queue index. All the other commands send -1.
		multimediaPlay.putExtras(defaultMultimediaBundle(fileIndex));
		multimediaPlay.setAction("stream.action.PLAY");
		startService(multimediaPlay);
	}

	private void commandMultimediaSeek(int fileIndex, int progress) {
		// If no duration has been reported, intDuration is 0 and the seek goes to 0.
		int seekPos = progressToTimer(progress, intDuration);
		Intent multimediaSeek = new Intent(this, AudioService.class);
		Bundle multimediaBundle = defaultMultimediaBundle(fileIndex);
		multimediaBundle.putInt("stream.extra.SEEK_POS", seekPos);
		multimediaSeek.putExtras(multimediaBundle);
		multimediaSeek.setAction("stream.action.SEEK");
		startService(multimediaSeek);
	}

	private void commandMultimediaPause(int fileIndex) {
		Intent multimediaPause = new Intent(this, AudioService.class);
		multimediaPause.putExtras(defaultMultimediaBundle(fileIndex));
		multimediaPause.setAction("stream.action.PAUSE");
		startService(multimediaPause);
	}

	private void commandMultimediaStop(int fileIndex) {
		Intent multimediaStop = new Intent(this, AudioService.class);
		multimediaStop.putExtras(defaultMultimediaBundle(fileIndex));
		multimediaStop.setAction("stream.action.STOP");
		startService(multimediaStop);
	}

	private void commandMultimediaNext(int fileIndex) {
		Intent multimediaNext = new Intent(this, AudioService.class);
		multimediaNext.putExtras(defaultMultimediaBundle(fileIndex));
		multimediaNext.setAction("stream.action.NEXT");
		startService(multimediaNext);
	}

	private void commandMultimediaPrev(int fileIndex) {
		Intent multimediaPrev = new Intent(this, AudioService.class);
		multimediaPrev.putExtras(defaultMultimediaBundle(fileIndex));
		multimediaPrev.setAction("stream.action.PREV");
		startService(multimediaPrev);
	}

	private void changeLaguInfo(MusicItem item) {
		String songTitle = item.getSongTitle();
		String artistName = item.getArtistName();
		String songDuration = item.getSongDuration();
		String songImage = item.getSongImage();
		String songSize = item.getSongSize();
		String songView = item.getSongView();
		try {
			// A numeric duration below 1000 is taken as seconds and formatted from milliseconds,
			// so "245" becomes 245000 ms. Larger or non-numeric values are shown as they come.
			if (songDuration != null) {
				if (helper.isNumeric(songDuration)) {
					int iDuration = Integer.parseInt(songDuration);
					if (iDuration < 1000) {
						songDuration = helper
								.milliSecondsToTimer(iDuration * 1000);
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String actionTitle = songTitle;

		// hilangkan nama artist bila berada di judul agar tidak banyak teks
		if (!artistName.isEmpty()) {
			if (artistName.length() > 0) {
				// The forms with spaces are removed before the bare hyphen forms. "Artist - Song"
				// becomes "Song". Tried the other way round, "Artist -" would leave " Song".
				actionTitle = actionTitle.replace(artistName + " - ", "");
				actionTitle = actionTitle.replace(artistName + " -", "");
				actionTitle = actionTitle.replace(artistName + "-", "");
				actionTitle = actionTitle.replace(" - " + artistName, "");
				actionTitle = actionTitle.replace("- " + artistName, "");
				actionTitle = actionTitle.replace("-" + artistName, "");
			}
		}
		actionBar.setTitle(actionTitle);
		tvwArtist.setText(artistName);
		if (songDuration != null) {
			tvwDuration.setText(songDuration);
		}
		if (songSize != null) {
			// The size string is parsed as a long and formatted by helper.readableFileSize.
			long fSize = Long.parseLong(songSize);
			String readableSize = helper.readableFileSize(fSize);
			tvwSize.setText(readableSize);
		}
		// String.valueOf turns a null view count into the text "null" instead of throwing.
		tvwView.setText(String.valueOf(songView));
		if (songImage == null || songImage.isEmpty()) {
			imgThumb.setImageResource(R.mipmap.ic_flat_blank);
		} else {
			// The thumbnail is loaded off the main thread into imgThumb.
			new AsyncDownloadImage(context, imgThumb).execute(songImage);
		}
	}

	private void refreshLyric(String lyric) {
		// The list is cleared first, so a null, empty, "none" or empty-decoding lyric leaves no
		// lines shown.
		rvwList.setAdapter(null);
		if (lyric != null) {
			if (lyric.length() > 0) {
				if (!lyric.equals("none")) {
					// The stored lyric is Base64 text and is decoded with the platform's default
					// charset.
					byte[] data = Base64.decode(lyric);
					String lyricText = new String(data);
					if (!lyricText.isEmpty()) {
						// delimiter line break
						String[] result = lyricText.split("\\r?\\n");
						if (result.length > 0) {
							lyricItems = new ArrayList<>();
							for (String string : result) {

								// filter string
								string = string.replace("\\r", "");
								string = string.replace("\\n", "");
								string = string.trim();
								if (!string.isEmpty()) {
									// if got square bracket, take the lyric
									// time
									String strTime = "";
									String rgxMatch = "\\[([^\\]]+)";

									int lastStart = -1;
									Pattern compiledPattern = Pattern
											.compile(rgxMatch);
									Matcher matchPattern = compiledPattern
											.matcher(string);
									// last occurence regex
									while (matchPattern.find(lastStart + 1)) {
										lastStart = matchPattern.start();
										strTime = matchPattern.group(1);
									}

									// remove start from quote [ to ] square
									// bracket
									string = string.replaceAll("\\[(.*?)\\]",
											"");
									// A line that held only tags is dropped. A line without a tag
									// is kept with an empty time, which changeLyricIndex skips.
									if (!string.isEmpty()) {
										LyricItem lyricItem = new LyricItem();
										lyricItem.setText(string);
										lyricItem.setTime(strTime);
										lyricItem
												.setColor(com.fenvovex.R.color.blue_primary);
										lyricItems.add(lyricItem);
									}
								}
							}

							lyricListAdapter = new LyricListAdapter(context,
									lyricItems);
							// The first line is highlighted until progress moves the selection.
							lyricListAdapter.setSelectedIndex(0);
							rvwList.setAdapter(lyricListAdapter);
						}
					}
				}
			}
		}
		// curLyric is stored even for null or "none", so the next comparison sees that value.
		this.curLyric = lyric;
	}

	private void changeLyricIndex(long curPos) {
		if (lyricItems != null) {
			if (lyricListAdapter != null) {
				if (lyricItems.size() > 0) {
					// prevent not found item position
					int curIndex = lyricListAdapter.getSelectedIndex();
					int maxIndex = lyricItems.size() - 1;
					// Once the last line is selected, no further search runs.
					if (curIndex < lyricItems.size() - 1) {
						int foundIndex = 0;
						int loopIndex = 0;
						for (LyricItem item : lyricItems) {
							String strTime = item.getTime();
							if (!strTime.isEmpty()) {
								long timestamp = formatTimeToSecond(strTime);
								if (timestamp >= curPos) {
									foundIndex = loopIndex - 1;
									if (foundIndex < 0) {
										foundIndex = 0;
									}
									if (foundIndex > maxIndex) {
										foundIndex = maxIndex;
									}
									int nextRvw = foundIndex + 1;
									if (nextRvw > maxIndex) {
										nextRvw = maxIndex;
									}
									// The list is redrawn only when the selection changes. When no
									// time reaches curPos, nothing changes at all.
									if (foundIndex != curIndex) {
										lyricListAdapter.setSelectedIndex(foundIndex);
										lyricListAdapter.notifyDataSetChanged();
										rvwList.invalidate();
										rvwList.smoothScrollToPosition(nextRvw);
									}
									break;
								}
							}
							// Untimed lines are counted too, so loopIndex matches the adapter
							// positions.
							loopIndex++;
						}
					}
				}
			}
		}
	}

	private long formatTimeToSecond(String strTimeFormat) {
		// "01:02.5" gives 500 ms from the fraction plus 1 min 2 s, which is 62500. "1:02:03" gives
		// 3723000.
		String[] secondExplode = strTimeFormat.split("\\.");
		String timeExplode = secondExplode[0];
		long millisecond = 0;
		int hour, minute, second;
		hour = minute = second = 0;
		try {
			if (secondExplode.length == 2) {
				// convert fraction of second into millisecond
				millisecond = (long) (Double.parseDouble("0." + secondExplode[1]) * 1000);
			}
			// take it out again seconds from the time format
			String[] timeExplodes = timeExplode.split(":");
			if (timeExplodes.length == 3) {
				hour = Integer.parseInt(timeExplodes[0]);
				minute = Integer.parseInt(timeExplodes[1]);
				second = Integer.parseInt(timeExplodes[2]);
			} else if (timeExplodes.length == 2) {
				minute = Integer.parseInt(timeExplodes[0]);
				second = Integer.parseInt(timeExplodes[1]);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// seconds to millisecond
		return ((3600 * hour) + (60 * minute) + second) * 1000 + millisecond;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Second and later starts, or the first start of a recreated activity, play the slide
		// transition. A first fresh start is only counted.
		if (onStartCount > 1) { // prevent onStart called
			overridePendingTransition(R.anim.anim_slide_in_right,
					R.anim.anim_slide_out_left);
		} else if (onStartCount == 1) {
			onStartCount++;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:// go back
				try {
					overridePendingTransition(R.anim.anim_slide_in_right,
							R.anim.anim_slide_out_left);
					// The up button closes the screen just as back does.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (handler != null) {
			// Only the pending frame is removed. The handler is kept.
			handler.removeCallbacks(imageRotateTask);
		}
	}

	@Override
	public void onRequestResult(RequestResult requestResult) {
		if (requestResult != null) {
			int resultType = requestResult.getType();
			ArrayList<MusicItem> resultItems = requestResult.getMusicItems();
			if (resultItems != null) {
				// Only result types 1 and 2 are used, and only the first returned item.
				if (resultType == 1
						|| resultType == 2) {
					if (resultItems.size() > 0) {
						boolean addMode = false;
						MusicItem musicItem = resultItems.get(0);
						if (this.listItems != null) {
							// An empty queue, as when the screen is opened from a link, sets add
							// mode. The fetched song is added first, the saved list is appended
							// after it, and the merged list is written back to the same file.
							if (this.listItems.size() == 0) {
								addMode = true;
							}
							// The song at playingIndex is replaced by the fuller fetched item. A
							// list too short for that index gets the item appended instead.
							if (this.listItems.size() > playingIndex) {
								this.listItems.set(playingIndex, musicItem);
							} else {
								this.listItems.add(musicItem);
							}
						}
						if (addMode) {
							String filename = Base64
									.x64_encode("default") + ".pls";
							ArrayList<MusicItem> fetchMusicItems = (ArrayList<MusicItem>) SerializableManager
									.readSerializable(context, filename);
							if (fetchMusicItems != null) {
								String extPath = helper.getMP3Path();
								for (MusicItem item : fetchMusicItems) {
									// Saved songs without a path get the same default mp3 path as
									// in onCreate.
									String filePath = item.getSongPath();
									String songId = item.getSongId();
									if (filePath == null) {
										filePath = extPath + "/mp3/" + songId
												+ ".mp3";
									} else {
										if (filePath.isEmpty()) {
											filePath = extPath + "/mp3/"
													+ songId + ".mp3";
										}
									}
									item.setSongPath(filePath);
									this.listItems.add(item);
								}
							}
							// The file is rewritten with the fetched song placed ahead of the
							// songs that were saved before.
							SerializableManager.saveSerializable(context,
									this.listItems, filename);
						}
						musicItemSelect = musicItem;
						changeLaguInfo(musicItem);
						String lyric = musicItem.getSongLyric();
						// update lyric in db
						MusicDataSource dataSource = new MusicDataSource(context);
						dataSource.open();
						dataSource.updateLyric(musicItem.getSongId(), lyric);
						dataSource.close();
						refreshLyric(lyric);
						refreshLyric(musicItem.getSongLyric());
						// This hides the looping frame that refreshLagu showed.
						hideFrameDownload();
					}
				}
			}
		}
	}

	/**
	 * The ad callbacks change nothing on this screen.
	 */
	@Override
	public void onAdLoaded() {

	}

	@Override
	public void onAdFailedToLoad(int errorCode) {

	}

	@Override
	public void onAdClose() {

	}
}
