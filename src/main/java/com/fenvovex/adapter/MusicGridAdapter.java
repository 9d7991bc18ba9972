/*
 * Shows MusicItem entries as grid cells with a title, an optional artist line and either an icon
 * resource or a downloaded image, and forwards taps to the OnMusicItemListener. The constructor
 * attaches a scroll listener to the RecyclerView. When the last visible position comes within
 * visibleThreshold of the end, that listener calls OnLoadMoreListener and sets isLoading, which
 * blocks further calls. The caller appends the next page, notifies the adapter and calls setLoaded
 * to re-arm loading. Each holder keeps its image download so that a later bind can cancel it.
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

public class MusicGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<MusicItem> items;

    private OnMusicItemListener listener;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Gates load-more requests: the scroll listener sets it, and only setLoaded clears it.
     */
    private boolean isLoading;
    /**
     * With 20 items, a last visible position of 15 triggers a load (20 <= 15 + 5), but a position
     * of 14 does not (20 > 19).
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    public MusicGridAdapter(Context context, RecyclerView recyclerView, ArrayList<MusicItem> items, OnMusicItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        // The RecyclerView must already have a GridLayoutManager before the adapter is built; any
        // other manager makes this cast throw ClassCastException.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // isLoading becomes true whether or not a listener is set, so no request is made
                // after this until setLoaded is called.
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_grid_item, parent, false);
        return new BodyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;

        final MusicItem item = items.get(position);
        if (item != null) {
            String songTitle = item.getSongTitle();
            String artistName = item.getArtistName();
            String songPath = item.getSongPath();
            String songImage =  item.getSongImage();
            String songId = item.getSongId();
            int songIcon =  item.getSongIcon();

            bodyViewHolder.tvwTitle.setText(songTitle);
            bodyViewHolder.tvwDescription.setText(artistName);

            // The description is hidden first because a recycled cell may still show it from a
            // previous song with an artist.
            bodyViewHolder.tvwDescription.setVisibility(View.GONE);
            if(artistName != null && artistName.length() > 0) {
                bodyViewHolder.tvwDescription.setVisibility(View.VISIBLE);
            }

            // A load still running for the song this cell showed before must not paint over it.
            if(bodyViewHolder.imageDownload != null) {
                bodyViewHolder.imageDownload.cancel(false);
            }

            // A positive icon id is shown right away, and a download started below can then
            // replace it.
            if(songIcon > 0) {
                bodyViewHolder.imgIcon.setImageResource(songIcon);
            }

            // Each bind starts a new download and stores it on the holder, which lets the next
            // bind of this cell cancel it.
            if(songImage != null && !songImage.isEmpty()) {
                bodyViewHolder.imageDownload = new AsyncDownloadImage(context, bodyViewHolder.imgIcon);
                bodyViewHolder.imageDownload.execute(songImage);
            }
            // The default music icon is used only when the icon id is 0 and the image URL is null
            // or empty.
            if(songIcon == 0 && (songImage == null || songImage.isEmpty())) {
                bodyViewHolder.imgIcon.setImageResource(R.mipmap.ic_flat_music);
            }

            // The listener captures this bind's item, so a recycled cell reports the song it
            // currently shows.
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
     * Replaces the backing list without notifying the RecyclerView.
     */
    public void setItems(ArrayList<MusicItem> items) {
        this.items = items;
    }

    /**
     * Call this after the requested page has been added; until then scrolling triggers no further
     * onLoadMore.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * imageDownload is the only field that changes after construction; it holds the latest image
     * load started for this cell.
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
