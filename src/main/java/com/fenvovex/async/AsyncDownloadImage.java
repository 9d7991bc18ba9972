/*
 * Downloads one image off the main thread and puts it into an ImageView, also passing it to an
 * optional OnDownloadImageListener. The argument is either a full http address or a bare file
 * name. A bare name is turned into a server path built from its first 1, 3 and 5 characters. Any
 * failure yields null, and then neither the view nor the listener is touched.
 */
package com.fenvovex.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.widget.ImageView;

import com.fenvovex.helper.Helper;
import com.fenvovex.listener.OnDownloadImageListener;

public class AsyncDownloadImage extends AsyncTask<String, String, Bitmap> {
    public boolean download=false;
    private Context context;
    private ImageView imgView;
    private OnDownloadImageListener listener;

    public AsyncDownloadImage(Context context, ImageView imgView) {
        // Lets the thread that creates the task do anything under StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        this.context = context;
        this.imgView = imgView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        download=true;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap retVal = null;

        try {
            Helper tools = new Helper();
            String imagePath = params[0];

            // Example: "abcdef.jpg" gives ".../a/abc/abcde/abcdef.jpg". A name shorter than five
            // characters throws here, so the task returns null.
            String part1 = imagePath.substring(0, 1);
            String part2 = imagePath.substring(0, 3);
            String part3 = imagePath.substring(0, 5);
            String firstPath = "http://images.example/tmp/image/";

            String path = firstPath + part1 + "/" + part2 + "/" + part3 + "/" + imagePath;
            String filename = imagePath;

            String part4 = imagePath.substring(0, 4);
            // A full address is used as is and downloaded under its last path segment.
            if (part4.equals("http")) {
                String[] tmpArr = imagePath.split("/");
                filename = tmpArr[tmpArr.length - 1];
                path = imagePath;
            }
            retVal = tools.downloadImage(filename, path);
        } catch (Exception e) {
            // download failures leave the image unchanged
        }

        return retVal;
    }

    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        if(result!=null) {
            try {
                // The listener gets the bitmap before the view does.
                if(listener!=null){
                    listener.onDownloadImage(result);
                }

                if(imgView!=null) {
                    imgView.setImageBitmap(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public OnDownloadImageListener getListener() {
        return listener;
    }

    public void setListener(OnDownloadImageListener listener) {
        this.listener = listener;
    }
}
