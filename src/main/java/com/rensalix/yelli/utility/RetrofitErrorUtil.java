/*
 * Turns a Retrofit error into a shown error dialog chosen by the error's kind. Conversion and
 * unexpected errors show the generic something-went-wrong message, and network errors show the
 * cannot-connect message. HTTP errors are split by status: 401 shows access denied, and any other
 * status shows the response body as text, or the generic message when the body is empty. The
 * dialog is returned for further handling, or null for a kind that none of the branches matches.
 */
package com.rensalix.yelli.utility;

import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rensalix.yelli.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A Util class to handle Errors from network requests using retrofit.
 */
public class RetrofitErrorUtil {

    public static MaterialDialog handleError(Context context, RetrofitError error) {
        MaterialDialog dialog = null;
        RetrofitError.Kind errorKind = error.getKind();

        if (errorKind == RetrofitError.Kind.CONVERSION) {
            dialog = DialogUtils.showErrorDialog(context, R.string.error,
                    R.string.something_went_wrong, R.string.try_again);
        } else if (errorKind == RetrofitError.Kind.HTTP) {
            Response response = error.getResponse();
            if (response.getStatus() == 401) {
                dialog = DialogUtils.showErrorDialog(context, R.string.error,
                        R.string.access_denied, R.string.try_again);
            } else {
                // The body is read as a String and shown verbatim; for example, a 404 with an
                // empty body falls through to the generic message below.
                String errorMessage = (String)error.getBodyAs(String.class);
                if(!TextUtils.isEmpty(errorMessage)) {
                    dialog = DialogUtils.showErrorDialog(context, context.getString(R.string.error),
                            errorMessage, context.getString(R.string.try_again));
                } else {
                    dialog = DialogUtils.showErrorDialog(context, R.string.error,
                            R.string.something_went_wrong, R.string.try_again);
                }
            }
        } else if (errorKind == RetrofitError.Kind.NETWORK) {
            dialog = DialogUtils.showErrorDialog(context, R.string.error,
                    R.string.cannot_connect_to_server, R.string.try_again);
        } else if (errorKind == RetrofitError.Kind.UNEXPECTED) {
            dialog = DialogUtils.showErrorDialog(context, R.string.error,
                    R.string.something_went_wrong, R.string.try_again);
        }

        return dialog;
    }
}
