/*
 * Shows a list of MusicItem entries as cards in a grid RecyclerView and asks for more data as the
 * user nears the end. The constructor adds a scroll listener that reads the GridLayoutManager.
 * When the last visible position comes within five of the item count, it calls the load-more
 * listener once and sets isLoading. That flag stays set until the owner calls setLoaded after
 * adding items. onBindViewHolder fills each card from the shared items list and sends taps to the
 * OnMusicItemListener.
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

public class MusicTopGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * How many positions from the end a scroll may reach before more items are requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Blocks repeated load-more calls while scrolling; only setLoaded clears it.
     */
    private boolean isLoading;
    private ArrayList<MusicItem> items;
    private Context context;
    private OnMusicItemListener listener;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * The RecyclerView must already have a GridLayoutManager, or the cast below fails. The items
     * list is kept as given, so the caller's later changes show up after a notify call.
     */
    public MusicTopGridAdapter(Context context,final RecyclerView recyclerView, ArrayList<MusicItem> items, OnMusicItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: with 20 items and position 15 last visible, 20 <= 15 + 5, so loading
                // starts; at position 14 it does not. isLoading is set even with no listener, so
                // no request follows until setLoaded.
                if(!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if(onLoadMoreListener!=null){ onLoadMoreListener.onLoadMore(); }
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_top_item, parent, false);
        return new BodyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BodyViewHolder viewHolder=(BodyViewHolder) holder;

        // A null entry leaves the recycled card showing whatever it held before.
        final MusicItem item = items.get(position);
        if(item!=null) {
            final String title = item.getSongTitle();
            final String description = item.getArtistName();
            final String songPath = item.getSongPath();
            final String songImage = item.getSongImage();
            final String songId = item.getSongId();
            final int songIcon = item.getSongIcon();

            viewHolder.tvwTitle.setText(title);
            viewHolder.tvwDescription.setText(description);
            // Hidden first, so a recycled card whose last item had an artist does not keep the
            // line for one without.
            viewHolder.tvwDescription.setVisibility(View.GONE);

            if(description!=null && description.length()>0){
                viewHolder.tvwDescription.setVisibility(View.VISIBLE);
            }

            // Zero or less means no bundled icon; a downloaded image, if there is one, replaces
            // the icon when it arrives.
            if(songIcon>0) {
                viewHolder.imgIcon.setImageResource(songIcon);
            }
            if (songImage!=null && !songImage.isEmpty()) {
                new AsyncDownloadImage(context, viewHolder.imgIcon).execute(songImage);
            }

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

    /**
     * Swaps the list without notifying the RecyclerView, so callers must call a notify method
     * themselves.
     */
    public void setItems(ArrayList<MusicItem> items) {
        this.items=items;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Finds the card's views once, so each bind only sets their content.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView tvwTitle;
        public final TextView tvwDescription;
        public final ImageView imgIcon;

        public BodyViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;

            tvwTitle=(TextView) itemView.findViewById(R.id.tvwTitle);
            tvwDescription=(TextView) itemView.findViewById(R.id.tvwDescription);
            imgIcon=(ImageView) itemView.findViewById(R.id.imgIcon);
        }
    }
}
