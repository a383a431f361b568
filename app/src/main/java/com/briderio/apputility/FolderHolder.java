/*
 * Row view holder for the folder tree. It looks up the expander image, the icon and the name views
 * once, and forwards clicks on the expander and on the whole row, with the row's current adapter
 * position, to two separate listeners. bindFolder then fills those views from a FolderItem:
 * selection through the activated state, an expander only when subfolders exist, a plus or minus
 * icon by expansion, and left padding that grows with depth.
 */
package com.briderio.apputility;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class FolderHolder extends RecyclerView.ViewHolder {
    public interface IOnExpandClickListener {
        void onExpandClick(View v, int pos);
    }

    public interface IItemClickListener {
        void onItemClick(View v, int pos);
    }

    public View itemLayout;
    public ImageView levelView;
    public ImageView iconView;
    public TextView nameView;
    public IOnExpandClickListener expandListener;
    public IItemClickListener listener;

    public FolderHolder(View itemView, IItemClickListener lst, IOnExpandClickListener expand) {
        super(itemView);
        listener = lst;
        expandListener = expand;
        itemLayout = itemView;

        levelView = itemView.findViewById(R.id.LevelImg);
        iconView = itemView.findViewById(R.id.fileicon);
        nameView = itemView.findViewById(R.id.name);

        levelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expandListener != null) {
                    // The position is read at click time; getAdapterPosition returns NO_POSITION
                    // (-1) for a row being removed, and the listener receives it as is.
                    expandListener.onExpandClick(v, FolderHolder.this.getAdapterPosition());
                }
            }
        });

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, FolderHolder.this.getAdapterPosition());
                }
            }
        });
    }

    public void bindFolder(FolderItem item, boolean selected, int indentWidth, Bundle options){
        itemLayout.setActivated(selected);
        // getFolderCount lists the folder on disk on every bind; INVISIBLE rather than GONE keeps
        // the space, so icons stay aligned.
        levelView.setVisibility(item.getFolderCount(options) > 0 ? View.VISIBLE : View.INVISIBLE);
        levelView.setImageResource(item.isExpanded() ? R.drawable.ic_minus : R.drawable.ic_plus);
        // Converts 8dp to pixels, e.g. 16 px on a screen with density 2.0.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, this.itemLayout.getResources().getDisplayMetrics());
        // Left padding is the base plus one indent per level, e.g. 16 + 2 × 24 = 64 px for a
        // level-2 row with a 24 px indent.
        levelView.setPadding(padding + (item.getLevel() * indentWidth), padding, padding, padding);

        int imgId = R.drawable.folder;
        // Storage roots use a device or card icon chosen by their internal flag; all other rows
        // use the folder icon.
        if(item.isRootFolder()){
            imgId = item.isInternal() ? R.drawable.smartphone : R.drawable.sd01;
        }

        iconView.setImageResource(imgId);
        nameView.setText(item.getName());
    }
}
