/*
 * Downloads one song into the mp3 folder and reports progress and completion to an
 * OnDownloadListener. onPreExecute creates the DownloadMusicItem, which doInBackground fills and
 * onProgressUpdate reports. A failure or a cancelled partial download sets it to null, which
 * silences later progress and the completion callback. setDelegate must be called before execute,
 * because both callbacks use the delegate without a null check. A file already there with 10000
 * bytes or more counts as downloaded and is reported at 100 percent with no network request.
 */
package com.fenvovex.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.fenvovex.helper.Helper;
import com.fenvovex.item.DownloadMusicItem;
import com.fenvovex.item.MusicItem;
import com.fenvovex.listener.OnDownloadListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AsyncDownloadMusic extends AsyncTask<MusicItem, Integer, DownloadMusicItem> {
    private Helper helper;
    private Context context;
    private OnDownloadListener delegate;
    private DownloadMusicItem downloadMusicItem;
    /**
     * Cleared on cancellation, so the loop stops writing and the partial file is removed.
     */
    private boolean download=false;

    public AsyncDownloadMusic(Context context) {
        helper=new Helper();
        this.context=context;
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        downloadMusicItem=new DownloadMusicItem();
        download=true;
    }

    @Override
    protected DownloadMusicItem doInBackground(MusicItem... params) {
        try {
            MusicItem musicItem = params[0];

            String urlString = musicItem.getDownloadUrl();
            String songId = musicItem.getSongId();
            String filePath = helper.getMP3Path() + "/mp3/" + songId + ".mp3";
            // The song size must be numeric text; otherwise parsing throws and the result is null.
            long fileLength=Long.parseLong(musicItem.getSongSize());

            File file = new File(filePath);
            File baseDir = new File(helper.getMP3Path() + "/mp3/");
            // Keeps the file inside the mp3 folder: an id such as "../x" resolves outside it and
            // is rejected.
            if (!file.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                throw new IllegalArgumentException("Invalid song id: " + songId);
            }
            String folderPath = file.getParent() + "/";
            File dir = new File(folderPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            if (dir.exists()) {
                // files this small are treated as broken earlier downloads
                if (file.exists() && file.length()<10000) {
                    file.delete();
                }

                // An unknown size falls back to 5000000 bytes, so the reported size is 5000000 /
                // 1024 = 4882 KB and progress is measured against it.
                if(fileLength==0){ fileLength=5000000; }
                downloadMusicItem.setMusicItem(musicItem);
                downloadMusicItem.setPath(folderPath);
                downloadMusicItem.setSize(fileLength/1024);
                downloadMusicItem.setProgress(0);

                if (!file.exists()) {
                    // An empty URL leaves the file missing and returns the item at progress 0.
                    if (!urlString.isEmpty()) {
                        URL url = new URL(urlString);
                        // The timeout applies to this connection; the bytes below come from a new
                        // stream that url.openStream opens.
                        URLConnection conn = url.openConnection();
                        conn.setConnectTimeout(60000);
                        conn.connect();

                        File destinationFile = new File(filePath);
                        destinationFile.createNewFile();

                        // download the file
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);

                        FileOutputStream output = new FileOutputStream(destinationFile);

                        long total=0;
                        byte data[] = new byte[1024];
                        int bytesRead;
                        try {
                            while ((bytesRead = input.read(data)) != -1) {
                                if(isCancelled()){
                                    // a cancelled download is partial, so it is removed below
                                    download=false;
                                    break;
                                }

                                if(download) {
                                    total += bytesRead;
                                    if (fileLength > 0) {
                                        // Example: 2500000 of 5000000 bytes is published as 50.
                                        publishProgress((int) ((total * 100) / fileLength));
                                    }

                                    output.write(data, 0, bytesRead);
                                }
                            }
                        } catch (Exception e) {
                            // A read that fails midway leaves a partial file, which a later run
                            // would take for a finished download.
                            file.delete();
                            output.close();
                            input.close();
                            throw e;
                        }

                        output.flush();
                        output.close();
                        input.close();
                        // Only a cancelled download that is still short is discarded; a finished
                        // one returns the item as filled above.
                        if(!download && file.exists() && file.length()<fileLength){
                            file.delete();
                            downloadMusicItem=null;
                        }
                    }
                } else {
                    // An existing file is reported as complete at once.
                    publishProgress(100);
                    downloadMusicItem.setProgress(100);
                    downloadMusicItem.setFile(file);
                }
            }
        } catch (Exception e) {
            downloadMusicItem=null;
            e.printStackTrace();
        }
        return downloadMusicItem;
    }

    /**
     * Runs on the main thread, and only after onPreExecute has created downloadMusicItem. Progress
     * that arrives after a failed or cancelled download was discarded is dropped.
     */
    protected void onProgressUpdate(Integer... progress) {
        if (downloadMusicItem == null) {
            return;
        }
        downloadMusicItem.setProgress(progress[0]);
        downloadMusicItem.setStatus("progress");
        delegate.onDownloadListener(downloadMusicItem);
    }

    @Override
    protected void onPostExecute(DownloadMusicItem downloadMusicItem) {
        if(downloadMusicItem!=null) {
            downloadMusicItem.setStatus("complete");
            delegate.onDownloadListener(downloadMusicItem);
        }
    }

    public void setDelegate(OnDownloadListener listener) {
        delegate = listener;
    }
}
