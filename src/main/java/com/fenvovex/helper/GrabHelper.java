package com.fenvovex.helper;

import android.content.Context;
import android.os.StrictMode;

import com.fenvovex.item.GrabResult;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jsoup.Jsoup;

/**
 * Builds request URLs, fetches them through a per-day file cache and strips the callback wrapper
 * from each response. Every call blocks the calling thread for up to the 6000 ms timeout.
 */
public class GrabHelper {

    private final String webURL;
    private Context context;
    private Setting setting;
    private Helper helper;

    public GrabHelper(Context activity) {

        webURL = "http://api.joox.com/web-fcgi-bin/";

        // allow fetching data from internet through main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // This applies to the calling thread, usually the main thread, and stays in force after
        // this object is gone.
        StrictMode.setThreadPolicy(policy);

        context = activity;
        setting = new Setting(context);
        helper = new Helper();
    }
    public GrabResult getTopAlbum(int pageNo) {

        GrabResult grabResult = new GrabResult();

        // get page status and limitation
        int startPos = (pageNo - 1) * 20;
        // Page 2 gives sin=20, ein=39. Here the end index is one less than in the other list
        // requests.
        int endPos = (pageNo * 20) - 1;

        // get url params
        String url = webURL + "web_recommend_more?req_type=4&lang=en&sin=" + startPos + "&ein=" + endPos;

        // to fetch data
        String myJsonText = get(url);

        // set result
        grabResult.setPage(pageNo);
        grabResult.setStart(startPos);
        grabResult.setEnd(endPos);
        grabResult.setLimit(20);
        grabResult.setBody(myJsonText);

        // give back
        return grabResult;
    }
    public GrabResult getTopAlbum() {
        return this.getTopAlbum(1);
    }
    public GrabResult getTopHits(String topId, int limit, int pageNo) {

        GrabResult grabResult = new GrabResult();

        // get page status and limitation
        int startPos = (pageNo - 1) * limit;
        // Page 2 with limit 20 gives sin=20, ein=40. Pages start at 1; page 0 gives a negative
        // start.
        int endPos = (pageNo * limit);

        // get url params
        String url = webURL + "web_toplist_detail?topid=" + topId + "&lang=en&sin=" + startPos + "&ein=" + endPos;

        // to fetch data
        String myJsonText = get(url);

        // set result
        grabResult.setPage(pageNo);
        grabResult.setStart(startPos);
        grabResult.setEnd(endPos);
        grabResult.setLimit(limit);
        grabResult.setBody(myJsonText);

        // give back
        return grabResult;
    }
    public GrabResult getTopHits(String topId) {
        return this.getTopHits(topId, 20, 1);
    }
    public GrabResult getTopInternationalHits(int limit, int pageNo) {
        return this.getTopHits("35", limit, pageNo);
    }
    public GrabResult getTopInternationalHits() {
        return this.getTopInternationalHits(20, 1);
    }
    public GrabResult getTopSingleHits(int limit, int pageNo) {
        return this.getTopHits("34", limit, pageNo);
    }
    public GrabResult getTopSingleHits() {
        return this.getTopSingleHits(20, 1);
    }
    public GrabResult getTopTrendingHits(int limit, int pageNo) {
        return this.getTopHits("33", limit, pageNo);
    }
    public GrabResult getTopTrendingHits() {
        return this.getTopTrendingHits(20, 1);
    }
    public GrabResult getTopIndonesiaHits(int limit, int pageNo) {
        return this.getTopHits("36", limit, pageNo);
    }
    public GrabResult getTopIndonesiaHits() {
        return this.getTopIndonesiaHits(20, 1);
    }
    public GrabResult getTopKPopHits(int limit, int pageNo) {
        return this.getTopHits("37", limit, pageNo);
    }
    public GrabResult getTopKPopHits() {
        return this.getTopKPopHits(20, 1);
    }
    public GrabResult getTopChart(int pageNo) {

        GrabResult grabResult = new GrabResult();

        // get page status and limitation
        int startPos = (pageNo - 1) * 20;
        int endPos = (pageNo * 20);

        // get url params
        String url = webURL + "web_recommend_more?req_type=5&lang=en&sin=" + startPos + "&ein=" + endPos;

        // to fetch data
        String myJsonText = get(url);

        // set result
        grabResult.setPage(pageNo);
        grabResult.setStart(startPos);
        grabResult.setEnd(endPos);
        grabResult.setLimit(20);
        grabResult.setBody(myJsonText);

        // give back
        return grabResult;
    }
    public GrabResult getTopChart() {
        return this.getTopChart(1);
    }
    public GrabResult getTopArtist(int pageNo) {

        GrabResult grabResult = new GrabResult();

        // get page status and limitation
        int startPos = (pageNo - 1) * 50;
        // Page 1 gives sin=0, ein=50.
        int endPos = (pageNo * 50);

        // get url params
        String url = webURL + "web_all_singer_list?req_type=4&is_all=1&lang=en&sin=" + startPos + "&ein=" + endPos;

        // to fetch data
        String myJsonText = get(url);

        // set result
        grabResult.setPage(pageNo);
        grabResult.setStart(startPos);
        grabResult.setEnd(endPos);
        grabResult.setLimit(50);
        grabResult.setBody(myJsonText);

        // give back
        return grabResult;
    }
    public GrabResult getTopArtist() {
        return this.getTopArtist(1);
    }
    public GrabResult getSearch(String keyword, int limit, int pageNo) {

        GrabResult grabResult = new GrabResult();

        // get page status and limitation
        int startPos = (pageNo - 1) * limit;
        int endPos = (pageNo * limit);

        // filter text
        keyword = keyword.replace("-", " ").replaceAll("[^A-Za-z0-9 ]", "");

        // get url params
        String url = webURL + "web_search?type=0&lang=en&country=id&pn=" + pageNo + "&sin=" + startPos + "&ein=" + endPos + "&search_input=" + keyword;

        // to fetch data
        String myJsonText = get(url);

        // set result
        grabResult.setPage(pageNo);
        grabResult.setStart(startPos);
        grabResult.setEnd(endPos);
        grabResult.setLimit(limit);
        grabResult.setBody(myJsonText);

        // give back
        return grabResult;
    }
    public GrabResult getSearch(String keyword) {
        return this.getSearch(keyword, 20, 1);
    }
    public GrabResult getSongInfo(String songId) {

        GrabResult grabResult = new GrabResult();

        // get url params
        String url = webURL + "web_get_songinfo?lang=en&country=id&songid=" + songId;

        // to fetch data
        String myJsonText = get(url);

        // set result
        grabResult.setPage(1);
        grabResult.setStart(1);
        grabResult.setEnd(1);
        grabResult.setLimit(1);
        grabResult.setBody(myJsonText);

        // give back
        return grabResult;
    }
    public GrabResult getSongLyric(String musicId) {

        GrabResult grabResult = new GrabResult();

        // get url params
        String url = webURL + "web_lyric?lang=en&country=id&musicid=" + musicId;

        // to fetch data
        String myJsonText = get(url);

        // set result
        grabResult.setPage(1);
        grabResult.setStart(1);
        grabResult.setEnd(1);
        grabResult.setLimit(1);
        grabResult.setBody(myJsonText);

        // give back
        return grabResult;
    }
    /**
     * Same URL as getSongInfo, but it forces a fresh fetch, which also replaces the cached copy
     * that getSongInfo reads for today.
     */
    public GrabResult getSongDownload(String songId) {

        GrabResult grabResult = new GrabResult();

        // get url params
        String url = webURL + "web_get_songinfo?lang=en&country=id&songid=" + songId;

        // to fetch data, bypassing today's cache
        String myJsonText = get(url, 1);

        // set result
        grabResult.setPage(1);
        grabResult.setStart(1);
        grabResult.setEnd(1);
        grabResult.setLimit(1);
        grabResult.setBody(myJsonText);

        // give back
        return grabResult;
    }
    private String get(String url) {
        return get(url, 0);
    }
    /**
     * With flush 1, today's cached copy is deleted first so the response is fetched again. The
     * cache stores the raw wrapped body, so unwrapping runs on every read. Both callback names are
     * removed wherever they appear, then one "(" at the start and one ")" at the end, so
     * MusicJsonCallback({"a":1}) becomes {"a":1}. Each pass checks for emptiness again because a
     * pass can empty the text; "()" becomes "" in the first pass.
     */
    private String get(String url, int flush) {

        String myJsonText = "";

        // Caching is on unless the setting is 0. Each file is named by the SHA-1 of date plus URL,
        // so every URL gets a new file each day.
        try {

            // check if cache is enabled
            if(setting.getIntSetting("stream.key.ENABLE_CACHE", 1) == 1) {

                // get today date
                Calendar cal = Calendar.getInstance();
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // The date follows the device's time zone, so the day boundary moves with it.
                String today = dateFormat.format(cal.getTime());

                // date before
                cal.add(Calendar.DATE, -1);
                String previous = dateFormat.format(cal.getTime());

                // get mp3 path
                String filePath = helper.getMP3Path();

                // list of file yesterday
                String fileOld = filePath + "/" + helper.sha1(previous + url);
                // Only yesterday's entry is removed here; files from earlier days stay.
                File existingFile = new File(fileOld);

                // delete yesterday's cached file
                if(existingFile.exists()) {
                    existingFile.delete();
                }

                // list of file
                String fileName = filePath + "/" + helper.sha1(today + url);
                File existingFile2 = new File(fileName);

                // can we delete it?
                if(existingFile2.exists() && flush == 1) {

                    // delete from folder
                    existingFile2.delete();
                }

                // check file
                if(existingFile2.exists()) {

                    // read from local
                    myJsonText = helper.readText(fileName);

                    // when result is empty
                    if(myJsonText.length() == 0 || myJsonText.equals("null")) {

                        // fetch from web then save it to hard drive
                        myJsonText = Jsoup.connect(url).timeout(6000).ignoreContentType(true).execute().body();

                        // save result from web
                        if(myJsonText.length() > 0 && myJsonText.equals("null") == false) {
                            // Empty or literal "null" bodies are never cached, so a later call
                            // fetches again.
                            helper.saveText(fileName, myJsonText);
                        }
                    }

                } else {

                    // fetch from web then save it to hard drive
                    myJsonText = Jsoup.connect(url).timeout(6000).ignoreContentType(true).execute().body();

                    // save result from web
                    if(myJsonText.length() > 0 && myJsonText.equals("null") == false) {
                        helper.saveText(fileName, myJsonText);
                    }
                }

            } else {

                // fetch from web
                myJsonText = Jsoup.connect(url).timeout(6000).ignoreContentType(true).execute().body();
            }

        } catch (IOException e) {
            // A network or read failure leaves an empty string, which also skips the unwrapping
            // below.
            e.printStackTrace();
        }

        // replace = (api.joox.com uses string as first variable)
        if(myJsonText.isEmpty() == false) {

            // hapus karakter bawaan API
            myJsonText = myJsonText.replace("MusicInfoCallback", "");

            // hapus karakter pertama dan terakhir (joox tambahi tanda kurung awal)
            if(myJsonText.substring(0, 1).equals("(")) {

                // hapus kurung awal
                myJsonText = myJsonText.substring(1);
            }

            // data terakhir ada )
            if(myJsonText.substring(myJsonText.length() - 1).equals(")")) {

                // hapus kurung akhir
                myJsonText = myJsonText.substring(0, myJsonText.length() - 1);
            }

        }

        // replace = (api.joox.com uses string as first variable)
        if(myJsonText.isEmpty() == false) {

            // hapus karakter bawaan API
            myJsonText = myJsonText.replace("MusicJsonCallback", "");

            // hapus karakter pertama dan terakhir (joox tambahi tanda kurung awal)
            if(myJsonText.substring(0, 1).equals("(")) {

                // hapus kurung awal
                myJsonText = myJsonText.substring(1);
            }

            // data terakhir ada )
            if(myJsonText.substring(myJsonText.length() - 1).equals(")")) {

                // hapus kurung akhir
                myJsonText = myJsonText.substring(0, myJsonText.length() - 1);
            }

        }

        // give back
        return myJsonText;
    }
}
