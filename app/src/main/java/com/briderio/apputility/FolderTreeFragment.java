/*
 * Shows the storage folder tree in a RecyclerView and handles folder choice. onActivityCreated
 * reads the arguments, using an empty Bundle when there are none, and builds the list. loadFolders
 * always creates a new FolderTreeArray using the saved ShowHidden setting and a new adapter. With
 * PickFolder set, a row click returns the FolderItem to the calling activity and finishes it;
 * otherwise the row is marked and the activity is told if it implements FolderSelectionListener.
 */
package com.briderio.apputility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

public class FolderTreeFragment extends Fragment {
    private Bundle opt;
    private FolderListAdapter adapter;

    public interface FolderSelectionListener {
        void onFolderSelect(FolderItem item);
    }

    public FolderTreeFragment () {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.folderlist, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a view there is no RecyclerView, so setup is skipped and adapter stays null.
        if(getView() == null) return;

        opt = this.getArguments();
        if(opt == null){
            opt = new Bundle();
        }

        RecyclerView recycler = getView().findViewById(R.id.folderlist);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        loadFolders();
    }

    private void loadFolders(){
        RecyclerView recycler = getView().findViewById(R.id.folderlist);
        int widthDip = 12;
        // Indent per tree level, 12dp in pixels, e.g. 36 px at density 3.0.
        int levelWidth = Math.round (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDip, getResources().getDisplayMetrics()));

        FolderTreeArray arr = new FolderTreeArray();
        Configs cfg = new Configs(getActivity());

        arr.getOptions().putBoolean("ShowHidden", cfg.isShowHidden());

        arr.generate();
        adapter = new FolderListAdapter(arr, levelWidth, new FolderHolder.IItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if(opt.getBoolean("PickFolder", false)) {
                    Intent intent = new Intent();
                    // FolderItem is Parcelable, so the chosen item itself goes back under the
                    // "Folder" extra.
                    intent.putExtra("Folder", adapter.getItem(position));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
                else{
                    adapter.setSingleSelection(position);
                    if (getActivity() instanceof FolderSelectionListener) {
                        ((FolderSelectionListener) getActivity()).onFolderSelect(adapter.getItem(position));
                    }
                }
            }
        });

        recycler.setAdapter(adapter);
    }

    public void selectFolder(File fl){
        // Calls made before the list is built do nothing.
        if(adapter == null) return;
        int idx = adapter.findFolder(fl);
        // Rows already visible are checked first; only if none matches is the path expanded row by
        // row.
        if(idx == -1) {
            idx = adapter.locateFolder(fl);
        }

        if(idx != -1){
            RecyclerView recycler = getView().findViewById(R.id.folderlist);
            adapter.setSingleSelection(idx);
            recycler.smoothScrollToPosition(idx);
        }
    }

    public void reloadFolder(File fl){
        // The rebuild drops all expansion and the selection; selectFolder then reopens only the
        // path to fl.
        loadFolders();
        selectFolder(fl);
    }
}
