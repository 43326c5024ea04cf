/*
 * Shows the order image from the session and, through showItem, the name of the last chosen option
 * in a text view over it.
 */
package com.ralvotro.picsdreamsdk.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvotro.picsdreamsdk.R;
import com.ralvotro.picsdreamsdk.model.ImageItem;
import com.ralvotro.picsdreamsdk.util.SessionManager;

/**
 * The order's image, with the latest chosen option over it.
 */
public class ImageFragment extends Fragment {

    public static ImageFragment newInstance() {
        return new ImageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        // The session holds the image as a Uri string written by PrintSdk.start; without one, the
        // image view stays as the layout defines it.
        String image = SessionManager.getString("image");
        if (image != null) {
            ((ImageView) view.findViewById(R.id.orderImage)).setImageURI(Uri.parse(image));
        }
        return view;
    }

    public void showItem(ImageItem imageItem) {
        // getView is set only between onCreateView and onDestroyView, so showItem works only while
        // the view exists.
        TextView chosen = (TextView) getView().findViewById(R.id.chosenItem);
        chosen.setText(imageItem.getName());
        chosen.setVisibility(View.VISIBLE);
    }
}
