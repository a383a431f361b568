/*
 * Shows every image file in the folder of the image named by the intent as swipeable pages,
 * starting on that image. onCreate builds a sorted path list, and both the pager adapter and the
 * menu actions index it by the pager's current item. A delete goes through FileDeleteDialog, and
 * its listener callback removes the file and its list entry, then asks the adapter to recheck its
 * pages. The adapter tags each page with its position and path, so getItemPosition can tell
 * removed pages from shifted ones.
 */
package com.briderio.apputility;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.briderio.utility.Files;
import com.briderio.utility.ZoomableImageView;

import java.io.File;
import java.util.List;

public class ImageViewerActivity extends AppCompatActivity implements FileDeleteDialog.OnDeleteListener {
    /**
     * Absolute paths from Files.loadImageFilenames, sorted by name. The list is mutable, since
     * onFileDelete removes entries from it, and adapter positions are indexes into it.
     */
    private List<String> imageFiles;
    private LayoutInflater inflater;
    private ImagePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageviewer);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(null);

        inflater = this.getLayoutInflater();
        String imageFile = getIntent().getStringExtra("ImageName");

        imageFiles = Files.loadImageFilenames(new File(imageFile).getParentFile(),null);

        ViewPager pager = findViewById(R.id.pager);
        adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        // On first display, indexOf finds the image only if the extra equals the absolute path
        // built by loadImageFilenames. If it is not found, the pager stays on page 0.
        if(savedInstanceState == null) {
            //First time Activity is displayed.
            int index = imageFiles.indexOf(imageFile);
            if(index != -1)
                pager.setCurrentItem(index);
        } else {
            int page = savedInstanceState.getInt("CurrentPage");
            // Files can change while the Activity is away, so a saved page past the end of the new
            // list is ignored.
            if(page < imageFiles.size())
                pager.setCurrentItem(page);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ViewPager pager = findViewById(R.id.pager);
        if(pager != null)
            outState.putInt("CurrentPage",pager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.imgmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.delete:
                Bundle options = new Bundle();
                ViewPager pager = findViewById(R.id.pager);
                options.putInt("NumItems",1);
                // The dialog gets only the file's name, for display. onFileDelete looks the path
                // up again from the current item.
                options.putString("Filename",new File(imageFiles.get(pager.getCurrentItem())).getName());
                FileDeleteDialog.showDialog(getSupportFragmentManager(),options);
                break;
            case R.id.fileprop:
                displayFileProperties();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * OnDeleteListener callback for a confirmed delete. The list entry is removed even when
     * File.delete fails (after the toast), so the pager drops the page in either case.
     */
    public void onFileDelete() {
        ViewPager pager = findViewById(R.id.pager);
        int position = pager.getCurrentItem();
        File delFile = new File(imageFiles.get(position));
        if (!delFile.delete())
            Toast.makeText(this, getString(R.string.cantdel,delFile.getAbsolutePath()),Toast.LENGTH_SHORT).show();
        imageFiles.remove(position);
        // Makes the pager call getItemPosition for each live page to drop it or move it.
        adapter.notifyDataSetChanged();
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageFiles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.imagepage, container, false);
            ZoomableImageView imageView = imageLayout.findViewById(R.id.image);
            // Both tags are read back by getItemPosition after notifyDataSetChanged.
            imageView.setTag(R.id.pagerpos,position);
            imageView.setTag(R.id.pagerfilename,imageFiles.get(position));
            container.addView(imageLayout, 0);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A first pass reads only the dimensions, without allocating pixels, to choose the
            // sample size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFiles.get(position),options);
            options.inJustDecodeBounds = false;

            // Either side over 1200 pixels halves both sides. A 4000 by 3000 image is decoded at
            // 2000 by 1500, a quarter of the pixels, while anything up to 1200 is decoded at full
            // size.
            if(options.outWidth > 1200 || options.outHeight > 1200) {
                options.inSampleSize = 2;
            } else {
                options.inSampleSize = 1;
            }
            imageView.setImageBitmap(BitmapFactory.decodeFile(imageFiles.get(position),options));
            // Decoding runs on the calling thread, so the bar can be hidden as soon as the bitmap
            // is set.
            imageLayout.findViewById(R.id.PrgBar).setVisibility(View.GONE);

            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Worked case: pages for a, b and c sit at 0, 1 and 2, and b is deleted. a is found at its
         * tagged 0, so it is unchanged. b is gone, so POSITION_NONE makes the pager destroy it. c
         * is now found at 1 against its tag of 2, so the new index 1 is returned.
         */
        @Override
        public int getItemPosition(Object object) {
            //This prevents out of order CurrentItem assignments.
            //Called whenever notifyDataSetChanged() is made
            View v = (View)object;
            ZoomableImageView imgView = v.findViewById(R.id.image);

            String filename = (String)imgView.getTag(R.id.pagerfilename);
            int position = imageFiles.indexOf(filename);
            if(position == -1)
                return POSITION_NONE;
            int objPos = (int)imgView.getTag(R.id.pagerpos);
            if(objPos == position)
                return POSITION_UNCHANGED;
            return position;
        }

        /**
         * Each page object returned by instantiateItem is the inflated view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    private void displayFileProperties() {
        ViewPager pager = findViewById(R.id.pager);
        FilePropDialog.showDialog(this,new File(imageFiles.get(pager.getCurrentItem())));
    }
}
