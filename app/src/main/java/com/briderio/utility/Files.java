/*
 * Lists folder contents for display with folders first, and lists image files by extension, either
 * as File objects or as sorted absolute path strings. Each method returns null when given
 * something that is not a folder, and an empty list when the folder cannot be listed.
 */
package com.briderio.utility;

import android.os.Bundle;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Files {
    /**
     * Reads DirOnly, ShowHidden, FileMask (default *.*) and FileMask2 from options, which must not
     * be null.
     */
    public static List<File> loadFolderFiles(File currDir, final Bundle options) {
        final boolean dirOnly, showHidden;
        final String fileMask, fileMask2;

        if (!currDir.isDirectory())
            return null;

        dirOnly = options.getBoolean("DirOnly");
        showHidden = options.getBoolean("ShowHidden");
        fileMask = options.getString("FileMask", "*.*");
        fileMask2 = options.getString("FileMask2");

        File[] files;

        // With the default mask and files wanted, only hidden entries need filtering.
        if (fileMask.compareTo("*.*") == 0 && !dirOnly) {
            files = currDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (showHidden)
                        return true;
                    else
                        return !new File(dir, filename).isHidden();
                }
            });
        } else {
            files =
                    currDir.listFiles(new FileFilter() {
                        public boolean accept(File f) {
                            String fName;

                            // Folders pass whatever the masks are. A file passes only when files
                            // are wanted and its lowercased name ends with one of the masks taken
                            // literally, such as .txt, so a mask with capitals never matches.
                            if (f.isHidden() && !showHidden)
                                return false;

                            if (f.isDirectory())
                                return true;

                            if (!dirOnly) {
                                fName = f.getName().toLowerCase();
                                if (fName.endsWith(fileMask))
                                    return true;
                                else if (fileMask2 != null && fName.endsWith(fileMask2))
                                    return true;
                            }

                            return false;
                        }
                    });
        }
        if (files == null)
            files = new File[0];

        // Arrays.sort on objects is stable, so the second, folders-first sort keeps FileCompare's
        // order within the folders and within the files.
        Arrays.sort(files, new FileCompare());
        Arrays.sort(files, new DirCompare());

        // Arrays.asList gives a fixed-size list backed by the array, so add and remove throw.
        return Arrays.asList(files);
    }

    public static List<File> loadImageFiles(File currDir, Bundle options) {
        if (!currDir.isDirectory())
            return null;
        File[] files = currDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory())
                    return false;
                return AndroidFileUtility.isImageFile(pathname.getName());
            }
        });
        // As in loadFolderFiles, a folder that cannot be listed gives an empty list.
        if (files == null)
            files = new File[0];
        Arrays.sort(files, new FileCompare());
        return Arrays.asList(files);
    }

    public static List<String> loadImageFilenames(File currDir, Bundle options) {
        if (!currDir.isDirectory())
            return null;

        String[] files = currDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                File fn = new File(dir, name);
                if (fn.isDirectory())
                    return false;
                return AndroidFileUtility.isImageFile(name);
            }
        });
        if (files == null)
            files = new String[0];
        // Names are sorted by String's natural order before the paths are built, so uppercase
        // names come before lowercase ones. A mutable ArrayList is returned, and the image viewer
        // removes entries from it.
        Arrays.sort(files);
        ArrayList<String> filenames = new ArrayList<String>(files.length);
        for (String file : files)
            filenames.add(new File(currDir,file).getAbsolutePath());
        return filenames;
    }
}
