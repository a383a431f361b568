/*
 * Feeds a RecyclerView with one row per File. It creates FileHolder rows that carry the three
 * listeners, and it binds each row with its file, the shared options Bundle and its checked state.
 * Selection is stored by position in a SparseBooleanArray that holds only checked positions, so
 * counts and lists read straight from it. Every change calls a notify method so that bound rows
 * redraw with the new state.
 */
package com.briderio.apputility;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a folder's files, with the set of checked positions kept here so recycled rows show it.
 */
public class FilesAdapter extends RecyclerView.Adapter<FileHolder> {
    private final List<File> files;
    private final Bundle options;
    private final FileHolder.IItemClickListener clickListener;
    private final FileHolder.IItemLongClickListener longClickListener;
    private final FileHolder.IItemCheckListener checkListener;
    /**
     * Only true entries are ever stored, because unchecking deletes the key; that is why size()
     * equals the number of checked rows.
     */
    private final SparseBooleanArray selections = new SparseBooleanArray();

    public FilesAdapter(List<File> files, Bundle options, FileHolder.IItemClickListener cl,
                        FileHolder.IItemLongClickListener ll, FileHolder.IItemCheckListener chl) {
        this.files = files;
        this.options = options;
        clickListener = cl;
        longClickListener = ll;
        checkListener = chl;
    }

    @NonNull
    @Override
    public FileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filerow, parent, false);
        return new FileHolder(v, clickListener, longClickListener, checkListener);
    }

    @Override
    public void onBindViewHolder(@NonNull FileHolder holder, int position) {
        holder.bindFile(files.get(position), options, isSelected(position));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public File getItem(int position) {
        return files.get(position);
    }

    /**
     * A checked position is deleted rather than set to false, which keeps size() equal to the
     * count. For example, toggling position 3 twice leaves the array empty.
     */
    public void toggleSelection(int position) {
        if (selections.get(position))
            selections.delete(position);
        else
            selections.put(position, true);
        notifyItemChanged(position);
    }

    public boolean isSelected(int position) {
        return selections.get(position);
    }

    public int getSelectedItemCount() {
        return selections.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so positions come back in ascending order whatever
     * order they were checked in.
     */
    public ArrayList<Integer> getSelectedItems() {
        ArrayList<Integer> items = new ArrayList<>(selections.size());
        for (int i = 0; i < selections.size(); i++)
            items.add(selections.keyAt(i));
        return items;
    }

    /**
     * Replaces the current selection instead of merging with it, then rebinds every row.
     */
    public void setSelections(List<Integer> positions) {
        selections.clear();
        for (int position : positions)
            selections.put(position, true);
        notifyDataSetChanged();
    }

    /**
     * Marks positions 0 to size-1; an empty file list adds nothing.
     */
    public void selectAll() {
        for (int i = 0; i < files.size(); i++)
            selections.put(i, true);
        notifyDataSetChanged();
    }

    public void clearSelections() {
        selections.clear();
        notifyDataSetChanged();
    }
}
