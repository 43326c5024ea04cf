package com.garrivia.pipapp.Libraries;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener that pauses and resumes the image loader based on the scroll state
 */

public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    private com.nostra13.universalimageloader.core.ImageLoader loader;
    private final boolean pauseOnDrag;
    private final boolean pauseOnFling;
    private final RecyclerView.OnScrollListener delegate;

    /**
     * Same as the four-argument form with no delegate.
     */
    public PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader loader, boolean pauseOnDrag, boolean pauseOnFling) {
        this(loader, pauseOnDrag, pauseOnFling, null);
    }

    public PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader loader, boolean pauseOnDrag, boolean pauseOnFling, RecyclerView.OnScrollListener customListener) {
        this.loader = loader;
        this.pauseOnDrag = pauseOnDrag;
        this.pauseOnFling = pauseOnFling;
        this.delegate = customListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        // RecyclerView scroll states: 0 idle, 1 dragging, 2 settling. The idle branch calls
        // loader.resume() regardless of either flag.
        switch (scrollState) {
            case 0:
                try {
                    //resume image loader tasks when the scroll is idle
                    loader.resume();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 1:
                try {
                    //pause image loader tasks while scroll is dragging
                    if (pauseOnDrag) {
                        loader.pause();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 2:
                try {
                    //pause image loader tasks while scroll is flinging
                    if (pauseOnFling) {
                        loader.pause();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

        // The delegate sees every state after the loader call, even if that call threw. Exceptions
        // from the delegate are not caught here, unlike in onScrolled.
        if (delegate != null) {
            delegate.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        //scrollview has been scrolled
        try {
            // Only forwards; delegate exceptions here are printed and swallowed.
            if (delegate != null) {
                delegate.onScrolled(view, dx, dy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
