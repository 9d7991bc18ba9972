/*
 * Lets the user browse device storage and add ticked audio files to a playlist file named in the
 * launching intent. The existing playlist is read first, a background AsyncPlaylist scan of the
 * external storage root fills the list through onExploreResult, and tapping an entry that is not
 * type 1 starts a fresh scan of that path. Choosing Done turns every ticked type-1 entry in the
 * listing on screen into a MusicItem, appends it to the loaded entries and writes the whole list
 * back to the same file.
 */
package com.fenvovex;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenvovex.adapter.ExploreAdapter;
import com.fenvovex.async.AsyncPlaylist;
import com.fenvovex.helper.Helper;
import com.fenvovex.item.FileItem;
import com.fenvovex.item.MusicItem;
import com.fenvovex.listener.OnExploreListener;
import com.fenvovex.listener.OnFileItemListener;

import java.io.File;
import java.util.ArrayList;

public class ExploreActivity extends AppCompatActivity implements OnExploreListener, OnFileItemListener
{

	private Context context;
	private ActionBar actionBar;

	/**
	 * Playlist path read at start and written at Done; it stays empty when the intent has no
	 * extras.
	 */
	private String playlistFile;
	private ArrayList<MusicItem> musicItems;
	private ArrayList<FileItem> listItems;

	private RecyclerView rvwList;
	private ExploreAdapter exploreAdapter;

	private Helper helper;

	private int onStartCount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_explore);

		onStartCount = 1;
		if (savedInstanceState == null)
		{
			overridePendingTransition(R.anim.anim_slide_in_right,
					R.anim.anim_slide_out_left);
		} else
		{
			onStartCount = 2;
		}

		context = this;
		helper = new Helper();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		Bundle bundle = getIntent().getExtras();
		playlistFile = "";
		if (bundle != null)
		{
			playlistFile = bundle.getString("stream.extra.PLAYLIST");
		}

		musicItems = new ArrayList<>();
		// If the path names no existing file, the list starts empty and Done writes only the new
		// picks.
		if (!playlistFile.isEmpty())
		{
			File file = new File(playlistFile);
			if (file.exists())
			{
				musicItems = helper.readPlaylist(playlistFile);
			}
		}

		actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.mipmap.ic_cevron_left_white);
			actionBar.setTitle("Explorer");
		}

		rvwList = (RecyclerView) findViewById(R.id.rvwList);
		rvwList.setHasFixedSize(true);
		rvwList.setLayoutManager(new LinearLayoutManager(context));

		// The scan runs off the main thread and reports back through onExploreResult.
		String sdCard = Environment.getExternalStorageDirectory().getPath();
		AsyncPlaylist asyncPlaylist = new AsyncPlaylist();
		asyncPlaylist.setOnExploreListener(this);
		asyncPlaylist.execute(new String[]{sdCard});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.explorer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			overridePendingTransition(R.anim.anim_slide_in_right,
					R.anim.anim_slide_out_left);
			finish();
		} else if (id == R.id.action_done)
		{
			// Before the first scan has answered there is no adapter and nothing can be ticked.
			listItems = (exploreAdapter != null) ? exploreAdapter.getListItems() : new ArrayList<FileItem>();
			// Only ticks in the listing currently shown are read, because each new scan replaces
			// the adapter.
			for (FileItem fileItem : listItems)
			{
				if (fileItem.isSelect())
				{
					int type = fileItem.getType();
					String path = fileItem.getPath();

					// Only type-1 entries become songs; other ticked entries are skipped.
					if (type == 1)
					{

						MusicItem musicItem = new MusicItem();
						musicItem.setSongPath(path);
						musicItem.setRequestPath("sdcard" + path);

						// For "/storage/music/Track.MP3" the last part is "Track.MP3".
						String[] parts = path.split("/");
						String fileName = parts[parts.length - 1];

						File file = new File(path);
						if (file.exists())
						{
							// Size is the byte length as text and is left unset when the file is
							// gone.
							musicItem.setSongSize(String.valueOf(file.length()));
						}

						// Title drops the ".mp3" extension; the id keeps the full file name
						String songName = fileName;
						// For "Track.MP3" the test is case-insensitive, so the title becomes
						// "Track" and the id stays "Track.MP3".
						if (fileName.length() > 4 && fileName.substring(
								fileName.length() - 3).toLowerCase().equals("mp3"))
						{
							songName = fileName.substring(0,
									fileName.length() - 4);
						}

						musicItem.setSongTitle(songName);
						musicItem.setArtistName("");
						musicItem.setSongId(fileName);
						musicItem.setSongType("device");
						musicItem.setSongIcon(R.mipmap.ic_flat_music);
						musicItem.setFromPath("device");
						musicItems.add(musicItem);

					}
				}
			}

			if (musicItems != null)
			{
				// Earlier entries loaded from the file are written back along with the new ones.
				helper.savePlaylist(playlistFile, musicItems);
			}

			overridePendingTransition(R.anim.anim_slide_in_right,
					R.anim.anim_slide_out_left);
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onExploreResult(ArrayList<FileItem> listItems)
	{
		// A null result keeps the previous listing; otherwise a new adapter replaces the old one,
		// dropping its ticks.
		if (listItems != null)
		{
			this.listItems = listItems;
			exploreAdapter = new ExploreAdapter(context, this.listItems, this);
			rvwList.setAdapter(exploreAdapter);
			rvwList.invalidate();
		}
	}

	@Override
	public void setOnFileItemClick(View v, FileItem fileItem)
	{
		int type = fileItem.getType();

		// Entries that are not type 1 are opened as folders by scanning their path; tapping a
		// type-1 entry does nothing here.
		if (type != 1)
		{
			String path = fileItem.getPath();

			AsyncPlaylist asyncPlaylist = new AsyncPlaylist();
			asyncPlaylist.setOnExploreListener(this);
			asyncPlaylist.execute(new String[]{path});
		}
	}
}
