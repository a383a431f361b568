/*
 * Robolectric tests that drive FileMgrActivity through its UI. Each test seeds a fresh external
 * storage folder, then taps rows, menus, dialogs and the action mode, and checks both the rows
 * shown and the files on disk. Every action is followed by settle or idle from TestSupport before
 * anything is asserted. The expected row lists put folders before files, compare names ignoring
 * case, and never contain notes.txt or names that start with a dot, although all of these exist on
 * disk.
 */
package com.briderio.apputility;

import static com.briderio.apputility.TestSupport.idle;
import static com.briderio.apputility.TestSupport.row;
import static com.briderio.apputility.TestSupport.rowNames;
import static com.briderio.apputility.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileMgrActivityTest {
    /**
     * Whether this permission is granted decides whether a test sees the folder listing or the
     * permission request.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    private ActivityController<FileMgrActivity> controller;
    private FileMgrActivity activity;

    @Before
    public void makeStorage() throws Exception {
        // FileProvider keeps the roots it resolved in a static cache, but each test has another
        // storage folder.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // mkdirs returns false for a folder that already exists, so these asserts also confirm
        // that the storage folder starts empty.
        root = Environment.getExternalStorageDirectory();
        for (String name : new String[]{"beta/inner/deep", "Alpha", ".hidden"})
            assertTrue(new File(root, name).mkdirs());
        for (String name : new String[]{"b.apk", "a.APK", "notes.txt", ".secret.apk", "beta/c.apk"})
            write(new File(root, name));
    }

    /**
     * Writes the seven bytes of "content"; the properties test expects exactly this size.
     */
    static void write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("content".getBytes());
        }
    }

    /**
     * setup() moves the new activity through create, start and resume; settle then lets the
     * listing load before any assertion.
     */
    private void open() {
        controller = Robolectric.buildActivity(FileMgrActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /**
     * The grant is made before the activity starts, so the permission is already held when the
     * activity checks for it.
     */
    private void openGranted() {
        shadowOf(app).grantPermissions(WRITE);
        open();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.filelist);
    }

    private AlertDialog dialog(String tag) {
        return TestSupport.dialog(activity, tag);
    }

    private void confirm(String tag) {
        dialog(tag).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Clicks the row's check view through its FileHolder rather than the row itself, so the click
     * toggles selection instead of opening the entry.
     */
    private void check(String name) {
        ((FileHolder) list().getChildViewHolder(row(list(), name))).checkView.performClick();
        idle();
    }

    private String actionModeTitle() {
        return TestSupport.actionModeBar(activity).getTitle().toString();
    }

    private void act(int itemId) {
        TestSupport.actionModeMenu(activity).performIdentifierAction(itemId, 0);
        idle();
    }

    @Test
    public void rationaleOkRequestsStorageAndAGrantListsTheRoot() {
        // When a rationale is required, the activity must show the needstoragep message first, and
        // only OK on that message issues the request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        open();
        assertEquals(app.getString(R.string.needstoragep), ((TextView) dialog("message").findViewById(android.R.id.message)).getText().toString());
        confirm("message");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(WRITE), Arrays.asList(request.requestedPermissions));

        shadowOf(app).grantPermissions(WRITE);
        // The test calls the permission callback itself with a grant; pause and resume then let
        // the activity list the root.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();
        settle();
        assertEquals(Arrays.asList("Alpha", "beta", "a.APK", "b.apk"), rowNames(list()));
    }

    @Test
    public void refusedStorageFinishes() {
        open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answering the request with a denial is expected to finish the activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browsingEntersFoldersJumpsUpThroughTheTitleAndBackLeavesAtTheRoot() {
        openGranted();
        assertEquals(Arrays.asList("Alpha", "beta", "a.APK", "b.apk"), rowNames(list()));
        row(list(), "beta").performClick();
        settle();
        assertEquals(Arrays.asList("inner", "c.apk"), rowNames(list()));
        row(list(), "inner").performClick();
        settle();
        assertEquals(Arrays.asList("deep"), rowNames(list()));

        // The custom view in the action bar acts as the title. Tapping it opens a popup with the
        // path from the volume down: index 0 is the volume name, index 1 is beta and index 2 is
        // inner.
        activity.getSupportActionBar().getCustomView().performClick();
        ListView popup = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Internal storage", popup.getAdapter().getItem(0).toString());
        popup.performItemClick(null, 1, 0); // "beta"
        settle();
        assertEquals(Arrays.asList("inner", "c.apk"), rowNames(list()));

        // Back steps up one folder; back at the volume root finishes the activity.
        activity.onBackPressed();
        settle();
        assertEquals(Arrays.asList("Alpha", "beta", "a.APK", "b.apk"), rowNames(list()));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuRefreshesTheListAndOpensAbout() throws IOException {
        openGranted();
        // The new file does not appear until Refresh re-reads the folder.
        write(new File(root, "new.apk"));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.refresh, 0);
        settle();
        assertEquals(Arrays.asList("Alpha", "beta", "a.APK", "b.apk", "new.apk"), rowNames(list()));
        menu.performIdentifierAction(R.id.about, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAnApkHandsItToTheInstallerThroughTheFileProvider() {
        openGranted();
        // Tapping an APK must start ACTION_INSTALL_PACKAGE with a content URI from the app's
        // FileProvider and a read grant, not a file path.
        row(list(), "b.apk").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started.getAction());
        Uri uri = started.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.briderio.apputility.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/b.apk"));
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theDrawerItemLoadsItsVolumeRoot() {
        openGranted();
        row(list(), "beta").performClick();
        settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Menu item id 1 holds the primary volume; choosing it returns to the root from inside
        // beta.
        assertEquals("Internal storage", nav.getMenu().findItem(1).getTitle().toString());
        nav.getMenu().performIdentifierAction(1, 0);
        settle();
        assertEquals(Arrays.asList("Alpha", "beta", "a.APK", "b.apk"), rowNames(list()));
    }

    @Test
    public void newFolderIsMadeInTheCurrentFolderAndAnExistingNameIsRefused() {
        openGranted();
        row(list(), "beta").performClick();
        settle();
        activity.findViewById(R.id.fab).performClick();
        TextView name = dialog("dialog").findViewById(R.id.nameedit);
        // gamma is listed first because folders come before files and "gamma" sorts before
        // "inner".
        name.setText("gamma");
        confirm("dialog");
        assertTrue(new File(root, "beta/gamma").isDirectory());
        assertEquals(Arrays.asList("gamma", "inner", "c.apk"), rowNames(list()));

        activity.findViewById(R.id.fab).performClick();
        ((TextView) dialog("dialog").findViewById(R.id.nameedit)).setText("inner");
        confirm("dialog");
        assertEquals(app.getString(R.string.cantmakedir), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkedFilesAreCountedAndSharedTogetherButAFolderHidesShare() throws Exception {
        openGranted();
        check("a.APK");
        check("b.apk");
        // Checking rows opens the action mode with the count in its title, and Share stays visible
        // while only files are checked.
        assertEquals("2 selected", actionModeTitle());
        assertTrue(TestSupport.actionModeMenu(activity).findItem(R.id.ShareItem).isVisible());
        // The share intent is read through reflection from the chooser model kept under
        // share_history.xml, where the share action provider stores it.
        Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        java.lang.reflect.Method get = model.getDeclaredMethod("get", android.content.Context.class, String.class);
        get.setAccessible(true);
        Object chooser = get.invoke(null, activity, "share_history.xml");
        java.lang.reflect.Method getIntent = model.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(chooser);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The URIs follow ascending row position, and the provider maps the storage root to the
        // "external" path segment.
        assertEquals(Arrays.asList("content://com.briderio.apputility.fileProvider/external/a.APK",
                "content://com.briderio.apputility.fileProvider/external/b.apk"), Arrays.asList(uris.get(0).toString(), uris.get(1).toString()));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Once a folder joins the selection, the Share item is hidden.
        check("beta");
        assertEquals("3 selected", actionModeTitle());
        assertFalse(TestSupport.actionModeMenu(activity).findItem(R.id.ShareItem).isVisible());
    }

    @Test
    public void propertiesOfOneFileListItsNamePathAndSize() {
        openGranted();
        // A long press opens the action mode, so the properties action is available without
        // checking a box.
        row(list(), "a.APK").performLongClick();
        idle();
        act(R.id.fileprop);
        ListAdapter props = ((ListView) dialog("dialog").findViewById(R.id.list)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < props.getCount(); i++) {
            // A null parent is enough here, since FilePropAdapter only looks up views inside the
            // row.
            View item = props.getView(i, null, null);
            shown.add(((TextView) item.findViewById(R.id.label)).getText() + "=" + ((TextView) item.findViewById(R.id.value)).getText());
        }
        assertEquals("Name=a.APK", shown.get(0));
        // Path shows the folder that holds the file, not the file's own path.
        assertEquals("Path=" + root.getAbsolutePath(), shown.get(1));
        assertEquals("Size=7 B (7 bytes)", shown.get(2));
    }

    @Test
    public void renameChangesTheFileOnDiskAndInTheList() {
        openGranted();
        check("b.apk");
        // With one file checked, the rename dialog opens filled in with that file's name.
        act(R.id.rename);
        TextView name = dialog("dialog").findViewById(R.id.nameedit);
        assertEquals("b.apk", name.getText().toString());
        name.setText("c.apk");
        confirm("dialog");
        assertFalse(new File(root, "b.apk").exists());
        assertTrue(new File(root, "c.apk").exists());
        assertEquals(Arrays.asList("Alpha", "beta", "a.APK", "c.apk"), rowNames(list()));
        // After a successful rename the action mode is closed.
        assertEquals(null, TestSupport.actionModeMenu(activity));

        check("c.apk");
        act(R.id.rename);
        ((TextView) dialog("dialog").findViewById(R.id.nameedit)).setText("missing/c.apk");
        confirm("dialog");
        assertEquals(app.getString(R.string.cantrename), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "c.apk").exists());
    }

    @Test
    public void deleteRemovesTheCheckedFileAndFolderWithItsContent() {
        openGranted();
        check("a.APK");
        check("beta");
        act(R.id.delete);
        // The confirmation text includes the count of checked items. Deleting beta also removes
        // inner, deep and c.apk inside it.
        assertEquals("Delete 2 items?", ((TextView) dialog("dialog").findViewById(android.R.id.message)).getText().toString());
        confirm("dialog");
        assertFalse(new File(root, "a.APK").exists());
        assertFalse(new File(root, "beta").exists());
        assertEquals(Arrays.asList("Alpha", "b.apk"), rowNames(list()));
    }

    @Test
    public void selectAllActsOnEveryRow() {
        openGranted();
        check("a.APK");
        // Select all extends one checked row to all four rows. Share is hidden because two of them
        // are folders.
        act(R.id.selall);
        assertEquals("4 selected", actionModeTitle());
        assertFalse(TestSupport.actionModeMenu(activity).findItem(R.id.ShareItem).isVisible());
        act(R.id.delete);
        confirm("dialog");
        // Only the listed rows are deleted; the hidden entries and notes.txt are not rows, so they
        // stay on disk.
        assertEquals(Arrays.asList(), rowNames(list()));
    }

    @Test
    public void recreationKeepsTheFolderAndTheSelection() {
        openGranted();
        row(list(), "beta").performClick();
        settle();
        check("c.apk");
        // recreate destroys the activity and builds a new one from its saved state. The folder,
        // the selection and the back step to the root must all survive this.
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals(Arrays.asList("inner", "c.apk"), rowNames(list()));
        assertEquals("1 selected", actionModeTitle());
        activity.onBackPressed();
        settle();
        assertEquals(Arrays.asList("Alpha", "beta", "a.APK", "b.apk"), rowNames(list()));
    }
}
