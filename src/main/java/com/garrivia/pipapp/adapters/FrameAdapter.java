/*
 * Feeds a RecyclerView with frame tiles and handles taps on them. The constructor reads each
 * frame's JSON "keys" array into full image URLs and gives each frame a CacheDownloadManager,
 * keeping that frame's not-yet-cached URLs in keysPerFrame. Both lists are read back by adapter
 * position alongside frames. Binding loads the tile image and dims it when files are missing and
 * there is no network. A tap counts toward interstitial ads, then either starts downloading
 * missing files, opens the editor by deep link, or, for locked frames, shows a preview dialog
 * offering download, share and add-photo actions.
 */
package com.garrivia.pipapp.adapters;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.pipapp.Activities.MainActivity;
import com.garrivia.pipapp.Libraries.CacheDownloadManager;
import com.garrivia.pipapp.Libraries.AppUtils;
import com.garrivia.pipapp.Libraries.ChooserBuilder;
import com.garrivia.pipapp.Libraries.ImageSaveTask;
import com.garrivia.pipapp.R;
import com.garrivia.pipapp.models.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FrameAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Used as a fallback only; the constructor replaces it with the imageurlPrefix string resource
     * when that lookup succeeds.
     */
    private String imageUrlPrefix = "http://assets.example/frames/";
    /**
     * One download manager per successfully parsed frame, added in the same order as the frames
     * list is walked.
     */
    private List<CacheDownloadManager> frameImageSets;
    private List<Frame> frames;
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    /**
     * The uncached URLs for each frame, taken once in the constructor; a non-empty entry means the
     * frame still needs files downloaded before it can open directly.
     */
    private List<List<String>> keysPerFrame;
    private com.garrivia.pipapp.Libraries.AppSettings settings;
    private AppUtils deviceUtils;
    /**
     * Holds the position whose preview led to the editor, set by the Add Photo button or a tap on
     * the preview image.
     */
    private int selectedPosition = -1;
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The context must be a MainActivity, because it is cast to get the app settings here and the
     * layout inflater in showFramePreview.
     */
    public FrameAdapter(final Context context, List<Frame> frames, RelativeLayout buttonLayout, RecyclerView frameListDrawer, com.garrivia.pipapp.editor.FramesFragment framesFragment, TextView txtJsonStatus, ImageView imgDownload) {
        this.frames = frames;
        this.context = context;
        this.frameImageSets = new ArrayList<>();
        this.keysPerFrame = new ArrayList<>();
        this.settings = ((MainActivity)context).getAppSettings();
        this.deviceUtils = new AppUtils();
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // With inScaled off, images decode at their stored pixel size instead of being scaled to
        // the screen density.
        bitmapOptions.inScaled = false;
        // The same square placeholder covers loading, an empty URI and failure, and loaded images
        // fade in over 1000 ms.
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(1000, true, true, true)).considerExifParams(true)
                .decodingOptions(bitmapOptions).showImageForEmptyUri(R.drawable.tile_default_square)
                .showImageOnFail(R.drawable.tile_default_square)
                .showImageOnLoading(R.drawable.tile_default_square).build();
        try {
            // If the resource lookup throws, the stack trace is printed and the default prefix
            // stays in use.
            imageUrlPrefix = context.getString(R.string.imageurlPrefix);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (Frame frame : frames) {
            try {
                JSONArray keys = frame.getJson().getJSONArray("keys");
                List keyList = new ArrayList<String>();
                for (int i = 0; i < keys.length(); i++) {
                    // Spaces in each key become underscores before toWebpUrl runs, so a key "red
                    // rose" is passed on as "red_rose"; the prefix is then prepended to form the
                    // full URL.
                    String key = deviceUtils.toWebpUrl(keys.get(i).toString().replace(" ", "_"));
                    settings.log("URL/f",imageUrlPrefix+key);
                    keyList.add(imageUrlPrefix + key);
                }
                CacheDownloadManager downloadManager = new CacheDownloadManager(this.context);
                downloadManager.setUrls(keyList);
                // The whole frame JSON string is the cache key, so two frames with identical JSON
                // share one key.
                downloadManager.setCacheKey(frame.getJson().toString());
                // Captured once here; keysPerFrame is not refreshed when a later download
                // completes.
                keysPerFrame.add(downloadManager.getUncachedUrls());
                frameImageSets.add(downloadManager);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attached to the delete button only when settings.getVerbose() is true; it builds a delete
     * request for the tapped frame and asks for confirmation first.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The tag is the FrameViewHolder set in bindViewHolder, giving the row's current
            // position.
            final int position = ((FrameViewHolder) view.getTag()).getPosition();
            Frame frame = frames.get(position);
            // Falls back to an empty value when the getter throws, so the URL is still built with
            // an empty parameter.
            String luneName = "";
            try {
                luneName = frame.getLuneName();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String page = "";
            try {
                page = frame.getPage();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A null country code becomes "en"; otherwise getCountryCode is called a second time
            // for the value.
            String country = deviceUtils.getCountryCode(context) == null ? "en" : deviceUtils.getCountryCode(context);
            String lang = deviceUtils.getLanguage(context);
            // Appends lang, country, page and luneName as query parameters to the deleteUrl string
            // resource.
            final String deleteURL = context.getString(R.string.deleteUrl) + "&lang=" + lang + "&country=" + country + "&page=" + page + "&luneName=" + luneName;
            settings.log("delete", deleteURL);
            final CharSequence[] items = {"Delete", "Cancel"};
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle("Thirichu kittilla ennu orthittu njekuka.");
            dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The chosen item is recognised by its label text, so the label in items and
                    // this comparison must change together.
                    if (items[i].equals("Delete")) {
                        final com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                        // Requests that take longer than 10000 ms end in onFailure.
                        client.setTimeout(10000);
                        client.get(deleteURL, new com.loopj.android.http.AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        dialogInterface.dismiss();
                    }
                }
            });
            dialogBuilder.show();
        }
    };


    /**
     * Decides what a tile tap does: interstitial bookkeeping first, then download, editor or
     * preview depending on cached files and the lock flag.
     */
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = ((FrameViewHolder) view.getTag()).getPosition();
            // With fadInterval 5 an ad is tried at counts 0, 6, 11, 16 and so on. Count 1
            // also matches, but showInterstitial was just cleared at count 0, so that tap takes
            // the else branch and sets the flag again.
            Boolean isLocked = false;
            // Show an interstitial on the first tap and then at a fixed tap interval
            if (MainActivity.interstitialAd != null
                    && (MainActivity.frameClickCount % MainActivity.fadInterval == 1 || MainActivity.frameClickCount == 0)
                    && settings.showInterstitial && settings.adsEnabled) {
                // Only when isLoaded() returns true is show() called and the flag cleared; otherwise the
                // flag stays set for the next matching tap.
                if (MainActivity.interstitialAd.isLoaded()) {
                    MainActivity.interstitialAd.show();
                    settings.showInterstitial = false;
                    settings.log("Interstitial", "Interstitial Done");

                }
            } else {
                settings.showInterstitial = true;
            }
            // Incremented after the ad check, so the very first tap sees a count of 0.
            MainActivity.frameClickCount += 1;
            Frame frame = frames.get(position);
            CacheDownloadManager downloadManager = frameImageSets.get(position);
            List<String> malayalamKeys = keysPerFrame.get(position);
            // Only the exact string "true" counts as locked; a null return from getLocked() would
            // throw here.
            isLocked = frame.getLocked().equals("true");
            // Missing files take priority: with a network they are downloaded, refreshing cached
            // copies when the frame is locked, and without one the offline dialog is shown
            // instead.
            if (malayalamKeys.size() > 0) {
                if (deviceUtils.isNetworkAvailable(context)) {
                    downloadManager.setForceRefresh(isLocked);
                    downloadManager.startDownload();
                } else {
                    deviceUtils.showOfflineDialog(context, deviceUtils.actionClick, view, false);
                }
            } else if (!isLocked) {
                new com.garrivia.pipapp.DeepLinkHandler(context, context.getString(R.string.deeplinkPrefix) + "EditorFragment/" + frame.getJson().toString());
            }
            // A locked frame always gets the preview dialog, even right after a download was
            // started for it.
            if (isLocked) {
                showFramePreview(position);
            }
        }
    };

    public FrameViewHolder createFrameViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout's own layout_ attributes are not
        // applied to the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_list_row, null);
        FrameViewHolder frameViewHolder = new FrameViewHolder(view);
        return frameViewHolder;
    }


    /**
     * Shows the frame's preview with three actions: save a copy, share it, or open it in the
     * editor.
     */
    public void showFramePreview(final int position) {
        final Frame frame = frames.get(position);
        // The preview URL's shared prefix is swapped for the sampleurlPrefix resource and ".webp"
        // becomes "-p.jpg", so a preview ending in "a.webp" loads as "a-p.jpg" under the sample
        // prefix.
        final String previewUrl = frame.getPreviewUrl().replace("https://cdn.example/bucket/preview/", context.getString(R.string.sampleurlPrefix)).replace(".webp", "-p.jpg");
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((MainActivity) context).getLayoutInflater();
        View previewView = inflater.inflate(R.layout.frame_alert_preview, null);
        final ImageView previewImage = (ImageView) previewView.findViewById(R.id.preview);
        builder.setView(previewView);
        // Finds the same view as previewImage; this reference is used for loading and previewImage
        // for the click handler.
        ImageView preview = (ImageView) previewView.findViewById(R.id.preview);
        final ImageLoader loader = ImageLoader.getInstance();
        // No displayOptions are passed here, so the loader's default options apply rather than the
        // placeholder set built in the constructor.
        loader.displayImage(previewUrl, preview);
        builder.setPositiveButton(context.getString(R.string.download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The image is fetched again by URL and is saved as "temp.jpg" under
                // settings.folderName only once loading completes.
                loader.loadImage(previewUrl, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        new ImageSaveTask(context, bitmap, "temp.jpg", settings.folderName).execute();
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        Toast.makeText(context, context.getString(R.string.imageNotAvailable), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

                // The dialog closes at once, before the image load finishes, so the save or the
                // failure toast arrives after it is gone.
                dialogInterface.dismiss();
            }
        });
        // The Send button re-fetches the preview, writes it as a JPEG and shares it once the media
        // scanner has registered the file.
        builder.setNegativeButton(context.getString(R.string.send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loader.loadImage(previewUrl, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        try {
                            // The file goes to Pictures/<folderName>/tmp/file.jpg; if that
                            // directory does not exist the stream cannot open and the IOException
                            // is only printed.
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + settings.folderName + "/tmp" + File.separator + "file.jpg");
                            FileOutputStream out = new FileOutputStream(file);
                            // Written at JPEG quality 95; each send overwrites the same file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                            out.flush();
                            out.close();
                            // Scanning first gives a media content URI to share; by the Android
                            // API the callback's URI is null when the scan fails.
                            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    shareImage(uri);
                                }
                            });

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        Toast.makeText(context, context.getString(R.string.imageNotAvailable), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                dialogInterface.dismiss();
            }
        });
        // Add Photo records the position and opens the editor with this frame's JSON, the same as
        // tapping the preview image.
        builder.setNeutralButton(context.getString(R.string.addPhoto), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectedPosition = position;
                new com.garrivia.pipapp.DeepLinkHandler(context, context.getString(R.string.deeplinkPrefix) + "EditorFragment/" + frame.getJson().toString());
                dialogInterface.dismiss();
            }
        });

        // The dialog is created before the image click listener is attached, so that listener can
        // dismiss this instance.
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Tapping the preview image opens the editor and closes the dialog if it is still showing.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                new com.garrivia.pipapp.DeepLinkHandler(context, context.getString(R.string.deeplinkPrefix) + "EditorFragment/" + frame.getJson().toString());
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shares one JPEG URI through an ACTION_SEND chooser built by ChooserBuilder.
     */
    public void shareImage(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            ChooserBuilder builder = new ChooserBuilder();
            ArrayList<String> packageNameList = new ArrayList<String>();
            String packageName;
            try {
                // Reads this app's own package name; on NameNotFoundException the fixed package
                // name below is used instead.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                packageName = pInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                packageName = "com.garrivia.lune";
            }
            // Both the fixed package name and this app's package name are handed to
            // ChooserBuilder, so the list may hold the same name twice.
            packageNameList.add("com.garrivia.lune");
            packageNameList.add(packageName);
            Intent chooserIntent = builder.build(context.getPackageManager(), intent, "Share Lune", packageNameList);
            context.startActivity(Intent.createChooser(chooserIntent, "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills a row: loads the tile image, sets its opacity and ripple, and wires the click
     * listeners through the holder tag.
     */
    public void bindViewHolder(final FrameViewHolder holder, int position) {
        Frame record = frames.get(position);
        // The same prefix swap as the preview but without the "-p.jpg" change, so tiles load the
        // ".webp" sample while the preview dialog loads the JPEG variant.
        String sampleURL = record.getPreviewUrl().replace("https://cdn.example/bucket/preview/", context.getString(R.string.sampleurlPrefix));
        imageLoader.displayImage(sampleURL, holder.frameImage, displayOptions);
        // Dim frames whose files still have to be fetched while that is not possible
        if (!deviceUtils.isNetworkAvailable(context) && keysPerFrame.get(position).size() > 0) {
            // Tiles that cannot be opened right now are drawn at 30% opacity.
            holder.cardView.setAlpha((float) 0.3);
        } else {
            holder.cardView.setAlpha((float) 1);
        }
        // The ripple foreground is applied only on API 21 and above; on older versions the card
        // has none.
        if (!(Build.VERSION.SDK_INT < 21)) {
            try {
                holder.cardView.setForeground(context.getResources().getDrawable(R.drawable.ripple));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        }
        // Tagging the card and image with the holder lets the shared listeners recover the row
        // position from the clicked view.
        holder.cardView.setTag(holder);
        holder.cardView.setOnClickListener(rowClickListener);
        holder.frameImage.setTag(holder);
        // The delete button is shown and wired only in verbose mode.
        if (settings.getVerbose()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setTag(holder);
            holder.deleteButton.setOnClickListener(deleteClickListener);
        }

    }

    @Override
    public int getItemCount() {
        // A null frames list is reported as zero items.
        return (frames != null) ? frames.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder w, int i) {
        // The cast holds because onCreateViewHolder returns only FrameViewHolder instances.
        bindViewHolder((FrameViewHolder) w, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createFrameViewHolder(viewGroup, i);
    }


    /**
     * Looks up the card, image, delete button and container views by id once per row view, so
     * binding does not search the layout again.
     */
    public class FrameViewHolder extends RecyclerView.ViewHolder {
        protected CardView cardView;
        protected ImageView frameImage;
        protected Button deleteButton;
        protected RelativeLayout container;

        public FrameViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.frameCard);
            frameImage = (ImageView) itemView.findViewById(R.id.frameImage);
            deleteButton = (Button) itemView.findViewById(R.id.deleteButton);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
        }

    }
}
