/*
 * Backs a grid whose first tile opens the camera and whose other tiles each stand for one folder
 * of images. addFolders takes image URIs mapped to folder names and groups the URIs by name in
 * photosByFolder. It adds one FolderItem per new name, using that name's first URI as the
 * thumbnail. items holds a null placeholder at index 0, then folders in first-seen order. Binding
 * reads a folder's list size for its label and passes that same list to FolderSelectionListener on
 * click.
 */
package com.garrivia.imagepicker;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index 0 is always the null camera placeholder from the constructor; folder items follow in
     * insertion order.
     */
    private ArrayList<FolderItem> items = new ArrayList<>();
    /**
     * Maps a folder name to its image URIs in the order addFolders saw them; this exact list is
     * handed out on click.
     */
    LinkedHashMap<String, List<Uri>> photosByFolder = new LinkedHashMap<>();
    /**
     * Names that already have a tile, checked so each name gets one tile.
     */
    private ArrayList<String> folderNames = new ArrayList<>();
    private Context context;
    private final FolderListFragment.FolderSelectionListener listener;

    /**
     * Starts with only the camera tile; folder tiles are added by addFolders.
     */
    public FolderAdapter(Context context, LinkedHashMap<Uri, String> folders, FolderListFragment.FolderSelectionListener listener) {
        // The first position is reserved for the camera tile
        items.add(null);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Example: {a→"Camera", b→"Shots", c→"Camera"} gives items [null, Camera, Shots], with
     * Camera's thumbnail a and list [a, c], and Shots' list [b]. Only a new name notifies an
     * insertion, and an empty map adds nothing.
     */
    public void addFolders(LinkedHashMap<Uri, String> folders) {
        for (Uri uri: folders.keySet()) {
            String folderName = folders.get(uri);

            if (!folderNames.contains(folderName)) {
                folderNames.add(folderName);

                FolderItem item = new FolderItem();
                item.setFolderName(folderName);
                item.setThumbnail(uri);
                items.add(item);

                ArrayList<Uri> imageArray = new ArrayList<>();
                imageArray.add(uri);

                photosByFolder.put(folderName, imageArray);

                // The new item sits at the end, so its index is size - 1, e.g. 1 for the first
                // folder after the camera tile.
                notifyItemInserted(items.size() - 1);
            } else {
                List<Uri> imageArray = photosByFolder.get(folderName);
                imageArray.add(uri);
                photosByFolder.put(folderName, imageArray);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Position 0 is the camera tile, which holds a CameraViewHolder because onCreateViewHolder
        // returns one for type 0.
        if (position == 0) {
            final CameraViewHolder cameraHolder = (CameraViewHolder) holder;
            cameraHolder.folder = items.get(position);
            cameraHolder.thumbnail.setImageResource(AppResources.ResDrawable.camera_icon);
            cameraHolder.nameText.setText("");
            cameraHolder.sizeText.setText("");
            cameraHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        // A null photo list tells the listener that the camera tile was chosen.
                        listener.onFolderSelected(position, null);
                    }
                }
            });
        } else {
            final FolderViewHolder folderHolder = (FolderViewHolder) holder;
            folderHolder.folder = items.get(position);
            folderHolder.nameText.setText(folderHolder.folder.getFolderName());
            // The label counts the folder's grouped URIs, e.g. "2 photos".
            folderHolder.sizeText.setText(photosByFolder.get(folderHolder.folder.getFolderName()).size() + " photos");

            // Glide loads from the thumbnail URI's path and shows a gray placeholder until the
            // image is ready.
            Glide
                    .with(context)
                    .load(folderHolder.folder.getThumbnail().getPath())
                    .centerCrop()
                    .placeholder(AppResources.ResDrawable.tile_default_square_gray)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(folderHolder.thumbnail);

            folderHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        // Passes the folder's list from photosByFolder along with the position
                        // captured at bind time.
                        listener.onFolderSelected(position, photosByFolder.get(folderHolder.folder.getFolderName()));
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // Any non-zero type, meaning every folder position, uses the folder layout.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(AppResources.ResLayout.item_folder, parent, false);
                holder = new FolderViewHolder(view);
                break;
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(AppResources.ResLayout.item_camera, parent, false);
                holder = new CameraViewHolder(view);
        }

        return holder;
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView thumbnail;
        public final TextView nameText;
        public final TextView sizeText;
        public FolderItem folder;

        public FolderViewHolder(View view) {
            super(view);
            root = view;
            folder = null;
            nameText = view.findViewById(AppResources.ResId.folderName);
            sizeText = view.findViewById(AppResources.ResId.folderSize);
            thumbnail = view.findViewById(AppResources.ResId.folderThumbnail);
        }
    }

    /**
     * Uses the same view IDs as FolderViewHolder but from the camera layout; binding sets the icon
     * and clears both texts.
     */
    public class CameraViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView thumbnail;
        public final TextView nameText;
        public final TextView sizeText;
        public FolderItem folder;

        public CameraViewHolder(View view) {
            super(view);
            root = view;
            folder = null;
            nameText = view.findViewById(AppResources.ResId.folderName);
            sizeText = view.findViewById(AppResources.ResId.folderSize);
            thumbnail = view.findViewById(AppResources.ResId.folderThumbnail);
        }
    }
}
