/*
 * Lists a folder for a file browser in the background and passes the entries to an
 * OnExploreListener on the main thread. The list starts with a back entry for the parent when the
 * path exists and has one. Then come one entry per folder and one per file, as a FileManager
 * returns them for the path with an "mp3" filter. The type field tells them apart: 2 for back, 0
 * for a folder, 1 for a file. A file shows its embedded title when the retriever finds one,
 * otherwise its file name.
 */
package com.fenvovex.async;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.fenvovex.R;
import com.fenvovex.helper.FileManager;
import com.fenvovex.item.FileItem;
import com.fenvovex.listener.OnExploreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AsyncPlaylist extends AsyncTask<String, String, ArrayList<FileItem>> {
    private OnExploreListener onExploreListener;

    @Override
    protected ArrayList<FileItem> doInBackground(String... params) {
        ArrayList<FileItem> retVal = new ArrayList<FileItem>();

        String path = params[0];

        File fCurrentFile = new File (path);
        if(fCurrentFile.exists()){
            File fParent = fCurrentFile.getParentFile();
            if(fParent!=null){
                FileItem backItem = new FileItem();
                // The back entry shows the current folder's name but points to its parent.
                backItem.setTitle(fCurrentFile.getName());
                backItem.setPath(fParent.getPath());
                backItem.setGroupType(1);
                backItem.setIcon(R.mipmap.ic_folder_back_white);
                backItem.setType(2);
                backItem.setColor(0);
                backItem.setHideMenu(true);
                backItem.setExtension("");
                retVal.add(backItem);
            }
        }

        FileManager fileManager=new FileManager(path,new String[]{"mp3"});
        List<String> arrFolders=fileManager.getArrFolders();
        List<String> arrFiles=fileManager.getArrFiles();

        if(arrFolders!=null && arrFolders.size()>0){
            for(int x=0;x<arrFolders.size();x++) {
                String path2=arrFolders.get(x);
                String folderName="";
                // Takes the last path segment, e.g. "/sdcard/Music/" gives "Music", since split
                // drops trailing empty strings.
                String[] arrTmp=path2.split("\\/");
                if(arrTmp.length>0){ folderName=arrTmp[arrTmp.length-1]; }

                FileItem item=new FileItem();
                item.setTitle(folderName);
                item.setPath(path2);
                item.setGroupType(1);
                item.setIcon(R.mipmap.ic_folder_white);
                item.setColor(0);
                item.setType(0);
                item.setHideMenu(true);
                item.setExtension("");
                retVal.add(item);
            }
        }

        if(arrFiles!=null && arrFiles.size()>0){
            // One retriever serves every file and is released after the loop.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            for(int x=0;x<arrFiles.size();x++) {
                String filePath=arrFiles.get(x);

                String extension="";
                String filename="";
                String dirPath="";

                // A file the retriever cannot read is still listed, under its file name.
                String metaTitle = null;
                try {
                    mediaMetadataRetriever.setDataSource(filePath);
                    metaTitle = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                String[] arrTmp=filePath.split("\\/");
                if(arrTmp.length>0){
                    filename=arrTmp[arrTmp.length-1];
                    // Example: "song.mp3" keeps the title "song.mp3" with extension "mp3", and
                    // "a.b.mp3" also gets "mp3".
                    String[] arrNameParts=filename.split("\\.");

                    if(arrNameParts.length>0){
                        if(arrNameParts[0].length()>0) {
                            extension = arrNameParts[arrNameParts.length - 1];
                        } else {
                            // hidden files such as ".name" keep their full name and get no extension
                            filename = arrTmp[arrTmp.length-1];
                            extension = "";
                        }
                    }
                }

                if(metaTitle!=null){ filename=metaTitle; }

                // Example: "/sdcard/Music/a.mp3" gives "/sdcard/Music/"; the empty first segment
                // keeps the leading slash.
                arrTmp=filePath.split("\\/");
                if(arrTmp.length>0){
                    for(int y=0;y<arrTmp.length-1;y++) {
                        dirPath+=arrTmp[y]+"/";
                    }
                }

                FileItem item=new FileItem();
                item.setTitle(filename);
                item.setPath(filePath);
                item.setGroupType(1);
                item.setIcon(R.mipmap.ic_mp3_white);
                item.setColor(0);
                item.setType(1);
                // Only file entries show their menu.
                item.setHideMenu(false);
                item.setExtension(extension);
                item.setDirPath(dirPath);
                retVal.add(item);
            }
            try { mediaMetadataRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
        }

        return retVal;
    }

    protected void onPostExecute(ArrayList<FileItem> results) {
        super.onPostExecute(results);

        // Exceptions from the listener are caught and printed here rather than passed on.
        try {
            if(onExploreListener!=null) {
                onExploreListener.onExploreResult(results);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public OnExploreListener getOnExploreListener() {
        return onExploreListener;
    }

    public void setOnExploreListener(OnExploreListener exploreListener) {
        this.onExploreListener = exploreListener;
    }
}
