package com.garrivia.pipapp.Libraries;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manage disk caching of downloaded frame packages
 */
public class CacheDownloadManager {


    //resource url list
    private List<String> urls;
    /**
     * Passed unchanged to FrameDownloader; nothing in this class builds a path from it.
     */
    private String cacheKey; //cache key
    /**
     * Forwarded to the download task only; getUncachedUrls ignores it and still skips files
     * already on disk.
     */
    private Boolean forceRefresh = false; //Confirm forced refresh of cache
    private Context context;
    private AppUtils deviceUtils;


    /**
     * class constructor
     *
     * @param context app context
     */
    public CacheDownloadManager(Context context) {
        this.context = context;
        this.deviceUtils = new AppUtils();
    }


    /**
     * Set directory name for storing the image package
     *
     * @param cacheKey cache key
     */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }


    /**
     * Get the current cache key
     */
    public String getCacheKey() {
        return this.cacheKey;
    }


    /**
     * Set list of frames in the selected package
     *
     * @param urls frame urls
     */
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }


    /**
     * Set whether to force cache refresh and redownload the urls
     *
     * @param forceRefresh refresh indicator
     */
    public void setForceRefresh(Boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }


    /**
     * Get the state of refresh indicator
     */
    public Boolean getForceRefresh() {
        return forceRefresh;
    }


    /**
     * Get the app cache directory if available
     * Return the external storage directory as a folder called .lunecache or null
     */
    public File getCacheDirectory() {
        File file = null;
        try {
            // get cache directory
            file = context.getCacheDir();
            // The hidden .lunecache folder on external storage is used only when the internal
            // cache dir is missing or not a directory and external storage is mounted.
            if (file == null || !file.isDirectory()) {
                // if there is no cache directory, try to use external storage
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // try to create the lunecache directory in the root directory of external storage
                    file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + ".lunecache");
                    if (!file.isDirectory()) {
                        file.mkdirs();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns a fresh File for the same path, or null when no location was found.
        return file != null ? new File(file.getPath()) : null;
    }


    /**
     * Returns urls that do not exist in the cache directory
     */
    public List<String> getUncachedUrls() {
        // Never returns null; with no cache directory the list stays empty.
        List<String> uncachedUrls = new ArrayList<String>();
        File cacheDir = getCacheDirectory();
        if (cacheDir != null) {
            // Cached name is the last path segment with spaces as underscores, then mapped to
            // webp, e.g. a url ending in /frames/Blue Sky.png is looked up as Blue_Sky.webp.
            for (int i = 0; i < this.urls.size(); i++) {
                //get the file name from the url
                String filename = Uri.parse(this.urls.get(i)).getLastPathSegment().replace(" ", "_");
                //convert filename to webp
                filename = this.deviceUtils.toWebpUrl(filename);
                //if file not found, add to list
                if (!new File(cacheDir, filename).exists()) {
                    // The original url is kept, not the derived file name, and duplicate urls stay
                    // duplicated.
                    uncachedUrls.add(this.urls.get(i));
                }
            }
        }
        return uncachedUrls;
    }


    /**
     * Holds only the most recently started task; each startDownload replaces it.
     */
    FrameDownloader downloadTask;

    /**
     * Schedule files for download if not already in the local storage
     */
    public void startDownload() {
        // May be null; it is handed to the task as is.
        File cacheDir = getCacheDirectory();
        List<String> uncachedUrls = getUncachedUrls();
        if (uncachedUrls != null) {
            //create the download task and save reference then start download
            downloadTask = new FrameDownloader(context, cacheDir, uncachedUrls, getCacheKey(), getForceRefresh());

            //start the download task
            downloadTask.execute();
        }
    }
}
