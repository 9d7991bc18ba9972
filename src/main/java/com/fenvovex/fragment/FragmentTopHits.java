/*
 * Shows four sections, each a three-column grid of the first three items from one list path, with
 * each section hidden until its list has been bound. Loading is chained: onCreateView requests
 * "lagu/list/34", and onRequestResult requests the next path after each result, in the order 33,
 * 37, 36. The chain also moves on when a list comes back null. Each section keeps its full result,
 * so tapping an item plays the whole list of the section it came from rather than only the three
 * items shown. "lagu/song" and "lagu/info" taps open the player, and other taps open ListActivity.
 * View-more buttons and search open GridActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovex.GridActivity;
import com.fenvovex.ListActivity;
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

public class FragmentTopHits extends Fragment implements OnRequestListener,OnMusicItemListener {

	private Context context;
	private RecyclerView rvwList1,rvwList2,rvwList3,rvwList4;
	private Helper helper;
	private HttpHelper httpHelper;
	/**
	 * Playlist for the player, chosen on each tap from the full list of the tapped item's section.
	 * It keeps its earlier value when the item's origin path matches no section.
	 */
	private ArrayList<MusicItem> listItems;
	private Ads ads;
	/**
	 * Each section has a pair of lists: up to three items for its grid, and the full result, which
	 * becomes the playlist when an item from that section is tapped.
	 */
	private ArrayList<MusicItem> groupTop1Items;
	private ArrayList<MusicItem> groupTop1FullItems;
	private ArrayList<MusicItem> groupTop2Items;
	private ArrayList<MusicItem> groupTop2FullItems;
	private ArrayList<MusicItem> groupTop3Items;
	private ArrayList<MusicItem> groupTop3FullItems;
	private ArrayList<MusicItem> groupTop4Items;
	private ArrayList<MusicItem> groupTop4FullItems;
	private MusicTopGridAdapter menuGridTop1;
	private MusicTopGridAdapter menuGridTop2;
	private MusicTopGridAdapter menuGridTop3;
	private MusicTopGridAdapter menuGridTop4;
	private Button btnViewMore1,btnViewMore2,btnViewMore3,btnViewMore4;
	private EditText editSearch;
	private LinearLayout linSection1,linSection2,linSection3,linSection4;
	private TextView tvwTitle1,tvwTitle2,tvwTitle3,tvwTitle4;
	
	public static FragmentTopHits newInstance() {
		return new FragmentTopHits();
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
		View view =inflater.inflate(R.layout.fragment_tophits, container, false);
		
		linSection1 = (LinearLayout) view.findViewById(R.id.linSection1);
		linSection2 = (LinearLayout) view.findViewById(R.id.linSection2);
		linSection3 = (LinearLayout) view.findViewById(R.id.linSection3);
		linSection4 = (LinearLayout) view.findViewById(R.id.linSection4);
		// Every section starts hidden and becomes visible only once its own adapter is set, so
		// sections with no data never show.
		linSection1.setVisibility(View.GONE);
		linSection2.setVisibility(View.GONE);
		linSection3.setVisibility(View.GONE);
		linSection4.setVisibility(View.GONE);
		
		rvwList1 = (RecyclerView) view.findViewById(R.id.rvwList1);
		rvwList1.setLayoutManager(new GridLayoutManager(context, 3));
		rvwList1.hasFixedSize();
		
		rvwList2 = (RecyclerView) view.findViewById(R.id.rvwList2);
		rvwList2.setLayoutManager(new GridLayoutManager(context, 3));
		rvwList2.hasFixedSize();
		
		rvwList3 = (RecyclerView) view.findViewById(R.id.rvwList3);
		rvwList3.setLayoutManager(new GridLayoutManager(context, 3));
		rvwList3.hasFixedSize();
		
		rvwList4 = (RecyclerView) view.findViewById(R.id.rvwList4);
		rvwList4.setLayoutManager(new GridLayoutManager(context, 3));
		rvwList4.hasFixedSize();

		btnViewMore1 = (Button) view.findViewById(R.id.btnViewMore1);
		btnViewMore2 = (Button) view.findViewById(R.id.btnViewMore2);
		btnViewMore3 = (Button) view.findViewById(R.id.btnViewMore3);
		btnViewMore4 = (Button) view.findViewById(R.id.btnViewMore4);
		editSearch = (EditText) view.findViewById(R.id.editSearch);
		tvwTitle1 = (TextView) view.findViewById(R.id.tvwTitle1);
		tvwTitle2 = (TextView) view.findViewById(R.id.tvwTitle2);
		tvwTitle3 = (TextView) view.findViewById(R.id.tvwTitle3);
		tvwTitle4 = (TextView) view.findViewById(R.id.tvwTitle4);
		
		// Only the first path is requested here; onRequestResult requests each following section
		// in turn.
		refreshList("lagu/list/34");
		
		btnViewMore1.setOnClickListener(buttonClick);
		btnViewMore2.setOnClickListener(buttonClick);
		btnViewMore3.setOnClickListener(buttonClick);
		btnViewMore4.setOnClickListener(buttonClick);
		// The listener below reacts only to IME_ACTION_DONE, so the "Search" label works only if
		// the keyboard reports DONE.
		editSearch.setImeActionLabel("Search", EditorInfo.IME_ACTION_DONE);
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{        
		            @Override
		            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		            {
	   		            if(actionId == EditorInfo.IME_ACTION_DONE)
		                {
		            		String song = editSearch.getText().toString();
		                	if(!song.isEmpty()) {
		                		if(song.contains("http://www.joox.com") || song.contains("http://joox.com")) {
		                			// Takes the text between the first "id=" and the next "&"; for
		                			// example, "...?id=xyz&a=b" yields "xyz". Text without "id="
		                			// splits into one piece and opens nothing.
		                			String[] array = song.split("id=");
		                			if(array.length >= 2) {
				                		String songId = array[1].split("&")[0];
				                		// The link's id is the web API's, whose songs open through "song".
				                		PlayingActivity.openSong(context, "lagu/song/" + songId);
		                			}
		                		}
		                		else {
				            		// Plain text is turned into a search path by helper.getSlug
				            		// and shown as the grid screen's title.
				            		String requestPath = "lagu/search/" + helper.getSlug(song);
				            		viewMore(requestPath,song);	                			
		                		}
		                		
		                	}
		                	
		                    // The DONE action is consumed even when the text was empty or the link
		                    // had no id.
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
				case R.id.btnViewMore1:
					// Each button opens the full list of the same path its section loaded, titled
					// from string resources.
					viewMore("lagu/list/34",context.getString(R.string.title_top_single));
    			break;
				case R.id.btnViewMore2:
					viewMore("lagu/list/33",context.getString(R.string.title_top_trending));
	    		break;
				case R.id.btnViewMore3:
					viewMore("lagu/list/37",context.getString(R.string.title_top_kpop));
	    		break;
				case R.id.btnViewMore4:
					viewMore("lagu/list/36",context.getString(R.string.title_top_indonesia));
	    		break;
			}
		}
	};

	/**
	 * Sends the path as the key of a BodyMenuItem, with an empty thumb and description, to
	 * GridActivity under "stream.extra.MENU_ITEM".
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

	/**
	 * Starts one AsyncRequest per call with this fragment as listener, so results come back
	 * through onRequestResult.
	 */
	private void refreshList(String requestPath) {
		MusicItem requestItem = new MusicItem();		
		requestItem.setRequestPath(requestPath);
		AsyncRequest asyncInit = new AsyncRequest(context);
		asyncInit.setListener(this);
		asyncInit.execute(requestItem);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Ad lifecycle calls are forwarded only once ads exists, which is after onCreateView. Any
		// exception is printed and not rethrown, so the fragment's own callback still completes.
		try {
			if(ads != null) {
				ads.onResume();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			if(ads != null) {
				ads.onPause();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			if(ads != null) {
				ads.onDestroy();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onRequestResult(RequestResult result) {

		if(result != null) {			
			String requestPath = result.getRequestPath();
			int type = result.getType();
			ArrayList<MusicItem> musicItems = result.getMusicItems();
			String section = "";
			String type1 = "";
			String type2 = "";
			// The path is split before the list is checked because the null-list branch also needs
			// its parts to continue the chain.
			String[] array = requestPath.split("/");
			
			section = array[0];
			if(array.length >= 2) type1 = array[1];
			if(array.length >= 3) type2 = array[2];
			
			// Sections are loaded one after another: 34, 33, 37, 36
			if(musicItems != null) {
				// A non-null list with a type other than 9 renders nothing and requests nothing
				// further, so every later section stays hidden.
				if(type == 9) {
					
					if(section.equals("lagu") && type1.equals("list") && type2.equals("34")) {
						groupTop1Items = new ArrayList<MusicItem>();
						// The full list is kept as it is, while the grid gets at most its first
						// three items. With ten results, the grid shows indices 0 to 2 and the
						// playlist holds all ten.
						groupTop1FullItems = musicItems;
						
						for(int i = 0; i < 3; i++) {
							if(i < musicItems.size()) {
								MusicItem musicItem = musicItems.get(i);
								groupTop1Items.add(musicItem);
							}
						}		
						menuGridTop1 =  new MusicTopGridAdapter(context, rvwList1, groupTop1Items, this);
						rvwList1.setAdapter(menuGridTop1);
						linSection1.setVisibility(View.VISIBLE);
						
						// The next section is requested only after this one is bound, which keeps
						// the load order fixed.
						refreshList("lagu/list/33");
					}
					else if(section.equals("lagu") && type1.equals("list") && type2.equals("33")) {
						groupTop2Items = new ArrayList<MusicItem>();
						groupTop2FullItems = musicItems;
						
						for(int i = 0; i < 3; i++) {
							if(i < musicItems.size()) {
								MusicItem musicItem = musicItems.get(i);
								groupTop2Items.add(musicItem);
							}
						}
						
						menuGridTop2 =  new MusicTopGridAdapter(context, rvwList2, groupTop2Items, this);
						rvwList2.setAdapter(menuGridTop2);
						linSection2.setVisibility(View.VISIBLE);
						
						refreshList("lagu/list/37");
					} 
					else if(section.equals("lagu") && type1.equals("list") && type2.equals("37")) {
						groupTop3Items = new ArrayList<MusicItem>();
						groupTop3FullItems = musicItems;
						
						for(int i = 0; i < 3; i++) {
							if(i < musicItems.size()) {
								MusicItem musicItem = musicItems.get(i);
								groupTop3Items.add(musicItem);
							}
						}
						
						menuGridTop3 =  new MusicTopGridAdapter(context, rvwList3, groupTop3Items, this);
						rvwList3.setAdapter(menuGridTop3);
						linSection3.setVisibility(View.VISIBLE);
						
						refreshList("lagu/list/36");
					}
					else if(section.equals("lagu") && type1.equals("list") && type2.equals("36")) {
						groupTop4Items = new ArrayList<MusicItem>();
						groupTop4FullItems = musicItems;
						
						for(int i = 0; i < 3; i++) {
							if(i < musicItems.size()) {
								MusicItem musicItem = musicItems.get(i);
								groupTop4Items.add(musicItem);
							}
						}
						
						menuGridTop4 =  new MusicTopGridAdapter(context, rvwList4, groupTop4Items, this);
						rvwList4.setAdapter(menuGridTop4);
						// "36" is the last section in the chain, so no further request follows.
						linSection4.setVisibility(View.VISIBLE);
					} 
							
				}
			}
			else {
				// When a list is null, that section stays hidden but the next path is still
				// requested. After "36" nothing follows.
				if(section.equals("lagu") && type1.equals("list") && type2.equals("34")) {
					refreshList("lagu/list/33");
				} 
				else if(section.equals("lagu") && type1.equals("list") && type2.equals("33")) {
					refreshList("lagu/list/37");
				}
				else if(section.equals("lagu") && type1.equals("list") && type2.equals("37")) {
					refreshList("lagu/list/36");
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
		
		String[] array = requestPath.split("/");
		String section = array[0];
		String type1 = "";
		
		if(array.length >= 2) type1 = array[1];
		
		// The origin path is split the same way as the request path, and fromPath is reused to
		// hold its first part. For example, "lagu/list/37" selects groupTop3FullItems.
		String fromPath = musicItem.getFromPath();
		String[] fromArray = fromPath.split("/");
		fromPath = fromArray[0];
		String fromType1 = "";
		String fromType2 = "";
		
		if(fromArray.length >= 2) fromType1 = fromArray[1];
		if(fromArray.length >= 3) fromType2 = fromArray[2];
		
		if(fromPath.equals("lagu") && fromType1.equals("list")) {
			
			// An origin of "lagu/list" with any other id matches no case and leaves listItems as
			// an earlier tap left it.
			switch(fromType2) {
				case "34":
					listItems = groupTop1FullItems;
					break;
				case "33":
					listItems = groupTop2FullItems;
					break;
				case "37":
					listItems = groupTop3FullItems;
					break;
				case "36":
					listItems = groupTop4FullItems;
					break;
			}
		}
		
		// Both "lagu/song" and "lagu/info" go to the player. Other paths open ListActivity, unlike
		// the view-more buttons, which use GridActivity.
		if(section.equals("lagu") && type1.equals("song")) {
			showPlayingActivity(listItems,musicItem);
		}
		else if(section.equals("lagu") && type1.equals("info")) {
			showPlayingActivity(listItems,musicItem);
		}
		else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("stream.extra.MENU_ITEM", bodyMenuItem);
			
			Intent mainIntent = new Intent(context, ListActivity.class);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);			
		}

	}

	/**
	 * Items without a song path get mp3Path + "/mp3/" + id + ".mp3"; for example, id "7" gives
	 * "<mp3Path>/mp3/7.mp3". The updated items are saved under Base64.x64_encode("default") +
	 * ".pls" and also passed as LIST_ITEM, since they are changed in place. A null list, such as a
	 * section never loaded, starts nothing.
	 */
	private void showPlayingActivity(ArrayList<MusicItem> musicItems,MusicItem musicItem) {
		String fileName = Base64.x64_encode("default") + ".pls";
		ArrayList<MusicItem> arrayListItem = new ArrayList<MusicItem>();
		
		if(musicItems != null) {
			String mp3Path = helper.getMP3Path();
			for(MusicItem mySongItem : musicItems) {
				
				String songPath = mySongItem.getSongPath();
				String songId = mySongItem.getSongId();
				
				// Null and empty paths are both replaced; any other stored path is kept unchanged.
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
