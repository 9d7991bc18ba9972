package com.fenvovex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvovex.R;
import com.fenvovex.item.FileItem;
import com.fenvovex.listener.OnFileItemListener;

import java.util.ArrayList;

/**
 * Folder listing for the explorer: one row per FileItem with its icon and title. Rows whose menu
 * is not hidden (the mp3 files) carry a checkbox that marks the item as selected.
 */
public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<FileItem> listItems;

    private OnFileItemListener listener;

    public ExploreAdapter(Context context, ArrayList<FileItem> listItems, OnFileItemListener listener) {
        this.context = context;
        this.listItems = listItems;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_explore_item, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FileViewHolder fileViewHolder = (FileViewHolder) holder;

        final FileItem item = listItems.get(position);

        fileViewHolder.tvwTitle.setText(item.getTitle());
        if (item.getIcon() > 0) {
            fileViewHolder.imgIcon.setImageResource(item.getIcon());
        }

        // The old listener goes first, so setting the box for a reused row does not change the
        // item it showed before.
        fileViewHolder.chkSelect.setOnCheckedChangeListener(null);
        fileViewHolder.chkSelect.setChecked(item.isSelect());
        fileViewHolder.chkSelect.setVisibility(item.isHideMenu() ? View.GONE : View.VISIBLE);
        fileViewHolder.chkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setSelect(isChecked);
            }
        });

        fileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.setOnFileItemClick(view, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public ArrayList<FileItem> getListItems() {
        return listItems;
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView imgIcon;
        public final TextView tvwTitle;
        public final CheckBox chkSelect;

        public FileViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            tvwTitle = (TextView) itemView.findViewById(R.id.tvwTitle);
            chkSelect = (CheckBox) itemView.findViewById(R.id.chkSelect);
        }
    }

}
