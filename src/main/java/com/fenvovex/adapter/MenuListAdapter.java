/*
 * Renders a mixed menu of GroupMenuItem entries as header rows or clickable body rows. Each
 * entry's getType chooses the row kind: 1 selects a header and 0 a body row. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the entry's wrapped item to
 * HeaderMenuItem or BodyMenuItem. Taps on body rows go to the OnMenuItemListener together with the
 * tapped view and its BodyMenuItem.
 */
package com.fenvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovex.R;
import com.fenvovex.item.BodyMenuItem;
import com.fenvovex.item.GroupMenuItem;
import com.fenvovex.item.HeaderMenuItem;
import com.fenvovex.listener.OnMenuItemListener;

import java.util.ArrayList;

public class MenuListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The reference is final, so the adapter always reads the list it was given; callers change
     * the menu by editing that list and notifying.
     */
    private final ArrayList<GroupMenuItem> items;

    private OnMenuItemListener onMenuItemListener;

    public MenuListAdapter(Context context, ArrayList<GroupMenuItem> items, OnMenuItemListener onMenuItemListener) {
        this.context = context;
        this.items = items;
        this.onMenuItemListener = onMenuItemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // view type 1 is a header, anything else a body item
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_header_item, parent, false);
            viewHolder = new HeaderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_body_item, parent, false);
            viewHolder = new BodyViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        if (viewType == 1) {
            // The cast relies on every entry of type 1 wrapping a HeaderMenuItem; entries of type
            // 0 must wrap a BodyMenuItem.
            HeaderMenuItem headerItem = (HeaderMenuItem) items.get(position).getItem();

            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            String title = headerItem.getTitle();
            int titleColor = headerItem.getColor();
            // A colour of 0 counts as unset and falls back to green_primary. Any other value is
            // passed to getResources().getColor, so it must be a colour resource id and not an
            // ARGB value.
            if (titleColor == 0) {
                titleColor = R.color.green_primary;
            }

            // Both views are hidden first and shown again only for a non-empty title, because a
            // recycled holder may still be visible from an earlier header. An empty title leaves a
            // blank row, since INVISIBLE keeps the views' space.
            headerViewHolder.tvwBar.setVisibility(View.INVISIBLE);
            headerViewHolder.tvwTitle.setVisibility(View.INVISIBLE);
            if (!title.isEmpty()) {
                headerViewHolder.tvwBar.setVisibility(View.VISIBLE);
                headerViewHolder.tvwTitle.setVisibility(View.VISIBLE);
            }

            // The bar colour is applied even while the bar is hidden.
            headerViewHolder.tvwBar.setBackgroundColor(context.getResources().getColor(titleColor));
            headerViewHolder.tvwTitle.setText(headerItem.getTitle());

        } else if (viewType == 0) {
            BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;

            final BodyMenuItem bodyItem = (BodyMenuItem) items.get(position).getItem();

            int imageId = bodyItem.getImage();
            if(imageId > 0) {
                bodyViewHolder.imgIcon.setImageResource(imageId);
            }
            bodyViewHolder.tvwTitle.setText(bodyItem.getTitle());
            bodyViewHolder.tvwDescription.setText(bodyItem.getDescription());

            // A new listener is set on every bind and captures this position's bodyItem, so a
            // recycled row reports the item it currently shows.
            bodyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMenuItemListener.setOnMenuItemClick(view, bodyItem);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<GroupMenuItem> getItems() {
        return items;
    }

    /**
     * The type comes straight from the entry, and both onCreateViewHolder and onBindViewHolder
     * branch on it, so the two must agree.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Holds the title text and the coloured bar view of a header row.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView tvwTitle;
        public final TextView tvwBar;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            tvwTitle = (TextView) itemView.findViewById(R.id.tvwTitle);
            tvwBar = (TextView) itemView.findViewById(R.id.tvwBar);
        }
    }

    /**
     * Caches the icon, title and description views of a body row for reuse across binds.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView tvwTitle;
        public final TextView tvwDescription;
        public final ImageView imgIcon;

        public BodyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            tvwTitle = (TextView) itemView.findViewById(R.id.tvwTitle);
            tvwDescription = (TextView) itemView.findViewById(R.id.tvwDescription);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
        }
    }

}
