/*
 * Hosts the file manager, with a file list fragment in R.id.container. Beside it sits either a
 * navigation drawer of storage volumes or, in a layout without the navigation view, a folder tree
 * fragment in R.id.folderlist. onCreate reads the storage volumes and intent options, then makes
 * setup wait for write-storage permission. Once it is granted, onRequestPermissionsResult sets a
 * flag that onPostResume uses to call initializeNavDrawer. Choosing a drive or a root folder
 * replaces the list through createFileListFragment, and the list reports folder changes back
 * through fileListListener so the tree stays in step. Tree selections, new-folder results and back
 * presses are sent to the current list.
 */
package com.briderio.apputility;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.briderio.utility.MessageDialog;
import com.briderio.utility.StorageUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;

/**
 * @noinspection WeakerAccess
 */
public class FileMgrActivity extends AppCompatActivity
        implements MessageDialog.MessageDlgListener, FolderTreeFragment.FolderSelectionListener,
        NewFolderDialog.NewFolderListener {
    /**
     * Null when the layout has no drawer; isDrawerOpen checks for that.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Index 0 is the default drive. Menu item id i+1 maps to list index i.
     */
    private ArrayList<StorageUtils.StorageInfo> mDrives;
    /**
     * The menu item id of the selected drive, starting at 1; it is saved across recreation.
     */
    private int currentSection;
    /**
     * True only when onCreate got no saved state. On recreation the fragment manager restores the
     * existing list, so no new one is created.
     */
    private boolean isFirstRun;
    /**
     * The intent extras, or an empty bundle, with InitialPath, FileMask and ShowHidden written in;
     * every new list fragment is built from it.
     */
    private Bundle options;
    /**
     * Saved as "ShouldInit", so a recreation between the grant and the next resume still runs
     * initialization.
     */
    private boolean shouldInitializeWithPermissionGranted = false;
    private static final int WRITESTORAGEREQ = 10;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstRun = savedInstanceState == null;
        // A list restored on recreation gets the listener that createFileListFragment gives new ones.
        FileListFragment restored = (FileListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (restored != null)
            restored.setFolderListener(fileListListener);

        mDrives = StorageUtils.getStorageList();
        Intent i = getIntent();
        options = i.getExtras();
        if (options == null)
            options = new Bundle(); // NOTE - create so don't keep checking if null
        // An initial path that doesn't exist on disk is replaced by the external storage root.
        String initialPath = i.getStringExtra("InitialPath");
        if (initialPath != null) {
            File initialFolder = new File(initialPath);
            if (!initialFolder.exists())
                options.putString("InitialPath", Environment.getExternalStorageDirectory().getAbsolutePath());
            else
                options.putString("InitialPath", initialPath);
        }

        // Set the same for every list, overwriting any values passed in the intent.
        options.putString("FileMask", ".apk");
        options.putBoolean("ShowHidden", false);

        setContentView(R.layout.filemgrbase);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (!getResources().getBoolean(R.bool.DualPane))
            actionbar.setTitle(null);
        // A first run starts on drawer item id 1, the first drive.
        if (savedInstanceState == null)
            currentSection = 1;
        else {
            currentSection = savedInstanceState.getInt("CurrentSection");
            shouldInitializeWithPermissionGranted =
                    savedInstanceState.getBoolean("ShouldInit");
        }
        mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            ActionBarDrawerToggle actionBarDrawerToggle =
                    new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                            R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawerLayout.addDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new NewFolderDialog().show(getSupportFragmentManager(), "dialog");
            }
        });
        // Three outcomes are possible. If permission is already held, setup runs at once. If a
        // rationale is due, a MessageDialog explains the need and onMessageOK makes the request.
        // Otherwise the request is made directly. Both requests answer in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MessageDialog.showDialog(getSupportFragmentManager(),
                        R.string.needstoragep, getString(R.string.needstoragep));
            } else {
               ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITESTORAGEREQ);
            }
        }
        else
             initializeNavDrawer();
    }

    /**
     * Save state in case Activity killed and restarted.
     *
     * @param savedInstanceState The container which represents the current state.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("CurrentSection", currentSection);
        savedInstanceState.putBoolean("ShouldInit", shouldInitializeWithPermissionGranted);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (shouldInitializeWithPermissionGranted) {
            // The flag is cleared before the call, so later resumes don't build the drawer again.
            shouldInitializeWithPermissionGranted = false; // initialize only once
            initializeNavDrawer();
        }
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen())
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else {
            // The container fragment is used as a FolderAccess. Back goes up one folder when it
            // can; otherwise it falls through to the default behaviour.
            FolderAccess fa = (FolderAccess) getSupportFragmentManager().findFragmentById(R.id.container);
            if (fa != null) {
                if (fa.canUpLevel())
                    fa.onBackPressed();
                else
                    super.onBackPressed();
            }
            else
                super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == WRITESTORAGEREQ) {
            // note:
            // we've made it a requirement to grant permissions.  If user denies we will
            // have no choice but to terminate.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shouldInitializeWithPermissionGranted = true;
            } else {
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initializeNavDrawer() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        // A navigation view means the drawer layout; without one, the folder tree pane is assumed.
        if (navigationView != null) {
            setupDrawerContent(navigationView, isFirstRun, currentSection);

        } else if (isFirstRun) {
            // signals dual pane layout; on recreation the system restores the list fragment
            // select the first drive in the folder tree once the posted runnable executes
            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    FolderTreeFragment fl = (FolderTreeFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.folderlist);
                    if (fl != null)
                        fl.selectFolder(new File(mDrives.get(0).path));
                }
            });

            createFileListFragment(0);
        }
    }


    /**
     * create user friendly names for storage and attach any values we need to get drawable and
     * start of filesystem to each menu item
     * @param navigationView the navigation drawer object
     * @param isFirstrun whether or not this is first run
     * @param section which menu item is currently selected (after onRotation occurs)
     */
    private void setupDrawerContent(NavigationView navigationView, boolean isFirstrun, int section) {
        Menu m = navigationView.getMenu();
        // From Android N on, only the first volume gets a menu item; earlier versions list every
        // volume. For example, the third volume gets id 3, and loadFragment opens mDrives index 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            m.add(1, 1, 0, mDrives.get(0).getDisplayName()).
                    setIcon(mDrives.get(0).internal ? R.drawable.internal : R.drawable.sd);
        }
        else {
            int item = 1;
            for (StorageUtils.StorageInfo storage : mDrives) {
                m.add(1, item, 0, storage.getDisplayName())
                        .setIcon(storage.internal ? R.drawable.internal : R.drawable.sd);
                item++;
            }
        }
        // An exclusive group, so only one drive shows as checked.
        m.setGroupCheckable(1, true, true);

        // On a first run the section is loaded. After recreation only the check mark is restored,
        // because the system restores the list. The section must be an existing item id, or
        // findItem returns null.
        if (isFirstrun)
            loadFragment(navigationView.getMenu().findItem(section));
        else
            navigationView.getMenu().findItem(section).setChecked(true);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(final MenuItem menuItem) {
                        loadFragment(menuItem);
                        return true;
                    }
                });
    }

    public void loadFragment(MenuItem item) {
        // Recorded so that onSaveInstanceState keeps the selection.
        currentSection = item.getItemId();
        // update selected item and title, then close the drawer
        item.setChecked(true);
        mDrawerLayout.closeDrawers();
        createFileListFragment(item.getItemId() - 1);

    }

    private void createFileListFragment(int indx) {
        // This writes into the shared options bundle, so the chosen drive's path replaces any
        // earlier InitialPath before newInstance reads it.
        options.putString("InitialPath", mDrives.get(indx).path);
        options.putParcelableArrayList("Storage", mDrives);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FileListFragment filesfragment = FileListFragment.newInstance(indx, options);
        // New fragments get the listener here; restored ones get it in onCreate, because the field
        // does not survive recreation.
        filesfragment.setFolderListener(fileListListener);
        fragmentManager.beginTransaction().replace(R.id.container, filesfragment).commit();
    }

    /**
     * Validates that the navigation drawer is visible and open.
     *
     * @return True when the navigation drawer is visible and open.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.filemgr, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemid = item.getItemId();
        // Only About is handled here; other items go to the superclass.
        if (itemid == R.id.about)
            startActivity(new Intent(this, AboutActivity.class));
        else
            return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Callback that occurs when "OK" button hit on "needstoragep" MessageDialog notification dialog.
     * Because permissions in API 23 and later are dynamic we need to explain to the user why we need
     * access to storage.  On older platforms permissions granted at install time.
     *
     * @param whatSource The source message.  Presumed to always be "needstoragep" but could be overloaded
     *                   to support more if need be.
     */
    @Override
    public void onMessageOK(int whatSource) {
        // Only the storage rationale dialog triggers a request; other sources are ignored.
        if (whatSource == R.string.needstoragep) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITESTORAGEREQ);
        }
    }

    @Override
    public void onFolderSelect(FolderItem folderView) {
        // A root folder switches drives. The index is the position of the drive whose path matches
        // exactly; for example, with drives [/storage/emulated/0, /storage/X], selecting
        // /storage/X gives index 1.
        if (folderView.isRootFolder()) {
            int indx = 0;
            for (StorageUtils.StorageInfo si : mDrives) {
                if (si.path.compareTo(folderView.folder.getAbsolutePath()) == 0)
                        break;
                indx++;
        }
        createFileListFragment(indx);
        }
        else {
            // A non-root folder only moves the existing list; no new fragment is created.
            FileListFragment fl = (FileListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.container);
            if (fl != null)
                fl.setCurrentFolder(folderView.folder);
        }
    }

    @Override
    public void onCreateFolder(String folderName) {
        FileListFragment fl  = (FileListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // Stays null when there is no list fragment, so the tree is not refreshed in that case.
        File root = null;
        if (fl != null) {
            root = fl.getCurrentFolder();
            File newdir = new File(root, folderName);
            // mkdir fails if the name already exists, the parent is missing or writing is refused;
            // the method then shows a toast and returns without touching the tree.
            if (!newdir.mkdir()) {
                Toast.makeText(this, R.string.cantmakedir, Toast.LENGTH_SHORT).show();
                return;
            }
            else
                fl.setCurrentFolder(root); //force reload
        }
        // refresh the folder tree
        FolderTreeFragment ft = (FolderTreeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.folderlist);
        if (ft != null && root != null)
            ft.reloadFolder(root);
    }

    /**
     * Passed to every list fragment. Each callback looks up the folder tree by id and does nothing
     * when it is absent, as in the drawer layout.
     */
    private FileListFragment.FolderChangeListener fileListListener =
            new FileListFragment.FolderChangeListener() {
        @Override
        public void onFolderDelete(File deletedFolder) {
            FolderTreeFragment ft = (FolderTreeFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.folderlist);
            if (ft != null)
                    ft.reloadFolder(deletedFolder);
        }

        @Override
        public void onFolderChange(File newFolder) {
            FolderTreeFragment ft = (FolderTreeFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.folderlist);
            // Moves the tree's selection to match navigation that happened inside the list.
            if (ft != null)
                ft.selectFolder(newFolder);
        }

        @Override
        public void onConfigChange(File folder) {
            FolderTreeFragment ft = (FolderTreeFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.folderlist);
            // Reloads the given folder in the tree so that it reflects changes reported by the
            // list.
            if (ft != null)
                ft.reloadFolder(folder);
        }
    };
}
