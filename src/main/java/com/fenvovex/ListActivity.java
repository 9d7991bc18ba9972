/*
 * Shows one level of a music catalogue as a list or grid and lets the user drill into it, filter
 * it, page through it and start playback. The menu item passed in the intent extras drives
 * refreshList: the fixed "child/indonesia" key builds a local menu, and any other key is sent as a
 * request path to AsyncRequest, whose answer comes back through onRequestResult. That callback
 * fills either a menu adapter (type 0) or a paged music adapter (type 9) and sets rvMode and
 * lmMode. The search box reads those two fields to build a filtered adapter and matching layout.
 * Clicks split keys and request paths on "/" to pick the next screen, and song clicks save the
 * resolved playlist to a file before opening the player.
 */
package com.fenvovex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvovex.adapter.MenuListAdapter;
import com.fenvovex.adapter.MusicListAdapter;
import com.fenvovex.async.AsyncRequest;
import com.fenvovex.helper.Base64;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.SerializableManager;
import com.fenvovex.item.BodyMenuItem;
import com.fenvovex.item.GroupMenuItem;
import com.fenvovex.item.MusicItem;
import com.fenvovex.item.RequestResult;
import com.fenvovex.listener.OnLoadMoreListener;
import com.fenvovex.listener.OnMenuItemListener;
import com.fenvovex.listener.OnMusicItemListener;
import com.fenvovex.listener.OnRequestListener;

import java.util.ArrayList;

/**
 * Acts as its own listener for menu clicks, request results and music clicks, so each adapter and
 * AsyncRequest created here calls back into this instance.
 */
public class ListActivity extends AppCompatActivity implements OnMenuItemListener,
        OnRequestListener, OnMusicItemListener {

    private Context context;
    private Helper helper;
    private RecyclerView rvwList;
    /**
     * Menu entry this screen was opened for, read from the "stream.extra.MENU_ITEM" extra; when it
     * is absent refreshList does nothing and the list stays empty.
     */
    private BodyMenuItem bodyMenuItem;
    private MenuListAdapter menuListAdapter;
    /**
     * Rows behind the stored menu adapter, rebuilt on the local menu build and on each type 0
     * result.
     */
    private ArrayList<GroupMenuItem> groupMenuItems;
    private ActionBar actionBar;
    private SwipeRefreshLayout swipeRefresh;
    private MusicListAdapter musicListAdapter;
    /**
     * Items behind the stored music adapter; onLoadMore appends a null loading row here and the
     * next page result removes it, each change followed by a notify call on musicListAdapter.
     */
    private ArrayList<MusicItem> listItems;
    /**
     * Item count reported by the latest result; onLoadMore stops requesting pages once listItems
     * reaches it.
     */
    private int totalCount;
    /**
     * Page size and next page number from the last type 9 result, joined with reqNextPath into the
     * next page's request path.
     */
    private int limit;
    private int nextPage;
    /**
     * Request path echoed by the last type 9 result, used as the base of the next page's path.
     */
    private String reqNextPath;
    /**
     * Read by the search box to choose which adapter to filter and which to restore.
     */
    private int rvMode = 0; // 0: Menu, 1: Music
    /**
     * Kept in step with the chosen layout so the search box can recreate the same column count
     * after swapping adapters.
     */
    private int lmMode = 0; // 0: Linear, 1: Single-column grid, 2: Two-column grid
    /**
     * Hidden for the local menu and shown once a server result fills the list.
     */
    private LinearLayout boxSearch;
    /**
     * Start counter: 1 means the next onStart is the first of a fresh launch and skips the
     * transition, since onCreate already played it; 2 means every later onStart plays it.
     */
    private int onStartCount;

    /**
     * Finds the views, sets up search and pull-to-refresh, then loads the content; refreshList
     * must come last because it uses swipeRefresh, rvwList and boxSearch found here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        context = this;
        onStartCount = 1;

        // A fresh launch plays the slide transition here; a restored instance starts the counter
        // at 2 so its first onStart plays it instead.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

        } else {
            onStartCount = 2;
        }

        helper = new Helper();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // get action bar
        actionBar = getSupportActionBar();
        // Enabling Up / Back navigation
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_cevron_left_white);
        }

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            // A missing extra leaves bodyMenuItem null, which makes refreshList a no-op.
            bodyMenuItem = (BodyMenuItem) bundle.getSerializable("stream.extra.MENU_ITEM");
        }

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

        rvwList = (RecyclerView) findViewById(R.id.rvwList);
        EditText editSearch = (EditText) findViewById(R.id.editSearch);
        boxSearch = (LinearLayout) findViewById(R.id.boxSearch);
        boxSearch.setVisibility(View.GONE);

        rvwList.setHasFixedSize(true);
        rvwList.setLayoutManager(new LinearLayoutManager(context));
        // default mode: Linear list
        lmMode = 0;

        // Filtering runs on every text change and never replaces the stored adapters in the
        // fields, only which adapter is attached.
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text builds a filtered copy of the stored adapter's items; an empty
                // box re-attaches the unfiltered adapter kept in the fields.
                if (s.length() > 0) {
                    if (rvMode == 0) {
                        if (menuListAdapter != null) {
                            // Reads from the field adapter, not the filtered one attached last
                            // time, so each keystroke filters the full list rather than the
                            // previous result.
                            ArrayList<GroupMenuItem> gmItems = menuListAdapter.getItems();

                            // create new list
                            ArrayList<GroupMenuItem> newGroupMenuItems = new ArrayList<>();

                            if (gmItems != null && gmItems.size() > 0) {
                                for (GroupMenuItem gmItem : gmItems) {
                                    BodyMenuItem bmItem;

                                    // Only type 0 rows carry a BodyMenuItem and can match; rows of
                                    // any other type are left out of the filtered list.
                                    switch (gmItem.getType()) {
                                        case 0: // body item
                                            bmItem = (BodyMenuItem) gmItem.getItem();
                                            // Case-insensitive substring match, e.g. typing "dang"
                                            // keeps the "Dangdut" row.
                                            if (bmItem.getTitle().toLowerCase().contains(s.toString().toLowerCase())) {
                                                newGroupMenuItems.add(gmItem);
                                            }
                                            break;
                                    }
                                }

                                // With no match nothing is swapped, so the adapter already
                                // attached stays on screen instead of the list going blank.
                                if (newGroupMenuItems.size() > 0) {
                                    // Recreates the layout for the current lmMode before attaching
                                    // the filtered adapter, so the result keeps the same column
                                    // count.
                                    if (lmMode == 2) {
                                        // Set list as two-column grid
                                        rvwList.setLayoutManager(new GridLayoutManager(context, 2));

                                    } else if (lmMode == 1) {
                                        // Set list as single-column grid
                                        rvwList.setLayoutManager(new GridLayoutManager(context, 1));
                                    } else {
                                        // Set list as linear list
                                        rvwList.setLayoutManager(new LinearLayoutManager(context));
                                    }

                                    // This local variable shadows the field, leaving the
                                    // unfiltered adapter in the field for when the box is cleared.
                                    MenuListAdapter menuListAdapter = new MenuListAdapter(context, newGroupMenuItems, ListActivity.this);
                                    // Set adapter
                                    rvwList.setAdapter(menuListAdapter);
                                    rvwList.invalidate();
                                }
                            }
                        }

                    } else if (rvMode == 1) {
                        if (musicListAdapter != null) {
                            // Reads the field adapter's full item list, including any null loading
                            // row, which the null check below skips.
                            ArrayList<MusicItem> items = musicListAdapter.getItems();

                            // create new list
                            ArrayList<MusicItem> newMusicItems = new ArrayList<>();

                            if (items != null && items.size() > 0) {
                                for (MusicItem item : items) {
                                    // item is null for the loading row of a page still on its way
                                    if (item != null && item.getSongTitle().toLowerCase().contains(s.toString().toLowerCase())) {
                                        newMusicItems.add(item);
                                    }
                                }

                                // As in menu mode, no match keeps the adapter already attached.
                                if (newMusicItems.size() > 0) {
                                    if (lmMode == 2) {
                                        // Set list as two-column grid
                                        rvwList.setLayoutManager(new GridLayoutManager(context, 2));

                                    } else if (lmMode == 1) {
                                        // Set list as single-column grid
                                        rvwList.setLayoutManager(new GridLayoutManager(context, 1));

                                    } else {
                                        // Set list as linear list
                                        rvwList.setLayoutManager(new LinearLayoutManager(context));
                                    }

                                    // Local variable again shadows the field; no load-more
                                    // listener is set on this filtered adapter, so paging is
                                    // driven only by the stored one.
                                    MusicListAdapter musicListAdapter = new MusicListAdapter(context, rvwList, newMusicItems, ListActivity.this);
                                    // Set adapter
                                    rvwList.setAdapter(musicListAdapter);
                                    rvwList.invalidate();
                                }
                            }
                        }
                    }

                } else {
                    // Clearing the box rebuilds the layout for lmMode and re-attaches the stored
                    // adapter for the current rvMode.
                    if (lmMode == 2) {
                        // Set list as two-column grid
                        rvwList.setLayoutManager(new GridLayoutManager(context, 2));

                    } else if (lmMode == 1) {
                        // Set list as single-column grid
                        rvwList.setLayoutManager(new GridLayoutManager(context, 1));

                    } else {
                        // Set list as linear list
                        rvwList.setLayoutManager(new LinearLayoutManager(context));
                    }

                    if (rvMode == 0) {
                        rvwList.setAdapter(menuListAdapter);
                        rvwList.invalidate();

                    } else if (rvMode == 1) {
                        rvwList.setAdapter(musicListAdapter);
                        rvwList.invalidate();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Pull-to-refresh reruns refreshList, which re-sends the original key and rebuilds the
        // list from the answer.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        // refresh list
        refreshList();
    }

    /**
     * Loads the screen for bodyMenuItem: the key "child/indonesia" is answered locally with six
     * fixed menu rows, and any other key is sent to AsyncRequest with the spinner left on until
     * onRequestResult clears it.
     */
    public void refreshList() {
        if (bodyMenuItem != null) {
            swipeRefresh.setRefreshing(true);

            String key = bodyMenuItem.getKey();
            String title = bodyMenuItem.getTitle();

            if (actionBar != null)
                actionBar.setTitle(title);

            switch(key) {
                case "child/indonesia":
                    // Each row wraps a BodyMenuItem in a type 0 GroupMenuItem, the only type the
                    // search matches; every key starts with "lagu/char", so a tap opens another
                    // ListActivity that shows a two-column grid.
                    groupMenuItems = new ArrayList<>();

                    // item 1
                    BodyMenuItem bmItem = new BodyMenuItem();
                    bmItem.setKey("lagu/char/indonesia");
                    bmItem.setTitle("Pop Indonesia");
                    bmItem.setThumb("");
                    bmItem.setDescription("Pop Indonesia music list");
                    bmItem.setImage(R.mipmap.ic_indonesia);

                    GroupMenuItem gmItem = new GroupMenuItem();
                    gmItem.setType(0);
                    gmItem.setItem(bmItem);
                    groupMenuItems.add(gmItem);

                    // item 2
                    bmItem = new BodyMenuItem();
                    bmItem.setKey("lagu/char/kenangan");
                    bmItem.setTitle("Kenangan");
                    bmItem.setThumb("");
                    bmItem.setDescription("Kenangan music list");
                    bmItem.setImage(R.mipmap.ic_indonesia);

                    gmItem = new GroupMenuItem();
                    gmItem.setType(0);
                    gmItem.setItem(bmItem);
                    groupMenuItems.add(gmItem);

                    // item 3
                    bmItem = new BodyMenuItem();
                    bmItem.setKey("lagu/char/dangdut");
                    bmItem.setTitle("Dangdut");
                    bmItem.setThumb("");
                    bmItem.setDescription("Dangdut music list");
                    bmItem.setImage(R.mipmap.ic_indonesia);

                    gmItem = new GroupMenuItem();
                    gmItem.setType(0);
                    gmItem.setItem(bmItem);
                    groupMenuItems.add(gmItem);

                    // item 4
                    bmItem = new BodyMenuItem();
                    bmItem.setKey("lagu/char/jawa");
                    bmItem.setTitle("Jawa");
                    bmItem.setThumb("");
                    bmItem.setDescription("Jawa music list");
                    bmItem.setImage(R.mipmap.ic_indonesia);

                    gmItem = new GroupMenuItem();
                    gmItem.setType(0);
                    gmItem.setItem(bmItem);
                    groupMenuItems.add(gmItem);

                    // item 5
                    bmItem = new BodyMenuItem();
                    bmItem.setKey("lagu/char/sunda");
                    bmItem.setTitle("Sunda");
                    bmItem.setThumb("");
                    bmItem.setDescription("Sunda music list");
                    bmItem.setImage(R.mipmap.ic_indonesia);

                    gmItem = new GroupMenuItem();
                    gmItem.setType(0);
                    gmItem.setItem(bmItem);
                    groupMenuItems.add(gmItem);

                    // item 6
                    bmItem = new BodyMenuItem();
                    bmItem.setKey("lagu/char/tarling");
                    bmItem.setTitle("Tarling");
                    bmItem.setThumb("");
                    bmItem.setDescription("Tarling music list");
                    bmItem.setImage(R.mipmap.ic_indonesia);

                    gmItem = new GroupMenuItem();
                    gmItem.setType(0);
                    gmItem.setItem(bmItem);
                    groupMenuItems.add(gmItem);

                    // set list as linear list
                    rvwList.setLayoutManager(new LinearLayoutManager(context));
                    // set menu item adapter
                    menuListAdapter = new MenuListAdapter(context, groupMenuItems, this);
                    // set view mode (0: Menu)
                    rvMode = 0;
                    lmMode = 0;
                    // set adapter
                    rvwList.setAdapter(menuListAdapter);

                    // Search stays hidden for this fixed menu, and the spinner is cleared here
                    // because no request is sent.
                    boxSearch.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    break;

                default:
                    // Splits the key into category and sub-category; a key without "/" such as
                    // "playlist" gives an empty sub-category.
                    String[] kParts = key.split("/");
                    String keyCategory = kParts[0];
                    String keySubCategory = "";
                    if (kParts.length >= 2) {
                        keySubCategory = kParts[1];
                    }

                    // Only the request path is set; this MusicItem is the request description
                    // handed to AsyncRequest.
                    MusicItem mi = new MusicItem();
                    // key
                    mi.setRequestPath(key);

                    // The layout is chosen before the request so it is in place when results
                    // arrive: "lagu/char/..." and "lagu/search/..." give two columns,
                    // "lagu/tree/..." one column, and any other key a linear list.
                    if (keyCategory.equals("lagu") && keySubCategory.equals("char")) {
                        // Set list as two-column grid
                        rvwList.setLayoutManager(new GridLayoutManager(context, 2));
                        lmMode = 2;

                    } else if (keyCategory.equals("lagu") && keySubCategory.equals("search")) {
                        // Set list as two-column grid
                        rvwList.setLayoutManager(new GridLayoutManager(context, 2));
                        lmMode = 2;

                    } else if (keyCategory.equals("lagu") && keySubCategory.equals("tree")) {
                        // Set list as single-column grid
                        rvwList.setLayoutManager(new GridLayoutManager(context, 1));
                        lmMode = 1;

                    } else {
                        // Set list as linear list
                        rvwList.setLayoutManager(new LinearLayoutManager(context));
                        lmMode = 0;
                    }

                    // Runs the request with this activity as listener; the spinner turned on above
                    // is cleared in onRequestResult.
                    AsyncRequest asyncRequest = new AsyncRequest(context);
                    asyncRequest.setListener(this);
                    asyncRequest.execute(mi);
                    break;
            }
        }
    }

    /**
     * The first start of a fresh launch only moves the counter from 1 to 2; every later start,
     * such as coming back from a child screen, replays the slide transition.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (onStartCount > 1) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

        } else if(onStartCount == 1){
            onStartCount++;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            // Called after super so the closing screen uses the same slide animations as opening.
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar Up arrow finishes this screen with the slide animation, like Back,
            // instead of navigating to a parent.
            case android.R.id.home:
                // handle back button
                try {
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen for a tapped menu row and passes the row on under the extra key onCreate
     * reads: "lagu/list..." opens GridActivity, and every other key, e.g. "lagu/char/dangdut",
     * opens a new ListActivity one level deeper.
     */
    @Override
    public void setOnMenuItemClick(View caller, BodyMenuItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("stream.extra.MENU_ITEM", item);

        // syntax: category/sub-category
        String[] parts = item.getKey().split("/");
        String category = parts[0];
        String subCategory = "";
        if (parts.length >= 2) {
            subCategory = parts[1];
        }

        Intent intent;

        switch(category) {
            case "lagu": // music
                switch (subCategory) {
                    case "list":
                        intent = new Intent(context, GridActivity.class);
                        break;

                    default:
                        intent = new Intent(context, ListActivity.class);
                        break;
                }
                break;

            default:
                intent = new Intent(context, ListActivity.class);
                break;
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Handles each request answer: type 0 turns the items into menu rows, and type 9 is a page of
     * songs where page 1 replaces the list and later pages replace the loading row with new items.
     * Other types only update layout fields and the count. The spinner is cleared on every path,
     * including a null result.
     */
    @Override
    public void onRequestResult(RequestResult requestResult) {
        ArrayList<MusicItem> items;

        if (requestResult != null) {
            int type = requestResult.getType();

            // The echoed request path gives layout hints: "lagu/char" keeps lmMode at two columns,
            // and a bare "playlist" path switches to a single-column grid.
            String[] kParts = requestResult.getRequestPath().split("/");
            String keyCategory = kParts[0];
            String keySubCategory = "";
            if (kParts.length >= 2) {
                keySubCategory = kParts[1];
            }

            // Only the field changes here; the two-column layout was already set in refreshList.
            if (keyCategory.equals("lagu") && keySubCategory.equals("char")) {
                // two-column grid mode
                lmMode = 2;
            }

            if (keyCategory.equals("playlist") && keySubCategory.isEmpty()) {
                // Set list as single-column grid
                rvwList.setLayoutManager(new GridLayoutManager(context, 1));
                lmMode = 1;
            }

            items = requestResult.getMusicItems();
            // Overwritten by every result, so the load-more guard always compares against the
            // latest reported total.
            totalCount = requestResult.getCount();

            if (items != null) {
                switch(type) {
                    case 0:
                        // get item children
                        listItems = items;

                        // create group menu item list
                        groupMenuItems = new ArrayList<>();
                        for (MusicItem mItem : listItems) {
                            BodyMenuItem bmItem = new BodyMenuItem();
                            bmItem.setKey(mItem.getRequestPath());
                            bmItem.setTitle(mItem.getSongTitle());
                            bmItem.setThumb("");
                            bmItem.setDescription("List of "+mItem.getSongTitle());
                            bmItem.setImage(mItem.getSongIcon());

                            GroupMenuItem gmItem = new GroupMenuItem();
                            gmItem.setType(0);
                            gmItem.setItem(bmItem);
                            groupMenuItems.add(gmItem);
                        }

                        // set menu item adapter
                        menuListAdapter = new MenuListAdapter(context, groupMenuItems, this);
                        // set view mode (0: Menu)
                        rvMode = 0;
                        // set adapter
                        rvwList.setAdapter(menuListAdapter);
                        boxSearch.setVisibility(View.VISIBLE);
                        break;

                    case 9:
                        // get page number
                        int page = requestResult.getPage();
                        // next path to request
                        reqNextPath = requestResult.getRequestPath();
                        limit = requestResult.getLimit();
                        // next page index
                        nextPage = page + 1;

                        // get item children
                        if (page == 1) {
                            listItems = items;
                            // set music item adapter
                            musicListAdapter = new MusicListAdapter(context, rvwList, listItems, this);
                            // set view mode (1: Music)
                            rvMode = 1;
                            // lmMode becomes 1 without changing the layout manager, so the search
                            // box later rebuilds a single-column grid whatever layout refreshList
                            // chose.
                            lmMode = 1;
                            // set adapter
                            rvwList.setAdapter(musicListAdapter);
                            boxSearch.setVisibility(View.VISIBLE);
                            // set action for loading more data
                            musicListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // update request path for next data
                                    // format path: {reqNextPath}/{limit}/{page}
                                    if (listItems.size() < totalCount) {
                                        MusicItem mi = new MusicItem();
                                        mi.setRequestPath(reqNextPath+"/"+limit+"/"+nextPage);
                                        // null loading row, removed when the page arrives
                                        listItems.add(null);
                                        // Notifies the insert at the last index so the loading row
                                        // appears at the bottom.
                                        musicListAdapter.notifyItemInserted(listItems.size()-1);

                                        // The spinner stays on until the page result reaches
                                        // onRequestResult.
                                        swipeRefresh.setRefreshing(true);
                                        AsyncRequest asyncRequest = new AsyncRequest(context);
                                        asyncRequest.setListener(ListActivity.this);
                                        asyncRequest.execute(mi);
                                    }
                                }
                            });

                        } else {
                            // set view mode (1: Music)
                            rvMode = 1;
                            lmMode = 1;

                            // remove the null loading row that onLoadMore added
                            int size = listItems.size();
                            listItems.remove(size-1);
                            musicListAdapter.notifyItemRemoved(size-1);

                            // add data item retrieved
                            for (MusicItem mItem : items) {
                                listItems.add(mItem);
                            }
                            // A full refresh follows the appends so every new row is drawn.
                            musicListAdapter.notifyDataSetChanged();
                            musicListAdapter.setLoaded();
                        }
                        break;
                }
            }
        }

        // Runs for every result, including a null one, so the spinner never stays on after an
        // answer.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Picks the screen for a tapped song from its request path, after rewriting a "grab"
     * sub-category to "song", e.g. "lagu/grab/123" plays like "lagu/song/123". Under "lagu",
     * "search" and "list" open GridActivity with a menu item built from path and title, "info" and
     * "song" open the player, and any other sub-category does nothing. Any other category opens
     * the player.
     */
    @Override
    public void setOnMusicItemClick(View caller, MusicItem item) {
        // syntax: category/sub-category
        String reqPath = item.getRequestPath();
        String[] parts = reqPath.split("/");
        String category = parts[0];
        String subCategory = "";
        if (parts.length >= 2) {
            subCategory = parts[1];
        }

        if (!subCategory.isEmpty())
            // reset sub category
            subCategory = subCategory.replace("grab", "song");

        Intent intent;
        Bundle bundle = new Bundle();

        switch(category) {
            case "lagu":
                switch (subCategory) {
                    case "search":
                        // search list
                        intent = new Intent(context, GridActivity.class);

                        BodyMenuItem bItem = new BodyMenuItem();
                        bItem.setKey(reqPath);
                        bItem.setTitle(item.getSongTitle());

                        // exchange data between views
                        bundle.putSerializable("stream.extra.MENU_ITEM", bItem);

                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;

                    case "info":
                        // show playing screen
                        showPlayingActivity(listItems, item);
                        break;

                    case "song":
                        // show playing screen
                        showPlayingActivity(listItems, item);
                        break;

                    case "list":
                        intent = new Intent(context, GridActivity.class);

                        bItem = new BodyMenuItem();
                        bItem.setKey(reqPath);
                        bItem.setTitle(item.getSongTitle());

                        // exchange data between views
                        bundle.putSerializable("stream.extra.MENU_ITEM", bItem);

                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
                break;

            default:
                // show playing screen
                showPlayingActivity(listItems, item);
                break;
        }
    }

    /**
     * Fills a missing or empty song path on each item, saves the list to a file whose name is the
     * encoded "default" plus ".pls", then opens PlayingActivity with the tapped item and the list;
     * nothing happens when items is null.
     */
    private void showPlayingActivity(ArrayList<MusicItem> items, MusicItem item) {
        String fName = Base64.x64_encode("default")+".pls";

        // Build the playlist with resolved song paths
        ArrayList<MusicItem> listItems = new ArrayList<>();
        if (items != null) {
            // get MP3 path (HOME PATH)
            String mp3Path = helper.getMP3Path();

            // adding all songs to list
            for(MusicItem mi : items) {
                String songPath = mi.getSongPath();
                String songId = mi.getSongId();
                // e.g. an item with songId "42" and no path gets mp3Path + "/mp3/42.mp3"; items
                // that already have a path keep it.
                if (songPath == null) {
                    songPath = mp3Path + "/mp3/" + songId + ".mp3";

                } else if (songPath.isEmpty()) {
                    songPath = mp3Path + "/mp3/" + songId + ".mp3";
                }
                // reset song path
                mi.setSongPath(songPath);
                listItems.add(mi);
            }

            // write music list to file
            SerializableManager.saveSerializable(context, listItems, fName);

            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, PlayingActivity.class);
            bundle.putSerializable("stream.extra.MENU_ITEM", item);
            // The original items list goes into the extras next to the tapped item, under its own
            // key.
            bundle.putSerializable("stream.extra.LIST_ITEM", items);

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
