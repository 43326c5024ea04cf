/*
 * Binds a list of image URIs to a grid of thumbnails and reports a tapped image to
 * PhotoSelectionListener. The RecyclerView callbacks delegate to createHolder and bindHolder, and
 * there is a single view type.
 */
package com.garrivia.imagepicker;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    /**
     * The constructor stores the caller's list reference, so the item count and bound URIs follow
     * that list.
     */
    private final List<Uri> photos;
    private final PhotoListFragment.PhotoSelectionListener listener;
    private Context context;

    public PhotoAdapter(Context context, ArrayList<Uri> photos, PhotoListFragment.PhotoSelectionListener listener) {
        this.photos = photos;
        this.listener = listener;
        this.context = context;
    }

    public PhotoAdapter.PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.ResLayout.item_photo, parent, false);
        return new PhotoAdapter.PhotoViewHolder(view);
    }

    /**
     * Glide loads the URI's path center-cropped, with a gray placeholder first. The click handler
     * captures the position at bind time and reports photos.get(position).
     */
    public void bindHolder(final PhotoAdapter.PhotoViewHolder holder, final int position) {
        Glide
                .with(context)
                .load(photos.get(position).getPath())
                .centerCrop()
                .placeholder(AppResources.ResDrawable.tile_default_square_gray)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(holder.thumbnail);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onPhotoSelected(photos.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * root receives the tap, and thumbnail is the image target.
     */
    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView thumbnail;

        public PhotoViewHolder(View view) {
            super(view);
            root = view;
            thumbnail = view.findViewById(AppResources.ResId.photoThumbnail);
        }
    }
}
