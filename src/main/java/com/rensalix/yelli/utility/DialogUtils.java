/*
 * Builds and shows MaterialDialog alerts and keeps a single app-wide loading dialog. The error and
 * generic dialog helpers come in resource-id and String overloads. Each builds its dialog with
 * MaterialDialog.Builder, shows it and returns it so callers can bind handlers or dismiss it. The
 * loading helpers share the static loadingDialog: showLoadingDialog first dismisses any existing
 * one, then creates and shows a new LoadingLayerDialog. hideLoadingDialog dismisses and clears it,
 * so at most one loading dialog is tracked at a time.
 */
package com.rensalix.yelli.utility;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rensalix.yelli.R;
import com.rensalix.yelli.widgets.LoadingLayerDialog;

/**
 * Class to manage all the dialogs within the app.
 */
public class DialogUtils {

    /**
     * Holds the one loading dialog currently tracked; it is null when none was shown through these
     * helpers or after hideLoadingDialog.
     */
    private static LoadingLayerDialog loadingDialog;

    /**
     * Shows an error dialog given some generic parameters.
     *
     * @param context Any context
     * @param title Title id to be shown.
     * @param message A message string id.
     * @param positiveButtonWord String id for the positive button text.
     * @return Returns the dialog in case some event handlers need to bind
     */

    public static MaterialDialog showErrorDialog(Context context,
                                                 int title,
                                                 int message,
                                                 int positiveButtonWord) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(positiveButtonWord)
                .show();

        dialog.show();
        return dialog;
    }
    public static MaterialDialog showErrorDialog(Context context,
                                                 String title,
                                                 String message,
                                                 String positiveButtonWord) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(positiveButtonWord)
                .show();

        dialog.show();
        return dialog;
    }

    /**
     * Generic dialog with an optional button callback; returns the shown dialog.
     */

    public static MaterialDialog showDialog(Context context,
                                            String title,
                                            String message,
                                            String positiveButton,
                                            String negativeButton,
                                            MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .content(message);
        // Empty or null button text leaves that button off, and a null callback adds no handler,
        // so callers can pass null for any of these three.
        if (!TextUtils.isEmpty(positiveButton)) {
            builder.positiveText(positiveButton);
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            builder.negativeText(negativeButton);
        }
        if (callback != null) {
            builder.callback(callback);
        }

        MaterialDialog dialog = builder.show();
        dialog.show();
        return dialog;
    }

    public static MaterialDialog showDialog(Context context,
                                            int title,
                                            int message,
                                            int positiveButton,
                                            int negativeButton,
                                            MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(title)
                .content(message);
        // Each button id is resolved to text first, and a string that resolves empty omits that
        // button; there is no catch here, so an id that cannot be resolved throws
        // Resources.NotFoundException instead of dropping the button.
        if (!TextUtils.isEmpty(context.getString(positiveButton))) {
            builder.positiveText(context.getString(positiveButton));
        }
        if (!TextUtils.isEmpty(context.getString(negativeButton))) {
            builder.negativeText(context.getString(negativeButton));
        }
        if (callback != null) {
            builder.callback(callback);
        }

        MaterialDialog dialog = builder.show();
        dialog.show();
        return dialog;
    }


    /**
     * Loading dialog methods.
     */

    public static void showLoadingDialog(Context context, int messageId) {
        // Close any open loading dialog
        hideLoadingDialog();

        loadingDialog = new LoadingLayerDialog(context);
        try {
            // A message id that cannot be resolved falls back to an empty title, and a resolved
            // empty string leaves the title unset.
            String message = context.getString(messageId);
            if (!TextUtils.isEmpty(message))
                loadingDialog.setTitle(message);
        } catch (Resources.NotFoundException e) {
            loadingDialog.setTitle("");
        }
        loadingDialog.show();
    }

    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, R.string.loading_message);
    }

    /**
     * Does nothing when no loading dialog is tracked, so repeated calls are harmless;
     * showLoadingDialog also calls it before creating a new one.
     */
    public static void hideLoadingDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
