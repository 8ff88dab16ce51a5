package com.rensalix.yelli.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the library's round image view, so layouts and screens can use either.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
