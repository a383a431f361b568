/*
 * Shows one folder of a storage drive as a list and keeps a breadcrumb title, a multi-select
 * action mode and an optional FolderChangeListener in step with it. Each load runs off the main
 * thread and builds a fresh FilesAdapter. Directory taps go down one level, the title popup or
 * onBackPressed go up, and folderLevel counts depth with 1 meaning the drive root. Selection is
 * tracked three ways: the adapter's positions, the selectedFiles paths and the numFolders count.
 * File copies and moves for a retained FileOperationFragment run through OpHandler messages, and
 * each one ends by notifying that fragment's lockObj.
 */
package com.briderio.apputility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.utility.AndroidFileUtility;
import com.briderio.utility.Files;
import com.briderio.utility.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import gardeto.tools.async.ManagedAsyncTask;

public class FileListFragment extends Fragment implements  FolderAccess, FileDeleteDialog.OnDeleteListener, RenameDialog.FileRenameListener {
    /**
     * Message codes for the handler returned by getUIHandler, which is built on the main thread so
     * these messages are handled there.
     */
    public static final int MSG_ASKFILEOVERWRITE = 1000;
    public static final int MSG_UPDATELIST = 1001;
    public static final int MSG_SHOWTOAST = 1002;
    public static final int MSG_COPYFOLDER = 1003;
    public static final int MSG_MOVEFOLDER = 1004;
    public static final int MSG_COPYFILE = 1005;
    public static final int MSG_MOVEFILE = 1006;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. VIEWIMGREQ reloads
     * the folder whatever the result is.
     */
    private static final int VIEWIMGREQ = 500;
    private static final int COPYTOREQ = 501;
    private static final int OPTIONREQ = 502;
    /**
     * Worker fragment found or added under the tag "work" in onActivityCreated. Its target is
     * pointed at this fragment there and cleared in onDetach.
     */
    public FileOperationFragment workObj;
    private FilesAdapter adapter;
    private ActionMode contextMode = null;
    private File currentPath;
    /**
     * Depth below the drive root, where the root is 1. Example: with root /storage/emulated/0, the
     * folder /storage/emulated/0/DCIM/Camera is level 3.
     */
    private int lastSelection = -1;
    private int folderLevel = 1;
    /**
     * Count of selected entries that are directories. While it is above zero the share item is
     * hidden, because the share intent only handles plain files.
     */
    private int numFolders = 0;
    /**
     * Absolute paths of the checked entries, in the order they were checked. Rename, properties
     * and the single-item delete caption use entry 0.
     */
    private ArrayList<String> selectedFiles = new ArrayList<>();
    /**
     * Adapter positions saved by onSaveInstanceState. They stay pending until the next load's
     * onPostExecute applies them, then they are set to null.
     */
    private ArrayList<Integer> restoreSelections;
    /**
     * The fragment's arguments bundle, holding Index, Storage and InitialPath. This fragment adds
     * IconSize and ShowHidden to it, and it is passed to the loader and to every adapter.
     */
    private Bundle options;
    private TextView folderCtrl;
    /**
     * Drive list read from the "Storage" argument. The "Index" argument selects which entry is
     * this fragment's root.
     */
    private ArrayList<StorageUtils.StorageInfo> mDrives;
    private FolderChangeListener folderListener = null;
    private Handler opHandler;

    /**
     * Callbacks to the host. onFolderChange follows navigation, onFolderDelete fires after a
     * delete finishes, and onConfigChange fires after the options screen returns.
     */
    public interface FolderChangeListener {
        public void onFolderChange(File folder);
        public void onFolderDelete(File folder);
        public void onConfigChange(File folder);
    }

    /**
     * Writes the index into the caller's bundle before making that bundle the arguments, so the
     * same bundle must also carry Storage and InitialPath.
     */
    public static FileListFragment newInstance(int index, Bundle options) {
        FileListFragment f = new FileListFragment();

        options.putInt("Index", index);
        f.setArguments(options);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        final View rootView = getView();
        if (rootView == null)
            return;
        opHandler = new OpHandler(this);
        options = getArguments();
        mDrives = options.getParcelableArrayList("Storage");
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 32dp to pixels for the list icons. Example: at a density of 2.0 this gives 64.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, metrics);
        options.putInt("IconSize", size);
        final RecyclerView fileList = rootView.findViewById(R.id.filelist);
        fileList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        fileList.setLayoutManager(layoutManager);
        // Only in single-pane layouts is a custom title added to the action bar. Elsewhere
        // folderCtrl stays null and setCurrentFolderName does nothing.
        if (!getResources().getBoolean(R.bool.DualPane)) {
            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            bar.setDisplayShowCustomEnabled(true);
            folderCtrl = (TextView) getActivity().getLayoutInflater().inflate(R.layout.titleview, null);
            bar.setCustomView(folderCtrl, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
            folderCtrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(getActivity(), v);
                    final String rootDir = mDrives.get(options.getInt("Index")).path;
                    String curDir = currentPath.getAbsolutePath().replace(rootDir, "");
                    if (curDir.length() == 0)
                        return;
                    if (curDir.charAt(0) == File.separatorChar)
                        curDir = curDir.substring(1);
                    final String[] paths = curDir.split(File.separator);
                    Menu menu = popup.getMenu();
                    int idx = 2;
                    menu.add(0, 1, 0, mDrives.get(options.getInt("Index")).getDisplayName());
                    for (String dir: paths) {
                        menu.add(0, idx, 0, makeSubDirName(dir));
                        idx++;
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            File selected;

                            if (item.getItemId() == 1) {
                                folderLevel = 1;
                                selected = new File(rootDir);
                                loadFiles(selected, options);
                            } else {
                                String path = rootDir;
                                folderLevel = 1;
                                for (int i = 0; i < item.getItemId() - 1; i++) {
                                    path = path.concat(File.separator).concat(paths[i]);
                                    folderLevel++;
                                }
                                selected = new File(path);
                                loadFiles(selected, options);
                            }
                            if (folderListener != null)
                                folderListener.onFolderChange(selected);
                            return true;
                        }
                    });
                    popup.show();
                }
            });
        }
        // A fresh start opens InitialPath, or the external storage directory if that path does not
        // exist. A restored start reloads the saved folder and level.
        if (savedInstanceState == null) {
            String initPath = options.getString("InitialPath");
            File init = new File(initPath);
            loadFiles((!init.exists()) ? Environment.getExternalStorageDirectory() : init, options);
        } else {
            currentPath = new File(savedInstanceState.getString("CurrentPath"));
            folderLevel = savedInstanceState.getInt("FolderLevel");
            loadFiles(currentPath, options);
            boolean started = savedInstanceState.getBoolean("ContextMode");
            if (started) { //Action Mode
                numFolders = savedInstanceState.getInt("NumFolders");
                selectedFiles = savedInstanceState.getStringArrayList("SelectedFiles");
                // The selections and the action mode are restored once the load has made the
                // adapter.
                restoreSelections = savedInstanceState.getIntegerArrayList("ContextSelections");
            }
        }
        // Reusing the fragment found under the tag keeps a single worker across re-creation and
        // points its target at this instance.
        FragmentManager manager = getFragmentManager();
        workObj = (FileOperationFragment) manager.findFragmentByTag("work");
        if (workObj == null) {
            workObj = new FileOperationFragment();
            workObj.setTargetFragment(this, 0);
            manager.beginTransaction().add(workObj, "work").commit();
        } else {
            workObj.setTargetFragment(this, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filemgr, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CurrentPath", currentPath.getAbsolutePath());
        outState.putInt("FolderLevel", folderLevel);
        if (adapter != null)
            outState.putIntegerArrayList("ContextSelections", adapter.getSelectedItems());
        outState.putBoolean("ContextMode", (contextMode != null));
        outState.putInt("NumFolders", numFolders);
        outState.putStringArrayList("SelectedFiles", selectedFiles);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the worker's target so it no longer points at this detached fragment.
        // onActivityCreated sets it again.
        workObj.setTargetFragment(null, 0);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) { //Refresh
            refreshList();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public File getCurrentFolder() {
        return currentPath;
    }

    /**
     * Works out folderLevel from the given folder's depth under the drive root, the same way the
     * breadcrumb does. Example: root plus "DCIM/Camera" splits into 2 parts, giving level 3. A
     * folder equal to the root gives level 1.
     */
    public void setCurrentFolder(File folder) {
        String rootDir = mDrives.get(options.getInt("Index")).path;
        String curDir = folder.getAbsolutePath().replace(rootDir, "");
        if (curDir.length() == 0) {
            folderLevel = 1;
            loadFiles(folder, options);
            return;
        }
        if (curDir.charAt(0) == File.separatorChar)
            curDir = curDir.substring(1);
        String[] paths = curDir.split(File.separator);
        folderLevel = paths.length + 1;
        loadFiles(folder, options);
    }

    public void refreshList() {
        loadFiles(currentPath, options);
    }

    /**
     * Shows the caption in the action bar title. When showDrop is set, a drop-down icon replaces a
     * trailing space to show that the breadcrumb popup is available.
     */
    private void setCurrentFolderName(String folderName, boolean showDrop) {
        if (folderCtrl == null)
            return;
        if (showDrop) {
            // Example: "Music" becomes "Music " and the image span covers index 5 to 6, which is
            // the added space.
            String allCaption = folderName + " ";
            SpannableString sb = new SpannableString(allCaption);
            // put the drop-down icon over the trailing space
            Drawable dropIcon;
            // Before Lollipop the drawable comes from Resources, since the Context lookup used on
            // later releases is not there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                dropIcon = getResources().getDrawable(R.drawable.dropdown);
            else
                dropIcon = getActivity().getDrawable(R.drawable.dropdown);
            dropIcon.setBounds(0, 0, dropIcon.getIntrinsicWidth(), dropIcon.getIntrinsicHeight());
            sb.setSpan(new ImageSpan(dropIcon, DynamicDrawableSpan.ALIGN_BASELINE), allCaption.length() - 1, allCaption.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            folderCtrl.setText(sb);
        } else {
            folderCtrl.setText(folderName);
        }
    }

    /**
     * Makes a breadcrumb menu label made of three spaces and the name, with the level icon drawn
     * over the first space. Example: "DCIM" becomes "   DCIM" with the span on index 0 to 1.
     */
    private SpannableString makeSubDirName(String dirName) {
        String all = "   " + dirName;
        SpannableString sb = new SpannableString(all);
        // put the level icon over the first leading space
        Drawable dirIcon;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            dirIcon = getResources().getDrawable(R.drawable.dirlevel);
        else
            dirIcon = getActivity().getDrawable(R.drawable.dirlevel);
        dirIcon.setBounds(0, 0, dirIcon.getIntrinsicWidth(), dirIcon.getIntrinsicHeight());
        sb.setSpan(new ImageSpan(dirIcon, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Returns at once if the target is not a directory, which leaves currentPath and the list
     * unchanged. Otherwise currentPath and the title update right away, and the list is replaced
     * when the background load finishes.
     */
    private void loadFiles(final File initDir, final Bundle options) {
        if (!initDir.isDirectory())
            return;
        currentPath = initDir;
        String initialPath = options.getString("InitialPath");
        // At the starting path the drive's display name is shown without the drop icon. Any other
        // folder shows its own name with the icon.
        if (initDir.getAbsolutePath().equals(initialPath))
            setCurrentFolderName(mDrives.get(options.getInt("Index")).getDisplayName(), false);
        else
            setCurrentFolderName(initDir.getName(), true);

        ManagedAsyncTask<Void, Void, List<File>> loadTask = new ManagedAsyncTask<Void, Void, List<File>>(getActivity(), getString(R.string.loadingfiles)) {

            @Override
            protected void onPreExecute() {
                getView().findViewById(R.id.prgbar).setVisibility(View.VISIBLE);
            }

            @Override
            protected List<File> doInBackground(Void... params) {
                return Files.loadFolderFiles(initDir, options);
            }

            @Override
            protected void onPostExecute(List<File> result) {
                // The view is gone if the fragment was torn down during the load, so the result is
                // dropped.
                if (getView() == null)
                    return;
                RecyclerView fileList = getView().findViewById(R.id.filelist);
                // A new adapter is made on every load, so earlier selections are not carried over.
                // Callers that reload after an action end the action mode first.
                adapter = new FilesAdapter(result, options, new FileHolder.IItemClickListener() {

                    @Override
                    public void onItemClick(View v, int pos) {
                        File file = adapter.getItem(pos);
                        if (file.isDirectory()) {
                            // Ends any selection before going down a level, because the positions
                            // and paths belong to the folder being left.
                            if (contextMode != null)
                                contextMode.finish();
                            folderLevel++;
                            loadFiles(file, options);
                            if (folderListener != null)
                                folderListener.onFolderChange(file);
                        } else {
                            // Images open in the app's own viewer for a result, so the list
                            // reloads when the viewer returns. Other files go to an outside
                            // activity.
                            if (AndroidFileUtility.isImageFile(file.getName())) {
                                Intent intent = new Intent(getContext(), ImageViewerActivity.class);
                                intent.putExtra("ImageName", file.getAbsolutePath());
                                startActivityForResult(intent, VIEWIMGREQ);
                            } else {
                                Uri fileUri = Uri.fromFile(file);
                                Intent intent;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    fileUri = FileProvider.getUriForFile(getContext(), "com.briderio.apputility.fileProvider", file);
                                    intent.setData(fileUri);
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(fileUri, AndroidFileUtility.getMimeType(file.getAbsolutePath()));
                                }
                                // If no activity handles the intent, the exception message is
                                // shown as a toast instead of crashing.
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }, new FileHolder.IItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(View v, int pos) {
                        // A long press flips the checked state through the same path as the
                        // checkbox, then redraws every row to show the change.
                        onToggleItemCheck(pos, !adapter.isSelected(pos));
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                }, new FileHolder.IItemCheckListener() {
                    @Override
                    public void onItemCheck(View v, int pos, boolean checked) {
                        onToggleItemCheck(pos, checked);
                    }
                });
                fileList.setAdapter(adapter);
                // Re-applies the positions saved before re-creation to the new adapter and
                // restarts the action mode, whose prepare step then counts them.
                if (restoreSelections != null) {
                    adapter.setSelections(restoreSelections);
                    restoreSelections = null;
                    contextMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
                }
                getView().findViewById(R.id.prgbar).setVisibility(View.GONE);
            }
        };
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == COPYTOREQ) && (resultCode == Activity.RESULT_OK)) {
            FolderItem item = data.getParcelableExtra("Folder");
            workObj.copyItems(selectedFiles, item.folder);
        } else if (requestCode == VIEWIMGREQ) { //Updated content
            loadFiles(currentPath, options);
        } else if (requestCode == OPTIONREQ) {
            Configs configs = new Configs(getContext());
            options.putBoolean("ShowHidden", configs.isShowHidden());
            refreshList();
            if (folderListener != null)
                folderListener.onConfigChange(currentPath);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keeps the adapter, selectedFiles and numFolders in step for one entry. The first check
     * starts the action mode. Unchecking the last entry ends it, and any other change invalidates
     * it so the title and items are redone.
     */
    private void onToggleItemCheck(int position, boolean checked) {
        // toggleSelection flips the adapter's state whatever checked says, so callers pass the
        // opposite of the current state to keep the two in agreement.
        adapter.toggleSelection(position);
        File file = adapter.getItem(position);
        if (checked) {
            selectedFiles.add(file.getAbsolutePath());
        } else {
            selectedFiles.remove(file.getAbsolutePath());
        }
        lastSelection = position;
        if (checked) {
            if (file.isDirectory())
                numFolders++;
            if (contextMode == null) {
                contextMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);
            }
        } else if (file.isDirectory()) { //Unselect folder
            numFolders--;
        }
        if ((adapter.getSelectedItemCount() == 0) && (contextMode != null)) //Last item unchecked
            contextMode.finish();
        else if (contextMode != null)
            contextMode.invalidate();
    }

    /**
     * Expects an active action mode. Finishing it runs onDestroyActionMode, which clears the
     * selection state, and the reload then brings in the changed folder.
     */
    private void endContextModeAndUpdate() {
        contextMode.finish();
        contextMode = null;
        loadFiles(currentPath, options);
    }

    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.fileselect, menu);
            MenuItem shareMenu = menu.findItem(R.id.ShareItem);

            ShareActionProvider shareProvider = new ShareActionProvider(getContext());
            MenuItemCompat.setActionProvider(shareMenu, shareProvider);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs on every invalidate. Example: one file selected shows share, properties and
            // rename. Two files hide properties and rename. Any folder in the selection hides
            // share.
            int numItems = adapter.getSelectedItemCount();
            mode.setTitle(getString(R.string.numselected, numItems));

            if ((numItems > 0) && (numFolders == 0)) { //Set data
                MenuItem shareMenu = menu.findItem(R.id.ShareItem);
                ShareActionProvider shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenu);
                shareProvider.setShareIntent(createShareIntent());
            }
            menu.findItem(R.id.ShareItem).setVisible(numFolders == 0);
            menu.findItem(R.id.fileprop).setVisible(numItems == 1);
            menu.findItem(R.id.rename).setVisible(numItems == 1);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // The dialog calls onFileDelete on this fragment if confirmed. The file name is
                // passed only for a single item, so the prompt can name it.
                case R.id.delete: { //About to delete
                    Bundle params = new Bundle();
                    int count = adapter.getSelectedItemCount();
                    params.putInt("NumItems", count);
                    if (count == 1)
                        params.putString("Filename", new File(selectedFiles.get(0)).getName());
                    FileDeleteDialog.showDialog(getFragmentManager(), params, FileListFragment.this);
                } break;
                case R.id.selall: //Select all
                    adapter.selectAll();
                    // The paths and the folder count follow the adapter, as each check does.
                    selectedFiles.clear();
                    numFolders = 0;
                    // Example: three files and one folder selected give four paths and numFolders
                    // 1, which hides share when the mode is invalidated.
                    for (int pos : adapter.getSelectedItems()) {
                        File file = adapter.getItem(pos);
                        selectedFiles.add(file.getAbsolutePath());
                        if (file.isDirectory())
                            numFolders++;
                    }
                    mode.invalidate();
                    break;
                case R.id.rename: { //Rename
                    Bundle bundle = new Bundle();
                    bundle.putString("FilePath", selectedFiles.get(0));
                    RenameDialog.showDialog(getFragmentManager(), bundle, FileListFragment.this);
                } break;
                case R.id.fileprop: //Show Properties
                    FilePropDialog.showDialog(getActivity(), new File(selectedFiles.get(0)));
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            numFolders = 0;
            selectedFiles.clear();
            adapter.clearSelections();
            contextMode = null;
        }

        private Intent createShareIntent() {
            int numItems = adapter.getSelectedItemCount();
            Intent shareIntent = new Intent((numItems == 1) ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("*/*");
            // Content URIs from the FileProvider, with a read grant, as for the installer.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (numItems == 1) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.briderio.apputility.fileProvider", new File(selectedFiles.get(0))));
            } else {
                ArrayList<Uri> uris = new ArrayList<>();
                for (String filePath : selectedFiles) {
                    uris.add(FileProvider.getUriForFile(getContext(), "com.briderio.apputility.fileProvider", new File(filePath)));
                }
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            return shareIntent;
        }
    };

    @Override
    public boolean canUpLevel() {
        return folderLevel > 1;
    }

    @Override
    public void onBackPressed() {
        // Goes up one level and loads the parent folder. If the parent is not a directory,
        // loadFiles leaves the view unchanged but the level has still dropped.
        folderLevel--;
        File parent = currentPath.getParentFile();
        loadFiles(parent, options);
        if (folderListener != null)
            folderListener.onFolderChange(parent);
    }

    @Override
    public void onFileDelete() { //Delete files
        ManagedAsyncTask<Void, Void, File> deleteTask = new ManagedAsyncTask<Void, Void, File>(getActivity(), getString(R.string.deleting)) {
            private boolean hasFolder = false;
            @Override
            protected File doInBackground(Void... params) {
                for (String filePath: selectedFiles) {
                    File file = new File(filePath);
                    if (file.isDirectory()) {
                        hasFolder = true;
                        if (!AndroidFileUtility.deleteDirectory(file))
                            return file; //Can't delete that folder
                    } else {
                        if (!file.delete())
                            return file; //Can't delete that file
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                if (file != null)
                    Toast.makeText(getActivity(), getString(R.string.cantdel, file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                // The handler is made in onPostExecute on the main thread, so the runnable runs
                // there after the current message. It ends the action mode, reloads, and tells the
                // listener which folder changed.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        endContextModeAndUpdate();
                        if (folderListener != null)
                            folderListener.onFolderDelete(currentPath);
                    }
                });
            }
        };
        deleteTask.execute();
    }

    public Handler getUIHandler() {
        return opHandler;
    }

    /**
     * Holds the fragment through a weak reference so queued messages do not keep it alive. Each
     * case calls fragment.get() on the main thread when it runs.
     */
    private static class OpHandler extends Handler {
        private final WeakReference<FileListFragment> fragment;

        public OpHandler(FileListFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ASKFILEOVERWRITE: {
                    File file = (File) msg.obj;
                    FileOverwriteDialog.showDialog(fragment.get().getFragmentManager(), file, fragment.get());
                } break;
                case MSG_UPDATELIST: {
                    // Sent when the worker has finished a batch, so the selection is dropped and
                    // the folder is listed again.
                    fragment.get().endContextModeAndUpdate();
                } break;
                case MSG_SHOWTOAST: {
                    String msgText = (String)msg.obj;
                    Toast.makeText(fragment.get().getContext(), msgText, Toast.LENGTH_SHORT).show();
                } break;
                case MSG_COPYFILE: {
                    // Source and Destination paths come from the message's data bundle. Copying
                    // runs on its own task so the main thread stays responsive while the worker
                    // waits.
                    final Bundle info = msg.getData();
                    final File source = new File(info.getString("Source"));
                    ManagedAsyncTask<File, Void, Exception> copyTask = new ManagedAsyncTask<File, Void, Exception>(fragment.get().getActivity(), fragment.get().getString(R.string.copyingfile, source.getName())) {

                        protected Exception doInBackground(File... params) {
                            // The input is closed even when the destination cannot be opened.
                            try (FileInputStream in = new FileInputStream(params[0])) {
                                AndroidFileUtility.copyFile(in, new FileOutputStream(params[1]));
                            } catch (IOException ex) {
                                return ex;
                            }
                            return null;
                        }


                        // Errors are reported through a toast message. The notify is sent in every
                        // case, success or failure, so a thread waiting on lockObj always resumes.
                        protected void onPostExecute(Exception result) {
                            if (result != null) {
                                sendMessage(Message.obtain(OpHandler.this, MSG_SHOWTOAST, result.getMessage()));
                            }
                            synchronized (fragment.get().workObj.lockObj) { //Notify the background thread to continue
                                fragment.get().workObj.lockObj.notify();
                            }
                        }
                    };
                    File dest = new File(info.getString("Destination"));
                    copyTask.execute(source, dest);
                } break;
                case MSG_MOVEFILE: {
                    final Bundle info = msg.getData();
                    File source = new File(info.getString("Source"));
                    ManagedAsyncTask<File, Void, Exception> moveTask = new ManagedAsyncTask<File, Void, Exception>(fragment.get().getActivity(),fragment.get().getString(R.string.movingfile, source.getName())) {
                        @Override
                        protected Exception doInBackground(File... params) {
                            // Copies and then deletes the source. A failed delete posts a cantmove
                            // toast from the background thread but still counts as success, so the
                            // copy is left in place.
                            try (FileInputStream in = new FileInputStream(params[0])) {
                                AndroidFileUtility.copyFile(in, new FileOutputStream(params[1]));
                                if (!params[0].delete()) {
                                    sendMessage(Message.obtain(OpHandler.this, MSG_SHOWTOAST, fragment.get().getString(R.string.cantmove, params[0].getAbsolutePath())));
                                }
                            } catch (IOException ex) {
                                return ex;
                            }
                            return null;
                        }


                        protected void onPostExecute(Exception result) {
                            if (result != null) {
                                sendMessage(Message.obtain(OpHandler.this, MSG_SHOWTOAST, result.getMessage()));
                            }
                            // As with the copy, lockObj is notified on every outcome so the worker
                            // goes on to the next item.
                            synchronized (fragment.get().workObj.lockObj) { //Notify the background thread to continue
                                fragment.get().workObj.lockObj.notify();
                            }
                        }
                    };
                    File dest = new File(info.getString("Destination"));
                    moveTask.execute(source, dest);
                } break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public FolderChangeListener getFolderListener() {
        return folderListener;
    }

    public void setFolderListener(FolderChangeListener listener) {
        folderListener = listener;
    }

    @Override
    public void onFileRename(File oldFile, String newName) {
        File newFile = new File(oldFile.getParentFile(), newName);
        if (!oldFile.renameTo(newFile))
            Toast.makeText(getContext(), R.string.cantrename, Toast.LENGTH_SHORT).show();
        contextMode.finish();
        refreshList();
    }
}
