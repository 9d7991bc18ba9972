/*
 * Lists MusicItem entries as playlist rows in a linear RecyclerView, reading tags, size and length
 * from each song file on disk as rows are bound. The constructor installs a load-more scroll check
 * on the LinearLayoutManager. It makes one onLoadMore call as the user nears the end, then blocks
 * further calls until setLoaded. setSelect turns on a selection mode that shows a checkbox on each
 * row as it is bound. Each checkbox writes its state back into its own MusicItem, so selections
 * live in the items list, not in the views. Taps on a row go to the OnMusicItemListener.
 */
package com.fenvovex.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovex.R;
import com.fenvovex.async.AsyncDownloadImage;
import com.fenvovex.helper.Helper;
import com.fenvovex.item.MusicItem;
import com.fenvovex.listener.OnLoadMoreListener;
import com.fenvovex.listener.OnMusicItemListener;

import java.io.File;
import java.util.ArrayList;

public class PlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows from the end at which more items are requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;
    private ArrayList<MusicItem> items;
    private Context context;
    private OnMusicItemListener listener;
    private OnLoadMoreListener onLoadMoreListener;
    private Helper helper;
    /**
     * Selection mode; rows pick it up only when they are next bound.
     */
    private boolean isSelect;
    /**
     * One retriever shared by every bind, pointed at each row's file in turn on the main thread.
     */
    MediaMetadataRetriever mediaMetadataRetriever;

    /**
     * The RecyclerView must already have a LinearLayoutManager (a GridLayoutManager also passes
     * the cast). The items list is kept as given.
     */
    public PlayListAdapter(Context context, final RecyclerView recyclerView, ArrayList<MusicItem> items, OnMusicItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        helper = new Helper();
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        mediaMetadataRetriever = new MediaMetadataRetriever();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Example: with 30 items and position 25 last visible, 30 <= 30, so onLoadMore
                // runs once and isLoading stays true until setLoaded.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_playlist_item, parent, false);
        return new BodyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BodyViewHolder viewHolder = (BodyViewHolder) holder;

        final MusicItem item = items.get(position);
        if (item != null) {
            String title = item.getSongTitle();
            String description = item.getArtistName();
            String songPath = item.getSongPath();
            String songImage = item.getSongImage();
            String songDuration = "";
            int songIcon = item.getSongIcon();
            // songPath must not be null, since the File constructor throws on null.
            File f = new File(songPath);

            String songSize = "";
            // For a file on disk, the embedded tags replace the item's title and artist where the
            // file has them. A file that is not readable media keeps the item's own, with no
            // duration.
            if(f.exists()){
                try {
                    mediaMetadataRetriever.setDataSource(songPath);
                    String tagArtist=mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    String tagTitle=mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    songDuration=mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if(tagArtist!=null) description=tagArtist;
                    if(tagTitle!=null) title=tagTitle;
                } catch (RuntimeException e) {
                    // setDataSource rejects a corrupt or non-media file
                }

                // Size and duration are filled in only for files that exist; otherwise both stay
                // empty.
                long size=f.length();
                songSize=helper.readableFileSize(size);

                // Duration text under 1000 is read as seconds and anything else as milliseconds:
                // "215" becomes 215000 ms before formatting, while "215000" is formatted as it is.
                // Non-numeric text is left unchanged.
                if(songDuration!=null && helper.isNumeric(songDuration)) {
                    int dur=Integer.parseInt(songDuration);
                    if(dur<1000){
                        songDuration=helper.milliSecondsToTimer(dur*1000);
                    } else {
                        songDuration = helper.milliSecondsToTimer(dur);
                    }
                }
            }

            viewHolder.tvwTitle.setText(title);
            // For a file not on disk, artist "A" gives "A |  | ".
            viewHolder.tvwDescription.setText(description+" | "+songSize+" | "+songDuration);
            viewHolder.tvwDescription.setVisibility(View.GONE);
            // Reset on each bind so a recycled row follows the current mode.
            viewHolder.chkSelect.setVisibility(View.GONE);
            if(isSelect){
                viewHolder.chkSelect.setVisibility(View.VISIBLE);
            }

            // Visibility depends only on the artist text, even though the line also carries size
            // and duration.
            if (description != null && description.length() > 0) {
                viewHolder.tvwDescription.setVisibility(View.VISIBLE);
            }

            if (songIcon > 0) {
                viewHolder.imgIcon.setImageResource(songIcon);
            }

            if (songImage != null && !songImage.isEmpty()) {
                new AsyncDownloadImage(context, viewHolder.imgIcon).execute(songImage);
            }

            // Each bind replaces the recycled box's listener, so a tick updates only the item now
            // shown.
            viewHolder.chkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.setSelect(isChecked);
                }
            });
            // Set after the new listener, so a reused box shows this item's selection.
            viewHolder.chkSelect.setChecked(Boolean.TRUE.equals(item.getSelect()));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setOnMusicItemClick(v, item);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<MusicItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MusicItem> items) {
        this.items = items;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        isLoading = false;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Rows already on screen show or hide their boxes only after the list is refreshed.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Finds the row's views once, including the selection checkbox.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView tvwTitle;
        public final TextView tvwDescription;
        public final ImageView imgIcon;
        public final CheckBox chkSelect;

        public BodyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            tvwTitle = (TextView) itemView.findViewById(R.id.tvwTitle);
            tvwDescription = (TextView) itemView.findViewById(R.id.tvwDescription);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            chkSelect=(CheckBox) itemView.findViewById(R.id.chkSelect);
        }
    }
}
