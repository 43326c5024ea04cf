/*
 * Shows the images of one folder in a three-column grid through PhotoAdapter, taking the URIs from
 * the "photos" argument. The host must implement PhotoSelectionListener, which receives the tapped
 * URI.
 */
package com.garrivia.imagepicker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PhotoListFragment extends Fragment {

    private PhotoSelectionListener listener;
    /**
     * Only assigned here, so onCreateView builds a GridLayoutManager with 3 columns.
     */
    private int columnCount = 3;
    /**
     * Filled once in onCreate and shared with the adapter by reference.
     */
    private ArrayList<Uri> photos = new ArrayList<>();

    public PhotoListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach time.
        if (context instanceof PhotoSelectionListener) {
            listener = (PhotoSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Each Parcelable in the "photos" list is cast to Uri; with no arguments the list
            // stays empty and the grid shows nothing.
            ArrayList<Parcelable> list = getArguments().getParcelableArrayList("photos");
            for (Parcelable parcelable: list) {
                photos.add((Uri)parcelable);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.ResLayout.fragment_photo_list, container, false);

        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // A new adapter is made for each view, built on the same photos list and the listener
            // from onAttach.
            recyclerView.setAdapter(new PhotoAdapter(getContext(), photos, listener));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach this field is null, but adapters created earlier keep their own reference.
        listener = null;
    }

    public interface PhotoSelectionListener {
        void onPhotoSelected(Uri uri);
    }
}
