package com.rensalix.yelli.utility;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Utility class handing out the one Picasso instance the app shares, so all screens use the same
 * memory cache.
 */
public class PicassoFactory {

    private static Picasso picasso;

    /**
     * Built on the application context at the first call, so it never keeps an Activity alive.
     */
    public static synchronized Picasso getPicasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return picasso;
    }
}
