/*
 * Fetches web pages and response bodies with Jsoup as blocking calls on the calling thread, and
 * caches page bodies on disk for one day. The constructor relaxes the thread policy and builds the
 * Helper and Setting it relies on. get reads the cache switch from Setting and uses Helper for
 * hashing, file paths and file text. Each fetch method catches its own IO errors, prints them, and
 * returns an empty string or false instead of throwing, and every HTML fetch overwrites the shared
 * document field.
 */
package com.fenvovex.helper;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HttpHelper {

    private Helper helper;
    private Setting setting;
    private Document document;

    public HttpHelper(Context context) {

        // permitAll lifts every StrictMode check for this thread, including the one against
        // network access, so the synchronous Jsoup calls below can run on whatever thread builds
        // this object, the main thread included.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);

        helper  = new Helper();
        setting = new Setting(context);

    }

    public String getRedirect(String url) {

        String redirect_url = "";

        try {

            Connection conn     = Jsoup.connect(url);

            // With redirects followed, response.url() is the address of the final hop, or the
            // request URL itself when there was no redirect; an IOException leaves the empty
            // string as the result.
            Connection.Response response = conn.followRedirects(true).execute();

            //-------------------------------------------------------------------

            if (response!=null) {
                redirect_url = response.url().toString();
            }

        }catch (IOException e) {
            e.printStackTrace();
        }

        return redirect_url;

    }

    public boolean checkConnection(String url) {

        boolean status = false;

        String result_str = "";

        try {

            // Returns true only when the page body's HTML is exactly the text "null"; any other
            // body, a 60-second timeout or any IOException yields false.
            document = Jsoup.connect(url).timeout(60 * 1000).get();

            Element body = document.body();

            String result = body.html();
            if (result==null) result = "";

            result_str = result;

            if (result_str.equals("null")) {
                status = true;
            }

        }catch(IOException e) {
            e.printStackTrace();
        }

        return status;

    }

    public String get(String url) {

        String result = "";

        try {

            // The cache is on unless the ENABLE_CACHE setting holds a value other than 1; an unset
            // setting defaults to 1.
            int cache_on = setting.getIntSetting("stream.key.ENABLE_CACHE", 1);

            //-----------------------------------------------------------------------

            String[] url_exp    = url.split("/");

            String song_id      = url_exp[0];
            String album_id     = url_exp.length >= 2 ? url_exp[1] : "";

            String song_index   = url_exp.length >= 3 ? url_exp[2] : "";
            String album_index  = url_exp.length >= 4 ? url_exp[3] : "";

            String song_num     = url_exp.length >= 5 ? url_exp[4] : "";
            String music_type   = url_exp.length >= 6 ? url_exp[5] : "";

            String request_key  = url_exp.length >= 7 ? url_exp[6] : "";

            //-----------------------------------------------------------------------

            if (cache_on != 1) {

                // With caching off, the body is fetched and returned on every call and nothing is
                // written to disk.
                document = Jsoup.connect(url).timeout(60 * 1000).get();

                Element body = document.body();

                return body.html();
            }

            //-----------------------------------------------------------------------

            Calendar c = Calendar.getInstance();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            //-----------------------------------------------------------------------

            String date = df.format(c.getTime());

            //-----------------------------------------------------------------------

            // Remove yesterday's cached copy of this URL
            c.add(Calendar.DATE, -1);
            // Today's key is the SHA-1 of the formatted date joined with the URL, so the same URL
            // maps to a new file each day; this rebuilds yesterday's key only to delete that file,
            // so entries from earlier days stay unless the URL is requested on the day after.
            String date_y   = df.format(c.getTime());

            String sha1_y   = helper.sha1((date_y + url));

            String mp3_path = helper.getMP3Path();

            String file_y   = helper.getTempPath(mp3_path + "/" + sha1_y.substring(0,3)) + "/" + sha1_y;

            File yesterday_file = new File(file_y);
            if (yesterday_file.exists()) {
                yesterday_file.delete();
            }

            //-----------------------------------------------------------------------

            String sha1 = helper.sha1((date + url));

            String mp3_path2 = helper.getMP3Path();

            // Files sit under the MP3 path in a folder named by the hash's first three characters,
            // with the full hash as the file name: a hash starting "abc" lands in <mp3
            // path>/abc/<hash>.
            String f_name   = helper.getTempPath(mp3_path2 + "/" + sha1.substring(0,3)) + "/" + sha1;

            File today_file = new File(f_name);

            if (today_file.exists()) {

                result       = helper.readText(f_name);

                // An empty or literal "null" cached file counts as a miss and is fetched again;
                // such bodies are never saved, so a bad response is retried on the next call
                // rather than served for the rest of the day.
                if (result.length() == 0 || result.equals("null")) {

                    document = Jsoup.connect(url).timeout(60 * 1000).get();

                    Element body = document.body();
                    result = body.html();

                    if (result.length() > 0 && !result.equals("null")) {
                        helper.saveText(f_name, result);
                    }
                }

            }else{

                document = Jsoup.connect(url).timeout(60 * 1000).get();

                Element body = document.body();

                result = body.html();

                if (result.length() > 0 && !result.equals("null")) {
                    helper.saveText(f_name, result);
                }

            }

        }catch(IOException e) {e.printStackTrace();}

        // If an IOException occurs after the cache read, result keeps whatever was read from the
        // file; if it occurs before, result stays empty.
        return result;
    }
    
    public String getJoox(String url, String song_id) {

        String result = "";

        try {

            // ignoreContentType lets Jsoup accept a non-HTML response such as JSON, the song id is
            // sent as the songid request parameter, and the raw body is returned unparsed; any
            // exception, not only IOException, gives an empty string.
            result = Jsoup.connect(url).timeout(60 * 1000).ignoreContentType(true).data("songid", song_id).execute().body();

        }catch(Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
