/*
 * On a sw600dp layout the activity shows a folder tree beside the file list and has no navigation
 * drawer. The test seeds alpha and a nested beta/beta. It then checks that the tree starts with
 * only the volume row, activated; that the LevelImg toggle expands and collapses it; and that
 * tapping a tree row loads that folder into the list. It also checks that the tree keeps following
 * the list after recreation and after a new folder is made.
 */
package com.briderio.apputility;

import static com.briderio.apputility.TestSupport.row;
import static com.briderio.apputility.TestSupport.rows;
import static com.briderio.apputility.TestSupport.rowNames;
import static com.briderio.apputility.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/**
 * The sw600dp qualifier selects the wide-screen resources, which contain the tree.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class FolderTreeTest {

    @Test
    public void treeShowsTheVolumeExpandsAndFollowsTheList() {
        File root = Environment.getExternalStorageDirectory();
        // The nested beta shares its parent's name, so the tree must activate the child row at
        // index 3, not the first beta.
        assertTrue(new File(root, "beta/beta").mkdirs());
        assertTrue(new File(root, "alpha").mkdirs());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<FileMgrActivity> controller = Robolectric.buildActivity(FileMgrActivity.class).setup();
        FileMgrActivity activity = controller.get();
        settle();
        // This layout has no navigation drawer.
        assertNull(activity.findViewById(R.id.nav_view));
        RecyclerView tree = activity.findViewById(R.id.folderlist);
        RecyclerView list = activity.findViewById(R.id.filelist);
        assertEquals(Arrays.asList("Internal storage"), rowNames(tree));
        assertTrue(row(tree, "Internal storage").isActivated());

        // LevelImg is the expand toggle; expanding lists the volume's folders by name beneath it.
        row(tree, "Internal storage").findViewById(R.id.LevelImg).performClick();
        assertEquals(Arrays.asList("Internal storage", "alpha", "beta"), rowNames(tree));
        row(tree, "beta").performClick();
        settle();
        // Tapping beta in the tree loads it into the list, which shows its only child.
        assertEquals(Arrays.asList("beta"), rowNames(list));

        // Recreation keeps the list's folder, and the tree still follows the list.
        controller.recreate();
        activity = controller.get();
        settle();
        tree = activity.findViewById(R.id.folderlist);
        list = activity.findViewById(R.id.filelist);
        assertEquals(Arrays.asList("beta"), rowNames(list));

        // Moving in the list locates the folder in the tree, expanding its parent of the same name.
        row(list, "beta").performClick();
        settle();
        // Index 3 is beta/beta, placed under the beta row that was expanded to reach it.
        assertEquals(Arrays.asList("Internal storage", "alpha", "beta", "beta"), rowNames(tree));
        assertTrue(rows(tree).get(3).isActivated());

        row(tree, "Internal storage").findViewById(R.id.LevelImg).performClick();
        // Collapsing the volume row hides every descendant, nested levels included.
        assertEquals(Arrays.asList("Internal storage"), rowNames(tree));

        // A new folder reloads the tree, which opens again on the current folder, now with a toggle.
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = TestSupport.dialog(activity, "dialog");
        ((TextView) dialog.findViewById(R.id.nameedit)).setText("gamma");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(new File(root, "beta/beta/gamma").isDirectory());
        // Adding gamma gives beta/beta a child, so after the reload its row is activated again and
        // now shows the toggle.
        assertEquals(Arrays.asList("Internal storage", "alpha", "beta", "beta"), rowNames(tree));
        assertTrue(rows(tree).get(3).isActivated());
        assertEquals(View.VISIBLE, rows(tree).get(3).findViewById(R.id.LevelImg).getVisibility());
    }
}
