/*
 * Holds the views of one row in a RecyclerView file list. It forwards a click, a long click or a
 * checkbox change, each with the row's current adapter position, to optional listener interfaces.
 * The constructor finds the child views and installs the handlers once, and bindFile fills the row
 * for a File on every bind. The icon is chosen in order: a folder image for directories, a
 * generated thumbnail for image files, the package's own icon for ".apk", and otherwise an icon
 * found through PackageManager, with a blank document as the fallback.
 */
package com.briderio.apputility;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.utility.AndroidFileUtility;
import com.briderio.utility.GenerateThumbnail;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @noinspection WeakerAccess
 */
public class FileHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public View itemLayout;
    public TextView fileView;
    public TextView dateView;
    public TextView sizeView;
    public CheckBox checkView;
    public IItemClickListener listener;
    public IItemCheckListener checkListener;
    public IItemLongClickListener longListener;
    /**
     * Kept so that bindFile can detach it and reattach it around the programmatic setChecked call.
     */
    private CompoundButton.OnCheckedChangeListener checkBoxListener;



    public FileHolder(View iv, final IItemClickListener iListener,
                      final IItemLongClickListener ll, final IItemCheckListener cl) {
        super(iv);
        listener = iListener;
        checkListener = cl;
        longListener = ll;
        itemLayout = iv;
        iconView = itemLayout.findViewById(R.id.fileicon);
        fileView = itemLayout.findViewById(R.id.name);
        dateView = itemLayout.findViewById(R.id.date);
        sizeView = itemLayout.findViewById(R.id.size);
        checkView = itemLayout.findViewById(R.id.itemcheck);

        // The position is read at click time, so a recycled holder reports the row it shows now;
        // it can be RecyclerView.NO_POSITION (-1) while a layout is pending.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, getAdapterPosition());
            }
        });
        itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longListener != null)
                    return longListener.onItemLongClick(v, getAdapterPosition());
                // Returning false when there is no listener leaves the long press unconsumed, so
                // normal click handling still applies.
                return false;
            }
        });

        // Not attached here; bindFile attaches it only after the checkbox reflects the model.
        checkBoxListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checkListener != null)
                    checkListener.onItemCheck(buttonView, getAdapterPosition(), checked);
            }
        };
    }


    public void bindFile(File file, Bundle args, boolean isChecked) {
        // bit of tricky code here. Since RecyclerView implements its own 'virtual screen' we need to set selected
        // ourselves depending on what's selected in our model
        checkView.setOnCheckedChangeListener(null);
        // If the listener stayed attached, restoring a recycled row's state would fire onItemCheck
        // for a change the user never made.
        checkView.setChecked(isChecked);
        checkView.setOnCheckedChangeListener(checkBoxListener);

        // "IconSize" caps both width and height; if the key is missing, both caps become 0.
        int iconsize = args.getInt("IconSize");
        iconView.setMaxWidth(iconsize);
        iconView.setMaxHeight(args.getInt("IconSize"));
        if (file.isDirectory()) {
            iconView.setImageResource(R.drawable.folder);
        } else {
            String fName = file.getAbsolutePath();
            if (AndroidFileUtility.isImageFile(fName)) {
                // In this branch the task is handed the view, the size and a fallback drawable, so
                // this method sets no image itself.
                GenerateThumbnail thumbnailTask = new GenerateThumbnail(iconView, iconsize, R.drawable.blankdoc);
                thumbnailTask.execute(file);
            } else {
                String ext = AndroidFileUtility.getFileExtension(file.getName());
                // The extension is compared in lower case, so "APK" and "Apk" match as well.
                if (ext.toLowerCase().compareTo("apk") == 0) {
                    PackageManager pm = itemLayout.getContext().getPackageManager();
                    Drawable icon = AndroidFileUtility.getApkIcon(pm, fName);
                    // A null icon means none was found for the package or file, so the blank
                    // document is shown instead.
                    if (icon == null)
                        iconView.setImageResource(R.drawable.blankdoc);
                    else
                        iconView.setImageDrawable(icon);
                }
                else {
                    PackageManager pm = itemLayout.getContext().getPackageManager();
                    Drawable icon = AndroidFileUtility.getFileIcon(pm, fName);
                    if (icon == null)
                        iconView.setImageResource(R.drawable.blankdoc);
                    else
                        iconView.setImageDrawable(icon);
                }
            }

        }
        // File.length() and lastModified() return 0 for a file that cannot be read, so such a row
        // shows a zero size and the epoch date.
        sizeView.setText(AndroidFileUtility.formatByteSize(file.length(), true));
        fileView.setText(file.getName());
        Date d = new Date(file.lastModified());
        // Uses the default locale's date-and-time format, so the text differs between devices.
        DateFormat df = SimpleDateFormat.getDateTimeInstance();
        dateView.setText(df.format(d));
    }

    public interface IItemClickListener {
        void onItemClick(View itemView, int itemPos);
    }
    public interface IItemLongClickListener {
        boolean onItemLongClick(View itemview, int itemPos);
    }
    public interface IItemCheckListener {
        void onItemCheck(View itemView, int itemPos, boolean isChecked);
    }
}
