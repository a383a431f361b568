/*
 * A folder tree node that wraps a directory and marks storage roots with a display name and an
 * internal flag. Children are found by listing the directory on disk on every call, limited to
 * subfolders and to the caller's ShowHidden choice, and nothing is cached. The Parcelable support
 * writes the path, depth, expansion and root fields, so an item can travel in a Bundle or Intent.
 */
package com.briderio.apputility;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.briderio.foldertree.TreeItem;
import com.briderio.utility.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderItem extends TreeItem<FolderItem> implements Parcelable {
    /**
     * Must be set before getName on a non-root item, getChildFolder or writeToParcel, all of which
     * dereference it.
     */
    public File folder;
    private boolean rootFolder = false;
    private String rootName;
    private boolean internal;

    /**
     * Leaves folder null.
     */
    public FolderItem(){}
    public FolderItem(File fl){
        folder = fl;
        internal = false;
    }

    public boolean isRootFolder(){
        return rootFolder;
    }
    public void setRootFolder(boolean rootFolder){
        this.rootFolder = rootFolder;
    }
    public String getRootName(){
        return rootName;
    }
    public void setRootName(String rootName){
        this.rootName = rootName;
    }

    public String getName(){
        // Roots show their volume name instead of the last part of the mount path.
        if(rootFolder){
            return rootName;
        }
        else{
            return folder.getName();
        }
    }

    @Override
    public List<FolderItem> getChildFolder(Bundle options) {
        Bundle opt = new Bundle();
        opt.putBoolean("DirOnly", true);
        // Only ShowHidden is taken from the caller, false when the key is missing, and DirOnly is
        // always forced on.
        opt.putBoolean("ShowHidden", options.getBoolean("ShowHidden"));

        List<File> files = Files.loadFolderFiles(folder, opt);
        List<FolderItem> toReturn = new ArrayList<>();

        // A null result from the listing gives an empty list, so a folder that cannot be read
        // appears to have no children.
        if(files != null) {
            for (File fl : files) {
                toReturn.add(new FolderItem(fl));
            }
        }

        return toReturn;
    }

    public int getFolderCount(Bundle options) {
        // Builds the full child list just to count it, so each call lists the directory again.
        return getChildFolder(options).size();
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }




    /***** Parcelable implementation *****/
    protected FolderItem(Parcel in) {
        // Reads must follow writeToParcel's order exactly: path, level, expanded, rootFolder,
        // rootName, internal.
        folder = new File(in.readString());
        level = in.readInt();
        // Booleans travel as single bytes, 1 for true and 0 for false.
        expanded = in.readByte() == 1;
        rootFolder = in.readByte() == 1;
        rootName = in.readString();
        internal = in.readByte() == 1;
    }

    public static final Creator<FolderItem> CREATOR = new Creator<FolderItem>() {
        @Override
        public FolderItem createFromParcel(Parcel in) {
            return new FolderItem(in);
        }

        @Override
        public FolderItem[] newArray(int size) {
            return new FolderItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folder.getAbsolutePath());
        dest.writeInt(level);
        dest.writeByte(expanded ? (byte)1 : (byte)0);
        dest.writeByte(rootFolder ? (byte)1 : (byte)0);
        dest.writeString(rootName);
        dest.writeByte(internal ? (byte)1 : (byte)0);
    }
}
