/*
 * Shows a home screen with a search box and two three-column grids, filled by two async requests
 * for "lagu/list/top-song" and "lagu/list/top-album". The fragment is the listener for both
 * requests and for grid taps. onRequestResult sends each result to the matching grid by its
 * request path and keeps at most six items. A tap on a "lagu/info" item opens the player with the
 * stored top-song items; any other tap opens GridActivity for that item. Search text opens a song
 * straight from a pasted link's id, or otherwise opens GridActivity on a search path.
 */
package com.fenvovex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvovex.GridActivity;
import com.fenvovex.PlayingActivity;
import com.fenvovex.R;
import com.fenvovex.adapter.MusicTopGridAdapter;
import com.fenvovex.async.AsyncRequest;
import com.fenvovex.helper.Ads;
import com.fenvovex.helper.Base64;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.HttpHelper;
import com.fenvovex.helper.SerializableManager;
import com.fenvovex.item.BodyMenuItem;
import com.fenvovex.item.MusicItem;
import com.fenvovex.item.RequestResult;
import com.fenvovex.listener.OnMusicItemListener;
import com.fenvovex.listener.OnRequestListener;

import java.util.ArrayList;

public class FragmentPublic extends Fragment implements OnRequestListener,OnMusicItemListener {

	private Context context;
	private RecyclerView rvwTopSong;
	private RecyclerView rvwTopAlbum;
	private Helper helper;
	private HttpHelper httpHelper;
	/**
	 * Playlist handed to the player. It holds the same top-song items shown in the grid and stays
	 * null until that result arrives; while null, a "lagu/info" tap opens nothing.
	 */
	private ArrayList<MusicItem> listItems;
	private Ads ads;
	/**
	 * Scratch list shared by both result branches. Each branch replaces it with a new list, so the
	 * grid bound earlier keeps its own reference.
	 */
	private ArrayList<MusicItem> groupMusicItems;
	private MusicTopGridAdapter menuGridTopSongAdapter;
	private MusicTopGridAdapter menuGridTopAlbumAdapter;
	private EditText editSearch;
	private Button btnViewMoreTopSong,btnViewMoreTopAlbum;
	private TextView tvwTitle2;
	
	public static FragmentPublic newInstance() {
		return new FragmentPublic();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();
		helper = new Helper();
		httpHelper = new HttpHelper(context);
		View view =inflater.inflate(R.layout.fragment_public, container, false);
		rvwTopSong = (RecyclerView) view.findViewById(R.id.rvwTopSong);
		rvwTopSong.setLayoutManager(new GridLayoutManager(context, 3));
		
		btnViewMoreTopSong = (Button) view.findViewById(R.id.btnViewMoreTopSong);
		btnViewMoreTopAlbum = (Button) view.findViewById(R.id.btnViewMoreTopAlbum);
		editSearch = (EditText) view.findViewById(R.id.editSearch);
		tvwTitle2 = (TextView) view.findViewById(R.id.tvwTitle2);
		
		refreshList("lagu/list/top-song");

		rvwTopAlbum = (RecyclerView) view.findViewById(R.id.rvwTopAlbum);
		rvwTopAlbum.setLayoutManager(new GridLayoutManager(context, 3));
		rvwTopAlbum.hasFixedSize();
		refreshList("lagu/list/top-album");
		
		btnViewMoreTopSong.setOnClickListener(buttonClick);
		btnViewMoreTopAlbum.setOnClickListener(buttonClick);
		// The label reads "Search", but the listener below reacts only to IME_ACTION_DONE, so the
		// keyboard action must report DONE.
		editSearch.setImeActionLabel("Search", EditorInfo.IME_ACTION_DONE);
		editSearch.setHint("Please type song title");		
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{        
		            @Override
		            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		            {
	   		            if(actionId == EditorInfo.IME_ACTION_DONE)
		                {
		            		String song = editSearch.getText().toString();
		                	// Empty text still consumes the action but opens nothing.
		                	if(!song.isEmpty()) {
		                		if(song.contains("http://www.joox.com") || song.contains("http://joox.com")) {
		                			// Splitting on "id=" and then on "&" takes the first id value;
		                			// for example "...?id=abc&x=1" yields "abc". A link without
		                			// "id=" gives one piece and is ignored.
		                			String[] array = song.split("id=");
		                			if(array.length >= 2) {
				                		String songId = array[1].split("&")[0];
				                		// The link's id is the web API's, whose songs open through "song".
				                		PlayingActivity.openSong(context, "lagu/song/" + songId);
		                			}
		                		}
		                		else {
				            		// Other text becomes a search path built by helper.getSlug,
				            		// and the raw text becomes the grid screen's title.
				            		String requestPath = "lagu/search/" + helper.getSlug(song);
				            		viewMore(requestPath,song);	                			
		                		}
		                		
		                	}
		                	
		                    // DONE is consumed whether or not anything was opened; other actions
		                    // go on to the default handling.
		                    return true;
		                }
		                return false;      
		            }  
		        }  
		        );
		
		FrameLayout adContainerView = (FrameLayout) view.findViewById(R.id.fraAd);
		ads = new Ads(context, adContainerView, 0);
		
		return view;
	}
	
	private View.OnClickListener buttonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch(v.getId())
			{
				case R.id.btnViewMoreTopSong:
					viewMore("lagu/list/top-song","Top Song");
    			break;
				case R.id.btnViewMoreTopAlbum:
					viewMore("lagu/list/top-album","Top Album");
    			break;
			}
		}
	};

	/**
	 * Wraps the request path as the key of a BodyMenuItem with empty thumb and description, and
	 * hands it to GridActivity under "stream.extra.MENU_ITEM".
	 */
	private void viewMore(String requestPath, String title) {
		BodyMenuItem bodyMenuItem = new BodyMenuItem();
		bodyMenuItem.setKey(requestPath);
		bodyMenuItem.setTitle(title);
		bodyMenuItem.setThumb("");
		bodyMenuItem.setDescription("");
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("stream.extra.MENU_ITEM", bodyMenuItem);
		
		Intent mainIntent = new Intent(context, GridActivity.class);
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
	}

	private void refreshList(String requestPath) {
		MusicItem requestItem = new MusicItem();		
		requestItem.setRequestPath(requestPath);
		AsyncRequest asyncInit = new AsyncRequest(context);
		asyncInit.setListener(this);
		asyncInit.execute(requestItem);
	}

	@Override
	public void onRequestResult(RequestResult result) {

		// A null result, a null list, or a type other than 9 is dropped without any change to the
		// screen.
		if(result != null) {			
			String requestPath = result.getRequestPath();
			int type = result.getType();
			ArrayList<MusicItem> musicItems = result.getMusicItems();
					
			if(musicItems != null) {
				if(type == 9) {
					// Path parts are compared by position: "lagu/list/top-album" gives section
					// "lagu", type1 "list" and type2 "top-album". Missing parts stay "".
					String[] array = requestPath.split("/");
					String section = array[0];
					String type1 = "";
					String type2 = "";
					
					if(array.length >= 2) type1 = array[1];
					if(array.length >= 3) type2 = array[2];
					
					if(section.equals("lagu") && type1.equals("list") && type2.equals("top-song")) {
						groupMusicItems = new ArrayList<MusicItem>();
						
						// Copies at most the first six items. With four results, indices 0 to 3
						// are added and 4 and 5 are skipped.
						for(int i = 0; i < 6; i++) {
							if(i < musicItems.size()) {
								MusicItem musicItem = musicItems.get(i);
								groupMusicItems.add(musicItem);
							}
						}		
						// Only this branch sets listItems, so a tap's playlist is this top-song
						// subset whichever grid the tap came from.
						listItems = groupMusicItems;				
						menuGridTopSongAdapter =  new MusicTopGridAdapter(context, rvwTopSong, groupMusicItems, this);
						rvwTopSong.setAdapter(menuGridTopSongAdapter);
					}
					else if(section.equals("lagu") && type1.equals("list") && type2.equals("top-album")) {
						groupMusicItems = new ArrayList<MusicItem>();
						
						for(int i = 0; i < 6; i++) {
							if(i < musicItems.size()) {
								MusicItem musicItem = musicItems.get(i);
								groupMusicItems.add(musicItem);
							}
						}
						
						menuGridTopAlbumAdapter =  new MusicTopGridAdapter(context, rvwTopAlbum, groupMusicItems, this);
						rvwTopAlbum.setAdapter(menuGridTopAlbumAdapter);
					}				
				}
			}
	
		}

	}

	@Override
	public void setOnMusicItemClick(View view, MusicItem musicItem) {
		
		BodyMenuItem bodyMenuItem = new BodyMenuItem();
		String requestPath = musicItem.getRequestPath();                
		bodyMenuItem.setKey(requestPath);
		bodyMenuItem.setTitle(musicItem.getSongTitle());
		bodyMenuItem.setThumb(musicItem.getSongImage());
		bodyMenuItem.setDescription(musicItem.getArtistName());
		
		// Items whose path is "lagu/info" go to the player. Any other path opens GridActivity with
		// the item's title, image and artist.
		String[] array = requestPath.split("/");
		String section = array[0];
		String type1 = "";
		
		if(array.length >= 2) type1 = array[1];
		
		if(section.equals("lagu") && type1.equals("info")) {
			showPlayingActivity(listItems,musicItem);
		}
		else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("stream.extra.MENU_ITEM", bodyMenuItem);
			
			Intent mainIntent = new Intent(context, GridActivity.class);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);			
		}

	}

	/**
	 * Gives each item without a song path the path mp3Path + "/mp3/" + id + ".mp3"; for example,
	 * id "42" gives "<mp3Path>/mp3/42.mp3". It then saves the list under
	 * Base64.x64_encode("default") + ".pls" and starts PlayingActivity. Items are updated in
	 * place, so the list passed as LIST_ITEM carries the filled paths too. A null list saves and
	 * starts nothing.
	 */
	private void showPlayingActivity(ArrayList<MusicItem> musicItems,MusicItem musicItem) {
		String fileName = Base64.x64_encode("default") + ".pls";
		ArrayList<MusicItem> arrayListItem = new ArrayList<MusicItem>();
		
		if(musicItems != null) {
			String mp3Path = helper.getMP3Path();
			for(MusicItem mySongItem : musicItems) {
				
				String songPath = mySongItem.getSongPath();
				String songId = mySongItem.getSongId();
				
				// Both null and empty paths fall back to the built path; any other path is kept.
				if(songPath == null) {
					songPath = mp3Path + "/mp3/" + songId + ".mp3";
				}
				else if(songPath.isEmpty()) {
					songPath = mp3Path + "/mp3/" + songId + ".mp3";
				}
				
				mySongItem.setSongPath(songPath);
				arrayListItem.add(mySongItem);
			}
			
			SerializableManager.saveSerializable(context, arrayListItem, fileName);
			
			Bundle bundle = new Bundle();
			Intent mainIntent = new Intent(context, PlayingActivity.class);
			bundle.putSerializable("stream.extra.MENU_ITEM", musicItem);
			bundle.putSerializable("stream.extra.LIST_ITEM", musicItems);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
		}	
	}

}
