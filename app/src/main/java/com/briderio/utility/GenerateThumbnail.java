/*
 * Decodes an image file in the background at reduced size, scales it to a stdDim square, then on
 * the UI thread shows it in the ImageView, or the blankImgId resource if nothing decoded.
 */
package com.briderio.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

public class GenerateThumbnail extends AsyncTask<File, Void, Bitmap>
{
    private ImageView imgCtrl;
    private int stdDim;
    private int blankImgId;

    public GenerateThumbnail(ImageView imgCtrl, int stdDim, int blankImgId)
    {
        this.imgCtrl = imgCtrl;
        this.stdDim = stdDim;
        this.blankImgId = blankImgId;
    }

    protected Bitmap doInBackground(File... params)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Each side is decoded at a quarter, so a 4000x3000 image arrives as 1000x750, cutting
        // memory before scaling.
        opts.inSampleSize = 4;

        try
        {
            Bitmap bitmap = BitmapFactory.decodeFile(params[0].getAbsolutePath(), opts);
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, stdDim, stdDim, true);
        }
        catch (OutOfMemoryError err)
        {
            // Running out of memory falls back to the placeholder.
            return null;
        }
    }

    protected void onPostExecute(Bitmap bitmap)
    {
        if (bitmap == null)
            imgCtrl.setImageResource(blankImgId);
        else
            imgCtrl.setImageBitmap(bitmap);
    }
}
