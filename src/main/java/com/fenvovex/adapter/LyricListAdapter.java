/*
 * Shows lyric lines as RecyclerView rows inflated from card_lyric_item and highlights the row at
 * selectedIndex in bold near-white while the others stay grey. The adapter holds the selected
 * position itself; setSelectedIndex and setItems only store values, so the caller must notify the
 * adapter before rows are rebound with the new state.
 */
package com.fenvovex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvovex.R;
import com.fenvovex.item.LyricItem;

import java.util.ArrayList;

public class LyricListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<LyricItem> items;

    /**
     * Starts at 0, so the first row is highlighted until a caller sets another index; a value
     * outside 0..getItemCount()-1 highlights no row.
     */
    private int selectedIndex;

    public LyricListAdapter(Context context, ArrayList<LyricItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_lyric_item, parent, false);
        return new BodyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates BodyViewHolder.
        BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;

        final LyricItem item = items.get(position);
        if (item != null) {
            bodyViewHolder.tvwTitle.setText(item.getText());
            // Every bind first resets the row to a normal weight and grey, because holders are
            // recycled and a row that was bold for an earlier selection would otherwise stay bold.
            bodyViewHolder.tvwTitle.setTypeface(Typeface.create(bodyViewHolder.tvwTitle.getTypeface(), Typeface.NORMAL));
            bodyViewHolder.tvwTitle.setTextColor(Color.rgb(180, 180, 180));
            // With selectedIndex 3, only the row at position 3 becomes bold and turns from grey
            // 180,180,180 to near-white 250,250,250.
            if (position == selectedIndex) {
                bodyViewHolder.tvwTitle.setTypeface(bodyViewHolder.tvwTitle.getTypeface(), Typeface.BOLD);
                bodyViewHolder.tvwTitle.setTextColor(Color.rgb(250, 250, 250));
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the adapter's own list, so edits to it show on screen only after the adapter is
     * notified.
     */
    public ArrayList<LyricItem> getItems() {
        return items;
    }

    /**
     * Swaps the backing list without notifying the RecyclerView; the caller must trigger the
     * refresh.
     */
    public void setItems(ArrayList<LyricItem> items) {
        this.items = items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only stores the index; the highlight moves when the old and new rows are rebound.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Looks up the title view once per inflated row so that binds can reuse it.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView tvwTitle;

        public BodyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            tvwTitle = (TextView) itemView.findViewById(R.id.tvwTitle);
        }
    }

}
