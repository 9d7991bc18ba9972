/*
 * Shows a two-column grid of music items for the menu entry passed in the launching intent, with
 * pull-to-refresh, a title filter and paged loading. refreshList starts an AsyncRequest that
 * reports back to onRequestResult. A first-page result builds the list and adapter and installs a
 * load-more listener; later pages are appended to the same list. The load-more callback and
 * onRequestResult share listItems, reqNextPath, limit, nextPage and totalCount to build the next
 * page request. Tapping an item either opens another grid for a search path or saves the list as a
 * playlist and opens PlayingActivity.
 */
package com.fenvovex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvovex.adapter.MusicGridAdapter;
import com.fenvovex.async.AsyncRequest;
import com.fenvovex.helper.Base64;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.SerializableManager;
import com.fenvovex.item.BodyMenuItem;
import com.fenvovex.item.MusicItem;
import com.fenvovex.item.RequestResult;
import com.fenvovex.listener.OnLoadMoreListener;
import com.fenvovex.listener.OnMenuItemListener;
import com.fenvovex.listener.OnMusicItemListener;
import com.fenvovex.listener.OnRequestListener;

import java.util.ArrayList;

public class GridActivity extends AppCompatActivity
        implements OnMenuItemListener, OnRequestListener, OnMusicItemListener {

    private Context context;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout boxSearch;
    private RecyclerView rvwList;
    private Helper helper;
    private EditText editSearch;
    private BodyMenuItem bodyMenuItem;
    private MusicGridAdapter musicGridAdapter;
    private ActionBar actionBar;
    /**
     * Backing list of the paging adapter, created from page 1 and grown in place by later pages;
     * it is null until the first page arrives.
     */
    private ArrayList<MusicItem> listItems;

    /**
     * Paging state taken from the latest type-9 result, used by the load-more listener to build
     * the next request as path/limit/page.
     */
    private String reqNextPath;
    private int nextPage;
    private int limit;
    private int totalCount;
    /**
     * 1 on a fresh start and 2 after a restore; onStart bumps 1 to 2, so the slide transition is
     * applied on every onStart except the first of a fresh launch.
     */
    private int onStartCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        context = this;
        onStartCount = 1;
        // A fresh launch plays the entry slide here; a restored instance skips it and lets onStart
        // play it instead.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        } else {
            onStartCount = 2;
        }

        helper = new Helper();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_cevron_left_white);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the intent has no extras, bodyMenuItem stays null and refreshList does nothing,
            // so the grid stays empty.
            bodyMenuItem = (BodyMenuItem) bundle.getSerializable("stream.extra.MENU_ITEM");
        }

        swipeRefresh = findViewById(R.id.swipeRefresh);
        rvwList = findViewById(R.id.rvwList);
        editSearch = findViewById(R.id.editSearch);
        boxSearch = findViewById(R.id.boxSearch);

        boxSearch.setVisibility(View.GONE);
        rvwList.setHasFixedSize(true);
        rvwList.setLayoutManager(new GridLayoutManager(context, 2));

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test on the song title, so "love" keeps
                // "Lovely Day". Matches go into a new adapter that has no load-more listener. If
                // nothing matches, the grid keeps whatever adapter it already shows.
                if (s.length() > 0) {
                    if (musicGridAdapter != null) {
                        ArrayList<MusicItem> itms = musicGridAdapter.getItems();
                        ArrayList<MusicItem> filteredItems = new ArrayList<>();
                        if (itms != null && itms.size() > 0) {
                            for (MusicItem item : itms) {
                                // skips the null loading row of a page still on its way
                                if (item == null) continue;
                                String title = item.getSongTitle();
                                if (title.toLowerCase().contains(s.toString().toLowerCase())) {
                                    filteredItems.add(item);
                                }
                            }
                            if (filteredItems.size() > 0) {
                                MusicGridAdapter adapter = new MusicGridAdapter(context, rvwList,filteredItems, GridActivity.this);
                                rvwList.setAdapter(adapter);
                                rvwList.invalidate();
                            }
                        }
                    }
                } else {
                    // Clearing the text puts back the paging adapter with its full list and its
                    // load-more listener.
                    rvwList.setAdapter(musicGridAdapter);
                    rvwList.invalidate();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        refreshList();
    }

    /**
     * Sends a request whose MusicItem carries only the menu key as its request path. The spinner
     * turned on here is turned off at the end of onRequestResult.
     */
    public void refreshList() {
        if (bodyMenuItem != null) {
            swipeRefresh.setRefreshing(true);
            String key = bodyMenuItem.getKey();
            String title = bodyMenuItem.getTitle();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
            MusicItem item = new MusicItem();
            item.setRequestPath(key);
            AsyncRequest request = new AsyncRequest(context);
            request.setListener(GridActivity.this);
            request.execute(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replays the slide on every later start, such as returning from PlayingActivity or a
        // nested grid.
        if (onStartCount > 1) {
            this.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        } else if (onStartCount == 1) {
            onStartCount++;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Called after super.onBackPressed so the slide replaces the default finish animation.
            this.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                // Sets the transition before finish, then still passes the item on to the
                // superclass.
                this.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setOnMusicItemClick(View view, MusicItem item) {
        String reqPath = item.getRequestPath();
        // The request path is split on "/": "lagu/search/x" gives domain "lagu" and code "search",
        // while a path with no slash leaves codePath empty.
        String[] path = reqPath.split("/");
        String domainPath = path[0];
        String codePath = "";
        if (path.length >= 2) {
            codePath = path[1];
        }

        Bundle bundle;

        // Under "lagu", "song" and "info" open the player and "search" opens a nested grid. Any
        // other code, or no code, does nothing. Every other domain opens the player.
        switch (domainPath) {
            case "lagu":
                bundle = new Bundle();
                switch (codePath) {
                    case "song":
                        showPlayingActivity(listItems, item);
                        break;
                    case "info":
                        showPlayingActivity(listItems, item);
                        break;
                    case "search":
                        // The nested grid receives the whole request path as its menu key, so its
                        // first request fetches this search.
                        Intent intent = new Intent(context, GridActivity.class);
                        BodyMenuItem bodyMenuItem = new BodyMenuItem();
                        bodyMenuItem.setKey(reqPath);
                        bodyMenuItem.setTitle(item.getSongTitle());
                        bundle.putSerializable("stream.extra.MENU_ITEM", bodyMenuItem);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
                break;
            default:
                showPlayingActivity(listItems, item);
                break;
        }
    }

    /**
     * Nothing opens if no page has loaded yet (list is null). Items with a null or empty song path
     * get one built from the MP3 folder and the song id, e.g. id "42" gives mp3Path +
     * "/mp3/42.mp3".
     */
    private void showPlayingActivity(ArrayList<MusicItem> list, MusicItem item) {
        String fileName = Base64.x64_encode("default") + ".pls";
        ArrayList<MusicItem> newList = new ArrayList<>();
        if (list != null) {
            String sdCardPath = helper.getMP3Path();
            for (MusicItem itm : list) {
                String songPath = itm.getSongPath();
                String songId = itm.getSongId();
                if (songPath == null) {
                    songPath = sdCardPath + "/mp3/" + songId + ".mp3";
                } else if (songPath.isEmpty()) {
                    songPath = sdCardPath + "/mp3/" + songId + ".mp3";
                }
                // setSongPath changes the items themselves, so the list passed in the extras also
                // carries the filled-in paths.
                itm.setSongPath(songPath);
                newList.add(itm);
            }
            // The copy is saved under a fixed file name before PlayingActivity starts, so that
            // activity can read it from storage as well as from the extras.
            SerializableManager.saveSerializable(context, newList, fileName);
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, PlayingActivity.class);
            bundle.putSerializable("stream.extra.MENU_ITEM", item);
            bundle.putSerializable("stream.extra.LIST_ITEM", list);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void setOnMenuItemClick(View view, BodyMenuItem item) {

    }

    @Override
    public void onRequestResult(RequestResult result) {
        if (result != null) {
            // totalCount is updated for any non-null result, even when it carries no items or its
            // type is not handled.
            int type = result.getType();
            ArrayList<MusicItem> items = result.getMusicItems();
            totalCount = result.getCount();
            if (items != null) {
                switch (type) {
                    // Only type 9 is handled; other types just stop the spinner below.
                    case 9:
                        final int page = result.getPage();
                        reqNextPath = result.getRequestPath();
                        limit = result.getLimit();
                        // For example, page 1 with limit 20 makes the next request reqNextPath +
                        // "/20/2".
                        nextPage = page + 1;
                        // Page 1 replaces the list and adapter, which drops earlier pages on a
                        // pull-to-refresh, and it reveals the search box.
                        if (page == 1) {
                            listItems = items;
                            musicGridAdapter = new MusicGridAdapter(context, rvwList, listItems, GridActivity.this);
                            rvwList.setAdapter(musicGridAdapter);
                            boxSearch.setVisibility(View.VISIBLE);

                            //set load more listener for the RecyclerView adapter
                            musicGridAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // Loads more only while fewer items than totalCount are held,
                                    // e.g. 40 of 55; the size counts any loading row still
                                    // present.
                                    if (listItems.size() < totalCount) {
                                        MusicItem itm = new MusicItem();
                                        itm.setRequestPath(reqNextPath + "/" + limit + "/" + nextPage);
                                        // null loading row, removed when the page arrives
                                        listItems.add(null);
                                        musicGridAdapter.notifyItemInserted(listItems.size() - 1);
                                        swipeRefresh.setRefreshing(true);
                                        AsyncRequest request = new AsyncRequest(context);
                                        request.setListener(GridActivity.this);
                                        request.execute(itm);
                                    }
                                }
                            });
                        } else {
                            // Later pages drop the null loading row that onLoadMore added
                            // before appending. Once it is removed, the new size equals its old
                            // index.
                            listItems.remove(listItems.size() - 1);
                            musicGridAdapter.notifyItemRemoved(listItems.size());
                            for (MusicItem item : items) {
                                listItems.add(item);
                            }
                            // notifyDataSetChanged redraws the appended items, and setLoaded
                            // presumably lets the adapter request the next page.
                            musicGridAdapter.notifyDataSetChanged();
                            musicGridAdapter.setLoaded();
                        }
                        break;
                }
            }
        }
        // Runs for every result, including null or unhandled ones, so the spinner from refreshList
        // or a load-more always stops.
        swipeRefresh.setRefreshing(false);
    }
}
