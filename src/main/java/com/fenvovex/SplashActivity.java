/*
 * Start screen that first makes sure storage write permission is granted, then stores play state 0
 * and runs four list requests one after another before opening the main screen. The result
 * callback starts the next request by matching the request path that just finished, in the order
 * 34, 33, 37, 36. After the last one, or when a result is null, it opens MainActivity and finishes
 * this activity.
 */
package com.fenvovex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.fenvovex.async.AsyncRequest;
import com.fenvovex.item.MusicItem;
import com.fenvovex.item.RequestResult;
import com.fenvovex.listener.OnRequestListener;
import com.fenvovex.multimedia.helper.MediaHelper;

public class SplashActivity extends AppCompatActivity implements OnRequestListener {

    private Context context;

    private int onStartCount;

    /**
     * Request code passed with the storage permission request; the result handler does not compare
     * it.
     */
    private static final int REQUEST_WRITE_STORAGE = 111;
    private static final int REQUEST_RECORD_AUDIO = 112;
    private static final int REQUEST_MODIFY_AUDIO_SETTINGS = 113;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = this;

        onStartCount = 1;

        if(savedInstanceState == null){

            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        }else{
            onStartCount = 2;
        }
        
        setPermission();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // As on the other screens, the first start after a fresh create only raises the count, and
        // later starts replay the slide transition.
        if(onStartCount > 1){
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        }else if(onStartCount == 1){
            onStartCount++;
        }
    }

    private void beginApplication(){

        // The helper is built with argument 2, as PlaylistActivity does, and its state is set to 0
        // before the first request.
        MediaHelper mediaHelper = new MediaHelper(context, 2);
        mediaHelper.setState(0);

        refreshList("lagu/list/34");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        // The permission is checked again. A denial requests it again, so the app stays here
        // until it is granted; once the user has chosen not to be asked again, the system denies
        // each request at once, so it is not sent again.
        try {
            if(grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])){
                setPermission();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setPermission(){

        // Without the permission a request is made and onRequestPermissionsResult decides whether
        // to ask again; with it the app starts at once.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);

        }else beginApplication();

    }

    private void refreshList(String requestPath){
        MusicItem musicItem = new MusicItem();
        musicItem.setRequestPath(requestPath);

        // Each request runs asynchronously and reports to onRequestResult, which drives the chain.
        AsyncRequest asyncRequest = new AsyncRequest(context);
        asyncRequest.setListener(this);
        asyncRequest.execute(musicItem);
    }

    @Override
    public void onRequestResult(RequestResult result) {

        if(result != null){

            String requestPath = result.getRequestPath();

            if(requestPath.equals("lagu/list/34")){

                refreshList("lagu/list/33");
            }else if(requestPath.equals("lagu/list/33")){

                refreshList("lagu/list/37");
            }else if(requestPath.equals("lagu/list/37")){

                refreshList("lagu/list/36");
            }else{

                // finish removes the splash screen so back from the main screen does not return to
                // it.
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

        }else{

            // A null result skips the remaining requests and opens the main screen directly.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
