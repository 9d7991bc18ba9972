/*
 * Drives a music home screen made of three menus and a count of songs cached by a device scan.
 * onCreateView builds the fixed History list and the country grid, reads the cached scan list to
 * show its size, and wires up the scan button, the device box and the search field. onResume
 * rebuilds the playlist menu from the .pls files on disk. Menu taps go to setOnMenuItemClick, scan
 * results go to onRequestResult, and the new-playlist dialog answers through onReturnAlert; the
 * isScanning flag keeps two scans from running at once.
 */
package com.fenvovex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvovex.GridActivity;
import com.fenvovex.ListActivity;
import com.fenvovex.PlayingActivity;
import com.fenvovex.PlaylistActivity;
import com.fenvovex.R;
import com.fenvovex.adapter.MenuListAdapter;
import com.fenvovex.async.AsyncRequest;
import com.fenvovex.helper.Ads;
import com.fenvovex.helper.AlertDialogEnum;
import com.fenvovex.helper.Base64;
import com.fenvovex.helper.CustomDialog;
import com.fenvovex.helper.FileManager;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.SerializableManager;
import com.fenvovex.item.BodyMenuItem;
import com.fenvovex.item.GroupMenuItem;
import com.fenvovex.item.HeaderMenuItem;
import com.fenvovex.item.MusicItem;
import com.fenvovex.item.RequestResult;
import com.fenvovex.listener.OnAlertDialog;
import com.fenvovex.listener.OnMenuItemListener;
import com.fenvovex.listener.OnRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for all three menu adapters, as the result listener for device
 * scans, and as the delegate of the new-playlist dialog.
 */
public class FragmentLocal extends Fragment implements OnMenuItemListener, OnRequestListener, OnAlertDialog {

    private Context context;
    private RecyclerView rvwPlayList;
    private ImageButton btnScan;
    private ProgressBar pgbScan;
    private TextView tvwCount;
    /**
     * True from the moment a scan starts until a type 11 result arrives; both scan triggers check
     * it, so a second tap during a scan does nothing.
     */
    private boolean isScanning = false;
    /**
     * Number of songs in the cached device list; it decides whether tapping the device box opens
     * the list or starts a scan.
     */
    private int countOnDevice;
    /**
     * Records whether the running scan was started from the device box, which is the only case
     * where onRequestResult opens the list.
     */
    private boolean isFromBox = false;
    private EditText editSearch;
    private Helper helper;
    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment FragmentLocal.
     */
    public static FragmentLocal newInstance() {
        return new FragmentLocal();
    }

    public FragmentLocal() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fields assigned here are used by the listeners and callbacks below, so those
        // callbacks assume this method has run first.
        helper = new Helper();
        context = getActivity();
        View v = inflater.inflate(R.layout.fragment_local, container, false);
        RecyclerView rvwList = (RecyclerView) v.findViewById(R.id.rvwList);
        rvwList.setLayoutManager(new LinearLayoutManager(context));
        RecyclerView rvwGrid = (RecyclerView) v.findViewById(R.id.rvwGrid);
        // Two columns, and no span-size lookup is set here, so every row, header rows included,
        // takes one column.
        rvwGrid.setLayoutManager(new GridLayoutManager(context,2));
        rvwPlayList = (RecyclerView) v.findViewById(R.id.rvwPlayList);
        rvwPlayList.setLayoutManager(new LinearLayoutManager(context));
        LinearLayout boxDevice = (LinearLayout) v.findViewById(R.id.boxDevice);
        tvwCount  = (TextView) v.findViewById(R.id.tvwCount);
        btnScan =  (ImageButton) v.findViewById(R.id.btnScan);
        pgbScan = (ProgressBar) v.findViewById(R.id.pgbScan);
        editSearch = (EditText) v.findViewById(R.id.editSearch);

        ///list
        ArrayList<GroupMenuItem> arrMenuItems = new ArrayList<>();
        HeaderMenuItem headerMenuItem = new HeaderMenuItem();
        headerMenuItem.setTitle("History");
        headerMenuItem.setType(1);
        headerMenuItem.setColor(R.color.green_primary);
        GroupMenuItem groupMenuItem = new GroupMenuItem();
        groupMenuItem.setType(1);
        groupMenuItem.setItem(headerMenuItem);
        arrMenuItems.add(groupMenuItem);
        BodyMenuItem bodyMenuItem = new BodyMenuItem();
        bodyMenuItem.setKey("recent");
        bodyMenuItem.setTitle("Recent");
        bodyMenuItem.setThumb("");
        bodyMenuItem.setDescription("Recent music list");
        bodyMenuItem.setImage(R.mipmap.ic_recent_green);
        GroupMenuItem row1 = new GroupMenuItem();
        row1.setType(0);
        row1.setItem(bodyMenuItem);
        arrMenuItems.add(row1);
        BodyMenuItem bodyMenuItem2 = new BodyMenuItem();
        bodyMenuItem2.setKey("offline");
        bodyMenuItem2.setTitle(getString(R.string.title_offline));
        bodyMenuItem2.setThumb("");
        bodyMenuItem2.setDescription("Offline music list");
        bodyMenuItem2.setImage(R.mipmap.ic_offline_blue);
        GroupMenuItem row2 = new GroupMenuItem();
        row2.setType(0);
        row2.setItem(bodyMenuItem2);
        arrMenuItems.add(row2);
        BodyMenuItem bodyMenuItem3 = new BodyMenuItem();
        // This key goes to setOnMenuItemClick, which matches it exactly and opens GridActivity.
        bodyMenuItem3.setKey("lagu/list/most-view");
        bodyMenuItem3.setTitle("Most View");
        bodyMenuItem3.setThumb("");
        bodyMenuItem3.setDescription("Most view list");
        bodyMenuItem3.setImage(R.mipmap.ic_visibility_white);
        GroupMenuItem row3 = new GroupMenuItem();
        row3.setType(0);
        row3.setItem(bodyMenuItem3);
        arrMenuItems.add(row3);
        /////grid
        ArrayList<GroupMenuItem> arrMenuItems2 = new ArrayList<>();
        HeaderMenuItem headerMenuItem2 = new HeaderMenuItem();
        headerMenuItem2.setTitle("Music By Country");
        headerMenuItem2.setType(1);
        headerMenuItem2.setColor(R.color.blue_primary);
        GroupMenuItem groupMenuItem2 = new GroupMenuItem();
        groupMenuItem2.setType(1);
        groupMenuItem2.setItem(headerMenuItem2);
        arrMenuItems2.add(groupMenuItem2);
        // A second header with an empty title sits beside the first one in the two-column grid, so
        // the country rows start on a fresh row.
        HeaderMenuItem headerMenuItem3 = new HeaderMenuItem();
        headerMenuItem3.setTitle("");
        headerMenuItem3.setType(1);
        headerMenuItem3.setColor(R.color.blue_primary);
        GroupMenuItem groupMenuItem3 = new GroupMenuItem();
        groupMenuItem3.setType(1);
        groupMenuItem3.setItem(headerMenuItem3);
        arrMenuItems2.add(groupMenuItem3);
        BodyMenuItem bodyMenuItem4 = new BodyMenuItem();
        // Keys of the country rows match no explicit case in setOnMenuItemClick, so they fall to
        // the default branch and open ListActivity.
        bodyMenuItem4.setKey("child/indonesia");
        bodyMenuItem4.setTitle("Indonesia");
        bodyMenuItem4.setThumb("");
        bodyMenuItem4.setDescription("Indonesia music list");
        bodyMenuItem4.setImage(R.mipmap.ic_indonesia);
        GroupMenuItem row4 = new GroupMenuItem();
        row4.setType(0);
        row4.setItem(bodyMenuItem4);
        arrMenuItems2.add(row4);
        BodyMenuItem bodyMenuItem5 = new BodyMenuItem();
        bodyMenuItem5.setKey("lagu/char/malaysia");
        bodyMenuItem5.setTitle("Malaysia");
        bodyMenuItem5.setThumb("");
        bodyMenuItem5.setDescription("Malaysia music list");
        bodyMenuItem5.setImage(R.mipmap.ic_malaysia);
        GroupMenuItem row5 = new GroupMenuItem();
        row5.setType(0);
        row5.setItem(bodyMenuItem5);
        arrMenuItems2.add(row5);
        BodyMenuItem bodyMenuItem6 = new BodyMenuItem();
        bodyMenuItem6.setKey("lagu/char/india");
        bodyMenuItem6.setTitle("India");
        bodyMenuItem6.setThumb("");
        bodyMenuItem6.setDescription("India music list");
        bodyMenuItem6.setImage(R.mipmap.ic_india);
        GroupMenuItem row6 = new GroupMenuItem();
        row6.setType(0);
        row6.setItem(bodyMenuItem6);
        arrMenuItems2.add(row6);
        BodyMenuItem bodyMenuItem7 = new BodyMenuItem();
        bodyMenuItem7.setKey("lagu/char/arabian");
        bodyMenuItem7.setTitle("Arabian");
        bodyMenuItem7.setThumb("");
        bodyMenuItem7.setDescription("Arabian  music list");
        bodyMenuItem7.setImage(R.mipmap.ic_arabian);
        GroupMenuItem row7 = new GroupMenuItem();
        row7.setType(0);
        row7.setItem(bodyMenuItem7);
        arrMenuItems2.add(row7);
        BodyMenuItem bodyMenuItem8 = new BodyMenuItem();
        bodyMenuItem8.setKey("lagu/char/west");
        bodyMenuItem8.setTitle("West");
        bodyMenuItem8.setThumb("");
        bodyMenuItem8.setDescription("Word  music list");
        bodyMenuItem8.setImage(R.mipmap.ic_west);
        GroupMenuItem row8 = new GroupMenuItem();
        row8.setType(0);
        row8.setItem(bodyMenuItem8);
        arrMenuItems2.add(row8);

        MenuListAdapter adapter = new MenuListAdapter(context,arrMenuItems,this);
        MenuListAdapter adapter2 = new MenuListAdapter(context,arrMenuItems2,this);
        rvwList.setAdapter(adapter);
        rvwGrid.setAdapter(adapter2);

        // The same file name is written by onRequestResult, so the count shown here is the size of
        // the last saved scan.
        String localFileName = Base64.x64_encode("device")+".pls";
        ArrayList<MusicItem> arrMusics = (ArrayList<MusicItem>) SerializableManager.readSerializable(context,localFileName);
        countOnDevice = 0;
        // With no cached file, or a read that returns null, the count stays 0 and tapping the box
        // starts a scan.
        if(arrMusics != null)
            countOnDevice = arrMusics.size();
        tvwCount.setText(String.valueOf(countOnDevice));
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isScanning) {
                    // The button is hidden and the progress bar shown until onRequestResult
                    // receives a list and swaps them back.
                    btnScan.setVisibility(View.GONE);
                    pgbScan.setVisibility(View.VISIBLE);
                    isScanning = true;
                    isFromBox = false;
                    AsyncRequest asyncRequest = new AsyncRequest(context);
                    asyncRequest.setListener(FragmentLocal.this);
                    MusicItem item = new MusicItem();
                    // The request path "device" asks AsyncRequest for a scan of the device rather
                    // than a web request.
                    item.setRequestPath("device");
                    asyncRequest.execute(item);
                }

            }
        });
        boxDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device list opens when at least one song is cached. With none, tapping the
                // box starts a scan instead.
                if(countOnDevice > 0)
                {
                    BodyMenuItem item = new BodyMenuItem();
                    item.setKey("list/device");
                    item.setTitle("Musics on Device");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("stream.extra.MENU_ITEM",item);
                    Intent intent = new Intent(context, GridActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else {
                    if(!isScanning) {
                        btnScan.setVisibility(View.GONE);
                        pgbScan.setVisibility(View.VISIBLE);
                        isScanning = true;
                        // Set so that a successful scan that finds a song opens the device list in
                        // onRequestResult.
                        isFromBox = true;
                        AsyncRequest asyncRequest = new AsyncRequest(context);
                        asyncRequest.setListener(FragmentLocal.this);
                        MusicItem item = new MusicItem();
                        item.setRequestPath("device");
                        asyncRequest.execute(item);
                    }
                }

            }
        });

        // The Done key acts as the search key; any other editor action returns false and is left
        // to the default handling.
        editSearch.setImeActionLabel("Search", EditorInfo.IME_ACTION_DONE);
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String title = editSearch.getText().toString();
                    if(!title.isEmpty())
                    {
                        // A pasted link on one of these hosts opens a single song instead of a
                        // search; a link that has no "id=" does nothing.
                        if(title.contains("http://www.joox.com") || title.contains("http://joox.com"))
                        {
                            String[] arr = title.split("id=");
                            if(arr.length >= 2)
                            {
                                String arr2[] = arr[1].split("&");
                                // The link's id is the web API's, whose songs open through "song".
                                PlayingActivity.openSong(context, "lagu/song/"+arr2[0]);
                            }

                        }
                        else {
                            // Any other non-empty text becomes a search key that GridActivity
                            // receives inside the MENU_ITEM extra; empty text is ignored, but the
                            // key is still consumed.
                            String key = "lagu/search/"+helper.getSlug(title);
                            viewMore(key,title);
                        }

                    }
                    return true;
                }
                return false;
            }
        });

        FrameLayout fraAd = (FrameLayout) v.findViewById(R.id.fraAd);
        // The ads object exists only once the view has been created, which is why every lifecycle
        // method checks it for null.
        ads = new Ads(context,fraAd,0);

        return v;
    }

    /**
     * Opens GridActivity for a key and title that are not on the fixed menus, passing them in the
     * same MENU_ITEM extra the menus use.
     */
    private void viewMore(String key,String title)
    {
        BodyMenuItem item = new BodyMenuItem();
        item.setKey(key);
        item.setTitle(title);
        item.setThumb("");
        item.setDescription("");
        Bundle bundle = new Bundle();
        bundle.putSerializable("stream.extra.MENU_ITEM",item);
        Intent intent = new Intent(context, GridActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    private Ads ads;
    @Override
    public void onPause() {
        super.onPause();
        // Any exception from the ads is printed and swallowed, so a failing ad never stops the
        // lifecycle call.
        try {
            if(ads != null)
                ads.onPause();
        }catch (Exception ex)
        {

            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(ads != null)
                ads.onDestroy();
        }catch (Exception ex)
        {

            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if(ads != null)
                ads.onResume();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The playlist menu is rebuilt on every resume, so a playlist saved from PlaylistActivity
        // appears when the user comes back.
        try {
            ArrayList<GroupMenuItem> arrMenuItems3 = new ArrayList<>();
            HeaderMenuItem headerMenuItem4 = new HeaderMenuItem();
            headerMenuItem4.setTitle("Playlist");
            headerMenuItem4.setType(1);
            headerMenuItem4.setColor(R.color.orange_primary);
            GroupMenuItem groupMenuItem4 = new GroupMenuItem();
            groupMenuItem4.setType(1);
            groupMenuItem4.setItem(headerMenuItem4);
            arrMenuItems3.add(groupMenuItem4);
            BodyMenuItem bodyMenuItem9 = new BodyMenuItem();
            // This key makes setOnMenuItemClick open the new-playlist dialog rather than an
            // activity.
            bodyMenuItem9.setKey("create/playlist");
            bodyMenuItem9.setTitle(context.getString(R.string.title_playlist_new));
            bodyMenuItem9.setDescription(context.getString(R.string.desc_playlist_new));
            bodyMenuItem9.setThumb("");
            bodyMenuItem9.setImage(R.mipmap.ic_plus_orange);
            GroupMenuItem row9 = new GroupMenuItem();
            row9.setType(0);
            row9.setItem(bodyMenuItem9);
            arrMenuItems3.add(row9);

                String localPath = new Helper().getMP3Path();
                File folder = new File(localPath + "/pls/");
                // Lists the files with the "pls" extension in <mp3Path>/pls/; the caught block at
                // the end covers failures, which leaves the old adapter in place.
                FileManager fileManager = new FileManager(folder.getAbsolutePath() ,new String[]{"pls"});
                List<String> arrPlayLists = fileManager.getArrFiles();
                if(arrPlayLists != null)
                {
                    for(String file : arrPlayLists)
                    {
                        // For example, a file ".../pls/Road.pls" gives the last part "Road.pls"
                        // and the title "Road".
                        String[] arr1 = file.split("\\/");
                        String strFileName = "";
                        if(arr1.length > 0)
                        {
                            int len = arr1.length;
                            strFileName = arr1[len - 1];
                            // strip the ".pls" extension
                            strFileName = strFileName.substring(0,(strFileName.length() - 4));
                        }
                        BodyMenuItem bodyMenuItem = new BodyMenuItem();
                        // Every playlist row shares the key "playlist", so rows are told apart
                        // only by their description path.
                        bodyMenuItem.setKey("playlist");
                        bodyMenuItem.setTitle(strFileName);
                        // The description carries the full file path; the "playlist" case passes
                        // it on to PlaylistActivity as the PLAYLIST extra.
                        bodyMenuItem.setDescription(file);
                        bodyMenuItem.setThumb("");
                        bodyMenuItem.setImage(R.mipmap.ic_playlist_orange);
                        GroupMenuItem row = new GroupMenuItem();
                        row.setType(0);
                        row.setItem(bodyMenuItem);
                        arrMenuItems3.add(row);
                    }
                }

            // A new adapter replaces the previous one on each resume rather than updating it.
            MenuListAdapter adapter3 = new MenuListAdapter(context,arrMenuItems3,this);
            rvwPlayList.setAdapter(adapter3);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }


    }

    @Override
    public void setOnMenuItemClick(View view, BodyMenuItem item) {
        // The MENU_ITEM extra is put in before the switch, so every activity opened below receives
        // the tapped item.
        Bundle bundle = new Bundle();
        bundle.putSerializable("stream.extra.MENU_ITEM",item);
        // The key is compared exactly; any key not listed here, such as the country keys, takes
        // the default branch.
        switch (item.getKey())
        {
            case "recent":
            case "offline":
            {
                Intent intent = new Intent(context, GridActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }break;
            case "lagu/list/most-view":
            {
                Intent intent = new Intent(context, GridActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }break;
            case "create/playlist":
            {
                // Id 901 is what onReturnAlert checks to recognize this dialog's answer; the
                // dialog is kept in a field so the answer can read the typed name from its view.
                customDialog = new CustomDialog(getActivity(), 901, context.getString(R.string.title_playlist_new),R.layout.dialog_new_list,AlertDialogEnum.STYLE_OK_CANCEL);
                customDialog.delegate = this;
                customDialog.show();

            }break;
            case "playlist":
            {
                // PlaylistActivity receives both the menu item and the playlist file path.
                bundle.putSerializable("stream.extra.PLAYLIST",item.getDescription());
                Intent intent = new Intent(context, PlaylistActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }break;
            default:
            {
                Intent intent = new Intent(context, ListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

    }
    private CustomDialog customDialog;
    @Override
    public void onRequestResult(RequestResult result) {
        // A null result is ignored and leaves isScanning as it was.
        if(result != null)
        {
            String localFileName = Base64.x64_encode("device")+".pls";
            int type = result.getType();
            ArrayList<MusicItem> arrMusics = result.getMusicItems();
            // Type 11 marks a device scan result; other result types leave the count and the cache
            // untouched.
            if(arrMusics != null && type == 11)
            {
                countOnDevice = arrMusics.size();
                tvwCount.setText(String.valueOf(countOnDevice));
                // Saving under the same name read in onCreateView keeps the count correct after
                // the screen is recreated.
                SerializableManager.saveSerializable(context, arrMusics, localFileName);
                btnScan.setVisibility(View.VISIBLE);
                pgbScan.setVisibility(View.GONE);
                // The list opens automatically only for scans started from the box, and only when
                // a song was found.
                if(isFromBox && countOnDevice > 0)
                {
                    BodyMenuItem item = new BodyMenuItem();
                    item.setKey("list/device");
                    item.setTitle("Musics on Device");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("stream.extra.MENU_ITEM",item);
                    Intent intent = new Intent(context, GridActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            // isScanning clears on any type 11 result, including one with no list, so another scan
            // can be started.
            if(type == 11)
                isScanning = false;
        }
    }

    @Override
    public void onReturnAlert(int idDialog, AlertDialogEnum result) {
        // Only the new-playlist dialog opened with id 901 is handled; an answer from any other
        // dialog id is ignored.
        if (idDialog == 901) {
            switch (result) {
                case BUTTON_OK:
                {
                    EditText editFileName = (EditText) customDialog.getView().findViewById(R.id.editFileName);
                    // Only the last part of the typed name is kept, so "Road" (or "a/Road") becomes
                    // <mp3Path>/pls/Road.pls. An empty name opens nothing.
                    String strFileName = new File(editFileName.getText().toString()).getName();
                    // Leaves the method without hiding the dialog here and without creating
                    // anything.
                    if (strFileName.isEmpty()) {
                        break;
                    }
                    String localPath = new Helper().getMP3Path();
                        File dir = new File(localPath + "/pls/");
                        // Creates <mp3Path>/pls/ when it is missing, the same folder onResume
                        // lists, so the new file can appear there on the next resume.
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        localPath = localPath + "/pls/"+ strFileName + ".pls";
                        // The dialog is hidden before PlaylistActivity opens with the path of a
                        // file that may not exist yet.
                        customDialog.hide();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("stream.extra.PLAYLIST",localPath);
                        Intent intent = new Intent(context, PlaylistActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                }
                break;
            default:
                break;
            }
        }
    }
}
