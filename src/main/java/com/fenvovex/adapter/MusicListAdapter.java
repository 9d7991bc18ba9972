/*
 * Shows MusicItem entries as list rows with a title, an optional artist line and an icon that a
 * downloaded image may replace, and passes taps to the OnMusicItemListener. A scroll listener
 * attached in the constructor calls OnLoadMoreListener once the last visible position gets within
 * visibleThreshold of the end, then sets isLoading so that no more calls follow. The caller adds
 * the new items, notifies the adapter and calls setLoaded. Holders remember their running image
 * download so that rebinding can cancel it.
 */
package com.fenvovex.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovex.R;
import com.fenvovex.async.AsyncDownloadImage;
import com.fenvovex.item.MusicItem;
import com.fenvovex.listener.OnLoadMoreListener;
import com.fenvovex.listener.OnMusicItemListener;

import java.util.ArrayList;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<MusicItem> items;

    private OnMusicItemListener listener;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set by the scroll listener after a load request and cleared only by setLoaded, so at most
     * one request is pending at a time.
     */
    private boolean isLoading;
    /**
     * With 30 items, a last visible position of 25 triggers loading (30 <= 30), while 24 does not
     * (30 > 29).
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    public MusicListAdapter(Context context, RecyclerView recyclerView, ArrayList<MusicItem> items, OnMusicItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        // Even for list rows, the RecyclerView must use a GridLayoutManager, or this cast throws
        // ClassCastException when the adapter is constructed.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // The flag is set even when no listener is registered, so loading stays blocked
                // until setLoaded.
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_body_item, parent, false);
        return new BodyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;

        final MusicItem item = items.get(position);
        if (item != null) {
            String songTitle = item.getSongTitle();
            String artistName = item.getArtistName();
            String songImage =  item.getSongImage();
            int songIcon =  item.getSongIcon();

            bodyViewHolder.tvwTitle.setText(songTitle);
            bodyViewHolder.tvwDescription.setText(artistName);

            // Hidden by default and shown again only for a non-empty artist, because a recycled
            // row may still show an earlier description.
            bodyViewHolder.tvwDescription.setVisibility(View.GONE);
            if(artistName != null && artistName.length() > 0) {
                bodyViewHolder.tvwDescription.setVisibility(View.VISIBLE);
            }

            // A load still running for the song this row showed before must not paint over it.
            if(bodyViewHolder.imageDownload != null) {
                bodyViewHolder.imageDownload.cancel(false);
            }

            // Icon ids of 0 or less show the default music icon until an image load replaces it.
            if(songIcon > 0) {
                bodyViewHolder.imgIcon.setImageResource(songIcon);
            } else {
                bodyViewHolder.imgIcon.setImageResource(R.mipmap.ic_flat_music);
            }

            // A new download is kept on the holder so that rebinding this row can cancel it before
            // starting another.
            if(songImage != null && !songImage.isEmpty()) {
                bodyViewHolder.imageDownload = new AsyncDownloadImage(context, bodyViewHolder.imgIcon);
                bodyViewHolder.imageDownload.execute(songImage);
            }

            // Each bind sets a new listener that captures this item, so the tap reports the song
            // the row currently shows.
            bodyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.setOnMusicItemClick(view, item);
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

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Re-arms the scroll trigger; call it after the requested items have been appended and the
     * adapter notified.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Caches the row's views along with the last image download started for it; only imageDownload
     * changes after construction.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView tvwTitle;
        public final TextView tvwDescription;
        public final ImageView imgIcon;
        public AsyncDownloadImage imageDownload;

        public BodyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            tvwTitle = (TextView) itemView.findViewById(R.id.tvwTitle);
            tvwDescription = (TextView) itemView.findViewById(R.id.tvwDescription);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        }
    }

}
