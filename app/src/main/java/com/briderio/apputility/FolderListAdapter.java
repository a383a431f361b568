/*
 * Binds a FolderTreeArray, a flat list of the visible tree rows, to a RecyclerView and keeps at
 * most one selected row index. An expander click expands or collapses that node in place and
 * redraws everything, and a row click goes to the supplied listener. findFolder searches only the
 * rows already shown. locateFolder opens the matching storage root and then each folder along the
 * path until the target's row appears.
 */
package com.briderio.apputility;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

public class FolderListAdapter extends RecyclerView.Adapter<FolderHolder> {

    private FolderTreeArray data;
    private int levelWidth;
    private FolderHolder.IItemClickListener listener;

    /**
     * -1 means no row is selected; any other value is a row index.
     */
    protected int selection = -1;

    public FolderListAdapter(FolderTreeArray arr, int levelW, FolderHolder.IItemClickListener lst){
        data = arr;
        levelWidth = levelW;
        listener = lst;
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folderrow, parent, false);
        return new FolderHolder(view, listener, new FolderHolder.IOnExpandClickListener() {
            @Override
            public void onExpandClick(View v, int position) {
                FolderItem clickedItem = data.get(position);
                if(clickedItem.isExpanded()){
                    // Expanding or collapsing changes how many rows follow, so positions shift and
                    // the whole list is redrawn rather than one row.
                    data.collapseItem(position, clickedItem);
                }
                else{
                    data.expandItem(position, clickedItem);
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(FolderHolder holder, int position) {
        FolderItem item = data.get(position);
        holder.bindFolder(item, isSingleSelected(position), levelWidth, data.getOptions());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public FolderItem getItem(int i){
        return data.get(i);
    }

    /**
     * The index is not range-checked; any value that matches no row just shows no selection.
     */
    public void setSingleSelection(int pos){
        selection = pos;
        notifyDataSetChanged();
    }

    public int getSingleSelection(){
        return selection;
    }

    public void clearSingleSelection(){
        selection = -1;
        notifyDataSetChanged();
    }

    public boolean isSingleSelected(int pos){
        return pos == selection;
    }

    public int findFolder(File fl){
        int j = 0;
        for(FolderItem item : data.getArray()){
            // File.equals compares path strings, so the same folder reached through a different
            // path form is not matched.
            if(item.folder.equals(fl)){
                return j;
            }
            j++;
        }
        return -1;
    }

    //Locate the folder if not showing
    public int locateFolder(File fl){
        ArrayList<FolderItem> folders = data.getArray();
        int pos = 0;
        int rootLoc = -1;
        int count = 0;

        String flPath = fl.getAbsolutePath();
        FolderItem itm = null;

        // Appending a separator to both sides keeps "/mnt/sd1/x" from matching a root "/mnt/sd";
        // if several roots match, the last one in the list wins.
        for(FolderItem fld : folders){
            // The path must be the root itself or lie below it.
            if(fld.isRootFolder() && (flPath + File.separator).startsWith(fld.folder.getAbsolutePath() + File.separator)){
                rootLoc = count;
                itm = fld;
            }
            count++;
        }

        if(itm == null)
            return -1;

        pos = rootLoc;
        String rootPath = itm.folder.getAbsolutePath();
        // E.g. root "/mnt/sd" and target "/mnt/sd/DCIM/Camera" give "/DCIM/Camera", which becomes
        // "DCIM/Camera" and then the segments "DCIM" and "Camera".
        String relPath = flPath.substring(rootPath.length());
        if(relPath.length() == 0)
            return pos;

        if(!itm.isExpanded()){
            // The search below reads folders after this call, so it depends on the expansion
            // placing the child rows after their parent in that list.
            data.expandItem(pos, itm);
        }

        if(relPath.charAt(0) == File.separatorChar)
            relPath = relPath.substring(1);
        String[] nodes = relPath.split(File.separator);
        count = nodes.length;
        int no = 0;

        // Each path segment is searched after the row of the folder found for the one before
        for(String node:nodes){
            // The match is the row of that folder's child with this name.
            File child = new File(folders.get(pos).folder, node);
            // Rows after pos are scanned up to the end, but the full-path comparison only matches
            // the child of the current folder.
            for(int indx = pos + 1; indx < folders.size(); indx++) {
                if(folders.get(indx).folder.equals(child)) {
                    // The final segment is returned without being expanded; only its ancestors are
                    // opened.
                    if(no == (count-1))
                        return indx;
                    if(!folders.get(indx).isExpanded()){
                        data.expandItem(indx, folders.get(indx));
                    }
                    pos = indx;
                    break;
                }
            }
            // If a segment has no row, pos stays put, so later segments are built under the
            // earlier folder, match nothing and the method ends with -1.
            no++;
        }

        return -1;
    }
}
