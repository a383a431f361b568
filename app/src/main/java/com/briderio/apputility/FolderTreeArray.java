/*
 * Fills the top level of the folder tree with one item for each storage volume reported by
 * StorageUtils. Each item is marked as a root at level 0, with its internal flag and its display
 * name.
 */
package com.briderio.apputility;

import com.briderio.foldertree.TreeArray;
import com.briderio.utility.StorageUtils;

import java.io.File;
import java.util.List;

public class FolderTreeArray extends TreeArray<FolderItem> {
    public FolderTreeArray(){}

    @Override
    protected void generateData() {
        List<StorageUtils.StorageInfo> roots = StorageUtils.getStorageList();
        for(StorageUtils.StorageInfo rt : roots){
            FolderItem item = new FolderItem(new File(rt.path));
            item.setRootFolder(true);
            item.setInternal(rt.internal);
            item.setRootName(rt.getDisplayName());
            item.setLevel(0);
            add(item);
        }
    }

}
