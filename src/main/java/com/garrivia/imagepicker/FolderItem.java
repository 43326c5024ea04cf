/*
 * Holds one folder tile's name and thumbnail URI, filled by FolderAdapter.addFolders and read when
 * the tile is bound.
 */
package com.garrivia.imagepicker;

import android.net.Uri;

public class FolderItem {
    private int count = 0;
    private Uri thumbnail;
    private String folderName;

    public String getFolderName() {
        return folderName;
    }

    public void setThumbnail(Uri thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public Uri getThumbnail() {
        return thumbnail;
    }
}
