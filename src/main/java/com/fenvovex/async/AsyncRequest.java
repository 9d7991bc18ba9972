/*
 * Turns a slash-separated request path, carried by a MusicItem, into a RequestResult holding music
 * items, paging values, a type code and a from-path, on a background thread. doFromStore splits
 * the path and branches on its segments. Items come from the remote API through HttpHelper, from
 * GrabHelper lookups, from local mp3 files and their tags, from the database, or from serialized
 * lists. Each built item stores its own request path, so a later task can follow it: char leads to
 * tree, tree to list, list to info, info to download, and song to grab to download. onPostExecute
 * hands the result to the listener set through setListener.
 */
package com.fenvovex.async;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;

import com.fenvovex.R;
import com.fenvovex.database.MusicDataSource;
import com.fenvovex.helper.Base64;
import com.fenvovex.helper.FileManager;
import com.fenvovex.helper.GrabHelper;
import com.fenvovex.helper.Helper;
import com.fenvovex.helper.HttpHelper;
import com.fenvovex.helper.SerializableManager;
import com.fenvovex.item.GrabResult;
import com.fenvovex.item.MusicItem;
import com.fenvovex.item.RequestResult;
import com.fenvovex.listener.OnRequestListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.parser.Parser;

/**
 * Takes MusicItem input and returns a RequestResult; no progress is published. As with any
 * AsyncTask, an instance runs once. setListener must be called before the background work ends,
 * because onPostExecute reads the listener only at that point. The constructor changes the
 * StrictMode policy of whichever thread builds the task.
 */
public class AsyncRequest extends AsyncTask<MusicItem, String, RequestResult> {
    /**
     * Passed on to GrabHelper, HttpHelper, MusicDataSource and SerializableManager inside
     * doFromStore. It is held for the life of the task, so the task keeps whatever Context it was
     * given until it finishes.
     */
    private Context context;
    /**
     * Shared utility used for numeric checks on path segments, SHA-1 hashing and storage paths
     * when removing buffer files, the mp3 folder path, and slugs for artist names.
     */
    private Helper helper;
    /**
     * Base of every remote API call. doFromStore appends a slash and the whole request path, then
     * each branch rewrites segments of the joined string before calling HttpHelper.
     */
    private String requestURL = "";
    /**
     * Receives the finished result in onPostExecute. It stays null until setListener is called.
     */
    private OnRequestListener listener;

    public AsyncRequest (Context context){
        // Installs a thread policy that permits every operation, so StrictMode no longer flags
        // disk or network work done on the thread that constructs this task. Thread policies apply
        // per thread. doFromStore itself runs on the AsyncTask worker thread, so this setting does
        // not govern the request work here.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        this.context = context;
        // Request paths are appended to this base after a slash. For example, "lagu/info/123"
        // first gives base + "/lagu/info/123", and the lagu branch then rewrites that to base +
        // "/song/123".
        this.requestURL = "http://music-api.example/api/YOUR_API_KEY";
        this.helper = new Helper();
    }

    /**
     * Runs on the AsyncTask worker thread and delegates everything to doFromStore. Only params[0]
     * is read there, so execute must be given at least one MusicItem; any further items are
     * ignored.
     */
    @Override
    protected RequestResult doInBackground(MusicItem... params) {
        return doFromStore(params);
    }

    /**
     * Formats a millisecond count as [h:]m:ss, padding only the seconds to two digits. 185000 ms
     * gives hours 0, minutes 3 and seconds 5, so "3:05". 3725000 ms gives hours 1, minutes 2 and
     * seconds 5, so "1:2:05", because minutes are never padded. Zero gives "0:00". The offline and
     * sdcard branches pass the tag duration here.
     */
    private String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";
        try {
            // Convert total duration into time
            int hours = (int)(milliseconds / (1000*60*60));
            // The remainder after whole hours, divided by 60000, gives minutes in the range 0 to
            // 59. For 3725000: 3725000 % 3600000 = 125000, and 125000 / 60000 = 2.
            int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
            // Seconds are the part left after hours and whole minutes are removed, counted in
            // whole seconds. Continuing the example: 125000 % 60000 = 5000, and 5000 / 1000 = 5.
            int seconds = (int)((milliseconds % (1000*60*60)) % (1000*60) / 1000);
            // Add hours if there
            if(hours > 0){
                // The hour part and its colon appear only when at least one full hour is present,
                // so short tracks show m:ss alone.
                finalTimerString = hours + ":";
            }
            // Prepending 0 to seconds if it is one digit
            if(seconds < 10){ secondsString = "0" + seconds;}else{ secondsString = "" + seconds;}
            finalTimerString = finalTimerString + minutes + ":" + secondsString;
        }catch (Exception e){
            e.printStackTrace();
        }
        // return timer string
        return finalTimerString;
    }

    /**
     * The artist, title and duration tags of a file, each null when the file lacks it. A file the
     * retriever cannot read gives all three null, as one without tags.
     */
    private String[] readTags(String filePath){
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // Slot 0 holds the artist, slot 1 the title and slot 2 the duration in milliseconds as a
        // decimal string. Callers split the array into three locals and pass the duration to
        // Long.parseLong after replacing null with "0".
        String[] tags = new String[3];
        try {
            metaRetriever.setDataSource(filePath);
            tags[0] = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            tags[1] = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            tags[2] = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Release is in its own try after the catch, so the retriever is freed whether tag reading
        // worked or failed. An error thrown by release itself is printed rather than discarding
        // the tags already read.
        try { metaRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
        return tags;
    }

    /**
     * Does all the work of the task. It parses the request path, runs exactly one branch, and
     * copies that branch's limit, page, pages, count, typeResult, from-path and item list into the
     * returned RequestResult. Every branch assigns all five numeric locals before the final
     * setters. Java requires this, because they are declared without initial values, so a new
     * branch must assign them too.
     */
    private RequestResult doFromStore(MusicItem... params){
        int limit;
        int page;
        int pages;
        int count;
        int recordPerPage;
        int recordPageActive;
        // Stays null in the unmatched default branches, in create/playlist, and in list branches
        // whose response has no entries or fails to parse early. Consumers of the result therefore
        // see null as well as empty lists.
        ArrayList<MusicItem> arrayMusicItem = null;
        String requestPath;
        String requestType;
        String toPath;

        // The type code stored in the result. Branches set 0, 1, 2, 9, 11 or 901, and other code
        // reads these exact values from the result, so they should not be changed casually.
        int typeResult;

        RequestResult requestResult = new RequestResult();

        // Used by the top-hits, search, song, lyric and grab lookups. Those branches read from its
        // GrabResult bodies rather than from HttpHelper.
        GrabHelper grabHelper = new GrabHelper(context);
        // Only the first argument is read. The download branch fills this same object and adds it
        // to the list, so the caller's MusicItem is changed in place there.
        MusicItem object = params[0];
        requestPath = object.getRequestPath();

        // For "lagu/list/artist/pop/adele", toPath becomes "lagu", requestType "list",
        // requestType2 "artist", requestType3 "pop" and requestType4 "adele". Segments the path
        // lacks stay as empty strings. String.split drops trailing empty parts, but empty parts in
        // the middle, as in "a//b", are kept as empty segments.
        String[] arrRequest = requestPath.split("/");
        toPath = arrRequest[0];
        requestType = "";
        String requestType2 = "";
        String requestType3 = "";
        String requestType4 = "";
        String requestType5 = "";

        if(arrRequest.length >= 2){
            requestType = arrRequest[1];
        }

        if(arrRequest.length >= 3){
            requestType2 = arrRequest[2];
        }
        if(arrRequest.length >= 4){
            requestType3 = arrRequest[3];
        }
        if(arrRequest.length >= 5){
            requestType4 = arrRequest[4];
        }
        if(arrRequest.length >= 6){
            requestType5 = arrRequest[5];
        }

        String q;

        // requestType3 and requestType4, the fourth and fifth segments, double as page size and
        // page number when numeric; otherwise the defaults are 20 and 1. Only the top-hits lists
        // use them: "lagu/list/33/10/2" asks for 10 per page on page 2.
        if(!requestType3.isEmpty() && this.helper.isNumeric(requestType3)){
            recordPerPage = Integer.parseInt(requestType3);
        } else {
            recordPerPage = 20;
        }

        if(!requestType4.isEmpty() && this.helper.isNumeric(requestType4)){
            recordPageActive = Integer.parseInt(requestType4);
        } else {
            recordPageActive = 1;
        }

        // The incoming title becomes the result title. It is read once here, so later changes to
        // the object, as in the download branch, do not alter the title of the result.
        q = object.getSongTitle();

        HttpHelper httpHelper = new HttpHelper(context);
        // The target of every HttpHelper call in this method. Each lagu sub-branch edits this
        // joined string before fetching, and the buffer-file cleanup hashes its edited form.
        String apiPath = requestURL + "/" + requestPath;

        // The first segment picks the data source. lagu reads remote data. list and create return
        // stored or fixed entries. offline, recent, sdcard, device and playlist read local files
        // or the database. Any other value gives type 0, an empty from-path and a null list.
        switch (toPath){
                case "lagu":
                    // Drops the lagu segment and maps info to song on the API side. base +
                    // "/lagu/info/123" becomes base + "/info/123", then base + "/song/123".
                    // String.replace changes every match in the whole URL, the base included.
                    apiPath = apiPath.replace("/lagu/", "/").replace("/info/", "/song/");
                    switch (requestType){
                        // The response is a flat JSON array of index characters, and each one
                        // becomes an entry that opens a tree request. Under "lagu/char/x", the
                        // character "A" gets slug "A" and request path "lagu/tree/x/a",
                        // lower-cased.
                        case "char":
                            // toPath grows into the full path that produced the items, and each
                            // item keeps it as its from-path. Here it is, for example,
                            // "lagu/char/x".
                            toPath = toPath + "/" +requestType + "/" + requestType2;
                            String result = httpHelper.get(apiPath);

                            try {
                                // A body that is not a JSON array goes to the catch and leaves
                                // arrayMusicItem null. An empty array also leaves it null rather
                                // than creating an empty list.
                                JSONArray jsonarray = new JSONArray(result);
                                if(jsonarray.length() > 0){
                                    arrayMusicItem = new ArrayList<MusicItem>();
                                    for(int index = 0; index < jsonarray.length(); index++) {
                                        JSONObject jsonObject = jsonarray.getJSONObject(index);

                                        String charTitle = "";
                                        // An entry without a char key still produces an item, with
                                        // an empty title and a request path ending in "/".
                                        if(jsonObject.has("char")){
                                            charTitle = jsonObject.getString("char");
                                        }

                                        MusicItem nObject = new MusicItem();
                                        nObject.setSongTitle(charTitle);
                                        nObject.setSongSlug(charTitle.toUpperCase());
                                        nObject.setRequestPath("lagu/tree/" + requestType2 + "/" + charTitle.toLowerCase());
                                        nObject.setSongIcon(R.mipmap.ic_flat_bar);
                                        nObject.setFromPath(toPath);
                                        arrayMusicItem.add(nObject);
                                    }
                                }
                            } catch (JSONException e){
                                e.printStackTrace();
                            }

                            // Char results carry no paging and use type 0, the same code the
                            // unmatched default branches return.
                            limit = 0;
                            page = 1;
                            pages = 1;
                            count = 0;
                            typeResult = 0;
                            break;
                        case "tree":
                            // When the fifth segment is missing, the default page size and page
                            // are appended: "lagu/tree/x/a" calls base + "/tree/x/a/20/1".
                            // requestType5 replaces that page 1, but it can only be non-empty here
                            // when the fifth segment is empty, as in "lagu/tree/x/a//3". With a
                            // fifth segment, the path is sent unchanged.
                            if(requestType4.isEmpty()) {
                                apiPath += "/20/" + (requestType5.isEmpty() ? "1" : requestType5);
                            }
                            toPath = toPath + "/" +requestType + "/" + requestType2 + "/" + requestType3;
                            result = httpHelper.get(apiPath);
                            // The defaults are set before parsing, so they survive a body that is
                            // not JSON. A parsed object without a limit key gets limit 1 instead.
                            limit = 0;
                            page = 1;
                            pages = 1;
                            count = 0;

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Paging values arrive as strings and are parsed with
                                // Integer.parseInt. Missing keys fall back to count 0, page 1,
                                // pages 1 and limit 1.
                                if(jsonObject.has("count")){
                                    count = Integer.parseInt(jsonObject.getString("count"));
                                } else {
                                    count = 0;
                                }

                                if(jsonObject.has("page")){
                                    page = Integer.parseInt(jsonObject.getString("page"));
                                } else {
                                    page = 1;
                                }

                                if(jsonObject.has("pages")){
                                    pages = Integer.parseInt(jsonObject.getString("pages"));
                                } else {
                                    pages = 1;
                                }

                                if(jsonObject.has("limit")){
                                    limit = Integer.parseInt(jsonObject.getString("limit"));
                                } else {
                                    limit = 1;
                                }

                                // Without a data key, or with an empty data array, the list stays
                                // null while the paging values already read are kept.
                                if(jsonObject.has("data")){
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    if(jsonArray != null && jsonArray.length() > 0){
                                        arrayMusicItem = new ArrayList<MusicItem>();
                                        for(int index = 0; index < jsonArray.length(); index++) {
                                            JSONObject jsonObject2 = jsonArray.getJSONObject(index);

                                            String albumName = "";
                                            if(jsonObject2.has("album_name")){
                                                albumName = jsonObject2.getString("album_name");
                                            }

                                            String albumSlug = "";
                                            if(jsonObject2.has("album_slug")){
                                                albumSlug = jsonObject2.getString("album_slug");
                                            }

                                            String artistName = "";
                                            if(jsonObject2.has("artist_name")){
                                                artistName = jsonObject2.getString("artist_name");
                                            }

                                            String artistSlug = "";
                                            if(jsonObject2.has("artist_slug")){
                                                artistSlug = jsonObject2.getString("artist_slug");
                                            }

                                            String countItem = "";
                                            if(jsonObject2.has("count")){
                                                countItem = jsonObject2.getString("count");
                                            }

                                            MusicItem nObject = new MusicItem();
                                            // An entry without album_name is shown under its
                                            // artist, otherwise under its album. Either way it
                                            // links to "lagu/list/artist/<requestType2>/<slug>".
                                            // With requestType2 "india", the next list request
                                            // therefore carries india as its fourth segment and is
                                            // sent to the album endpoint.
                                            if(albumName.isEmpty()){
                                                nObject.setSongTitle(artistName);
                                                nObject.setSongSlug(artistSlug);
                                                nObject.setRequestPath("lagu/list/artist/" + requestType2 + "/" + artistSlug);
                                            }
                                            else {
                                                nObject.setSongTitle(albumName);
                                                nObject.setSongSlug(albumSlug);
                                                nObject.setRequestPath("lagu/list/artist/" + requestType2 + "/" + albumSlug);
                                            }
                                            // The artist line shows the entry's count, for example
                                            // "12 item(s)". A missing count gives " item(s)" with
                                            // nothing before it.
                                            nObject.setArtistName(countItem + " item(s)");
                                            nObject.setSongIcon(R.mipmap.ic_flat_book);
                                            nObject.setFromPath(toPath);
                                            arrayMusicItem.add(nObject);
                                        }
                                    }
                                }
                            } catch (JSONException e){
                                e.printStackTrace();
                                // Delete Buffer File If Error Exists
                                Calendar c = Calendar.getInstance();
                                // The target file name is built from today's date, formatted as
                                // yyyy-MM-dd in the default locale, followed by apiPath and hashed
                                // through helper.sha1. The first three characters of the hash pick
                                // a subfolder under the temp path of the mp3 directory, and the
                                // full hash names the file. Only the file for this exact apiPath
                                // on this date is removed.
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                String formattedDate = df.format(c.getTime());
                                String tmpPath = helper.getMP3Path();
                                String tmpHash = helper.sha1(formattedDate + apiPath);
                                String tmpPath2 = helper.getTempPath(tmpPath + "/" +tmpHash.substring(0,3)) + "/" + tmpHash;
                                File nFile = new File(tmpPath2);
                                if(nFile.exists()) {
                                    nFile.delete();
                                }
                            }

                            // Tree results use type 9, as all the list-like remote branches below
                            // do.
                            typeResult = 9;
                            break;
                        case "list":
                            switch (requestType2){
                                case "artist":
                                case "album":
                                    // For example, "lagu/list/artist/pop" gives a from-path of
                                    // "lagu/list/artist/pop", and a fifth segment such as "adele"
                                    // is appended when present.
                                    toPath = toPath + "/" +requestType + "/" + requestType2 + "/" + requestType3;

                                    if(!requestType4.isEmpty()){
                                        toPath = toPath + "/" + requestType4;
                                    }

                                    // The india fourth segment redirects the call: base +
                                    // "/list/artist/india/s" becomes base + "/list/album/india/s".
                                    // The album segment is left as it is.
                                    if(requestType3.equals("india")){
                                        apiPath = apiPath.replace("/artist/", "/album/");
                                    }

                                    result = httpHelper.get(apiPath);
                                    limit = 0;
                                    page = 1;
                                    pages = 1;
                                    count = 0;

                                    try {
                                        JSONObject jsonObject = new JSONObject(result);

                                        // Paging values are read only inside the data check. count
                                        // has no else branch because it already holds 0. A
                                        // response without data resets the defaults in the else
                                        // branch below.
                                        if(jsonObject.has("data")){
                                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                                            if(jsonObject.has("count")){
                                                count = Integer.parseInt(jsonObject.getString("count"));
                                            }
                                            if(jsonObject.has("page")){
                                                page = Integer.parseInt(jsonObject.getString("page"));
                                            } else {
                                                page = 1;
                                            }

                                            if(jsonObject.has("pages")){
                                                pages = Integer.parseInt(jsonObject.getString("pages"));
                                            } else {
                                                pages = 1;
                                            }

                                            if(jsonObject.has("limit")){
                                                limit = Integer.parseInt(jsonObject.getString("limit"));
                                            } else {
                                                limit = 1;
                                            }

                                            // An empty data array keeps arrayMusicItem null, while
                                            // count, page, pages and limit keep the values just
                                            // parsed.
                                            if(jsonArray != null && jsonArray.length() > 0){
                                                arrayMusicItem = new ArrayList<MusicItem>();
                                                for(int index = 0; index < jsonArray.length(); index++) {
                                                    JSONObject jsonObject2 = jsonArray.getJSONObject(index);

                                                    String albumName = "";
                                                    if(jsonObject2.has("album_name")){
                                                        albumName = jsonObject2.getString("album_name");
                                                    }

                                                    String albumSlug = "";
                                                    if(jsonObject2.has("album_slug")){
                                                        albumSlug = jsonObject2.getString("album_slug");
                                                    }

                                                    String albumId = "";
                                                    if(jsonObject2.has("album_id")){
                                                        albumId = jsonObject2.getString("album_id");
                                                    }

                                                    String artistId = "";
                                                    if(jsonObject2.has("artist_id")){
                                                        artistId = jsonObject2.getString("artist_id");
                                                    }

                                                    String artistName = "";
                                                    if(jsonObject2.has("artist_name")){
                                                        artistName = jsonObject2.getString("artist_name");
                                                    }

                                                    String artistSlug = "";
                                                    if(jsonObject2.has("artist_slug")){
                                                        artistSlug = jsonObject2.getString("artist_slug");
                                                    }

                                                    String songTitle = "";
                                                    if(jsonObject2.has("song_title")){
                                                        songTitle = jsonObject2.getString("song_title");
                                                    }

                                                    String songLocal = "";
                                                    if(jsonObject2.has("song_local")){
                                                        songLocal = jsonObject2.getString("song_local");
                                                    }

                                                    String songSource = "";
                                                    if(jsonObject2.has("song_source")){
                                                        songSource = jsonObject2.getString("song_source");
                                                    }

                                                    String sourceId = "";
                                                    if(jsonObject2.has("source_id")){
                                                        sourceId = jsonObject2.getString("source_id");
                                                    }

                                                    String songId = "";
                                                    if(jsonObject2.has("song_id")){
                                                        songId = jsonObject2.getString("song_id");
                                                    }

                                                    MusicItem nObject = new MusicItem();
                                                    // Entries whose song_local equals india in any
                                                    // letter case take the album fields as their artist
                                                    // name, slug and id. All other entries take the
                                                    // artist fields. The same rule is repeated in the
                                                    // default list, the searchv2 part and the info
                                                    // branch.
                                                    if(songLocal.toLowerCase().equals("india")){
                                                        if(!albumName.isEmpty()){
                                                            // Entities are decoded before the name is cut from
                                                            // the title. An encoded title such as "Tom &amp;
                                                            // Jerry - Song" would otherwise not contain the
                                                            // decoded name. The false flag decodes as text, not
                                                            // as an attribute value.
                                                            albumName = Parser.unescapeEntities(albumName, false);
                                                        }

                                                        if(!songTitle.isEmpty()){
                                                            songTitle = Parser.unescapeEntities(songTitle, false);
                                                        }

                                                        // Example of the cut: artist "Adele" with title
                                                        // "Adele - Hello" gives "Hello", and "Hello - Adele"
                                                        // also gives "Hello". The spaced forms are tried
                                                        // first, so "Hello -Adele" matches only the last
                                                        // form and keeps a trailing space, "Hello ". Every
                                                        // occurrence is removed, including ones inside the
                                                        // title.
                                                        if(albumName.length() > 0){
                                                            // The artist name must be deleted from the song title
                                                            songTitle = songTitle.replace(albumName + " - ", "").replace(albumName + " -", "").replace(albumName + "-", "").replace(" - " + albumName, "").replace("- " + albumName, "").replace("-" + albumName, "");
                                                        }

                                                        nObject.setArtistName(albumName);
                                                        nObject.setArtistSlug(albumSlug);
                                                        nObject.setArtistId(albumId);
                                                    } else {
                                                        if(!artistName.isEmpty()) {
                                                            artistName = Parser.unescapeEntities(artistName, false);
                                                        }

                                                        if(!songTitle.isEmpty()) {
                                                            songTitle = Parser.unescapeEntities(songTitle, false);
                                                        }

                                                        // The same cut uses the artist name. It runs after
                                                        // entity decoding, so an encoded name in the title
                                                        // still matches.
                                                        if(artistName.length() > 0){
                                                            // The artist name must be deleted from the song title
                                                            songTitle = songTitle.replace(artistName + " - ", "").replace(artistName + " -", "").replace(artistName + "-", "").replace(" - " + artistName, "").replace("- " + artistName, "").replace("-" + artistName, "");
                                                        }

                                                        nObject.setArtistName(artistName);
                                                        nObject.setArtistSlug(artistSlug);
                                                        nObject.setArtistId(artistId);
                                                    }

                                                    nObject.setSongSource(songSource);

                                                    nObject.setSongTitle(songTitle);
                                                    nObject.setSongId(songId);
                                                    nObject.setSourceId(sourceId);

                                                    // List entries link to the info branch by song id.
                                                    // For example, "lagu/info/77" has its API call
                                                    // rewritten to base + "/song/77".
                                                    nObject.setRequestPath("lagu/info/" + songId);
                                                    nObject.setSongIcon(R.mipmap.ic_flat_music);
                                                    nObject.setFromPath(toPath);
                                                    arrayMusicItem.add(nObject);
                                                }
                                            }
                                        } else {
                                            // Without data, every paging value returns to its
                                            // default, even if some were present in the response.
                                            limit = 0;
                                            page = 1;
                                            pages = 1;
                                            count = 0;
                                        }
                                    } catch (JSONException e){
                                        // A parse failure part way through the array keeps the
                                        // items already added and whatever paging values were read
                                        // before it.
                                        e.printStackTrace();
                                    }
                                    typeResult = 9;
                                    break;
                                // These five fixed second segments go to GrabHelper instead of the
                                // API. They are the only branch that uses recordPerPage and
                                // recordPageActive, taken from the fourth and fifth segments.
                                case "33":
                                case "34":
                                case "35":
                                case "36":
                                case "37":
                                    GrabResult topHits = grabHelper.getTopHits(requestType2, recordPerPage, recordPageActive);
                                    toPath = toPath + "/" +requestType + "/" + requestType2;
                                    count = 0;
                                    pages = 1;

                                    // A null grab result sets limit 0 and page 1, while count
                                    // stays 0 and pages stays 1 from just above.
                                    if(topHits != null) {
                                        String json = topHits.getBody();
                                        page = topHits.getPage();
                                        limit = topHits.getLimit();

                                        // An empty body keeps count 0 and pages 1, with page and
                                        // limit as the grab result reported them.
                                        if (!json.isEmpty()) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(json);
                                                // songlist is read before song_sum. Without it,
                                                // getJSONArray throws into the catch before any
                                                // count is set, leaving the list null.
                                                JSONArray jsonArray = jsonObject.getJSONArray("songlist");

                                                if (jsonObject.has("song_sum")) {
                                                    count = jsonObject.getInt("song_sum");
                                                } else {
                                                    count = 0;
                                                }

                                                // Ceiling division: a song_sum of 45 with a limit of
                                                // 20 gives 2 full pages and a remainder of 5, so
                                                // pages becomes 3. A song_sum of 40 gives exactly 2.
                                                pages = count / limit;
                                                if (count % limit > 0) {
                                                    pages = pages + 1;
                                                }

                                                if (jsonArray != null && jsonArray.length() > 0) {
                                                    arrayMusicItem = new ArrayList<MusicItem>();
                                                    for (int index = 0; index < jsonArray.length(); index++) {
                                                        JSONObject jsonObject2 = jsonArray.getJSONObject(index);

                                                        String songId = "";
                                                        if (jsonObject2.has("songid")) {
                                                            songId = jsonObject2.getString("songid");
                                                        }

                                                        String artistName = "";
                                                        if (jsonObject2.has("artist")) {
                                                            artistName = jsonObject2.getString("artist");
                                                        }

                                                        String songTitle = "";
                                                        if (jsonObject2.has("name")) {
                                                            songTitle = jsonObject2.getString("name");
                                                        }

                                                        String songImage = "";
                                                        if (jsonObject2.has("albumurl")) {
                                                            songImage = jsonObject2.getString("albumurl");
                                                        }

                                                        // Both names are entity-decoded before the artist is
                                                        // cut from the title, using the same six patterns as
                                                        // the API lists.
                                                        if (!artistName.isEmpty()) {
                                                            artistName = Parser.unescapeEntities(artistName, false);
                                                        }

                                                        if (!songTitle.isEmpty()) {
                                                            songTitle = Parser.unescapeEntities(songTitle, false);
                                                        }

                                                        if (artistName.length() > 0) {
                                                            songTitle = songTitle.replace(artistName + " - ", "").replace(artistName + " -", "").replace(artistName + "-", "").replace(" - " + artistName, "").replace("- " + artistName, "").replace("-" + artistName, "");
                                                        }

                                                        MusicItem nObject = new MusicItem();
                                                        nObject.setSongTitle(songTitle);
                                                        nObject.setArtistName(artistName);
                                                        nObject.setSongId(songId);
                                                        // The grab song id serves as both song id and source
                                                        // id. The fixed source "2" and locale "Variant" are
                                                        // stored on every top-hit item.
                                                        nObject.setSourceId(songId);
                                                        nObject.setSongSource("2");
                                                        nObject.setSongLocal("Variant");
                                                        nObject.setSongImage(songImage);
                                                        // Top-hit entries link to the song branch, for
                                                        // example "lagu/song/abc", which asks GrabHelper
                                                        // again rather than calling the API's info endpoint.
                                                        nObject.setRequestPath("lagu/song/" + songId);
                                                        nObject.setSongIcon(R.mipmap.ic_flat_music);
                                                        nObject.setFromPath(toPath);
                                                        arrayMusicItem.add(nObject);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        limit = 0;
                                        page = 1;
                                    }
                                    typeResult = 9;
                                    break;
                                default:
                                    // Any other second segment is fetched as it is. For example,
                                    // "lagu/list/most-view" calls base + "/list/most-view" and
                                    // gives a from-path of "lagu/list/most-view".
                                    result = httpHelper.get(apiPath);

                                    toPath = toPath + "/" +requestType + "/" + requestType2;
                                    limit = 0;
                                    page = 1;
                                    pages = 1;
                                    count = 0;
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // The same string-to-int paging read as in the tree
                                        // branch: missing keys give count 0, page 1, pages 1 and
                                        // limit 1.
                                        if(jsonObject.has("count")){
                                            count = Integer.parseInt(jsonObject.getString("count"));
                                        } else {
                                            count = 0;
                                        }
                                        if(jsonObject.has("page")){
                                            page = Integer.parseInt(jsonObject.getString("page"));
                                        } else {
                                            page = 1;
                                        }
                                        if(jsonObject.has("pages")){
                                            pages = Integer.parseInt(jsonObject.getString("pages"));
                                        } else {
                                            pages = 1;
                                        }
                                        if(jsonObject.has("limit")){
                                            limit = Integer.parseInt(jsonObject.getString("limit"));
                                        } else {
                                            limit = 1;
                                        }

                                        // A missing data key leaves the list null but keeps the
                                        // paging values parsed above.
                                        if(jsonObject.has("data") && jsonObject.getString("data") != null) {
                                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                                            if (jsonArray != null && jsonArray.length() > 0) {

                                                arrayMusicItem = new ArrayList<MusicItem>();
                                                for (int index = 0; index < jsonArray.length(); index++) {
                                                    JSONObject jsonObject2 = jsonArray.getJSONObject(index);

                                                    String albumName = "";
                                                    if (jsonObject2.has("album_name")) {
                                                        albumName = jsonObject2.getString("album_name");
                                                    }

                                                    String albumSlug = "";
                                                    if (jsonObject2.has("album_slug")) {
                                                        albumSlug = jsonObject2.getString("album_slug");
                                                    }

                                                    String albumId = "";
                                                    if (jsonObject2.has("album_id")) {
                                                        albumId = jsonObject2.getString("album_id");
                                                    }

                                                    String artistId = "";
                                                    if (jsonObject2.has("artist_id")) {
                                                        artistId = jsonObject2.getString("artist_id");
                                                    }

                                                    String artistName = "";
                                                    if (jsonObject2.has("artist_name")) {
                                                        artistName = jsonObject2.getString("artist_name");
                                                    }

                                                    String artistSlug = "";
                                                    if (jsonObject2.has("artist_slug")) {
                                                        artistSlug = jsonObject2.getString("artist_slug");
                                                    }

                                                    String songTitle = "";
                                                    if (jsonObject2.has("song_title")) {
                                                        songTitle = jsonObject2.getString("song_title");
                                                    }

                                                    String songSlug = "";
                                                    if (jsonObject2.has("song_slug")) {
                                                        songSlug = jsonObject2.getString("song_slug");
                                                    }

                                                    String songLocal = "";
                                                    if (jsonObject2.has("song_local")) {
                                                        songLocal = jsonObject2.getString("song_local");
                                                    }

                                                    String songSource = "";
                                                    if (jsonObject2.has("song_source")) {
                                                        songSource = jsonObject2.getString("song_source");
                                                    }

                                                    String sourceId = "";
                                                    if (jsonObject2.has("source_id")) {
                                                        sourceId = jsonObject2.getString("source_id");
                                                    }

                                                    String songId = "";
                                                    if (jsonObject2.has("song_id")) {
                                                        songId = jsonObject2.getString("song_id");
                                                    }

                                                    MusicItem nObject = new MusicItem();
                                                    if (songLocal.toLowerCase().equals("india")) {
                                                        if (!albumName.isEmpty()) {
                                                            albumName = Parser.unescapeEntities(albumName, false);
                                                        }

                                                        if (!songTitle.isEmpty()) {
                                                            songTitle = Parser.unescapeEntities(songTitle, false);
                                                        }

                                                        if (albumName.length() > 0) {
                                                            // The artist name must be deleted from the song title
                                                            songTitle = songTitle.replace(albumName + " - ", "").replace(albumName + " -", "").replace(albumName + "-", "").replace(" - " + albumName, "").replace("- " + albumName, "").replace("-" + albumName, "");
                                                        }

                                                        nObject.setArtistName(albumName);
                                                        nObject.setArtistSlug(albumSlug);
                                                        nObject.setArtistId(albumId);
                                                    } else {
                                                        if (!artistName.isEmpty()) {
                                                            artistName = Parser.unescapeEntities(artistName, false);
                                                        }

                                                        if (!songTitle.isEmpty()) {
                                                            songTitle = Parser.unescapeEntities(songTitle, false);
                                                        }

                                                        if (artistName.length() > 0) {
                                                            // The artist name must be deleted from the song title
                                                            songTitle = songTitle.replace(artistName + " - ", "").replace(artistName + " -", "").replace(artistName + "-", "").replace(" - " + artistName, "").replace("- " + artistName, "").replace("-" + artistName, "");
                                                        }

                                                        nObject.setArtistName(artistName);
                                                        nObject.setArtistSlug(artistSlug);
                                                        nObject.setArtistId(artistId);
                                                    }

                                                    nObject.setSongSource(songSource);

                                                    nObject.setSongTitle(songTitle);
                                                    nObject.setSongId(songId);
                                                    nObject.setSourceId(sourceId);

                                                    // Only the most viewed/downloaded lists link straight to the song info
                                                    if (requestType2.equals("most-view") || requestType2.equals("most-download")) {
                                                        nObject.setRequestPath("lagu/info/" + songId);
                                                    } else {
                                                        // Other lists link by slug to the search branch, for
                                                        // example "lagu/search/hello". That branch queries
                                                        // both the grab search and the API's searchv2
                                                        // endpoint.
                                                        nObject.setRequestPath("lagu/search/" + songSlug);
                                                    }
                                                    nObject.setSongIcon(R.mipmap.ic_flat_music);
                                                    nObject.setFromPath(toPath);

                                                    arrayMusicItem.add(nObject);
                                                }
                                            }
                                        }
                                    } catch (JSONException e){
                                        e.printStackTrace();
                                    }
                                    typeResult = 9;
                                    break;
                            }
                            // Ends the lagu/list group; every inner case has already set the
                            // paging values and type.
                            break;
                        // Merges two sources into one list: first GrabHelper's search on the third
                        // segment, then the API's searchv2 endpoint. Items are appended in that
                        // order, so grab results come first.
                        case "search":
                            toPath = toPath + "/" +requestType + "/" + requestType2;
                            GrabResult gResult = grabHelper.getSearch(requestType2);
                            if(gResult != null) {
                                // The list is created before parsing, so an empty or unparseable
                                // grab body still leaves an empty list for the API items to be
                                // appended to.
                                arrayMusicItem = new ArrayList<MusicItem>();
                                String json = gResult.getBody();
                                page = gResult.getPage();
                                limit = gResult.getLimit();
                                count = 0;
                                pages = 1;

                                if (!json.isEmpty()) {
                                    try {
                                        JSONArray jsonArray;
                                        JSONObject jsonObject = new JSONObject(json);
                                        // itemlist is required. Without it, getJSONArray throws
                                        // into the catch and no grab items are added, but the API
                                        // part below still runs.
                                        jsonArray = jsonObject.getJSONArray("itemlist");

                                        if (jsonObject.has("sum")) {
                                            count = jsonObject.getInt("sum");
                                        } else {
                                            count = 0;
                                        }

                                        // A single picture from the top level of the response is
                                        // given to every item of this response.
                                        String bigPic = "";

                                        if (jsonObject.has("bigpic")) {
                                            bigPic = jsonObject.getString("bigpic");
                                        }

                                        // Same ceiling division as the top hits: a sum of 45 with
                                        // a limit of 10 gives 5 pages.
                                        pages = count / limit;
                                        if (count % limit > 0) {
                                            pages = pages + 1;
                                        }

                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            for (int index = 0; index < jsonArray.length(); index++) {
                                                JSONObject jsonObject2 = jsonArray.getJSONObject(index);

                                                String songId = "";
                                                if (jsonObject2.has("songid")) {
                                                    songId = jsonObject2.getString("songid");
                                                }

                                                String artistName = "";
                                                if (jsonObject2.has("info2")) {
                                                    artistName = jsonObject2.getString("info2");
                                                }

                                                String songTitle = "";
                                                if (jsonObject2.has("info1")) {
                                                    songTitle = jsonObject2.getString("info1");
                                                }

                                                if (!artistName.isEmpty()) {
                                                    // info2 and info1 hold Base64 text. The decoded
                                                    // bytes become a String in the platform default
                                                    // charset. Only the title is then entity-decoded;
                                                    // the artist name is used as decoded.
                                                    artistName = new String(Base64.decode(artistName));
                                                }

                                                if (!songTitle.isEmpty()) {
                                                    songTitle = new String(Base64.decode(songTitle));
                                                }

                                                if (!songTitle.isEmpty()) {
                                                    songTitle = Parser.unescapeEntities(songTitle, false);
                                                }

                                                if (artistName.length() > 0) {
                                                    songTitle = songTitle.replace(artistName + " - ", "").replace(artistName + " -", "").replace(artistName + "-", "").replace(" - " + artistName, "").replace("- " + artistName, "").replace("-" + artistName, "");
                                                }
                                                MusicItem nObject = new MusicItem();
                                                nObject.setSongTitle(songTitle);
                                                nObject.setArtistName(artistName);
                                                nObject.setSongId(songId);
                                                nObject.setSourceId(songId);
                                                nObject.setSongImage(bigPic);
                                                nObject.setRequestPath("lagu/song/" + songId);
                                                nObject.setSongIcon(R.mipmap.ic_flat_music);
                                                nObject.setFromPath(toPath);
                                                arrayMusicItem.add(nObject);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // A failed grab lookup still creates an empty list and resets
                                // paging, so the API items below have a list to join.
                                arrayMusicItem = new ArrayList<MusicItem>();
                                limit = 0;
                                page = 1;
                                pages = 1;
                                count = 0;
                            }

                            // For example, base + "/search/hello" becomes base +
                            // "/searchv2/1/hello". If this response parses, its paging values
                            // replace the grab values, with missing keys resetting them to count
                            // 0, page 1, pages 1 and limit 1. If it fails to parse, the grab
                            // values stay.
                            apiPath = apiPath.replace("/search/", "/searchv2/1/");
                            result = httpHelper.get(apiPath);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if(jsonObject.has("count")){
                                    count = Integer.parseInt(jsonObject.getString("count"));
                                } else {
                                    count = 0;
                                }
                                if(jsonObject.has("page")){
                                    page = Integer.parseInt(jsonObject.getString("page"));
                                } else {
                                    page = 1;
                                }
                                if(jsonObject.has("pages")){
                                    pages = Integer.parseInt(jsonObject.getString("pages"));
                                } else {
                                    pages = 1;
                                }
                                if(jsonObject.has("limit")){
                                    limit = Integer.parseInt(jsonObject.getString("limit"));
                                } else {
                                    limit = 1;
                                }
                                if(jsonObject.has("data")){
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // Entries are appended after the grab items in the same list.
                                    // Paging describes only this second response.
                                    if(jsonArray != null && jsonArray.length() > 0){

                                        for(int index = 0; index < jsonArray.length(); index++) {
                                            JSONObject jsonObject2 = jsonArray.getJSONObject(index);

                                            String albumName = "";
                                            if(jsonObject2.has("album_name")){
                                                albumName = jsonObject2.getString("album_name");
                                            }

                                            String albumSlug = "";
                                            if(jsonObject2.has("album_slug")){
                                                albumSlug = jsonObject2.getString("album_slug");
                                            }

                                            String albumId = "";
                                            if(jsonObject2.has("album_id")){
                                                albumId = jsonObject2.getString("album_id");
                                            }

                                            String artistId = "";
                                            if(jsonObject2.has("artist_id")){
                                                artistId = jsonObject2.getString("artist_id");
                                            }

                                            String artistName = "";
                                            if(jsonObject2.has("artist_name")){
                                                artistName = jsonObject2.getString("artist_name");
                                            }

                                            String artistSlug = "";
                                            if(jsonObject2.has("artist_slug")){
                                                artistSlug = jsonObject2.getString("artist_slug");
                                            }

                                            String songTitle = "";
                                            if(jsonObject2.has("song_title")){
                                                songTitle = jsonObject2.getString("song_title");
                                            }

                                            String songLocal = "";
                                            if(jsonObject2.has("song_local")){
                                                songLocal = jsonObject2.getString("song_local");
                                            }

                                            String songSource = "";
                                            if(jsonObject2.has("song_source")){
                                                songSource = jsonObject2.getString("song_source");
                                            }

                                            String sourceId = "";
                                            if(jsonObject2.has("source_id")){
                                                sourceId = jsonObject2.getString("source_id");
                                            }

                                            String songId = "";
                                            if(jsonObject2.has("song_id")){
                                                songId = jsonObject2.getString("song_id");
                                            }

                                            MusicItem nObject = new MusicItem();
                                            if(songLocal.toLowerCase().equals("india")){
                                                if(!albumName.isEmpty()){
                                                    albumName = Parser.unescapeEntities(albumName, false);
                                                }

                                                if(!songTitle.isEmpty()){
                                                    songTitle = Parser.unescapeEntities(songTitle, false);
                                                }

                                                if(albumName.length() > 0){
                                                    // The artist name must be deleted from the song title
                                                    songTitle = songTitle.replace(albumName + " - ", "").replace(albumName + " -", "").replace(albumName + "-", "").replace(" - " + albumName, "").replace("- " + albumName, "").replace("-" + albumName, "");
                                                }

                                                nObject.setArtistName(albumName);
                                                nObject.setArtistSlug(albumSlug);
                                                nObject.setArtistId(albumId);
                                            } else {
                                                if(!artistName.isEmpty()) {
                                                    artistName = Parser.unescapeEntities(artistName, false);
                                                }

                                                if(!songTitle.isEmpty()){
                                                    songTitle = Parser.unescapeEntities(songTitle, false);
                                                }

                                                if(artistName.length() > 0){
                                                    // The artist name must be deleted from the song title
                                                    songTitle = songTitle.replace(artistName + " - ", "").replace(artistName + " -", "").replace(artistName + "-", "").replace(" - " + artistName, "").replace("- " + artistName, "").replace("-" + artistName, "");
                                                }

                                                nObject.setArtistName(artistName);
                                                nObject.setArtistSlug(artistSlug);
                                                nObject.setArtistId(artistId);
                                            }

                                            nObject.setSongSource(songSource);

                                            nObject.setSongTitle(songTitle);
                                            nObject.setSongId(songId);
                                            nObject.setSourceId(sourceId);

                                            // API search hits link to the info branch by song id,
                                            // unlike grab hits, which link to the song branch.
                                            nObject.setRequestPath("lagu/info/" + songId);
                                            nObject.setSongIcon(R.mipmap.ic_flat_music);
                                            arrayMusicItem.add(nObject);
                                        }
                                    }
                                }
                            } catch (JSONException e){
                                e.printStackTrace();
                                // Delete Buffer File If Error Exists
                                Calendar c = Calendar.getInstance();
                                // apiPath was rewritten to the searchv2 form above, so the buffer
                                // file targeted here is the one for that URL, not the original
                                // search URL.
                                SimpleDateFormat df  = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                String formattedDate = df.format(c.getTime());
                                String tmpPath = helper.getMP3Path();
                                String tmpHash = helper.sha1(formattedDate + apiPath);
                                String tmpPath2 = helper.getTempPath(tmpPath + "/" +tmpHash.substring(0,3)) + "/" + tmpHash;
                                File nFile = new File(tmpPath2);
                                if(nFile.exists()) {
                                    nFile.delete();
                                }
                            }
                            typeResult = 9;
                            break;
                        // Builds one item for a song from the API. "lagu/download/77" calls base +
                        // "/download/77". The caller's own MusicItem is filled and returned as the
                        // only list item, with type 2.
                        case "download":
                            arrayMusicItem = new ArrayList<MusicItem>();
                            toPath = toPath + "/" +requestType + "/" + requestType2;
                            result = httpHelper.get(apiPath);

                            try {
                                String songId = "";

                                // If the body fails to parse, the list stays empty, but paging and
                                // type are still set below.
                                JSONObject jsonObject = new JSONObject(result);

                                String songTitle = "";
                                if(jsonObject.has("song_title")){
                                    songTitle = jsonObject.getString("song_title");
                                }

                                String songSource = "";
                                if(jsonObject.has("song_source")){
                                    songSource = jsonObject.getString("song_source");
                                }

                                String sourceId = "";
                                if(jsonObject.has("source_id")){
                                    sourceId = jsonObject.getString("source_id");
                                }

                                if(jsonObject.has("song_id")){
                                    songId = jsonObject.getString("song_id");
                                }

                                String songImage = "";
                                if(jsonObject.has("song_image")){
                                    songImage = jsonObject.getString("song_image");
                                }

                                String songPath = "";
                                if(jsonObject.has("song_path")){
                                    songPath = jsonObject.getString("song_path");
                                }

                                String songLyric = "";
                                if(jsonObject.has("song_lyric")){
                                    songLyric = jsonObject.getString("song_lyric");
                                }

                                String songDuration = "";
                                if(jsonObject.has("song_duration")){
                                    songDuration = jsonObject.getString("song_duration");
                                }

                                String songSize = "";
                                if(jsonObject.has("song_size")){
                                    songSize = jsonObject.getString("song_size");
                                }

                                String songView = "";
                                if(jsonObject.has("song_view")){
                                    songView = jsonObject.getString("song_view");
                                }

                                String songDownload = "";
                                if(jsonObject.has("song_download")){
                                    songDownload = jsonObject.getString("song_download");
                                }

                                String downloadURL = "";
                                if(jsonObject.has("download_url")){
                                    downloadURL = jsonObject.getString("download_url");
                                }

                                // When the API gives no download_url and song_source is "2", a
                                // link is requested from an external song-info endpoint using the
                                // source id. That link is then sent back through the API.
                                if(downloadURL.isEmpty() && songSource.equals("2")) {
                                    String url = "http://api.joox.com/web-fcgi-bin/web_get_songinfo";
                                    String result3 = httpHelper.getJoox(url,sourceId);
                                    if(!result3.isEmpty()){
                                        // Strip the JSONP callback wrapper
                                        result3 = result3.replace("MusicInfoCallback","");
                                        // Example: 'MusicInfoCallback({"mp3Url":"u"})' first loses
                                        // the callback name, then its leading "(" and trailing
                                        // ")", leaving the bare JSON object.
                                        if(result3.substring(0,1).equals("(")){
                                            result3 = result3.substring(1);
                                        }
                                        if(result3.substring(result3.length() - 1).equals(")")){
                                            result3 = result3.substring(0,result3.length() - 1);
                                        }
                                        try {
                                            JSONObject jsonObject3 = new JSONObject(result3);
                                            if(jsonObject3.has("mp3Url")){
                                                downloadURL = jsonObject3.getString("mp3Url");
                                            }
                                            if(!downloadURL.isEmpty()) {
                                                // The external link is Base64-encoded and appended
                                                // to the download API path, as in base +
                                                // "/download/77/<encoded>". A non-empty download_url
                                                // in that reply replaces the link; otherwise the
                                                // external link itself is kept.
                                                String result4 = httpHelper.get(apiPath + "/" + Base64.encode(downloadURL.getBytes()));
                                                JSONObject jsonObject4 = new JSONObject(result4);
                                                String jooxURL = "";

                                                if (jsonObject4.has("download_url")) {
                                                    jooxURL = jsonObject4.getString("download_url");
                                                }

                                                if (!jooxURL.isEmpty()) {
                                                    downloadURL = jooxURL;
                                                }
                                            }
                                        } catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // q was read before this point, so the result title stays the
                                // caller's original title even though the object's title changes
                                // here.
                                object.setSongTitle(songTitle);
                                object.setSongId(songId);
                                object.setSourceId(songId);

                                object.setSongImage(songImage);
                                object.setSongPath(songId);
                                object.setSongLyric(songLyric);
                                object.setSongDuration(songDuration);
                                object.setSongSize(songSize);
                                object.setSongDownload(songDownload);
                                object.setSongView(songView);
                                object.setSongSource(songSource);
                                object.setSourceId(sourceId);
                                object.setFromPath(toPath);
                                object.setDownloadUrl(downloadURL);
                                arrayMusicItem.add(object);
                            } catch (JSONException e){
                                e.printStackTrace();
                            }

                            // Single-song results carry no paging and use type 2, the same as the
                            // grab branch.
                            limit = 0;
                            page = 1;
                            pages = 1;
                            count = 0;
                            typeResult = 2;
                            break;
                        // Song details come from GrabHelper by the third segment, so
                        // "lagu/song/abc" asks getSongInfo("abc"). The list exists even when the
                        // lookup returns null, leaving it empty.
                        case "song":
                            toPath = toPath + "/" +requestType + "/" + requestType2;

                            gResult = grabHelper.getSongInfo(requestType2);
                            arrayMusicItem = new ArrayList<MusicItem>();
                            if(gResult != null) {
                                String json = gResult.getBody();

                                try {
                                    JSONObject jsonObject = new JSONObject(json);

                                    String artistName = "";
                                    if (jsonObject.has("msinger")) {
                                        artistName = jsonObject.getString("msinger");
                                    }

                                    // The slug is made from the raw name before entity decoding
                                    // further down, so an encoded name slugs from its encoded
                                    // form.
                                    String artistSlug = this.helper.getSlug(artistName);

                                    String songTitle = "";
                                    if (jsonObject.has("msong")) {
                                        songTitle = jsonObject.getString("msong");
                                    }

                                    String songImage = "";

                                    if (jsonObject.has("imgSrc")) {
                                        songImage = jsonObject.getString("imgSrc");
                                    }

                                    String mp3Url = "";

                                    if (jsonObject.has("mp3Url")) {
                                        mp3Url = jsonObject.getString("mp3Url");
                                    }

                                    // The view and download counters are fixed at "0" for grab
                                    // songs.
                                    String songView = "0";
                                    String songDownload = "0";

                                    String songLyric = "";
                                    if (jsonObject.has("lyric")) {
                                        songLyric = jsonObject.getString("lyric");
                                    }

                                    int minterval = 0;
                                    if (jsonObject.has("minterval")) {
                                        minterval = jsonObject.getInt("minterval");
                                    }

                                    int size = 0;
                                    if (jsonObject.has("size128")) {
                                        size = jsonObject.getInt("size128");
                                    }

                                    // "lagu/song/abc" becomes "lagu/grab/abc", which leads the
                                    // next request to the grab branch. replace changes every
                                    // "/song/" in the from-path.
                                    String requestPath2 = toPath.replace("/" + requestType + "/", "/grab/");

                                    if (!artistName.isEmpty()) {
                                        artistName = Parser.unescapeEntities(artistName, false);
                                    }

                                    if (!songTitle.isEmpty()) {
                                        songTitle = Parser.unescapeEntities(songTitle, false);
                                    }

                                    // An empty lyric triggers a second grab for the same id. A
                                    // failure there is printed and leaves the lyric empty without
                                    // dropping the song.
                                    if(songLyric.isEmpty()){
                                        try {
                                            GrabResult gLyric = grabHelper.getSongLyric(requestType2);
                                            if(gLyric != null) {
                                                String grabResult = gLyric.getBody();
                                                if (grabResult != null && !grabResult.isEmpty()) {
                                                    JSONObject grabObject = new JSONObject(grabResult);
                                                    if (grabObject != null) {
                                                        songLyric = grabObject.has("lyric") ? grabObject.getString("lyric") : "";
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    MusicItem object2 = new MusicItem();
                                    object2.setSongTitle(songTitle);
                                    object2.setArtistName(artistName);
                                    // Ids come from the request path segment, not from the
                                    // response, so the item keeps the id it was requested by.
                                    object2.setSongId(requestType2);
                                    object2.setSourceId(requestType2);
                                    object2.setArtistSlug(artistSlug);

                                    object2.setSongImage(songImage);
                                    object2.setSongLyric(songLyric);
                                    // minterval and size128 are stored as plain decimal strings.
                                    // Unlike the local branches, the duration is not formatted by
                                    // milliSecondsToTimer.
                                    object2.setSongDuration(String.valueOf(minterval));
                                    object2.setSongSize(String.valueOf(size));
                                    object2.setSongDownload(songDownload);
                                    object2.setSongView(songView);
                                    object2.setSongSource("2");

                                    object2.setRequestPath(requestPath2);

                                    object2.setDownloadUrl(mp3Url);
                                    object2.setFromPath(toPath);

                                    arrayMusicItem.add(object2);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Delete Buffer File If Error Exists
                                    Calendar c = Calendar.getInstance();
                                    // Same buffer-file cleanup as the tree branch, hashed with the
                                    // apiPath of this request, although the song data came from
                                    // GrabHelper.
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                    String formattedDate = df.format(c.getTime());
                                    String tmpPath = helper.getMP3Path();
                                    String tmpHash = helper.sha1(formattedDate + apiPath);
                                    String tmpPath2 = helper.getTempPath(tmpPath + "/" + tmpHash.substring(0, 3)) + "/" + tmpHash;
                                    File nFile = new File(tmpPath2);
                                    if(nFile.exists()) {
                                        nFile.delete();
                                    }
                                }
                            }
                            limit = 0;
                            page = 1;
                            pages = 1;
                            count = 0;
                            // Song detail results use type 1, as the info and sdcard branches do.
                            typeResult = 1;
                            break;
                        // Works like the song branch but uses getSongDownload. Its request path
                        // turns "/grab/" into "/download/", for example "lagu/grab/abc" into
                        // "lagu/download/abc", and it returns type 2.
                        case "grab":
                            toPath = toPath + "/" +requestType + "/" + requestType2;
                            arrayMusicItem = new ArrayList<MusicItem>();

                            gResult = grabHelper.getSongDownload(requestType2);

                            if(gResult != null) {
                                String json = gResult.getBody();
                                try {
                                    JSONObject jsonObject = new JSONObject(json);

                                    String artistName = "";
                                    if (jsonObject.has("msinger")) {
                                        artistName = jsonObject.getString("msinger");
                                    }

                                    String artistSlug = this.helper.getSlug(artistName);

                                    String songTitle = "";
                                    if (jsonObject.has("msong")) {
                                        songTitle = jsonObject.getString("msong");
                                    }

                                    String songImage = "";

                                    if (jsonObject.has("imgSrc")) {
                                        songImage = jsonObject.getString("imgSrc");
                                    }

                                    String mp3Url = "";

                                    if (jsonObject.has("mp3Url")) {
                                        mp3Url = jsonObject.getString("mp3Url");
                                    }

                                    String songLyric = "";
                                    if (jsonObject.has("lyric")) {
                                        songLyric = jsonObject.getString("lyric");
                                    }

                                    int minterval = 0;
                                    if (jsonObject.has("minterval")) {
                                        minterval = jsonObject.getInt("minterval");
                                    }

                                    int size = 0;
                                    if (jsonObject.has("size128")) {
                                        size = jsonObject.getInt("size128");
                                    }

                                    String songDownload = "0";

                                    String songView = "0";
                                    // A fixed source label, different from the "2" the song and
                                    // top-hit branches set.
                                    String songSource = "joox";

                                    String requestPath2 = toPath.replace("/" + requestType + "/", "/download/");

                                    if (!artistName.isEmpty()) {
                                        artistName = Parser.unescapeEntities(artistName, false);
                                    }

                                    if (!songTitle.isEmpty()) {
                                        songTitle = Parser.unescapeEntities(songTitle, false);
                                    }

                                    MusicItem object2 = new MusicItem();
                                    object2.setSongTitle(songTitle);
                                    object2.setArtistName(artistName);
                                    object2.setSongId(requestType2);
                                    object2.setSourceId(requestType2);
                                    object2.setArtistSlug(artistSlug);

                                    object2.setSongImage(songImage);
                                    // mp3Url serves both as the song path and as the download URL
                                    // of the item.
                                    object2.setSongPath(mp3Url);
                                    object2.setSongLyric(songLyric);
                                    object2.setSongDuration(String.valueOf(minterval));
                                    object2.setSongSize(String.valueOf(size));
                                    object2.setSongDownload(songDownload);
                                    object2.setSongView(songView);
                                    object2.setSongSource(songSource);
                                    object2.setSourceId(requestType2);

                                    object2.setRequestPath(requestPath2);

                                    object2.setDownloadUrl(mp3Url);
                                    object2.setFromPath(toPath);

                                    arrayMusicItem.add(object2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            limit = 0;
                            page = 1;
                            pages = 1;
                            count = 0;
                            typeResult = 2;
                            break;
                        // Fetches full details for one song id. "lagu/info/77" calls base +
                        // "/song/77", and the built item's request path "lagu/download/77" leads
                        // to the download branch.
                        case "info":
                            arrayMusicItem = new ArrayList<MusicItem>();
                            result = httpHelper.get(apiPath);
                            toPath = toPath + "/" + requestType + "/" + requestType2;

                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                String albumName = "";
                                if(jsonObject.has("album_name")){
                                    albumName = jsonObject.getString("album_name");
                                }

                                String albumSlug = "";
                                if(jsonObject.has("album_slug")){
                                    albumSlug = jsonObject.getString("album_slug");
                                }

                                String albumId = "";
                                if(jsonObject.has("album_id")){
                                    albumId = jsonObject.getString("album_id");
                                }

                                String artistId = "";
                                if(jsonObject.has("artist_id")){
                                    artistId = jsonObject.getString("artist_id");
                                }

                                String artistName = "";
                                if(jsonObject.has("artist_name")){
                                    artistName = jsonObject.getString("artist_name");
                                }

                                String artistSlug = "";
                                if(jsonObject.has("artist_slug")){
                                    artistSlug = jsonObject.getString("artist_slug");
                                }

                                String songTitle = "";
                                if(jsonObject.has("song_title")){
                                    songTitle = jsonObject.getString("song_title");
                                }

                                String songLocal = "";
                                if(jsonObject.has("song_local")){
                                    songLocal = jsonObject.getString("song_local");
                                }

                                String songSource = "";
                                if(jsonObject.has("song_source")){
                                    songSource = jsonObject.getString("song_source");
                                }

                                String sourceId = "";
                                if(jsonObject.has("source_id")){
                                    sourceId = jsonObject.getString("source_id");
                                }

                                String songId = "";
                                if(jsonObject.has("song_id")){
                                    songId = jsonObject.getString("song_id");
                                }

                                String songImage = "";
                                if(jsonObject.has("song_image")){
                                    songImage = jsonObject.getString("song_image");
                                }

                                String songLyric = "";
                                if(jsonObject.has("song_lyric")){
                                    songLyric = jsonObject.getString("song_lyric");
                                }

                                String songDuration = "";
                                if(jsonObject.has("song_duration")){
                                    songDuration = jsonObject.getString("song_duration");
                                }

                                String songSize = "";
                                if(jsonObject.has("song_size")){
                                    songSize = jsonObject.getString("song_size");
                                }

                                String songView = "";
                                if(jsonObject.has("song_view")){
                                    songView = jsonObject.getString("song_view");
                                }

                                String songDownload = "";
                                if(jsonObject.has("song_download")){
                                    songDownload = jsonObject.getString("song_download");
                                }

                                // Built from the response's song_id rather than from the request
                                // segment.
                                String requestPath2 = "lagu/download/" + songId;

                                MusicItem object2 = new MusicItem();
                                if(songLocal.toLowerCase().equals("india")){
                                    if(!albumName.isEmpty()){
                                        albumName = Parser.unescapeEntities(albumName, false);
                                    }

                                    if(!songTitle.isEmpty()){
                                        songTitle = Parser.unescapeEntities(songTitle, false);
                                    }

                                    if(albumName.length() > 0){
                                        // The artist name must be deleted from the song title
                                        songTitle = songTitle.replace(albumName + " - ", "").replace(albumName + " -", "").replace(albumName + "-", "").replace(" - " + albumName, "").replace("- " + albumName, "").replace("-" + albumName, "");
                                    }

                                    object2.setArtistName(albumName);
                                    object2.setArtistSlug(albumSlug);
                                    object2.setArtistId(albumId);
                                } else {
                                    if(!artistName.isEmpty()) {
                                        artistName = Parser.unescapeEntities(artistName, false);
                                    }

                                    if(!songTitle.isEmpty()){
                                        songTitle = Parser.unescapeEntities(songTitle, false);
                                    }

                                    if(artistName.length() > 0){
                                        // The artist name must be deleted from the song title
                                        songTitle = songTitle.replace(artistName + " - ", "").replace(artistName + " -", "").replace(artistName + "-", "").replace(" - " + artistName, "").replace("- " + artistName, "").replace("-" + artistName, "");
                                    }

                                    object2.setArtistName(artistName);
                                    object2.setArtistSlug(artistSlug);
                                    object2.setArtistId(artistId);
                                }

                                object2.setSongTitle(songTitle);
                                object2.setSongId(songId);
                                object2.setSourceId(songId);
                                object2.setSongImage(songImage);
                                object2.setSongPath(songId);
                                object2.setSongLyric(songLyric);
                                object2.setSongDuration(songDuration);
                                object2.setSongSize(songSize);
                                object2.setSongDownload(songDownload);
                                object2.setSongView(songView);
                                object2.setSongSource(songSource);
                                object2.setSourceId(sourceId);
                                object2.setRequestPath(requestPath2);
                                object2.setFromPath(toPath);
                                arrayMusicItem.add(object2);
                            } catch (JSONException e) {
                                // A body that fails to parse leaves an empty list and clears the
                                // buffer file for base + "/song/<id>" on this date.
                                e.printStackTrace();
                                // Delete Buffer File If Error Exists
                                Calendar c = Calendar.getInstance();
                                SimpleDateFormat df  = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                String formattedDate = df.format(c.getTime());
                                String tmpPath = helper.getMP3Path();
                                String tmpHash = helper.sha1(formattedDate + apiPath);
                                String tmpPath2 = helper.getTempPath(tmpPath + "/" +tmpHash.substring(0,3)) + "/" + tmpHash;
                                File nFile = new File(tmpPath2);
                                if(nFile.exists()) {
                                    nFile.delete();
                                }
                            }
                            limit = 0;
                            page = 1;
                            pages = 1;
                            count = 0;
                            typeResult = 1;
                            break;
                        // Unknown lagu sub-requests return type 0, an empty from-path and a null
                        // list, the same as the outer default.
                        default:
                            limit = 0;
                            page = 1;
                            pages = 1;
                            count = 0;
                            typeResult = 0;
                            toPath = "";
                            arrayMusicItem = null;
                            break;
                    }
                    break;
                case "list":
                    switch (requestType){
                        // Reads a serialized list stored under the encoded form of "device" plus
                        // ".pls". Whatever readSerializable returns, null included, becomes the
                        // item list unchanged.
                        case "device":
                            String fileName = Base64.x64_encode("device") + ".pls";
                            arrayMusicItem = (ArrayList) SerializableManager.readSerializable(context, fileName);
                            toPath = toPath + "/" +requestType;
                            limit = 0;
                            page = 1;
                            pages = 1;
                            count = 0;
                            typeResult = 9;
                            break;
                        default:
                            limit = 0;
                            page = 1;
                            pages = 1;
                            count = 0;
                            typeResult = 0;
                            toPath = "";
                            arrayMusicItem = null;
                            break;
                    }
                    break;
                case "create":
                    switch (requestType){
                        // Reads nothing. Only the from-path "create/playlist" and type 901 are
                        // returned, with the item list left null.
                        case "playlist":
                            toPath = toPath + "/" +requestType;
                            limit = 0;
                            page = 1;
                            pages = 1;
                            count = 0;
                            typeResult = 901;
                            break;
                        default:
                            limit = 0;
                            page = 1;
                            pages = 1;
                            count = 0;
                            typeResult = 0;
                            toPath = "";
                            arrayMusicItem = null;
                            break;
                    }
                    break;
                // Lists the mp3 files FileManager reports in the mp3 folder under the helper's mp3
                // path. Titles and artists come from each file's tags, and pictures come from the
                // database row whose id is the file name without its extension.
                case "offline":
                    MusicDataSource musicDataSource = new MusicDataSource(context);
                    musicDataSource.open();
                    // Every getLagu lookup in the loop runs inside one transaction, which is
                    // marked successful and ended only after the loop finishes.
                    musicDataSource.getDatabase().beginTransaction();
                    String nPath = helper.getMP3Path() + "/mp3/";
                    FileManager fm = new FileManager(nPath, new String[] { "mp3" });
                    List<String> arrFile = fm.getArrFiles();
                    // If FileManager reports no file list, arrayMusicItem stays null, while the
                    // transaction is still closed below.
                    if(arrFile != null) {
                        arrayMusicItem = new ArrayList<MusicItem>();
                        for (String filePath : arrFile) {
                            File file = new File(filePath);
                            if(file.exists()) {
                                String[] tags = readTags(filePath);
                                String _art = tags[0], _tit = tags[1], _dur = tags[2];
                                long fileSize = file.length();

                                MusicItem oObj = new MusicItem();
                                oObj.setSongPath(filePath);
                                oObj.setRequestPath(filePath);

                                String fileLabel = "";

                                String[] arrNL = filePath.split("/");
                                if (arrNL.length > 0) fileLabel = arrNL[arrNL.length - 1];

                                String _imgs = "";
                                if (_art == null) _art = "";
                                if (_tit == null) _tit = "";
                                // A file without a duration tag shows "0:00".
                                if (_dur == null) _dur = "0";

                                // Drops the last four characters, the ".mp3" extension of the
                                // files FileManager was asked for. "song123.mp3" gives the id
                                // "song123".
                                String id = fileLabel.substring(0, fileLabel.length() - 4);

                                MusicItem musicItem = musicDataSource.getLagu(id);
                                if (musicItem != null) {
                                    _imgs = musicItem.getSongImage();
                                }
                                if (_imgs == null) _imgs = "";

                                // Untagged files show their id as the title.
                                if (_tit.isEmpty()) _tit = id;

                                // The "sdcard" prefix routes a later request for this item to the
                                // sdcard branch, which cuts the prefix off again. It replaces the
                                // bare path set earlier.
                                oObj.setRequestPath("sdcard" + filePath);
                                oObj.setSongSize(String.valueOf(fileSize));
                                oObj.setSongImage(_imgs);
                                oObj.setSongTitle(_tit);
                                oObj.setArtistName(_art);
                                // The duration tag, or "0" when it is missing, is formatted as
                                // m:ss; "185000" becomes "3:05".
                                oObj.setSongDuration(milliSecondsToTimer(Long.parseLong(_dur)));
                                oObj.setSongId(id);

                                oObj.setSourceId(_tit);
                                oObj.setSongType("device");
                                oObj.setSongIcon(R.mipmap.ic_flat_music);
                                oObj.setFromPath(toPath);

                                arrayMusicItem.add(oObj);
                            }
                        }
                    }
                    musicDataSource.getDatabase().setTransactionSuccessful();
                    musicDataSource.getDatabase().endTransaction();
                    musicDataSource.close();

                    limit = 0;
                    page = 1;
                    pages = 1;
                    count = 0;
                    typeResult = 9;
                    break;
                case "recent":
                    MusicDataSource musicDS = new MusicDataSource(context);
                    musicDS.open();
                    // Recent items come straight from the database in the order getRecents returns
                    // them. No paging is applied, and the type is 9.
                    arrayMusicItem = musicDS.getRecents();
                    musicDS.close();
                    limit = 0;
                    page = 1;
                    pages = 1;
                    count = 0;
                    typeResult = 9;
                    break;
                case "sdcard":
                    arrayMusicItem = new ArrayList<MusicItem>();

                    // The file path follows the "sdcard" prefix
                    requestType = requestPath.substring(toPath.length());

                    // Example: "sdcard/storage/emulated/0/mp3/a.mp3" gives the file path
                    // "/storage/emulated/0/mp3/a.mp3". A file that does not exist yields an empty
                    // list with type 1.
                    File nFile2 = new File(requestType);
                    if(nFile2.exists()) {
                        MusicDataSource musicDataSource2 = new MusicDataSource(context);
                        musicDataSource2.open();
                        String[] tags = readTags(requestType);
                        String _art = tags[0], _tit = tags[1], _dur = tags[2];
                        long fileSize = nFile2.length();

                        MusicItem oObj = new MusicItem();
                        oObj.setSongPath(requestType);
                        oObj.setRequestPath(requestType);

                        String fileLabel = "";

                        String[] arrNL = requestType.split("/");
                        if(arrNL.length > 0) fileLabel = arrNL[arrNL.length - 1];

                        String _imgs = "";
                        String _lyrc = "";
                        if(_art == null) _art = "";
                        if(_tit == null) _tit = "";
                        if(_dur == null) _dur = "0";

                        String id = fileLabel.substring(0, fileLabel.length() - 4);

                        if(_tit.isEmpty()) _tit = id;

                        // The database is closed right after this one lookup. The picture and
                        // lyric come from the stored row when one exists.
                        MusicItem musicItem = musicDataSource2.getLagu(id);
                        musicDataSource2.close();

                        if(musicItem != null) {
                            _imgs = musicItem.getSongImage();
                            _lyrc = musicItem.getSongLyric();
                        }
                        if(_imgs == null) _imgs = "";
                        if(_lyrc == null) _lyrc = "";

                        oObj.setSongSize(String.valueOf(fileSize));
                        oObj.setSongTitle(_tit);
                        oObj.setArtistName(_art);
                        oObj.setSongDuration(milliSecondsToTimer(Long.parseLong(_dur)));
                        // The song id here is the title, whereas the offline branch uses the
                        // file-name id; both set the same title as the source id.
                        oObj.setSongId(_tit);
                        oObj.setSongImage(_imgs);
                        oObj.setSongLyric(_lyrc);
                        oObj.setSongView("0");
                        oObj.setSourceId(_tit);
                        oObj.setSongType("device");
                        oObj.setSongIcon(R.mipmap.ic_flat_music);
                        oObj.setFromPath(toPath);
                        arrayMusicItem.add(oObj);
                    }
                    limit = 0;
                    page = 1;
                    pages = 1;
                    count = 0;
                    typeResult = 1;
                    break;
                case "device":
                    // Scans the external storage root, and the folders FileManager reports, for
                    // mp3 paths. No tags are read, so the listing stays cheap and the items carry
                    // file names only.
                    FileManager fileManager = new FileManager(Environment.getExternalStorageDirectory().getPath(), new String[] { "mp3" });
                    List<String> arrFolders = fileManager.getArrFolders();
                    List<String> arrFiles = fileManager.getArrFiles();
                    if(arrFiles == null) arrFiles = new ArrayList<String>();

                    // Collect mp3 files up to five folder levels deep
                    if(arrFolders != null) {
                        // One try wraps the whole nested walk. An exception in any folder stops
                        // the rest of the scan, but files collected before it are kept.
                        try {
                            for (String filePath : arrFolders) {
                                FileManager fManager = new FileManager(filePath, new String[]{"mp3"});
                                List<String> arrFiles2 = fManager.getArrFiles();
                                List<String> arrFolders2 = fManager.getArrFolders();
                                if(arrFiles2 != null) {
                                    for (String filePath2 : arrFiles2) {
                                        arrFiles.add(filePath2);
                                    }
                                }

                                if(arrFolders2 != null) {
                                    for (String filePath2 : arrFolders2) {
                                        FileManager fManager2 = new FileManager(filePath2, new String[]{"mp3"});
                                        List<String> arrFiles3 = fManager2.getArrFiles();
                                        List<String> arrFolders3 = fManager2.getArrFolders();
                                        if(arrFiles3 != null) {
                                            for (String filePath3 : arrFiles3) {
                                                arrFiles.add(filePath3);
                                            }
                                        }

                                        if(arrFolders3 != null) {
                                            for (String filePath3 : arrFolders3) {
                                                FileManager fManager3 = new FileManager(filePath3, new String[]{"mp3"});
                                                List<String> arrFiles4 = fManager3.getArrFiles();
                                                List<String> arrFolders4 = fManager3.getArrFolders();
                                                if(arrFiles4 != null) {
                                                    for (String filePath4 : arrFiles4) {
                                                        arrFiles.add(filePath4);
                                                    }
                                                }
                                                if(arrFolders4 != null) {
                                                    for (String filePath4 : arrFolders4) {
                                                        FileManager fManager4 = new FileManager(filePath4, new String[]{"mp3"});
                                                        List<String> arrFiles5 = fManager4.getArrFiles();
                                                        if(arrFiles5 != null) {
                                                            for (String filePath5 : arrFiles5) {
                                                                arrFiles.add(filePath5);
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    arrayMusicItem = new ArrayList<MusicItem>();
                    if(arrFiles != null) {
                        for (String filePath : arrFiles) {
                            MusicItem oObj = new MusicItem();
                            oObj.setSongPath(filePath);
                            // Each device item routes to the sdcard branch, which reads its tags
                            // when the item is opened.
                            oObj.setRequestPath("sdcard" + filePath);

                            String[] arrNL = filePath.split("/");
                            String fileLabel = arrNL[arrNL.length - 1];
                            File file = new File(filePath);
                            if(file.exists()) {
                                oObj.setSongSize(String.valueOf(file.length()));
                            }

                            // Removes the extension when the name is longer than four characters
                            // and ends in mp3 in any case. "Track.MP3" becomes "Track", while
                            // "mp3" stays as it is.
                            if(fileLabel.length() > 4) {
                                String fileCheck = fileLabel.substring(fileLabel.length() - 3);
                                if (fileCheck.toLowerCase().equals("mp3"))
                                    fileLabel = fileLabel.substring(0, fileLabel.length() - 4);
                            }

                            oObj.setSongTitle(fileLabel);
                            oObj.setArtistName("");

                            oObj.setSongId(fileLabel);
                            oObj.setSourceId(fileLabel);
                            oObj.setSongType("device");
                            oObj.setSongIcon(R.mipmap.ic_flat_music);
                            oObj.setFromPath(toPath);
                            arrayMusicItem.add(oObj);
                        }
                    }
                    limit = 0;
                    page = 1;
                    pages = 1;
                    count = 0;
                    // The device scan is the only branch that returns type 11.
                    typeResult = 11;
                    break;
                case "playlist":
                    // The saved playlist is read under the encoded form of "default" plus ".pls",
                    // the same naming the list/device branch uses with "device".
                    String playlistFile = Base64.x64_encode("default") + ".pls";
                    MediaMetadataRetriever playlistRetriever = new MediaMetadataRetriever();
                    ArrayList<MusicItem> playlistItems = (ArrayList<MusicItem>) SerializableManager.readSerializable(context, playlistFile);
                    // No playlist saved yet lists nothing.
                    if(playlistItems == null) playlistItems = new ArrayList<MusicItem>();
                    arrayMusicItem = new ArrayList<MusicItem>();
                    // Items whose file no longer exists are dropped from the result; the stored
                    // playlist itself is not rewritten. For the rest, title and artist are
                    // refreshed from the file tags on the stored objects themselves, where the file
                    // has them and can be read. One retriever is reused for every file.
                    for (MusicItem playlistItem : playlistItems) {
                        String songPath = playlistItem.getSongPath();
                        if (new File(songPath).exists()) {
                            String _art = null, _tit = null;
                            try {
                                playlistRetriever.setDataSource(songPath);
                                _art = playlistRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                _tit = playlistRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                            if (_tit != null) playlistItem.setSongTitle(_tit);
                            if (_art != null) playlistItem.setArtistName(_art);
                            arrayMusicItem.add(playlistItem);
                        }
                    }
                    // The shared retriever is released once, after the whole loop, in its own try
                    // so a release failure does not discard the result.
                    try { playlistRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
                    limit = 0;
                    page = 1;
                    pages = 1;
                    count = 0;
                    typeResult = 9;
                    break;
                // Any unmatched first segment returns type 0, an empty from-path and a null list.
                default:
                    limit = 0;
                    page = 1;
                    pages = 1;
                    count = 0;
                    typeResult = 0;
                    toPath = "";
                    arrayMusicItem = null;
                    break;
        }

        // Every branch reaches this point. The result gets that branch's paging values and type
        // code, the title read at the start, and the from-path as grown by the branch.
        requestResult.setType(typeResult);
        requestResult.setCount(count);
        requestResult.setPages(pages);
        requestResult.setPage(page);
        requestResult.setLimit(limit);
        requestResult.setTitle(q);
        requestResult.setRequestPath(toPath);

        // May be null; see where arrayMusicItem is declared for the cases that leave it so.
        requestResult.setMusicItems(arrayMusicItem);

        return requestResult;
    }

    /**
     * Runs on the main thread after doInBackground returns. Any exception thrown while delivering
     * to the listener is printed and not rethrown, so a failing listener does not end the app from
     * here.
     */
    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        try {
            listener.onRequestResult(result);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the background work finishes, because onPostExecute reads this field
     * only when the task completes.
     */
    public void setListener(OnRequestListener listener) {
        this.listener = listener;
    }
}
