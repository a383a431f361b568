package com.briderio.apputility;

/**
 * Contract for a folder view: whether it can go up a level, and Back handling.
 */
public interface FolderAccess {
    boolean canUpLevel();
    void onBackPressed();
}
