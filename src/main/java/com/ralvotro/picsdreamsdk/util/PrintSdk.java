/*
 * A single shared instance whose builder-style setImage keeps a Uri. start then binds the session
 * store, saves the image there as a string and opens InitialDataLoadActivity.
 */
package com.ralvotro.picsdreamsdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralvotro.picsdreamsdk.activity.InitialDataLoadActivity;

/**
 * The SDK's entry: PrintSdk.getInstance().setImage(imageUri).start(context) keeps the image for
 * the order and opens the start screen.
 */
public class PrintSdk {

    private static final PrintSdk instance = new PrintSdk();

    private Uri image;

    public static PrintSdk getInstance() {
        return instance;
    }

    public PrintSdk setImage(Uri image) {
        this.image = image;
        return this;
    }

    public void start(Context context) {
        // init must come first, since saveString writes through the store that init assigns.
        SessionManager.init(context);
        // A null image removes the key, so later screens read null rather than an earlier order's
        // image.
        SessionManager.saveString("image", image == null ? null : image.toString());
        // The image stays on the shared instance after start, so a later start without setImage
        // reuses it.
        context.startActivity(new Intent(context, InitialDataLoadActivity.class));
    }
}
