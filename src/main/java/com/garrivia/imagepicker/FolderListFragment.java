/*
 * Shows folders of images in a grid through FolderAdapter, loading them once per fragment instance
 * with a background query. onCreateView builds the root view and adapter only the first time and
 * returns the cached view afterwards. onViewCreated starts LoadFoldersTask only on its first call.
 * The task runs ImageHelper.queryJpegImages and feeds the resulting URI-to-folder map into the
 * adapter. Taps on tiles go to the host, which must implement FolderSelectionListener.
 */
package com.garrivia.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.List;

public class FolderListFragment extends Fragment {

    private FolderSelectionListener listener;
    private LinkedHashMap<Uri, String> folders;
    /**
     * Starts at 2 and may be read from the "column-count" argument; onCreateView then sets it
     * again from the isTablet resource.
     */
    private int columnCount = 2;

    /**
     * Created together with the root view; LoadFoldersTask fills it.
     */
    private FolderAdapter adapter;

    /**
     * Kept across view re-creation, so the grid and adapter survive; after the first inflate,
     * onCreateView returns it unchanged.
     */
    private View rootView;
    /**
     * Set before the task starts, so a later onViewCreated on the cached view does not query
     * again.
     */
    private boolean foldersQueried;

    public FolderListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FolderSelectionListener) {
            listener = (FolderSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A true isTablet resource gives 3 columns, otherwise 2, overriding any argument value.
        columnCount = getResources().getBoolean(AppResources.ResBool.isTablet) ? 3 : 2;
        if (rootView == null) {
            rootView = inflater.inflate(AppResources.ResLayout.fragment_folder_list, container, false);
            
            if (rootView instanceof RecyclerView) {
                Context context = rootView.getContext();
                RecyclerView recyclerView = (RecyclerView) rootView;
                if (columnCount <= 1) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
                }
                
                // Captures the listener from onAttach, so the adapter keeps that host reference.
                adapter = new FolderAdapter(getContext(), folders, listener);
                recyclerView.setAdapter(adapter);
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The query runs on a background thread. Its result reaches the adapter in onPostExecute,
        // on the main thread. It runs once, since the reused root view keeps the adapter's folders.
        if (!foldersQueried) {
            foldersQueried = true;
            LoadFoldersTask loadFoldersTask = new LoadFoldersTask(getActivity(), adapter);
            loadFoldersTask.execute();
        }
    }

    /**
     * Raw AsyncTask whose Object result is the map from queryJpegImages; the named helpers hold
     * the typed logic.
     */
    private class LoadFoldersTask extends AsyncTask {

        private Activity activity;
        private FolderAdapter adapter;
        private LinkedHashMap<Uri, String> loadedFolders;

        public LoadFoldersTask(Activity activity, FolderAdapter adapter) {
            this.activity = activity;
            this.adapter = adapter;
        }

        /**
         * Runs on the background thread through doInBackground and also keeps the map in
         * loadedFolders.
         */
        protected LinkedHashMap<Uri, String> loadFolders(Object... objects) {
            ImageHelper helper = new ImageHelper();
            loadedFolders = helper.queryJpegImages(activity);
            return loadedFolders;
        }

        /**
         * Runs on the main thread through onPostExecute, where adding items and notifying the
         * adapter is allowed.
         */
        protected void onFoldersLoaded(LinkedHashMap<Uri, String> folders) {
            super.onPostExecute(folders);
            adapter.addFolders(folders);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadFolders(objects);
        }

        @Override
        protected void onPostExecute(Object folders) {
            // The cast holds because doInBackground returns nothing but the map from loadFolders.
            onFoldersLoaded((LinkedHashMap<Uri, String>)folders);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Called with the tile's position and its URI list, or with null for the camera tile at
     * position 0.
     */
    public interface FolderSelectionListener {
        void onFolderSelected(int position, List<Uri> photos);
    }
}
