/*
 * Robolectric tests for the image viewer. Each test first fills a cache folder with three small
 * PNGs and one text file, then opens the viewer on three.png through the "ImageName" extra and
 * drains the main looper. The helpers read the ViewPager, the dialog fragment tagged "dialog", and
 * the page that shows three.png. The tests check which page opens and that it survives recreation,
 * deleting through the menu, the properties dialog, and a made-up two-finger pinch that must
 * enlarge the image matrix scale.
 */
package com.briderio.apputility;

import static com.briderio.apputility.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.briderio.utility.ZoomableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {
    /**
     * open asserts that mkdirs returns true, so this folder must not already exist when each test
     * starts.
     */
    private File folder;
    private ActivityController<ImageViewerActivity> controller;
    private ImageViewerActivity activity;

    @Before
    public void open() throws IOException {
        folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures");
        assertTrue(folder.mkdirs());
        // Three 40x30 ARGB bitmaps compressed as PNG give the viewer real image files to list.
        for (String name : new String[]{"one.png", "two.png", "three.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // A file that is not an image, in the same folder; the page count of 3 asserted below
        // shows the viewer leaves it out.
        FileMgrActivityTest.write(new File(folder, "readme.txt"));
        // The extra carries the absolute path of the image to open first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra("ImageName", new File(folder, "three.png").getAbsolutePath());
        controller = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup();
        activity = controller.get();
        // Runs the work that setup posted, so the pager is populated before any test reads it.
        idle();
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.pager);
    }

    private AlertDialog dialog() {
        return TestSupport.dialog(activity, "dialog");
    }

    /**
     * Searches the pager's attached children rather than using the current item index, because a
     * ViewPager's child order need not match page order; each page's image view carries its file
     * path in the pagerfilename tag.
     */
    private ZoomableImageView currentImage() {
        for (int i = 0; i < pager().getChildCount(); i++) {
            ZoomableImageView image = pager().getChildAt(i).findViewById(R.id.image);
            if (new File((String) image.getTag(R.id.pagerfilename)).getName().equals("three.png"))
                return image;
        }
        // Reached only when no attached page holds three.png.
        throw new AssertionError("page not shown");
    }

    @Test
    public void opensOnTheGivenImageAmongTheFolderImagesAndKeepsItOnRecreation() {
        // Sorted by name: one, three, two.
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals(1, pager().getCurrentItem());
        // recreate destroys and rebuilds the activity, so the new instance must be fetched again
        // before pager() is read.
        controller.recreate();
        activity = controller.get();
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void deleteRemovesTheFileAndItsPage() {
        // Calls the menu handler directly with a fake item that carries the delete id, so no real
        // menu is inflated.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        assertEquals("Delete three.png?", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Confirming runs the deletion; idle then lets its posted updates reach the pager.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(folder, "three.png").exists());
        // Three pages minus the deleted one leaves two.
        assertEquals(2, pager().getAdapter().getCount());
    }

    @Test
    public void propertiesShowTheFileName() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.fileprop));
        ListView list = dialog().findViewById(R.id.list);
        // Builds row 0 of the properties list straight from its adapter, so the list does not need
        // to be laid out first.
        TextView value = list.getAdapter().getView(0, null, list).findViewById(R.id.value);
        assertEquals("three.png", value.getText().toString());
    }

    @Test
    public void aPinchScalesTheImage() {
        ZoomableImageView image = currentImage();
        float[] before = new float[9];
        image.getImageMatrix().getValues(before);
        pinch(image, 200, 400);
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        // Spreading the fingers from 200 to 400 px doubles their span, so an ideal scale gesture
        // would double the scale; the check asks only for more than 1.5 times the old horizontal
        // scale.
        assertTrue(after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.5);
    }

    private static void pinch(ZoomableImageView view, float from, float to) {
        // Every event of the gesture shares this down time, so the view reads them as one gesture.
        long down = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 1, cx, cy, from));
        // The pointer index shifted into the action marks pointer 1 as the finger going down; the
        // event already lists both pointers.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, from));
        // Ten moves widen the span in equal steps, e.g. from 200 to 400 the spans are 220, 240 and
        // so on up to 400, so the view sees gradual growth.
        for (int step = 1; step <= 10; step++)
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 2, cx, cy, from + (to - from) * step / 10));
        // Pointer 1 lifts first, then ACTION_UP lifts the last finger and ends the gesture.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, to));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 1, cx, cy, to));
    }

    /** Fingers spread apart horizontally around the centre, span px apart. */
    private static MotionEvent event(long down, int action, int pointers, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits span/2 left of the centre and pointer 1 span/2 right of it, e.g.
            // centre 100 with span 200 gives x = 0 and 200; a single-pointer event holds only the
            // left finger.
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
        }
        // The event time is now while the down time is shared; the trailing arguments are meta
        // state 0, no buttons, x and y precision 1, device 0, no edge flags, source 0 and flags 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
