/*
 * Builds one preference step at run time: the tag argument names a string array resource, and each
 * entry becomes a button. A click saves the entry under the tag and passes it to the hosting
 * PrefsActivity. The same tag is the session key that ReviewOrderActivity reads. For
 * "item_tag_media", the options come from R.array.item_tag_media and the choice is stored as
 * item_tag_media.
 */
package com.ralvotro.picsdreamsdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvotro.picsdreamsdk.activity.PrefsActivity;
import com.ralvotro.picsdreamsdk.model.ImageItem;
import com.ralvotro.picsdreamsdk.util.SessionManager;

/**
 * The options of one preference step (the string array named like its tag). A choice is stored
 * in the session under the tag and shown over the order's image.
 */
public class PrefsFragment extends Fragment {

    public static PrefsFragment newInstance(String tag) {
        PrefsFragment fragment = new PrefsFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        // The tag travels in the arguments, not a field, so a fragment the system recreates still
        // knows its step.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String tag = getArguments().getString("tag");
        LinearLayout options = new LinearLayout(getContext());
        options.setOrientation(LinearLayout.VERTICAL);
        // the step's own background, so that it covers the step beneath it in the container
        options.setBackgroundColor(0xFFFFFFFF);
        // getIdentifier looks the array up by name and returns 0 when none has that name, so the
        // tag must match an array resource in this package.
        int arrayId = getResources().getIdentifier(tag, "array", getContext().getPackageName());
        for (final String option : getResources().getStringArray(arrayId)) {
            Button button = new Button(getContext());
            button.setText(option);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saved before the activity is told, so the session already holds the choice
                    // when forwardToImageFragment runs; the host must be a PrefsActivity for the
                    // cast.
                    SessionManager.saveString(tag, option);
                    ((PrefsActivity) getActivity()).forwardToImageFragment(new ImageItem(option));
                }
            });
            options.addView(button);
        }
        return options;
    }
}
