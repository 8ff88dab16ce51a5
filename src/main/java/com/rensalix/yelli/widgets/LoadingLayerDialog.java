package com.rensalix.yelli.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a request runs. Callers set its message, title and
 * cancelability, then show, cancel or dismiss it as any ProgressDialog.
 */
public class LoadingLayerDialog extends ProgressDialog {

    public LoadingLayerDialog(Context context) {
        super(context);
    }
}
