package com.ralvotro.picsdreamsdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralvotro.picsdreamsdk.activity.InitialDataLoadActivity;

/**
 * The SDK's entry: d_2.a().a(imageUri).a(context) keeps the image for the order and opens the
 * start screen.
 */
public class d_2 {

    private static final d_2 instance = new d_2();

    private Uri image;

    public static d_2 a() {
        return instance;
    }

    public d_2 a(Uri image) {
        this.image = image;
        return this;
    }

    public void a(Context context) {
        SessionManager.init(context);
        SessionManager.saveString("image", image == null ? null : image.toString());
        context.startActivity(new Intent(context, InitialDataLoadActivity.class));
    }
}
