package com.rensalix.yelli.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.Session;
import com.rensalix.yelli.R;
import com.rensalix.yelli.activities.LoginUsingFacebook;
import com.rensalix.yelli.widgets.LoadingLayerDialog;

/**
 * Alert and progress dialogs shared by the screens. The alerts cannot be cancelled, so OK is the
 * only way out.
 */
public class AlertDialogManager {

    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * Tells the user there is no connection; OK only dismisses it.
     */
    public static void internetConnectionErrorAlertDialog(Context context) {
        ErrorMessage(context, "No Internet Connection", "Please check your internet connection and try again.");
    }

    /**
     * Shows the message with an OK button that only dismisses it.
     */
    public static void ErrorMessage(Context context, String title, String message) {
        show(context, title, message, null);
    }

    /**
     * For a session the server no longer accepts. OK clears the stored session and the Facebook
     * session, opens the Facebook login on a cleared task and finishes the calling activity.
     */
    public static void ErrorMessageInvalidSessionToken(final Context context, String title, String message) {
        show(context, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SessionManager(context).logoutUser();
                Session session = Session.getActiveSession();
                if (session != null) {
                    session.closeAndClearTokenInformation();
                }
                Intent intent = new Intent(context, LoginUsingFacebook.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * A dialog the user cannot cancel; its OK button dismisses it, then runs onOk if given.
     */
    private static void show(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = getAlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getResources().getString(R.string.okbuttontext), onOk);
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Shows a progress dialog the user cannot cancel and returns it for hideProgressDialog.
     */
    public static LoadingLayerDialog showProgressDialog(Activity activity, String message) {
        LoadingLayerDialog dialog = new LoadingLayerDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Accepts null, as callers keep null when the dialog could not be shown.
     */
    public static void hideProgressDialog(LoadingLayerDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
